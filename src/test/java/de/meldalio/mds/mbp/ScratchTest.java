package de.meldalio.mds.mbp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import de.meldalio.mds.mbp.ui.MessagesActivity;
import de.meldalio.mds.mbp.ui.inbox.MessagesListFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest {
    @Test
    public void scratch() throws Exception {
        Application app = AppRunner.install();
        AppRunner.provision(app, "imap://user:secret@127.0.0.1:1");
        MessagesScreenTest.voicemail(app, "Inbox", 1, "+491605550100", System.currentTimeMillis() - 3600000, false, "Please call me back.");
        MessagesScreenTest.voicemail(app, "Inbox", 2, "+491605550101", System.currentTimeMillis() - 86400000, true, null);
        Activity a = AppRunner.start(new Intent(app, MessagesActivity.class));
        AppRunner.frames(a, 500);
        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        AppRunner.frames(a, 800);
        ListView list = ((MessagesListFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRunner.frames(a, 1500);
        new File("target/scratch").mkdirs();
        AppStart.save(a, new File("target/scratch/inbox"));
    }
}
