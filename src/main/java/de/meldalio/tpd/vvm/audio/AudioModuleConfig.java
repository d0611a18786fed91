package de.meldalio.tpd.vvm.audio;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.os.Build;

/**
 * Fixed playback settings; to change them, override createAudioModuleConfig in AudioModule.
 */
public class AudioModuleConfig 
{

	final int PLAYBACK_STREAM_TYPE = AudioManager.STREAM_VOICE_CALL;

	/**
	 * Does this Android device supports the AudioManager setMode() method?<br>
	 */
	final boolean USE_AUDIO_MODE_IN_COMMUNICATION = true;

	/**
	 * Mode when the Audioplayer service is idle<br>
	 * {@link AudioManager#MODE_NORMAL}<br>
	 */
	final int AUDIO_MODE_FOR_IDLE = AudioManager.MODE_NORMAL;

	/**
	 * Mode when the AudioPlayerService is actively playing<br>
	 * {@link AudioManager#MODE_IN_COMMUNICATION} <br>
	 */
	@SuppressLint("InlinedApi")
	final int AUDIO_MODE_FOR_PLAYBACK = AudioManager.MODE_IN_COMMUNICATION;

	public int getPlaybackStreamType() 
	{
		return PLAYBACK_STREAM_TYPE;
	}

	public boolean isAudioModeInCommunicationEnabled() 
	{
		return USE_AUDIO_MODE_IN_COMMUNICATION;
	}

	public int getAudioModeForIdle() 
	{
		return AUDIO_MODE_FOR_IDLE;
	}

	public int getAudioModeForPlayback() 
	{
		return AUDIO_MODE_FOR_PLAYBACK;
	}

	/**
	 * True from API level 14 on; this decides between the real and dummy Bluetooth playback
	 * manager.
	 */
	public boolean isAndroidSupported() {
		return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
