package de.meldalio.tpd.vvm.audio.output;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import de.meldalio.tpd.vvm.audio.Audio;
import de.meldalio.tpd.vvm.audio.AudioModule;
import de.meldalio.tpd.vvm.audio.AudioModuleConfig;
import de.meldalio.tpd.vvm.audio.DeviceUtils;
import de.meldalio.tpd.vvm.audio.R;
import de.meldalio.tpd.vvm.audio.bluetooth.IBluetoothPlaybackManager;
import de.meldalio.tpd.vvm.audio.bluetooth.ScoConnectionState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Public class that can be used by client to monitor current audio output and user's possible actions that can
 * change it. Information about audio output changes is provided via eventbus. The user can select output mode
 * only if both speaker values are available.
 */
public final class AudioOutputManager {

    public enum AudioOutput {
        SPEAKER_INTERNAL,
        SPEAKER_EXTERNAL,
        WIRED_HEADSET,
        BLUETOOTH_HEADSET
    }

    private final AudioManager mAudioManager;
    private final TelephonyManager mTelephonyManager;

    // state fields
    private boolean mInitialized;
    private boolean mHeadsetMonitorInitialized = false;
    private Context mContext;
    private Bus mBus;
    private IBluetoothPlaybackManager mBluetoothPlaybackManager;
    private AudioModuleConfig audioModuleConfig;
    private boolean changingConfiguration;
    private Set<AudioOutput> allowedAudioOutputs;
    private final WiredHeadsetEventReceiver mWiredHeadphonesMonitor;
    private AudioOutput mCurrentOutput;

    /**
     * Creates new service. It is the clients responsibility to call {@link #initialize(Activity, Set)} method.
     *
     * @param audioModule Audio library environment
     * @param bluetoothPlaybackManager Bluetooth playback manager
     */
    public AudioOutputManager(AudioModule audioModule, IBluetoothPlaybackManager bluetoothPlaybackManager) {
        this.mContext = audioModule.getContext();
        this.mBus = audioModule.getBus();
        this.audioModuleConfig = audioModule.getAudioModuleConfig();

        this.mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        this.mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        this.mBluetoothPlaybackManager = bluetoothPlaybackManager;
        this.mWiredHeadphonesMonitor = new WiredHeadsetEventReceiver(mBus);
    }

    /**
     * Initializes the service for given activity.
     * NOTE: the client must call the method to use the service. After use, client must call
     * {@link #release(FragmentActivity)} method to release service resources.
     *
     * @param activity to use
     */
    public void initialize(Activity activity, Set<AudioOutput> audioOutputs) {
        if(activity == null){
            throw new IllegalArgumentException("Manager must be initialized with some activity");
        }
        
        // Skip re-initialization right after a configuration change
        if(changingConfiguration){
            Audio.d("Skipping initialization - just changed configuration");
            changingConfiguration = false;
            // the new activity instance still needs the playback stream on its volume keys
            activity.setVolumeControlStream(audioModuleConfig.getPlaybackStreamType());
            return;
        }
        
        if(mInitialized){
            Audio.e("Already initialized and not released!");
        }

        Audio.d("Initializing with activity " + activity);
        allowedAudioOutputs = audioOutputs;
        // audioOutputs must be non-null; it is kept by reference and read later by the
        // availability checks.
        boolean enableBluetoothMonitoring = audioOutputs.contains(AudioOutput.BLUETOOTH_HEADSET);

        // Runs before the headset receiver is registered, so the wired state is whatever the
        // receiver last recorded (false on first use). No toast appears here because mInitialized
        // is still false.
        setInternalAudioOutput(getHighestPriorityAvailableOutput());

        mHeadsetMonitorInitialized = false;
        mWiredHeadphonesMonitor.register(mContext);
        mBluetoothPlaybackManager.setRequired(enableBluetoothMonitoring);

        // Hardware volume keys control the playback stream while this activity is in front;
        // release restores the default.
        activity.setVolumeControlStream(audioModuleConfig.getPlaybackStreamType());

        // Registering delivers the receiver's produced headset state right away, which sets
        // mHeadsetMonitorInitialized through onHeadphonesConnected.
        mBus.register(this);

        // Reset again after registration so the next headset broadcast is still treated as the
        // first, possibly stale, event.
        mHeadsetMonitorInitialized = false;
        mInitialized = true;
    }

    /**
     * Releases service resources (un-subscribes listeners, sets expected volume stream type,)
     *
     * @param activity to use
     */
    public void release(FragmentActivity activity) {
        // Cleared first so the output reset below shows no toast.
        mInitialized = false;
        mBus.unregister(this);
        activity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

        mWiredHeadphonesMonitor.unregister(mContext);
        Audio.d("releasing the manager");

        // Reset the audio output to the device default
        setInternalAudioOutput(getDefaultAudioOutput());

        mBluetoothPlaybackManager.setRequired(false);
    }

    /**
     * During a configuration change all registrations are kept and the flag makes the next
     * initialize return early. The two calls must stay paired.
     */
    public void releaseIfNotChangingConfiguration(FragmentActivity activity) {
        if (DeviceUtils.isChangingConfigurations(activity)) {
            changingConfiguration = true;
            Audio.d("Skipping release - just change configuration");
        } else {
            release(activity);
        }
    }
    
    /**
     * Use this method to tell manager, that user wants to change audio output mode.
     *
     * @param output the audio output user want to use
     */
    public void setUserAudioOutput(AudioOutput output) {
        setInternalAudioOutput(output);
    }


    /**
     * A null output is ignored. While a call is ringing or active nothing changes and no event is
     * posted.
     */
    private void setInternalAudioOutput(AudioOutput output) {
        Audio.d("setInternalAudioOutput: " + output);
        if(output == null) {
            return;
        }

        // do not change state while the call is active
        if(mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            return;
        }

        switch (output) {
            case SPEAKER_INTERNAL:
                mBluetoothPlaybackManager.setBluetoothPlaybackEnabled(false);
                mAudioManager.setSpeakerphoneOn(false);
                break;
            case SPEAKER_EXTERNAL:
                mBluetoothPlaybackManager.setBluetoothPlaybackEnabled(false);
                mAudioManager.setSpeakerphoneOn(true);
                break;
            // Only speaker and bluetooth are switched off here; nothing else is done to route
            // audio to the headset.
            case WIRED_HEADSET:
                mBluetoothPlaybackManager.setBluetoothPlaybackEnabled(false);
                mAudioManager.setSpeakerphoneOn(false);
                break;
            case BLUETOOTH_HEADSET:
                mAudioManager.setSpeakerphoneOn(false);
                mBluetoothPlaybackManager.setBluetoothPlaybackEnabled(true);
                break;
            default:
                Audio.w("Unhandled AudioOutput option: " + output);
                break;
        }

        AudioOutput oldOutput = mCurrentOutput;
        // The stored output is read back from system state, not taken from the request. Example:
        // requesting BLUETOOTH_HEADSET before SCO is active with no headset plugged yields
        // SPEAKER_INTERNAL. The toast still names the requested output.
        mCurrentOutput = getAppliedAudioOutput();

        if(mCurrentOutput != oldOutput) {
            showOutputToast(output);
        }
        // Posted on every accepted call, even when the output did not change.
        notifyAudioOutputUpdate(mCurrentOutput);
    }

    private void showOutputToast(AudioOutput output) {
        // Suppresses toasts before initialize finishes and after release.
        if (!mInitialized) {
            Audio.d("Not showing audio output changed toast - not initialized.");
            return;
        }
        
        int toastMessage;
        switch (output) {
            case SPEAKER_INTERNAL:
                toastMessage = R.string.audio_output_internal_changed_toast;
                break;
            case SPEAKER_EXTERNAL:
                toastMessage = R.string.audio_output_external_changed_toast;
                break;
            case WIRED_HEADSET:
                toastMessage = R.string.audio_output_headphones_changed_toast;
                break;
            case BLUETOOTH_HEADSET:
                toastMessage = R.string.audio_output_bluetooth_changed_toast;
                break;
            default:
                Audio.w("Unhandled AudioOutput option: " + output);
                return;
        }
        Toast.makeText(mContext, toastMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Check what audio output system currently uses.
     *
     * @return current audio output form the system
     */
    @Produce
    public AudioOutput getCurrent(){
        // Otto producer: new subscribers receive this at once. It is null until an output has been
        // applied, and Otto delivers nothing for a null result.
        return mCurrentOutput;
    }

    /**
     * @return if internal speaker is available on this device
     */
    public boolean isInternalSpeakerAvailable() {
        // Requires initialize to have set allowedAudioOutputs.
        return allowedAudioOutputs.contains(AudioOutput.SPEAKER_INTERNAL);
    }

    /**
     * Check if this device supports external speaker only and internal speakers in case of phones.
     *
     * @return Default selected audio output for this device
     */
    private AudioOutput getDefaultAudioOutput(){
        return isInternalSpeakerAvailable() ? AudioOutput.SPEAKER_INTERNAL : AudioOutput.SPEAKER_EXTERNAL;
    }

    /**
     * Check if user can change audio output.
     *
     * @return <code>true</code> if only one audio output is available
     */
    public boolean isSingleAudioOutput(){
        // SPEAKER_EXTERNAL is always available, so the size is at least 1. Example: internal
        // speaker not allowed, no headset, no bluetooth gives [SPEAKER_EXTERNAL], so true.
        return getAvailableOutputTypes().size() == 1;
    }

    /**
     * Gets a list of available audio output types.
     *
     * @return current audio output types
     */
    public Collection<AudioOutput> getAvailableOutputTypes(){
        List<AudioOutput> availableTypes = new ArrayList<>();

        // The result follows enum declaration order.
        for(AudioOutput outputType: AudioOutput.values()){
            final boolean typeAvailable = isOutputTypeAvailable(outputType);

            if(typeAvailable){
                availableTypes.add(outputType);
            }
        }
        return availableTypes;
    }

    /**
     * Checks availability of the given audio output type.
     *
     * @param type given {@link AudioOutput} type
     * @return true if type is currently available, false otherwise
     */
    public boolean isOutputTypeAvailable(AudioOutput type) {
        boolean isAvailable;

        switch (type) {
            case SPEAKER_INTERNAL:
                // The internal speaker is hidden while wired headphones are plugged in.
                isAvailable = isInternalSpeakerAvailable() && !isWiredHeadphonesConnected();
                break;
            case SPEAKER_EXTERNAL:
                isAvailable = true;
                break;
            case WIRED_HEADSET:
                isAvailable = isWiredHeadphonesConnected();
                break;
            case BLUETOOTH_HEADSET:
                isAvailable = mBluetoothPlaybackManager.isBluetoothPlaybackAvailable();
                break;
            default:
                isAvailable = false;
        }

        return isAvailable;
    }

    /**
     * Checks whether wired headphones are connected.  See {@link WiredHeadsetEventReceiver#isWiredHeadphonesConnected()}
     *
     * @return - true if wired headphones are currently connected to the device, false otherwise.
     */
    private boolean isWiredHeadphonesConnected(){
        return mWiredHeadphonesMonitor.isWiredHeadphonesConnected();
    }

    @Subscribe
    public void onBluetoothAudioStateChanged(ScoConnectionState scoConnectionState){
        Audio.d("onBluetoothAudioStateChanged: " + scoConnectionState);

        // do not change state until has connected or turned on
        if(ScoConnectionState.CONNECTING == scoConnectionState || ScoConnectionState.UNKNOWN == scoConnectionState) {
            return;
        }

        setInternalAudioOutput(getHighestPriorityAvailableOutput());
    }

    /**
     * When speakerphone is already on, SPEAKER_EXTERNAL is kept, so a user's speaker choice
     * survives re-evaluation unless a headset takes priority.
     */
    private AudioOutput getHighestPriorityAvailableOutput() {
        // PRIORITY: wired > bluetooth > (internal speaker or if not present external speaker)
        return isWiredHeadphonesConnected() ? AudioOutput.WIRED_HEADSET :
                (mBluetoothPlaybackManager.isBluetoothPlaybackAvailable() ? AudioOutput.BLUETOOTH_HEADSET :
                        ((mAudioManager.isSpeakerphoneOn() || !isInternalSpeakerAvailable()) ? AudioOutput.SPEAKER_EXTERNAL : AudioOutput.SPEAKER_INTERNAL)
                );
    }

    /**
     * When Initializing - the first event will always come with current headphones state (the One that was inserted before plugging out).
     * <p>
     *     Use {@link #mHeadsetMonitorInitialized} to mark that the first event is always out-of-date time event.
     * </p>
     *
     * @param connected current headset state
     */
    @Subscribe
    public void onHeadphonesConnected(WiredHeadsetEventReceiver.HeadphonesConnectedState connected) {

        // A connect always switches to wired, even on the first event. A disconnect is acted on
        // after the first event, or when the output is still the wired headset, which the last
        // recorded state gave; so a stale "unplugged" cannot override any other current output.
        if (connected.isConnected()) {
            setInternalAudioOutput(AudioOutput.WIRED_HEADSET);
        } else if(mHeadsetMonitorInitialized || mCurrentOutput == AudioOutput.WIRED_HEADSET) {
            setInternalAudioOutput(getHighestPriorityAvailableOutput());
        }

        mHeadsetMonitorInitialized = true;
    }

    /**
     * Checks the current system internal setting for playback audio.
     *
     * NOTE: This method does not guarantee that the physical audio output is currently used by streaming.
     *
     * @return internal audio output setting
     */
    private AudioOutput getAppliedAudioOutput() {
        // Order matters: active bluetooth wins over speakerphone, which wins over wired
        // headphones.
        return    mBluetoothPlaybackManager.isBluetoothPlaybackActive() ? AudioOutput.BLUETOOTH_HEADSET
                : mAudioManager.isSpeakerphoneOn() ? AudioOutput.SPEAKER_EXTERNAL
                : isWiredHeadphonesConnected() ? AudioOutput.WIRED_HEADSET
                : AudioOutput.SPEAKER_INTERNAL;
    }

    /**
     * Passes audio output update to event bus
     */
    private void notifyAudioOutputUpdate(AudioOutput appliedOutput) {
        // Otto dispatches by event class, so subscribers taking AudioOutput receive this.
        mBus.post(appliedOutput);
    }
}
