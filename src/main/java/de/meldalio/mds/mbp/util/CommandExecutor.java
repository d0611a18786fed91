package de.meldalio.mds.mbp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import de.meldalio.as.uistyle.DialogFactory;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.service.IPendingCommandExecutor;
import de.meldalio.mds.mbp.service.SyncVoicemailService;
import de.meldalio.mds.mbp.store.PendingCommand;
import de.meldalio.mds.mbp.store.SynchronousCommand;

/**
 * This class is used for executing an {@link SynchronousCommand} on the {@link de.meldalio.mds.mbp.service.SyncVoicemailService}.
 */
public final class CommandExecutor implements ServiceConnection {

    private static final String TAG = "CommandExecutor";

    private AlertDialog mProgressDialog;
    private Activity mActivityContext;
    private final SynchronousCommand mCommand;
    private OnResultAvailable mOnResultAvailableListener;

    public CommandExecutor(Activity context, SynchronousCommand command, OnResultAvailable onResultAvailableListener) {
        mCommand = command;
        mActivityContext = context;
        mOnResultAvailableListener = onResultAvailableListener;
    }

    /**
     * This allows to register additional listener for the result of the command.
     */
    public interface OnResultAvailable {
        /**
         * Called when the result of the command execution is available.
         * @param action the action of the executed command.
         * @param returnCode the code returned by the service, or {@code -1} if the execution failed.
         */
        void onResultAvailable(PendingCommand.Action action, int returnCode);
    }

    @Override
    public void onServiceConnected(ComponentName name, final IBinder service) {
        final IPendingCommandExecutor iface = IPendingCommandExecutor.Stub.asInterface(service);
        if (iface == null) {
            Log.w(TAG, "Failed to bind to service.");
        } else {
            mProgressDialog = DialogFactory.createProgressDialog(
                    mActivityContext,
                    R.string.please_wait);
            mProgressDialog.show();

            // Instantiate the Thread that performs the operation.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    int result = -1;
                    try {
                        // Execute the command within the service
                        result = iface.execute(mCommand);
                    } catch (RemoteException e) {
                        Log.w(TAG, "Executing pending command via service threw exception.", e);
                    }

                    // Handle the result and call all listeners
                    handleResult(result);
                }
            }, "Command-Executor").start();

            // Unbind from service.
            mActivityContext.unbindService(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    public static boolean executeCommandOnService(
            Activity context,
            SynchronousCommand command,
            OnResultAvailable onResultAvailableListener) {

        final Intent intent = new Intent(IPendingCommandExecutor.class.getName());
        intent.setClass(context, SyncVoicemailService.class);
        final boolean bound = context.bindService(
                intent,
                new CommandExecutor(context, command, onResultAvailableListener),
                Context.BIND_AUTO_CREATE);

        if (!bound) {
            Log.w(TAG, "Could not bind to service!");
        }

        return bound;
    }

    private void handleResult(final int result) {
        mActivityContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();

                if (mOnResultAvailableListener != null) {
                    mOnResultAvailableListener.onResultAvailable(mCommand.getAction(), result);
                }
            }
        });
    }
}
