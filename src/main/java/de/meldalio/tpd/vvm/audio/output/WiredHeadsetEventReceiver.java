/*
 * Tracks whether wired headphones are plugged in by listening for the system headset-plug
 * broadcast, storing the result and posting a HeadphonesConnectedState on the Otto bus for each
 * broadcast. register must run before any broadcast is received, and it also puts this object on
 * the bus, so its producer hands the last stored state to each new subscriber.
 */
package de.meldalio.tpd.vvm.audio.output;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import de.meldalio.tpd.vvm.audio.Audio;

/**
 * Monitors audio output state (headphones plugged in or plugged-off).
 */
public class WiredHeadsetEventReceiver extends BroadcastReceiver {

    /**
     * Starts false, so until the first broadcast arrives the producer reports unplugged.
     */
    private boolean mWiredHeadsetConnected = false;
    private Bus mBus;

    protected WiredHeadsetEventReceiver(Bus bus) {
        this.mBus = bus;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Audio.d("Received null headset broadcast.");
        } else {
            // 0 = unplugged; 1 = plugged-in
            int state = intent.getIntExtra("state", 0);
            // Any nonzero value counts as plugged in, and a missing extra defaults to 0, which
            // reads as unplugged.
            mWiredHeadsetConnected = (state != 0);
            Audio.d(String.format("Headset state changed; is plugged-in: %b", isWiredHeadphonesConnected()));
            mBus.post(getWiredHeadphonesConnectedState());
        }
    }

    void register(Context context) {
        mBus.register(this);
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    /**
     * Undoes register in reverse order; calling it without an earlier register makes Android throw
     * IllegalArgumentException.
     */
    void unregister(Context context) {
        context.unregisterReceiver(this);
        mBus.unregister(this);
    }


    boolean isWiredHeadphonesConnected() {
        return mWiredHeadsetConnected;
    }

    @Produce
    public HeadphonesConnectedState getWiredHeadphonesConnectedState() {
        return new HeadphonesConnectedState(mWiredHeadsetConnected);
    }
    
    public class HeadphonesConnectedState {
        
        final private boolean mConnected;
    
        HeadphonesConnectedState(boolean connected) {
            mConnected = connected;
        }
        
        public boolean isConnected() {
            return mConnected;
        }
    }
}
