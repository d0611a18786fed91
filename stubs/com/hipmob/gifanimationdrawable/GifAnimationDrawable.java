/*
 * Stand-in for the GifAnimationDrawable library (not served anywhere reachable): decodes every
 * frame of a GIF (LZW, palettes, transparency, frame delays) into an AnimationDrawable.
 */
package com.hipmob.gifanimationdrawable;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifAnimationDrawable extends AnimationDrawable {

    private byte[] mData;
    private int mPos;

    public GifAnimationDrawable(InputStream stream, boolean oneShot) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = stream.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        stream.close();
        mData = out.toByteArray();
        decode();
        setOneShot(oneShot);
        if (getNumberOfFrames() == 0) {
            throw new IOException("No frames in GIF");
        }
        setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
        mData = null;
    }

    private int u8() throws IOException {
        if (mPos >= mData.length) {
            throw new IOException("GIF ends early");
        }
        return mData[mPos++] & 0xFF;
    }

    private int u16() throws IOException {
        return u8() | (u8() << 8);
    }

    private int[] palette(int flags) throws IOException {
        int[] colors = new int[1 << ((flags & 7) + 1)];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = 0xFF000000 | (u8() << 16) | (u8() << 8) | u8();
        }
        return colors;
    }

    private byte[] subBlocks() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size;
        while ((size = u8()) > 0) {
            out.write(mData, mPos, size);
            mPos += size;
        }
        return out.toByteArray();
    }

    private void decode() throws IOException {
        if (mData.length < 13 || mData[0] != 'G' || mData[1] != 'I' || mData[2] != 'F') {
            throw new IOException("Not a GIF");
        }
        mPos = 6;
        int width = u16();
        int height = u16();
        int flags = u8();
        mPos += 2;
        int[] globalPalette = (flags & 0x80) != 0 ? palette(flags) : null;
        int[] canvas = new int[width * height];
        int delay = 100;
        int transparent = -1;
        while (mPos < mData.length) {
            int block = u8();
            if (block == 0x21) {
                int label = u8();
                byte[] ext = subBlocks();
                if (label == 0xF9 && ext.length >= 4) {
                    delay = Math.max(20, ((ext[1] & 0xFF) | ((ext[2] & 0xFF) << 8)) * 10);
                    transparent = (ext[0] & 1) != 0 ? ext[3] & 0xFF : -1;
                }
            } else if (block == 0x2C) {
                int left = u16(), top = u16(), w = u16(), h = u16();
                int imageFlags = u8();
                int[] colors = (imageFlags & 0x80) != 0 ? palette(imageFlags) : globalPalette;
                int minCodeSize = u8();
                byte[] pixels = lzw(subBlocks(), minCodeSize, w * h);
                boolean interlaced = (imageFlags & 0x40) != 0;
                for (int i = 0; i < w * h; i++) {
                    int index = pixels[i] & 0xFF;
                    int row = interlaced ? interlacedRow(i / w, h) : i / w;
                    int x = left + i % w, y = top + row;
                    if (index != transparent && x < width && y < height && colors != null && index < colors.length) {
                        canvas[y * width + x] = colors[index];
                    }
                }
                Bitmap frame = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
                addFrame(new BitmapDrawable(null, frame), delay);
            } else {
                break;
            }
        }
    }

    private static int interlacedRow(int pass, int height) {
        int[] starts = {0, 4, 2, 1};
        int[] steps = {8, 8, 4, 2};
        for (int p = 0; p < 4; p++) {
            int rows = (height - starts[p] + steps[p] - 1) / steps[p];
            if (pass < rows) {
                return starts[p] + pass * steps[p];
            }
            pass -= rows;
        }
        return 0;
    }

    private static byte[] lzw(byte[] data, int minCodeSize, int count) {
        byte[] out = new byte[count];
        int clear = 1 << minCodeSize, end = clear + 1;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        int codeSize = minCodeSize + 1, next = clear + 2, old = -1, first = 0;
        int bits = 0, bitCount = 0, pos = 0, outPos = 0;
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        while (outPos < count) {
            while (bitCount < codeSize && pos < data.length) {
                bits |= (data[pos++] & 0xFF) << bitCount;
                bitCount += 8;
            }
            if (bitCount < codeSize) {
                break;
            }
            int code = bits & ((1 << codeSize) - 1);
            bits >>= codeSize;
            bitCount -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            int top = 0, in = code;
            if (old == -1) {
                out[outPos++] = suffix[code];
                old = code;
                first = code;
                continue;
            }
            if (code >= next) {
                stack[top++] = (byte) first;
                in = old;
            }
            while (in >= clear) {
                stack[top++] = suffix[in];
                in = prefix[in];
            }
            first = suffix[in] & 0xFF;
            stack[top++] = (byte) first;
            while (top > 0 && outPos < count) {
                out[outPos++] = stack[--top];
            }
            if (next < 4096) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                if (next == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            old = code;
        }
        return out;
    }
}
