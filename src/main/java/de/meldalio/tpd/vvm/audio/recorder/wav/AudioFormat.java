/*
 * Holds the encoding, channel count, sample rate and sample size of recorded audio, set only by
 * the constructor and read through getters. The nested Encoding enum pairs each encoding constant
 * with an integer code.
 */
package de.meldalio.tpd.vvm.audio.recorder.wav;

public class AudioFormat {
    private Encoding encoding;
    private int channels;
    private int sampleRate;
    private int sampleSizeInBits;

    public AudioFormat(Encoding encoding, int channels, int sampleRate, int sampleSizeInBits) {
        this.encoding = encoding;
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.sampleSizeInBits = sampleSizeInBits;
    }

    public Encoding getEncoding() {
        return encoding;
    }

    public int getChannels() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSampleSizeInBits() {
        return sampleSizeInBits;
    }

    public static enum Encoding {
        PCM_SIGNED(1),
        ALAW(6),
        ULAW(7);

        /**
         * Integer code given to each constant; public and not final, so callers read it directly.
         */
        public int value;

        Encoding(int value) {
            this.value = value;
        }
    }
}
