package de.meldalio.tpd.vvm.audio.recorder.wav;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A PCM WAVE file being written: the RIFF header is written first and its sizes are filled in on
 * close.
 */
public class WaveFile {

    private static final int HEADER_SIZE = 44;

    private final RandomAccessFile mFile;
    private int mDataSize;

    public WaveFile(File file, AudioFormat format) throws IOException {
        mFile = new RandomAccessFile(file, "rw");
        mFile.setLength(0);
        int channels = format.getChannels();
        int sampleRate = format.getSampleRate();
        int bytesPerSample = format.getSampleSizeInBits() / 8;
        mFile.writeBytes("RIFF");
        writeInt(0);
        mFile.writeBytes("WAVEfmt ");
        writeInt(16);
        writeShort(format.getEncoding().value);
        writeShort(channels);
        writeInt(sampleRate);
        writeInt(sampleRate * channels * bytesPerSample);
        writeShort(channels * bytesPerSample);
        writeShort(format.getSampleSizeInBits());
        mFile.writeBytes("data");
        writeInt(0);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        mFile.write(buffer, offset, length);
        mDataSize += length;
    }

    public void close() throws IOException {
        mFile.seek(4);
        writeInt(HEADER_SIZE - 8 + mDataSize);
        mFile.seek(40);
        writeInt(mDataSize);
        mFile.close();
    }

    private void writeInt(int value) throws IOException {
        mFile.writeInt(Integer.reverseBytes(value));
    }

    private void writeShort(int value) throws IOException {
        mFile.writeShort(Short.reverseBytes((short) value));
    }
}
