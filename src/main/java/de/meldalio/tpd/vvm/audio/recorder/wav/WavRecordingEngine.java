/*
 * Records 8 kHz mono 16-bit microphone audio into a WAV file through a small state machine. Public
 * calls go to whichever inner state object mState points at. Each state either ignores the call,
 * or does the work and raises an Event, and onEvent then swaps mState and tells the listener. The
 * required order is setRecordingTarget, record, stop. setRecordingTarget passes through the
 * not-ready state straight to ready, and a successful stop returns to the initial state, so the
 * target must be set again before the next record. While recording, an AudioSavingThread drains
 * the recorder into the file until stop flags and joins it.
 */
package de.meldalio.tpd.vvm.audio.recorder.wav;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;

import de.meldalio.tpd.vvm.audio.Audio;
import de.meldalio.tpd.vvm.audio.engine.AudioRecordingEngineStateChangeListener;
import de.meldalio.tpd.vvm.audio.engine.AudioRecordingEngineStateChangeListener.AudioRecordingEngineState;
import de.meldalio.tpd.vvm.audio.engine.IAudioRecordingEngine;

import java.io.File;
import java.io.IOException;

public class WavRecordingEngine implements IAudioRecordingEngine {
    protected AudioRecord mRecorder;
    /**
     * Typed as InitialState because every other state extends it; it always points at one of the
     * four instances below, which isRecording relies on.
     */
    protected InitialState mState;
    protected InitialState mInitialState = new InitialState();
    protected NotReadyState mNotReadyState = new NotReadyState();
    protected ReadyState mReadyState = new ReadyState();
    protected RecordingState mRecordingState = new RecordingState();
    private AudioRecordingEngineStateChangeListener mStateListener;
    private Uri mTargetFileUri;
    private int mMaxRecordingTime;
    /**
     * Uptime in milliseconds, cast to int, taken when recording started; getRecordingProgress
     * measures from it.
     */
    private int mRecordStartTime;
    private AudioSavingThread mSavingThread;
    /**
     * Byte size of the recorder's buffer and of each chunk the saving thread reads.
     */
    private int bufferSize;
    private AudioFormat mAudioFormat;

    public WavRecordingEngine(AudioRecordingEngineStateChangeListener listener) {
        mStateListener = listener;
        initMediaRecorder();
        transitionToInitialState();
    }

    protected void initMediaRecorder() {
        int freq = 8000;
        // The platform AudioFormat is named in full because this package has its own AudioFormat
        // class, which is the one passed to the file writer.
        int channel = android.media.AudioFormat.CHANNEL_IN_MONO;
        int format = android.media.AudioFormat.ENCODING_PCM_16BIT;

        bufferSize = AudioRecord.getMinBufferSize(freq, channel, format);
        // A size that is not positive means the settings gave no usable buffer; then neither the
        // format nor the recorder is created and both fields stay null.
        if (bufferSize > 0) {
            mAudioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 1, freq, 16);
            mRecorder = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    freq, channel, format, bufferSize
            );
            if (AudioRecord.STATE_INITIALIZED != mRecorder.getState()) {
                // release recorder if it failed to initialize
                mRecorder.release();
            }
        }
    }

    /**
     * The listener gets NOT_READY_TO_RECORD, as in the not-ready state; initialize here only logs,
     * so the engine waits until setRecordingTarget is called.
     */
    private void transitionToInitialState() {
        Audio.d("-> InitialState");
        mState = mInitialState;
        if (mStateListener != null) {
            mStateListener.onRecorderStateChange(AudioRecordingEngineState.NOT_READY_TO_RECORD);
        }
        mState.initialize();
        Audio.d("Call setRecordingTarget() to transition to next state");
    }

    private void transitionToNotReadyState() {
        Audio.d("-> NotReadyState");
        // mState is set before initialize runs, so the INITIALIZE event raised from the not-ready
        // initialize can replace it with the ready state.
        mState = mNotReadyState;
        if (mStateListener != null) {
            mStateListener.onRecorderStateChange(AudioRecordingEngineState.NOT_READY_TO_RECORD);
        }
        mState.initialize();
    }

    private void transitionToReadyState() {
        Audio.d("-> ReadyState");
        mState = mReadyState;
        if (mStateListener != null) {
            mStateListener.onRecorderStateChange(AudioRecordingEngineState.READY_TO_RECORD);
        }
        mState.initialize();
    }

    private void transitionToRecordingState() {
        Audio.d("-> RecordingState");
        mState = mRecordingState;
        if (mStateListener != null) {
            mStateListener.onRecorderStateChange(AudioRecordingEngineState.RECORDING);
        }
        mState.initialize();
    }

    @Override
    public void setRecordingTarget(Uri audioFile, int maxRecordingTime) {
        // Each public call goes to the current state, so the same call acts, or only logs,
        // depending on where the machine is.
        mState.setRecordingTarget(audioFile, maxRecordingTime);
    }

    @Override
    public void record() {
        mState.record();
    }

    @Override
    public void stop() {
        mState.stop();
    }

    @Override
    public void release() {
        mState.release();
    }

    /**
     * Events raised by the states choose the next state; ERROR, INITIALIZE_FAILED and RELEASE only
     * notify the listener and leave mState unchanged.
     */
    private void onEvent(Event event) {
        Audio.d("Event: " + event.name());
        switch (event) {
            case INITIALIZE:
                transitionToReadyState();
                break;
            case RECORD:
                transitionToRecordingState();
                break;
            case INITIALIZE_FAILED:
            case ERROR:
                // The failure is reported first, then mInitialState.release frees the recorder and
                // raises RELEASE, so the listener sees ERROR followed by RELEASED.
                if (mStateListener != null) {
                    mStateListener.onRecorderStateChange(AudioRecordingEngineState.ERROR);
                }
                // Released without another stop, which may be what just failed.
                mInitialState.release();
                break;
            case STOP:
                transitionToInitialState();
                break;
            case SET_TARGET_FILE:
                transitionToNotReadyState();
                break;
            case RELEASE:
                if (mStateListener != null) {
                    mStateListener.onRecorderStateChange(AudioRecordingEngineState.RELEASED);
                }
                break;
            default:
                Audio.e("Unhandled event: " + event.name());
                transitionToNotReadyState();
                break;
        }
    }

    @Override
    public boolean isRecording() {
        // No state overrides equals, so this is an identity check against the recording instance.
        return mState.equals(mRecordingState);
    }

    @Override
    public int getRecordingProgress() {
        if (isRecording()) {
            int current = (int) SystemClock.uptimeMillis();
            int progress = current - mRecordStartTime;
            // Both values are in milliseconds: start 10000, now 40500 and limit 30000 give 30500,
            // which stops the recording and is still returned; later calls return 0.
            if (progress >= mMaxRecordingTime) {
                mState.stop();
            }
            return progress;
        } else {
            return 0;
        }
    }

    private enum Event {
        INITIALIZE, INITIALIZE_FAILED,
        RECORD,
        STOP, SET_TARGET_FILE, ERROR,
        RELEASE
    }

    /**
     * Base state and the state after construction or a successful stop: only setRecordingTarget
     * and release act here, while record and stop just log. The other states inherit whatever they
     * do not override.
     */
    private class InitialState implements IAudioRecordingEngine {
        String stateTag() {
            // Uses the runtime class, so the logs name the concrete subclass state.
            return this.getClass().getCanonicalName();
        }

        public void initialize() {
            Audio.d(stateTag() + ": initialize()");
        }

        @Override
        public void setRecordingTarget(Uri audioFile, int maxRecordingTime) {
            Audio.d(stateTag() + ": setRecording()");
            // Target and limit are stored before the event, because the chain ends in ready, whose
            // record reads mTargetFileUri.
            mTargetFileUri = audioFile;
            mMaxRecordingTime = maxRecordingTime;
            onEvent(Event.SET_TARGET_FILE);
        }

        @Override
        public void record() {
            Audio.d(stateTag() + ": record()");
        }

        @Override
        public void stop() {
            Audio.d(stateTag() + ": stopRecording()");
        }

        @Override
        public void release() {
            Audio.d(stateTag() + ": release()");
            // Frees the recorder and reports RELEASED but leaves mState as it was.
            mRecorder.release();
            onEvent(Event.RELEASE);
        }

        @Override
        public final boolean isRecording() {
            return false;
        }

        @Override
        public final int getRecordingProgress() {
            return 0;
        }
    }

    /**
     * Passing state: entering it raises INITIALIZE at once, which moves on to ready.
     */
    private class NotReadyState extends InitialState {
        @Override
        public void initialize() {
            Audio.d(stateTag() + ": initialize()");
            // Any runtime exception during the move to ready, including one from the listener
            // callback, becomes INITIALIZE_FAILED; the narrower catches must come before
            // RuntimeException.
            try {
                onEvent(Event.INITIALIZE);
            } catch (IllegalArgumentException e) {
                onEvent(Event.INITIALIZE_FAILED);
            } catch (IllegalStateException e) {
                onEvent(Event.INITIALIZE_FAILED);
                Audio.e("initialize exception 2", e);
            } catch (RuntimeException e) {
                onEvent(Event.INITIALIZE_FAILED);
            }
        }
    }

    /**
     * The target is set and record starts capture; the inherited setRecordingTarget stores a new
     * target and passes through not-ready back to ready.
     */
    private class ReadyState extends InitialState {
        @Override
        public void initialize() {
            Audio.d(stateTag() + ": initialize()");
        }

        @Override
        public void record() {
            Audio.d(stateTag() + ": record()");
            try {
                // The recorder is started before the writer thread so the thread reads from a
                // capturing recorder; the start time is taken once the thread runs.
                mRecorder.startRecording();
                mSavingThread = new AudioSavingThread(mAudioFormat, mRecorder, bufferSize, mTargetFileUri.getPath());
                mSavingThread.start();
                mRecordStartTime = (int) SystemClock.uptimeMillis();
                onEvent(Event.RECORD);
            } catch (IllegalStateException e) {
                // A failure at any step raises ERROR, which leaves mState at ready.
                onEvent(Event.ERROR);
            } catch (RuntimeException e) {
                onEvent(Event.ERROR);
            }
        }
    }

    /**
     * Capture is running: a new target is ignored, and both stop and release must end the writer
     * thread.
     */
    private class RecordingState extends InitialState {
        @Override
        public void initialize() {
            Audio.d(stateTag() + ": initialize()");
        }

        @Override
        public void setRecordingTarget(Uri audioFile, int maxRecordingTime) {
            Audio.d(stateTag() + ": setRecording()");
        }

        @Override
        public void stop() {
            Audio.d(stateTag() + ": stop()");
            try {
                // The recorder stops first, then the writer is flagged and joined, so the file is
                // closed and mError is settled before the outcome is chosen.
                mRecorder.stop();
                mSavingThread.stopRecording();
                mSavingThread.join();
                // A file that could not be written is reported as an error, not as a recording.
                onEvent(mSavingThread.mError == null ? Event.STOP : Event.ERROR);
            } catch (IllegalStateException e) {
                onEvent(Event.ERROR);
            } catch (RuntimeException e) {
                // Other runtime exceptions become INITIALIZE_FAILED, which onEvent handles the
                // same way as ERROR.
                onEvent(Event.INITIALIZE_FAILED);
            } catch (InterruptedException e) {
                onEvent(Event.ERROR);
            }
        }

        @Override
        public void release() {
            Audio.d(stateTag() + ": release()");
            try {
                // Same shutdown as stop, but the writer's error is not checked, and the recorder
                // is freed instead of returning to the initial state.
                mRecorder.stop();
                mSavingThread.stopRecording();
                mSavingThread.join();
                mRecorder.release();
                onEvent(Event.RELEASE);
            } catch (IllegalStateException e) {
                onEvent(Event.ERROR);
            } catch (RuntimeException e) {
                onEvent(Event.INITIALIZE_FAILED);
            } catch (InterruptedException e) {
                onEvent(Event.ERROR);
            }
        }
    }

    /**
     * Writer thread: copies recorder buffers into a WAV file until read returns no data or
     * stopRecording is called; errors are logged and kept for stop to report.
     */
    static class AudioSavingThread extends Thread {
        private AudioFormat mAudioFormat;
        private boolean canceled = false;
        private AudioRecord mRecorder;
        private int bufferSize;
        private String fileName;
        /**
         * volatile because stopRecording runs on the caller's thread while the loop in run polls
         * it on the writer thread.
         */
        private volatile boolean stopped = false;
        /**
         * Written by the writer thread and read by stop only after join.
         */
        private volatile Exception mError;

        public AudioSavingThread(AudioFormat audioFormat, AudioRecord recorder, int bufferSize, String fileName) {
            this.mAudioFormat = audioFormat;
            this.mRecorder = recorder;
            this.bufferSize = bufferSize;
            this.fileName = fileName;
        }

        private void stopRecording() {
            stopped = true;
        }

        @Override
        public void run() {
            Exception ex = startSaving(fileName);
            if (ex != null) {
                Audio.e(ex, "recording finished with error ");
                mError = ex;
            }
        }

        /**
         * Returns the first failure or null; once created, the WaveFile is closed on every path.
         */
        private Exception startSaving(String fileName) {
            WaveFile wav = null;
            try {
                File recFile = new File(fileName);
                wav = new WaveFile(recFile, mAudioFormat);
                byte[] buff = new byte[bufferSize];
                int read;
                do {
                    // Reads at most one buffer; the stop flag is checked only after a read, so the
                    // chunk read just before it was set is still written.
                    read = mRecorder.read(buff, 0, buff.length);

                    if (read > 0) {
                        wav.write(buff, 0, read);
                    }
                } while (read > 0 && !stopped);

                if (canceled) {
                    recFile.delete();
                }
            } catch (Exception e) {
                return e;
            } finally {
                // A return inside finally replaces any earlier return, so a failing close is
                // reported in place of a write error or of null.
                try {
                    if (wav != null) {
                        wav.close();
                    }
                } catch (IOException ex) {
                    return ex;
                }
            }
            return null;
        }
    }
}
