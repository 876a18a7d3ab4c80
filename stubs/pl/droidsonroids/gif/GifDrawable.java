// Stand-in for android-gif-drawable (pl.droidsonroids.gif), written from this project's callers.
// Not the real library (which decodes in native code): this one parses the GIF in Java, keeps
// each frame's compressed data, and decodes one frame at a time (LZW, interlace, transparency,
// disposal) into a single canvas while it animates on the main thread.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends Drawable implements Animatable {

    /** Frames whose delay is shorter than this (or 0) are shown for DEFAULT_DELAY_MS. */
    private static final int MIN_DELAY_MS = 20;
    private static final int DEFAULT_DELAY_MS = 100;

    private static final class Frame {
        int x, y, w, h;
        boolean interlaced;
        int[] colors;
        int transparentIndex = -1;
        int disposal;
        int delayMs;
        int lzwMinCodeSize;
        byte[] data;
    }

    private final int mWidth;
    private final int mHeight;
    /** 0 = forever. */
    private final int mLoopCount;
    private final List<Frame> mFrames;

    private final int[] mCanvasPixels;
    private int[] mSavedPixels;
    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> mListeners = new CopyOnWriteArrayList<>();
    private int mFrameIndex = -1;
    private int mLoopNumber;
    private boolean mRunning;

    private final Runnable mAdvance = new Runnable() {
        @Override
        public void run() {
            advance();
        }
    };

    /**
     * Decodes the GIF held by a raw or drawable resource and starts playing it.
     *
     * @throws IOException if the resource is not a readable GIF
     */
    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        byte[] bytes;
        try (InputStream in = res.openRawResource(id)) {
            bytes = readAll(in);
        }
        Parser p = new Parser(bytes);
        p.parse();
        mWidth = p.width;
        mHeight = p.height;
        mLoopCount = p.loopCount;
        mFrames = p.frames;
        mCanvasPixels = new int[mWidth * mHeight];
        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        renderFrame(0);
        mRunning = true;
        scheduleNext();
    }

    /** Resumes the animation; after the last loop has played, plays it again from the start. */
    @Override
    public void start() {
        if (mRunning) {
            return;
        }
        if (mLoopCount != 0 && mLoopNumber >= mLoopCount) {
            mLoopNumber = 0;
            renderFrame(0);
            invalidateSelf();
        }
        mRunning = true;
        scheduleNext();
    }

    @Override
    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mAdvance);
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    /** Rewinds to the first frame and loop and plays from there. */
    public void reset() {
        mHandler.removeCallbacks(mAdvance);
        mLoopNumber = 0;
        renderFrame(0);
        invalidateSelf();
        mRunning = true;
        scheduleNext();
    }

    public void addAnimationListener(AnimationListener listener) {
        mListeners.add(listener);
    }

    private void scheduleNext() {
        mHandler.removeCallbacks(mAdvance);
        if (mRunning && isVisible() && mFrames.size() > 1) {
            mHandler.postDelayed(mAdvance, mFrames.get(mFrameIndex).delayMs);
        }
    }

    private void advance() {
        if (!mRunning) {
            return;
        }
        int next = mFrameIndex + 1;
        if (next >= mFrames.size()) {
            int completed = mLoopNumber++;
            boolean finished = mLoopCount != 0 && mLoopNumber >= mLoopCount;
            if (finished) {
                // The last frame stays on screen.
                mRunning = false;
            }
            for (AnimationListener l : mListeners) {
                l.onAnimationCompleted(completed);
            }
            if (finished || !mRunning) {
                return;
            }
            next = 0;
        }
        renderFrame(next);
        invalidateSelf();
        scheduleNext();
    }

    /** Pauses while the drawable is not visible (e.g. its view is detached) and resumes after. */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // The restart argument only reaches Drawable.setVisible, so becoming visible with restart
        // true does not rewind to the first frame in this stub, whereas the library's GifDrawable
        // calls reset() in that case.
        boolean changed = super.setVisible(visible, restart);
        if (visible) {
            scheduleNext();
        } else {
            mHandler.removeCallbacks(mAdvance);
        }
        return changed;
    }

    // ---- drawing ----

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return mPaint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    // ---- frame composition ----

    /** Makes frame {@code index} the current one, composing it over the previous frames. */
    private void renderFrame(int index) {
        if (index == 0) {
            Arrays.fill(mCanvasPixels, 0);
        } else {
            Frame prev = mFrames.get(mFrameIndex);
            if (prev.disposal == 2) {
                clearRect(prev);
            } else if (prev.disposal == 3 && mSavedPixels != null) {
                System.arraycopy(mSavedPixels, 0, mCanvasPixels, 0, mCanvasPixels.length);
            }
        }
        Frame f = mFrames.get(index);
        if (f.disposal == 3) {
            if (mSavedPixels == null) {
                mSavedPixels = new int[mCanvasPixels.length];
            }
            System.arraycopy(mCanvasPixels, 0, mSavedPixels, 0, mCanvasPixels.length);
        }
        byte[] indices = decodeLzw(f);
        int[] rowOrder = rowOrder(f.h, f.interlaced);
        for (int r = 0; r < f.h; r++) {
            int y = f.y + rowOrder[r];
            if (y >= mHeight) {
                continue;
            }
            int src = r * f.w;
            int dst = y * mWidth;
            for (int c = 0; c < f.w; c++) {
                int x = f.x + c;
                if (x >= mWidth) {
                    break;
                }
                int ci = indices[src + c] & 0xff;
                if (ci == f.transparentIndex || ci >= f.colors.length) {
                    continue;
                }
                mCanvasPixels[dst + x] = f.colors[ci];
            }
        }
        mFrameIndex = index;
        mBitmap.setPixels(mCanvasPixels, 0, mWidth, 0, 0, mWidth, mHeight);
    }

    private void clearRect(Frame f) {
        for (int y = f.y; y < Math.min(f.y + f.h, mHeight); y++) {
            int from = y * mWidth + f.x;
            int to = y * mWidth + Math.min(f.x + f.w, mWidth);
            if (to > from) {
                Arrays.fill(mCanvasPixels, from, to, 0);
            }
        }
    }

    /** Maps the n-th decoded row to its row in the image (interlaced GIFs store 4 passes). */
    private static int[] rowOrder(int h, boolean interlaced) {
        int[] order = new int[h];
        if (!interlaced) {
            for (int i = 0; i < h; i++) order[i] = i;
            return order;
        }
        int n = 0;
        int[][] passes = {{0, 8}, {4, 8}, {2, 4}, {1, 2}};
        for (int[] pass : passes) {
            for (int row = pass[0]; row < h; row += pass[1]) {
                order[n++] = row;
            }
        }
        return order;
    }

    /** Decodes a frame's LZW data into colour indices, one byte per pixel. */
    private static byte[] decodeLzw(Frame f) {
        int npix = f.w * f.h;
        byte[] out = new byte[npix];
        int minSize = f.lzwMinCodeSize;
        int clear = 1 << minSize;
        int end = clear + 1;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int codeSize = minSize + 1;
        int codeMask = (1 << codeSize) - 1;
        int available = clear + 2;
        int oldCode = -1;
        int first = 0;
        int top = 0;
        int datum = 0;
        int bits = 0;
        int di = 0;
        byte[] data = f.data;
        int pi = 0;
        while (pi < npix) {
            if (top == 0) {
                if (bits < codeSize) {
                    if (di >= data.length) {
                        break;
                    }
                    datum |= (data[di++] & 0xff) << bits;
                    bits += 8;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                if (code == clear) {
                    codeSize = minSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                if (code == end || code > available) {
                    break;
                }
                if (oldCode == -1) {
                    stack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                if (code == available) {
                    stack[top++] = (byte) first;
                    code = oldCode;
                }
                while (code > clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                stack[top++] = (byte) first;
                if (available < 4096) {
                    prefix[available] = (short) oldCode;
                    suffix[available] = (byte) first;
                    available++;
                    if ((available & codeMask) == 0 && available < 4096) {
                        codeSize++;
                        codeMask = (1 << codeSize) - 1;
                    }
                }
                oldCode = inCode;
            }
            out[pi++] = stack[--top];
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    // ---- container parsing ----

    private static final class Parser {
        private final byte[] b;
        private int pos;
        int width, height;
        int loopCount = 1; // without a NETSCAPE2.0 block the animation plays once
        final List<Frame> frames = new ArrayList<>();
        // pending graphic control values for the next image
        private int disposal;
        private int delayMs = DEFAULT_DELAY_MS;
        private int transparent = -1;

        Parser(byte[] bytes) {
            b = bytes;
        }

        void parse() throws IOException {
            if (b.length < 13 || b[0] != 'G' || b[1] != 'I' || b[2] != 'F' || b[3] != '8') {
                throw new IOException("not a GIF");
            }
            pos = 6;
            width = u16();
            height = u16();
            int packed = u8();
            u8(); // background colour index: disposal 2 clears to transparent instead
            u8(); // pixel aspect ratio
            int[] globalColors = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : new int[0];
            if (width <= 0 || height <= 0) {
                throw new IOException("bad GIF size " + width + "x" + height);
            }
            try {
                loop:
                while (pos < b.length) {
                    int block = u8();
                    switch (block) {
                        case 0x21:
                            extension();
                            break;
                        case 0x2C:
                            image(globalColors);
                            break;
                        default: // 0x3B trailer, or damaged data
                            break loop;
                    }
                }
            } catch (IOException e) {
                // truncated file: keep the frames read completely so far
                if (frames.isEmpty()) {
                    throw e;
                }
            }
            if (frames.isEmpty()) {
                throw new IOException("GIF has no frames");
            }
        }

        private void extension() throws IOException {
            int label = u8();
            if (label == 0xF9) {
                int size = u8();
                int start = pos;
                int packed = u8();
                disposal = (packed >> 2) & 7;
                int delay = u16() * 10;
                delayMs = delay < MIN_DELAY_MS ? DEFAULT_DELAY_MS : delay;
                int t = u8();
                transparent = (packed & 1) != 0 ? t : -1;
                pos = start + size;
                skipSubBlocks();
            } else if (label == 0xFF) {
                int size = u8();
                String id = new String(b, pos, Math.min(size, b.length - pos), java.nio.charset.StandardCharsets.US_ASCII);
                pos += size;
                if (id.startsWith("NETSCAPE2.0") || id.startsWith("ANIMEXTS1.0")) {
                    while (true) {
                        int len = u8();
                        if (len == 0) break;
                        int start = pos;
                        if (len >= 3 && (b[pos] & 0xff) == 1) {
                            pos++;
                            loopCount = u16();
                        }
                        pos = start + len;
                    }
                } else {
                    skipSubBlocks();
                }
            } else {
                skipSubBlocks();
            }
        }

        private void image(int[] globalColors) throws IOException {
            Frame f = new Frame();
            f.x = u16();
            f.y = u16();
            f.w = u16();
            f.h = u16();
            int packed = u8();
            f.interlaced = (packed & 0x40) != 0;
            f.colors = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : globalColors;
            f.disposal = disposal;
            f.delayMs = delayMs;
            f.transparentIndex = transparent;
            f.lzwMinCodeSize = u8();
            if (f.lzwMinCodeSize < 1 || f.lzwMinCodeSize > 11) {
                throw new IOException("bad LZW code size " + f.lzwMinCodeSize);
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            while (true) {
                int len = u8();
                if (len == 0) break;
                if (pos + len > b.length) {
                    len = b.length - pos;
                }
                data.write(b, pos, len);
                pos += len;
            }
            f.data = data.toByteArray();
            frames.add(f);
            disposal = 0;
            delayMs = DEFAULT_DELAY_MS;
            transparent = -1;
        }

        private int[] colorTable(int n) throws IOException {
            int[] colors = new int[n];
            for (int i = 0; i < n; i++) {
                int r = u8(), g = u8(), bl = u8();
                colors[i] = 0xFF000000 | (r << 16) | (g << 8) | bl;
            }
            return colors;
        }

        private void skipSubBlocks() throws IOException {
            while (true) {
                int len = u8();
                if (len == 0) return;
                pos += len;
            }
        }

        private int u8() throws IOException {
            if (pos >= b.length) {
                throw new IOException("truncated GIF");
            }
            return b[pos++] & 0xff;
        }

        private int u16() throws IOException {
            return u8() | (u8() << 8);
        }
    }
}
