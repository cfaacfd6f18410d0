package abbi.io.abbisdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes the frames of an animated GIF for RemoteImageView, one frame per advance(). Any other
 * image is loaded as one still frame.
 */
public class FrameLoader {
    public static final int DEFAULT_DELAY = 100;
    public static final int MAX_CODES = 4096;

    /**
     * Place, colors, transparency, disposal, delay and data offset of one GIF frame.
     */
    public static class Frame {
        public int x;
        public int y;
        public int width;
        public int height;
        public boolean interlaced;
        public int[] colorTable;
        public int transparentIndex = -1;
        public int disposal;
        public int delay = DEFAULT_DELAY;
        public int dataStart;
    }

    public byte[] data;
    public int position;
    public int width;
    public int height;
    public int[] globalColorTable;
    /**
     * Repeats after the first pass: -1 plays once, 0 repeats for ever.
     */
    public int loopCount = -1;
    public final List<Frame> frames = new ArrayList<>();
    public int frameIndex = -1;
    public int[] canvas;
    public int[] savedCanvas;
    public Bitmap stillImage;
    public Bitmap currentFrame;

    /**
     * Reads the whole stream; contentLength is only a size hint (-1 when unknown).
     */
    public void load(InputStream in, int contentLength) {
        frames.clear();
        frameIndex = -1;
        stillImage = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(contentLength > 0 ? contentLength : 16384);
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            data = out.toByteArray();
            if (data.length > 6 && new String(data, 0, 3, "US-ASCII").equals("GIF")) {
                readGif();
            }
            if (frames.isEmpty()) {
                stillImage = BitmapFactory.decodeByteArray(data, 0, data.length);
                loopCount = -1;
            }
        } catch (Exception e) {
            SdkLogger.error("failed to load image frames " + e.getMessage());
        }
    }

    public int getFrameCount() {
        return stillImage != null ? 1 : frames.size();
    }

    public int getLoopCount() {
        return loopCount;
    }

    public int getFrameDelay(int n) {
        return n >= 0 && n < frames.size() ? frames.get(n).delay : 0;
    }

    public Bitmap getCurrentFrame() {
        return stillImage != null ? stillImage : currentFrame;
    }

    /**
     * Moves to the next frame, back to the first after the last, and draws it over what the
     * previous frame left according to that frame's disposal.
     */
    public void advance() {
        if (frames.isEmpty()) {
            return;
        }
        try {
            int previous = frameIndex;
            frameIndex = (frameIndex + 1) % frames.size();
            if (canvas == null || frameIndex == 0) {
                canvas = new int[width * height];
            } else if (previous >= 0) {
                Frame last = frames.get(previous);
                if (last.disposal == 2) {
                    fill(last, 0);
                } else if (last.disposal == 3 && savedCanvas != null) {
                    canvas = savedCanvas;
                }
            }
            Frame frame = frames.get(frameIndex);
            if (frame.disposal == 3) {
                savedCanvas = Arrays.copyOf(canvas, canvas.length);
            }
            draw(frame, decode(frame));
            currentFrame = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            SdkLogger.error("failed to decode image frame " + e.getMessage());
        }
    }

    //region GIF structure

    public final int readByte() {
        return position < data.length ? data[position++] & 0xff : 0;
    }

    public final int readShort() {
        return readByte() | (readByte() << 8);
    }

    public final int[] readColorTable(int size) {
        int[] table = new int[size];
        for (int i = 0; i < size; i++) {
            table[i] = 0xff000000 | (readByte() << 16) | (readByte() << 8) | readByte();
        }
        return table;
    }

    public final void skipBlocks() {
        int size;
        while (position < data.length && (size = readByte()) > 0) {
            position += size;
        }
    }

    public final void readGif() {
        position = 6;
        width = readShort();
        height = readShort();
        int packed = readByte();
        position += 2; // background index and aspect ratio
        if ((packed & 0x80) != 0) {
            globalColorTable = readColorTable(2 << (packed & 7));
        }

        Frame pending = new Frame();
        while (position < data.length) {
            int code = readByte();
            if (code == 0x2C) {
                pending.x = readShort();
                pending.y = readShort();
                pending.width = readShort();
                pending.height = readShort();
                int flags = readByte();
                pending.interlaced = (flags & 0x40) != 0;
                pending.colorTable = (flags & 0x80) != 0 ? readColorTable(2 << (flags & 7)) : globalColorTable;
                pending.dataStart = position;
                position++; // LZW code size
                skipBlocks();
                if (pending.colorTable != null) {
                    frames.add(pending);
                }
                pending = new Frame();
            } else if (code == 0x21) {
                int label = readByte();
                if (label == 0xF9) {
                    position++; // block size
                    int flags = readByte();
                    pending.disposal = (flags >> 2) & 7;
                    int delay = readShort() * 10;
                    pending.delay = delay > 0 ? delay : DEFAULT_DELAY;
                    int transparent = readByte();
                    pending.transparentIndex = (flags & 1) != 0 ? transparent : -1;
                    skipBlocks();
                } else if (label == 0xFF) {
                    int size = readByte();
                    String application = new String(data, position, Math.min(size, data.length - position));
                    position += size;
                    if (application.startsWith("NETSCAPE") && readByte() == 3 && readByte() == 1) {
                        loopCount = readShort();
                    }
                    skipBlocks();
                } else {
                    skipBlocks();
                }
            } else {
                // trailer or unknown block
                break;
            }
        }
    }

    //endregion

    //region frame pixels

    /**
     * The color indices of a frame, row by row, from its LZW data.
     */
    public final byte[] decode(Frame frame) {
        int count = frame.width * frame.height;
        byte[] pixels = new byte[count];
        position = frame.dataStart;
        int minCodeSize = readByte();
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        int available = clear + 2;
        int codeSize = minCodeSize + 1;
        int codeMask = (1 << codeSize) - 1;
        int oldCode = -1;
        int first = 0;
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        for (int c = 0; c < clear && c < MAX_CODES; c++) {
            suffix[c] = (byte) c;
        }

        int pixel = 0;
        int datum = 0;
        int bits = 0;
        int blockSize;
        while (pixel < count && position < data.length && (blockSize = readByte()) > 0) {
            int blockEnd = Math.min(position + blockSize, data.length);
            while (position < blockEnd && pixel < count) {
                datum |= readByte() << bits;
                bits += 8;
                while (bits >= codeSize && pixel < count) {
                    int code = datum & codeMask;
                    datum >>= codeSize;
                    bits -= codeSize;
                    if (code == clear) {
                        codeSize = minCodeSize + 1;
                        codeMask = (1 << codeSize) - 1;
                        available = clear + 2;
                        oldCode = -1;
                        continue;
                    }
                    if (code == end || code > available) {
                        return pixels;
                    }
                    if (oldCode == -1) {
                        pixels[pixel++] = suffix[code];
                        oldCode = code;
                        first = code;
                        continue;
                    }
                    int inCode = code;
                    int top = 0;
                    if (code == available) {
                        stack[top++] = (byte) first;
                        code = oldCode;
                    }
                    while (code >= clear) {
                        stack[top++] = suffix[code];
                        code = prefix[code];
                    }
                    first = suffix[code] & 0xff;
                    stack[top++] = (byte) first;
                    if (available < MAX_CODES) {
                        prefix[available] = (short) oldCode;
                        suffix[available] = (byte) first;
                        available++;
                        if (available > codeMask && codeSize < 12) {
                            codeSize++;
                            codeMask = (1 << codeSize) - 1;
                        }
                    }
                    oldCode = inCode;
                    while (top > 0 && pixel < count) {
                        pixels[pixel++] = stack[--top];
                    }
                }
            }
            position = blockEnd;
        }
        return pixels;
    }

    /**
     * Draws the frame's opaque pixels onto the canvas; interlaced rows come in four passes.
     */
    public final void draw(Frame frame, byte[] pixels) {
        int pass = 0;
        int step = 8;
        int interlacedRow = 0;
        for (int row = 0; row < frame.height; row++) {
            int line = row;
            if (frame.interlaced) {
                while (interlacedRow >= frame.height && pass < 3) {
                    pass++;
                    step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
                    interlacedRow = pass == 1 ? 4 : pass == 2 ? 2 : 1;
                }
                line = interlacedRow;
                interlacedRow += step;
            }
            int y = frame.y + line;
            if (line >= frame.height || y >= height) {
                continue;
            }
            for (int column = 0; column < frame.width; column++) {
                int x = frame.x + column;
                int index = pixels[row * frame.width + column] & 0xff;
                if (x < width && index != frame.transparentIndex && index < frame.colorTable.length) {
                    canvas[y * width + x] = frame.colorTable[index];
                }
            }
        }
    }

    /**
     * Fills the frame's area of the canvas with color.
     */
    public final void fill(Frame frame, int color) {
        for (int y = frame.y; y < frame.y + frame.height && y < height; y++) {
            for (int x = frame.x; x < frame.x + frame.width && x < width; x++) {
                canvas[y * width + x] = color;
            }
        }
    }

    //endregion
}
