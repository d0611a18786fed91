package com.ringdroid.soundfile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ringdroid sound file library: reads the frames of an AMR-NB file (RFC 4867,
 * storage format) and writes a range of them as a new file.
 */
public class CheapSoundFile {

    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
    /** Speech bytes that follow the frame header, by frame type. */
    private static final int[] FRAME_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    private final List<byte[]> mFrames = new ArrayList<byte[]>();

    private CheapSoundFile() {
    }

    public static CheapSoundFile create(String path, ProgressListener listener) throws IOException {
        CheapSoundFile soundFile = new CheapSoundFile();
        soundFile.read(new File(path), listener);
        return soundFile;
    }

    private void read(File file, ProgressListener listener) throws IOException {
        byte[] data = readAll(file);
        for (int i = 0; i < AMR_HEADER.length; i++) {
            if (data.length <= i || data[i] != AMR_HEADER[i]) {
                throw new IOException("Not an AMR-NB file: " + file);
            }
        }
        int offset = AMR_HEADER.length;
        while (offset < data.length) {
            int size = 1 + FRAME_SIZES[(data[offset] >> 3) & 0x0F];
            if (offset + size > data.length) {
                break;
            }
            byte[] frame = new byte[size];
            System.arraycopy(data, offset, frame, 0, size);
            mFrames.add(frame);
            offset += size;
            if (listener != null && !listener.reportProgress((double) offset / data.length)) {
                break;
            }
        }
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public int getSampleRate() {
        return 8000;
    }

    public int getSamplesPerFrame() {
        return 160;
    }

    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        OutputStream out = new FileOutputStream(outputFile);
        try {
            out.write(AMR_HEADER);
            int end = Math.min(mFrames.size(), startFrame + numFrames);
            for (int i = Math.max(0, startFrame); i < end; i++) {
                out.write(mFrames.get(i));
            }
        } finally {
            out.close();
        }
    }
}
