package de.meldalio.mds.mbp;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.view.View;

import de.meldalio.mds.mbp.util.Crypt;
import de.meldalio.mds.mbp.util.Pdus;
import vvmserver.VoicemailServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a phone does: permissions granted at install, the launcher intent, and each
 * screen that the last one opens.
 */
final class AppRunner {

    private AppRunner() {
    }

    /**
     * The app's singletons and its other static state; a phone starts each in a new process, the
     * tests in one JVM.
     */
    private static final String[] SINGLETONS = {
            "bus.app.AppBus", "controller.sync.SyncStateManager", "controller.sync.ImapController",
            "controller.sync.PendingCommandController", "controller.VoicemailController",
            "controller.GreetingController", "controller.NewVoiceMailEventPresenter", "store.PendingCommandStore",
            "controller.configuration.ConfigurationController", "controller.sim.SimObserverController",
            "ui.inbox.MessagesPlayerHolder", "ui.greetings.RecorderHolder", "content.ContactsDataUpdater",
            "service.SyncVoicemailService", "service.SmsSenderService",
    };

    /** The values that the static fields of SINGLETONS hold when their class is loaded; no instances. */
    private static final Map<Field, Object> sStartValues = new HashMap<Field, Object>();

    /**
     * A fresh install: the singletons and static state of an earlier test are dropped, and what
     * the manifest asks for is granted, as the platform does at install for target SDK 22.
     */
    static Application install() throws Exception {
        sScreens.clear();
        sServices.clear();
        for (String name : SINGLETONS) {
            for (Field field : Class.forName("de.meldalio.mds.mbp." + name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    if (!sStartValues.containsKey(field)) {
                        sStartValues.put(field, field.getType().isPrimitive() ? field.get(null) : null);
                    }
                    field.set(null, sStartValues.get(field));
                }
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // the phone's storage: 1 GB free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        installPhoneApps(app);
        return app;
    }

    /** The phone's own apps that the app hands calls, texts, mails and web pages to. */
    private static void installPhoneApps(Application app) {
        String[][] apps = {{Intent.ACTION_CALL, "tel"}, {Intent.ACTION_SENDTO, "smsto"}, {Intent.ACTION_SENDTO, "mailto"},
                {Intent.ACTION_VIEW, "https"}};
        for (String[] phoneApp : apps) {
            ComponentName component = new ComponentName("com.android.phoneapps", "com.android.phoneapps." + phoneApp[1]);
            IntentFilter filter = new IntentFilter(phoneApp[0]);
            filter.addDataScheme(phoneApp[1]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    static Intent launcherIntent(Application app) {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static final List<ActivityController<?>> sScreens = new ArrayList<ActivityController<?>>();

    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        sScreens.add(controller);
        return controller.get();
    }

    /** Turns the phone: the last screen opened is created again for the new configuration. */
    static Activity turn() {
        ActivityController<?> controller = sScreens.get(sScreens.size() - 1);
        controller.recreate();
        return controller.get();
    }

    /** Closes the screens that are still open, as leaving the app does; the buses outlive a test. */
    static void closeAll() {
        // what the screens have posted runs first, as the phone's main thread would run it
        ShadowLooper.idleMainLooper();
        for (ActivityController<?> controller : sScreens) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        sScreens.clear();
    }

    /**
     * An ordered broadcast as the platform sends it: to each manifest receiver that the package
     * manager resolves for it (data filters included), then the main thread runs.
     */
    static void broadcast(Application app, Intent intent) {
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            app.sendOrderedBroadcast(new Intent(intent).setClassName(app, receiver.activityInfo.name), null);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The carrier's data SMS to the app's port, as the platform broadcasts it. */
    static void receiveDataSms(Application app, String text) {
        byte[] pdu = Pdus.data(app.getString(R.string.smsnotificationreceiver_sender_id),
                Integer.parseInt(app.getString(R.string.sms_data_port)), Crypt.encrypt(text.getBytes()));
        Intent intent = new Intent("android.intent.action.DATA_SMS_RECEIVED",
                Uri.parse("sms://localhost:" + app.getString(R.string.sms_data_port)));
        intent.putExtra("pdus", new Object[]{pdu});
        broadcast(app, intent);
    }

    /** A text SMS, as the platform broadcasts it. */
    static void receiveSms(Application app, String sender, String body) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{Pdus.text(sender, body)});
        broadcast(app, intent);
    }

    /** The STATUS SMS that makes the app ready to use the mailbox at this store URI. */
    static void provision(Application app, String storeUri) {
        receiveDataSms(app, "//VVM:STATUS:st=R;rc=0;isrv=" + storeUri + ";isrv_internal=" + storeUri + ";g_len=60;vs_len=15");
    }

    /** The voicemail server's stand-in with the mailbox of the tests' user, running. */
    static VoicemailServer startServer() throws Exception {
        VoicemailServer server = new VoicemailServer("vm", "pw", "491715550123", "1234");
        server.start();
        return server;
    }

    /** A running server that the app knows from the carrier's STATUS SMS; no service is started yet. */
    static VoicemailServer provisionedServer(Application app) throws Exception {
        VoicemailServer server = startServer();
        provision(app, server.storeUri());
        shadowOf(app).clearStartedServices();
        return server;
    }

    /** The services that run: one instance of each class, as the platform keeps it, until it stops itself. */
    static final Map<Class<?>, ServiceController<? extends Service>> sServices =
            new HashMap<Class<?>, ServiceController<? extends Service>>();

    private static int sStartId;

    /** Runs the service that the app started next, as the platform would. */
    static void runStartedService(Application app) throws ClassNotFoundException {
        Intent intent = shadowOf(app).getNextStartedService();
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        ServiceController<? extends Service> running = sServices.get(type);
        if (running != null && shadowOf(running.get()).isStoppedBySelf()) {
            running.destroy();
            running = null;
        }
        if (running == null) {
            running = Robolectric.buildService(type, intent).create();
            sServices.put(type, running);
        }
        running.withIntent(intent).startCommand(0, ++sStartId);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main thread, the background work and the screen's frames for a while: the display
     * draws a frame every 16 ms, which drives the views' scrolling animations.
     */
    static void frames(Activity activity, long millis) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (long passed = 0; passed < millis; passed += 16) {
            Thread.sleep(4);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** Runs the main thread for up to the given time; returns the screen the activity opened, if any. */
    static Intent waitForNext(Activity activity, long millis) throws InterruptedException {
        Intent next = null;
        for (long waited = 0; waited < millis && next == null; waited += 100) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }
}
