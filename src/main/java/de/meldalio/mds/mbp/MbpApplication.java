/*
 * Process-wide application object. The constructor publishes the instance for static access.
 * onCreate then does these steps in order: initialises the code library, starts a background
 * "util" thread, applies the manifest theme, builds the preferences, builds the Module that holds
 * Tagging, initialises provisioning state, checks the SIM, builds the locale formatters and
 * initialises tagging. The static helpers switch a fixed set of broadcast receivers on or off
 * through the PackageManager. The formatters are rebuilt on configuration changes, and the audio
 * module is created lazily on first request.
 */
package de.meldalio.mds.mbp;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import de.meldalio.mds.mbp.bus.app.AppBus;
import de.meldalio.mds.mbp.controller.sim.SimObserverController;
import de.meldalio.mds.mbp.receiver.BootCompleteReceiver;
import de.meldalio.mds.mbp.receiver.NetworkStateReceiver;
import de.meldalio.mds.mbp.receiver.NewVoiceMailSmsReceiver;
import de.meldalio.mds.mbp.receiver.SmsNotificationReceiver;
import de.meldalio.mds.mbp.tagging.Tagging;
import de.meldalio.mds.mbp.util.ProvisioningStateManager;
import de.meldalio.pde.codelibrary.ui.PDECodeLibrary;
import de.meldalio.tpd.vvm.audio.AudioModule;
import de.meldalio.tpd.vvm.commons.format.DateTimeFormatter;
import de.meldalio.tpd.vvm.commons.format.RelativeDateFormatter;
import de.meldalio.tpd.vvm.commons.preference.PreferenceHelper;

public class MbpApplication extends Application {

    static final String TAG = "MbpApplication";

    /**
     * Assigned by the constructor through set(), so static callers can reach the application
     * without a Context.
     */
    private static MbpApplication sInstance;
    private DateTimeFormatter mDateTimeFormatter;
    private RelativeDateFormatter mRelativeDateFormatter;
    private PreferenceHelper mPreferenceHelper;
    private HandlerThread mUtilThread;
    private Handler backgroundHandler;
    private AudioModule mAudioModule;
    private Module module;
    private Tagging tagging;

    public static MbpApplication get() {
        return sInstance;
    }

    public static MbpApplication get(Context context) {
        return (MbpApplication) context.getApplicationContext();
    }

    /**
     * Needs onCreate to have started mUtilThread first; when no instance exists yet it returns
     * null.
     */
    public static Looper getBackgroundLooper() {
        return sInstance != null ? sInstance.mUtilThread.getLooper() : null;
    }

    /**
     * Switches all four receivers together, using the static instance, so the application must
     * already be constructed.
     */
    public static void setBlacklistedComponentsState(boolean enabled) {
        Log.d(TAG, "Setting blacklisted app receivers enabled: " + enabled);

        Class<?>[] blacklistedReceivers = {
                BootCompleteReceiver.class,
                NetworkStateReceiver.class,
                NewVoiceMailSmsReceiver.class,
                SmsNotificationReceiver.class,
        };
        setComponentsState(MbpApplication.get(), blacklistedReceivers, enabled);
    }

    /**
     * Enables only NewVoiceMailSmsReceiver and leaves the other three receivers as they are.
     */
    public static void ensureNewVoiceMailSmsReceiverEnabled() {
        Log.d(TAG, "Enabling NewVoiceMailSmsReceiver to ensure SMS injection will work");
        Class<?>[] receivers = {
                NewVoiceMailSmsReceiver.class,
        };
        setComponentsState(MbpApplication.get(), receivers, true);
    }

    private static void setComponentsState(Context c, Class<?> components[], boolean enabled) {
        for (Class<?> component : components) {
            setComponentStatus(c, component, enabled);
        }
    }

    private static void setComponentStatus(Context context, Class<?> clazz, boolean enabled) {
        ComponentName componentName = new ComponentName(context, clazz);
        final PackageManager packageManager = context.getPackageManager();
        final int intendedState = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        // Writes only when the current setting differs. A receiver still at
        // COMPONENT_ENABLED_STATE_DEFAULT never matches either intended state, so it is always
        // written explicitly. DONT_KILL_APP keeps the process alive after the change.
        if (intendedState != packageManager.getComponentEnabledSetting(componentName)) {
            packageManager.setComponentEnabledSetting(componentName, intendedState, PackageManager.DONT_KILL_APP);
        }
    }

    private static void set(MbpApplication app) {
        sInstance = app;
    }

    private void reInitLocale(Context context) {
        mDateTimeFormatter = new DateTimeFormatter(context);
        mRelativeDateFormatter = new RelativeDateFormatter(context, mDateTimeFormatter);
    }

    public MbpApplication() {
        set(this);
    }

    public void onCreate() {
        // The library is initialised before super.onCreate, and it is deinitialised only in
        // finalize.
        PDECodeLibrary.getInstance().libraryInit(this);
        super.onCreate();

        // A daemon thread at background priority whose looper backs both backgroundHandler and
        // getBackgroundLooper().
        mUtilThread = new HandlerThread("util", Process.THREAD_PRIORITY_BACKGROUND);
        mUtilThread.setDaemon(true);
        mUtilThread.start();

        // Must come after start(), because the thread's looper exists only once the thread is
        // running.
        backgroundHandler = new Handler(getBackgroundLooper());

        try {
            // Applies the theme declared for the application in the manifest; a failed lookup is
            // only logged and onCreate continues.
            setTheme(getPackageManager().getApplicationInfo(getPackageName(), 0).theme);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "The package manager could not find the package it is instantiating!");
        }

        // Order matters here: Module's constructor reads getPreferenceHelper(), so
        // mPreferenceHelper must be set before the Module is built or Tagging would receive null.
        mPreferenceHelper = new PreferenceHelper(this);
        module = new Module(this);

        ProvisioningStateManager.init(getApplicationContext());
        SimObserverController.getInstance(this).checkSimCard();
        reInitLocale(this);
        // Tagging comes from the Module built above and is initialised last, after provisioning,
        // SIM and locale setup.
        tagging = module.provideTagging();
        tagging.init();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds both formatters so date output follows a changed locale.
        reInitLocale(this);
    }

    public void onAppUpdate() {
        getTagging().onAppUpdated();
    }

    public DateTimeFormatter getDateTimeFormatter() {
        return mDateTimeFormatter;
    }

    public RelativeDateFormatter getRelativeDateFormatter() {
        return mRelativeDateFormatter;
    }

    public PreferenceHelper getPreferenceHelper() {
        return mPreferenceHelper;
    }

    public AudioModule getAudioModule() {
        // Created on the first call through the Module on the shared AppBus; later calls return
        // the same object.
        if (mAudioModule == null) {
            mAudioModule = module.provideAudioModule(this, AppBus.getInstance());
        }
        return mAudioModule;
    }

    public Tagging getTagging() {
        return tagging;
    }

    public void onTerminate() {
        mUtilThread.getLooper().quit();
        super.onTerminate();
    }

    protected void finalize() throws Throwable {
        PDECodeLibrary.getInstance().libraryDeinit();
        super.finalize();
    }
}
