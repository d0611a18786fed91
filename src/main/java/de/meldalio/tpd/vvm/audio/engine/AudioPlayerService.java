/*
 * Wraps an AudioEngine in a message-driven front end for playback and recording. onCreate starts a
 * dedicated audio-priority looper thread. Most calls on the binder returned by onBind become
 * Messages whose what is a MessageWhat ordinal, and PlayerHandler makes the matching engine call
 * on that thread. Engine state changes come back through ServiceAudioEngineStateChangeListener,
 * which turns them into State values for every registered callback and starts or stops a 16 ms
 * progress-polling loop. onCreate must run before onBind and onDestroy, since both use the fields
 * it sets.
 */
package de.meldalio.tpd.vvm.audio.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;

import de.meldalio.tpd.vvm.audio.Audio;
import de.meldalio.tpd.vvm.audio.AudioModule;
import de.meldalio.tpd.vvm.audio.AudioModuleConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioPlayerService implements OnAudioFocusChangeListener
{
	/**
	 * States reported to callbacks; all except PLAY_REQUESTED come from translating an engine
	 * state of the same name, while playDelayed broadcasts PLAY_REQUESTED itself.
	 */
	public enum State
	{
		NOT_READY_TO_PLAY,
		READY_TO_PLAY,
		PLAYING,
		PAUSED,
		ERROR,
		/**
		 * Play was requested with a delay.
		 */
		PLAY_REQUESTED,
		
		NOT_READY_TO_RECORD,
		READY_TO_RECORD,
		RECORDING,
		RELEASED
	}
	
	
	/**
	 * Thread owning the looper that PlayerHandler runs on; onDestroy quits that looper.
	 */
	private HandlerThread mPlayerThread;
	/**
	 * Receives every queued command and the progress polls; all engine control except getProgress
	 * and getDuration passes through it.
	 */
	private PlayerHandler mHandler;
	
	private AudioEngine mAudioEngine;
	private AudioManager mAudioMgr;
	private TelephonyManager mTelephonyMgr;
	
	private AudioModuleConfig audioModuleConfig;

	/**
	 * Copy-on-write, so callbacks can register or unregister while a broadcast is iterating
	 * without a ConcurrentModificationException.
	 */
	private final List<IAudioPlayerServiceCallback> mCallbacks = new CopyOnWriteArrayList<IAudioPlayerServiceCallback>();

	private Context mContext;
	
	public AudioPlayerService(Context context)
	{
		mContext = context;
	}
	
	
	//Not a service lifecycle event
	public void onCreate(AudioModule audioModule)
	{
		Audio.d(this + ".onCreate()");

		audioModuleConfig = audioModule.getAudioModuleConfig();
		// Audio priority places the polling and the engine calls on a thread scheduled ahead of
		// default-priority threads.
		mPlayerThread = new HandlerThread("PlaybackLooper", Process.THREAD_PRIORITY_AUDIO);
		mPlayerThread.start();

		// The handler must be bound to the started thread's looper, so this follows start();
		// getLooper waits until that looper exists.
		mHandler = new PlayerHandler(mPlayerThread.getLooper());

		// The listener lets engine state changes drive the broadcasts and the progress loop.
		mAudioEngine = new AudioEngine(mContext, audioModule, new ServiceAudioEngineStateChangeListener());
		mAudioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public IAudioPlayerService onBind()
	{
		Audio.d(this + ".onBind()");
		return new PlayerInterfaceBinder();
	}
	
	/**
	 * Tears down in this order: drop queued play and progress messages, quit the looper, forget
	 * callbacks, release the engine (logging a failure rather than throwing it), give up audio
	 * focus, and restore the idle audio mode unless a phone call is off-hook.
	 */
	public void onDestroy()
    {    	
        shutDown();
        
        if (mPlayerThread != null)
        	mPlayerThread.getLooper().quit();
        
        mCallbacks.clear();
        
        try
        {
        	mAudioEngine.release();
        }
        catch (Exception e)
        {
        	Audio.e(e, "onDestroy() mAudioEngine.release()");
        }
        
        mAudioMgr.abandonAudioFocus(this);
	    
	    if(audioModuleConfig.isAudioModeInCommunicationEnabled() && mTelephonyMgr.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK)
	    	mAudioMgr.setMode(audioModuleConfig.getAudioModeForIdle());
	            
	    Audio.d(this + ".onDestroy()");
    }
	
    /**
     * Removes only pending PLAY and progress-poll messages; queued PAUSE, STOP, SEEK and the other
     * commands stay in the queue.
     */
    private void shutDown()
    {
    	mHandler.removeMessages(MessageWhat.PLAY);
    	mHandler.removeMessages(MessageWhat.UPDATE_PLAYING);
    	mHandler.removeMessages(MessageWhat.UPDATE_RECORDING);
    }	
	    
	public void onAudioFocusChange(int focusChange) {} //Unsupported


	/**
	 * Message codes; each is sent as its ordinal and decoded by array index. NOTHING has ordinal 0
	 * and no handler case.
	 */
	enum MessageWhat
	{
		NOTHING,
		UPDATE_PLAYING,
		UPDATE_RECORDING,
		PLAY,
		PAUSE,
		STOP,
		SEEK,
		SET_AUDIO_SOURCE,
		START_TRACKING_TOUCH,
		STOP_TRACKING_TOUCH,
		SET_TARGET_FILE,
		RECORD;

		/**
		 * Maps an int back by index, e.g. 3 gives PLAY; a value outside 0 to 11 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		static MessageWhat getWhat(int aWhat)
		{
			return MessageWhat.values()[aWhat];
		}
	}
	
	
	private class PlayerHandler extends Handler
	{
		PlayerHandler(Looper looper)
		{
			super(looper);
		}
	
		@Override
		@SuppressLint("InlinedApi")
		public void handleMessage(Message msg)
		{
			switch (MessageWhat.getWhat(msg.what))
			{
				// Polling loop: while the engine plays, push the progress and schedule the next
				// poll 16 ms later. Once playback stops, the loop ends because nothing reschedules
				// it.
				case UPDATE_PLAYING:
					
					if(mAudioEngine.isPlaying())
					{
						broadcastPlaybackProgressChanged(mAudioEngine.getPlaybackProgress());
						sendEmptyMessageDelayed(MessageWhat.UPDATE_PLAYING, 16);
						break;
					}
					else
						break;


				// Same loop for recording; the recording position also goes out through
				// playbackProgressChanged.
				case UPDATE_RECORDING:
					if(mAudioEngine.isRecording())
					{
						broadcastPlaybackProgressChanged(mAudioEngine.getRecordingProgress());
						sendEmptyMessageDelayed(MessageWhat.UPDATE_RECORDING, 16);
						break;
					}
					else
						break;
					
				case PLAY:
					
					// Switches to the configured playback audio mode before starting, but only
					// when the configuration enables communication mode.
					if(audioModuleConfig.isAudioModeInCommunicationEnabled())
						mAudioMgr.setMode(audioModuleConfig.getAudioModeForPlayback());
								        	
		        	mAudioEngine.play();

					break;
									
				case PAUSE:
					mAudioEngine.pause();
					break;
				
				case STOP:
					mAudioEngine.stop();
					
					// Restores the idle mode only when no call is off-hook, so an ongoing call
					// keeps its mode.
					if(audioModuleConfig.isAudioModeInCommunicationEnabled() && mTelephonyMgr.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK)
						mAudioMgr.setMode(audioModuleConfig.getAudioModeForIdle());
					
					break;
					
				case SEEK:
					mAudioEngine.seek(msg.arg1);
					break;
					
				case SET_AUDIO_SOURCE:
					mAudioEngine.setAudioSource((Uri) msg.obj);
					break;
					
				case START_TRACKING_TOUCH:
					mAudioEngine.startTrackingTouch();
					break;

				case STOP_TRACKING_TOUCH:
					mAudioEngine.stopTrackingTouch();
					break;

				case SET_TARGET_FILE:
					mAudioEngine.setRecordingTarget((Uri)msg.obj, msg.arg1);
					break;
					
				case RECORD:
					mAudioEngine.record();
					break;
					
				// Reached for NOTHING, which no code here sends.
				default:
					Audio.e("Unhandled msg in PlayerHandler: " + msg.what);
			}
			super.handleMessage(msg);
		}
		
		
		/**
		 * These overloads turn a MessageWhat into its ordinal, so the base Handler methods receive
		 * the int code.
		 */
		public void removeMessages(MessageWhat what)
		{
			removeMessages(what.ordinal());
		}
		
		public void sendEmptyMessageDelayed(MessageWhat what, int updateInterval)
		{
			sendEmptyMessageDelayed(what.ordinal(), updateInterval);			
		}


		public Message obtainMessage(MessageWhat what, Object obj)
		{
			return obtainMessage(what.ordinal(), obj);
		}
		
		public Message obtainMessage(MessageWhat what)
		{
			return obtainMessage(what.ordinal());
		} 
		
		
		private Message obtainSetAudioSourceMessage(Uri audioSourceUri)
		{
			return obtainMessage(MessageWhat.SET_AUDIO_SOURCE, audioSourceUri);
		}
		
		/**
		 * The maximum recording time goes in arg1 and the target Uri in obj, matching how
		 * SET_TARGET_FILE reads them.
		 */
		private Message obtainSetRecordingTargetMessage(Uri targetFile, int maxRecTime)
		{
			Message msg = obtainMessage(MessageWhat.SET_TARGET_FILE);
			msg.arg1 = maxRecTime;
			msg.obj = targetFile;

			return msg;
		}
		
		/**
		 * The seek position travels in arg1, and the SEEK case passes it unchanged to the engine.
		 */
		private Message obtainSeekMessage(int progress)
		{
			Message msg = obtainMessage(MessageWhat.SEEK);
			msg.arg1 = progress;
			
			return msg;
		}
		
	}
	
	/**
	 * Both broadcasts call each callback in registration order, on whichever thread invokes the
	 * broadcast.
	 */
	private void broadcastPlayerStateChanged(State newState)
	{
		for (IAudioPlayerServiceCallback callback : mCallbacks)
		{
			callback.playerStateChanged(newState);
		}		
	}
	
	private void broadcastPlaybackProgressChanged(int progress)
	{
		for (IAudioPlayerServiceCallback callback : mCallbacks)
		{
			callback.playbackProgressChanged(progress);
		}		
	}
	
	/**
	 * Object returned by onBind; most methods only enqueue a message and return before the engine
	 * acts.
	 */
	private class PlayerInterfaceBinder implements IAudioPlayerService
	{
		public void play()
		{
			playDelayed(0);
		}

		/**
		 * Example: playDelayed(500) broadcasts PLAY_REQUESTED at once, requests audio focus, and
		 * the engine's play() runs about 500 ms later. play() passes 0, which skips the broadcast
		 * and queues PLAY with no delay.
		 */
		public void playDelayed(int delayMs)
		{
			if(delayMs > 0)
				broadcastPlayerStateChanged(State.PLAY_REQUESTED);
			
			mAudioMgr.requestAudioFocus(AudioPlayerService.this, audioModuleConfig.getPlaybackStreamType(), AudioManager.AUDIOFOCUS_GAIN);
			mHandler.sendEmptyMessageDelayed(MessageWhat.PLAY, delayMs);
		}
		
		public void pause()
		{
			mHandler.obtainMessage(MessageWhat.PAUSE).sendToTarget();
		}

		/**
		 * Removing a pending PLAY first keeps a delayed play from starting after the stop; audio
		 * focus is abandoned before STOP is handled.
		 */
		public void stop()
		{
			mHandler.removeMessages(MessageWhat.PLAY);
			mAudioMgr.abandonAudioFocus(AudioPlayerService.this);
			mHandler.obtainMessage(MessageWhat.STOP).sendToTarget();
		}
		
		public void seek(int progress)
		{
			mHandler.obtainSeekMessage(progress).sendToTarget();			
		}
		
		/**
		 * Reads the engine directly on the calling thread rather than through the handler.
		 * Playback takes precedence over recording, and 0 is returned with a warning when neither
		 * is active.
		 */
		public int getProgress()
		{
			int progress = 0;
			
			if(mAudioEngine.isPlaying())
				progress = mAudioEngine.getPlaybackProgress();
			else
				if(mAudioEngine.isRecording())
					progress = mAudioEngine.getRecordingProgress();
				else
					Audio.w("getProgress() neither playing or recording!");
			
			return progress;
		}
		
		/**
		 * Also read directly on the calling thread.
		 */
		public int getDuration()
		{
			return mAudioEngine.getPlaybackDuration();
		}
		
		public void setAudioSource(Uri audioSourceUri)
		{
			Audio.d(this + ".setAudioSource(" + audioSourceUri + ")"); 
					
			// Drop a pending play request before switching the source
			mHandler.removeMessages(MessageWhat.PLAY);
			mHandler.obtainSetAudioSourceMessage(audioSourceUri).sendToTarget();
		}

		public void startTrackingTouch()
		{
			mHandler.obtainMessage(MessageWhat.START_TRACKING_TOUCH).sendToTarget();			
		}

		public void stopTrackingTouch()
		{
			mHandler.obtainMessage(MessageWhat.STOP_TRACKING_TOUCH).sendToTarget();
		}

		/**
		 * Duplicates are not filtered, so a callback registered twice gets each event twice, and
		 * one unregister removes only one copy.
		 */
		public void registerCallback(IAudioPlayerServiceCallback cbi)
		{
			Audio.d(this + ".registerCallback(" + cbi + ")"); 

			mCallbacks.add(cbi);
		}

		public void unregisterCallback(IAudioPlayerServiceCallback cbi)
		{
			Audio.d(this + ".unregisterCallback(" + cbi + ")"); 
			
			mCallbacks.remove(cbi);
		}

		public void setRecordingTarget(Uri targetFile, int maxRecordingTime)
		{
			mHandler.obtainSetRecordingTargetMessage(targetFile, maxRecordingTime).sendToTarget();			
		}

		public void record()
		{
			mHandler.obtainMessage(MessageWhat.RECORD).sendToTarget();			
		}
	}
	
	/**
	 * This is the little bit that tells the outside world that the player's state changed.
	 */
	class ServiceAudioEngineStateChangeListener implements AudioEngineStateChangeListener
	{
		/**
		 * Maps each engine state to the State of the same name. PLAYING and RECORDING start the
		 * matching 16 ms poll, other states cancel the matching poll, and RELEASED and ERROR
		 * cancel both.
		 */
		public void onPlayerStateChange(AudioEngineState newState)
		{
			switch (newState)
			{
				case NOT_READY_TO_PLAY:
					mHandler.removeMessages(MessageWhat.UPDATE_PLAYING);
					broadcastPlayerStateChanged(State.NOT_READY_TO_PLAY);
				break;
				
				case NOT_READY_TO_RECORD:
					mHandler.removeMessages(MessageWhat.UPDATE_RECORDING);
					broadcastPlayerStateChanged(State.NOT_READY_TO_RECORD);
				break;
				
				
				case READY_TO_PLAY:
					mHandler.removeMessages(MessageWhat.UPDATE_PLAYING);
					broadcastPlayerStateChanged(State.READY_TO_PLAY);
				break;

				case READY_TO_RECORD:
					mHandler.removeMessages(MessageWhat.UPDATE_RECORDING);
					broadcastPlayerStateChanged(State.READY_TO_RECORD);
				break;

				
				case PLAYING:
					// The first poll is delayed by 16 ms; the UPDATE_PLAYING case schedules each
					// later poll.
					mHandler.sendEmptyMessageDelayed(MessageWhat.UPDATE_PLAYING, 16);
					broadcastPlayerStateChanged(State.PLAYING);
				break;

				case PAUSED:
					mHandler.removeMessages(MessageWhat.UPDATE_PLAYING);
					broadcastPlayerStateChanged(State.PAUSED);
					break;
				
				case RECORDING:
					mHandler.sendEmptyMessageDelayed(MessageWhat.UPDATE_RECORDING, 16);
					broadcastPlayerStateChanged(State.RECORDING);

				break;
					
				case RELEASED:
					mHandler.removeMessages(MessageWhat.UPDATE_PLAYING);
					mHandler.removeMessages(MessageWhat.UPDATE_RECORDING);

					broadcastPlayerStateChanged(State.RELEASED);
				break;

				case ERROR:
					mHandler.removeMessages(MessageWhat.UPDATE_PLAYING);
					mHandler.removeMessages(MessageWhat.UPDATE_RECORDING);
					broadcastPlayerStateChanged(State.ERROR);
				break;
				
				default:
					Audio.e("Unknown state in onPlayerStateChange: " + newState.name());
			}
			
		}
	}
}
