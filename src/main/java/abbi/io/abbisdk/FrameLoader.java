/*
 * Reads the whole image stream into memory and first tries it as a GIF. If that fails, or the GIF
 * has no frames, it decodes the bytes as one still bitmap. The getters then answer either from
 * stillImage, when it is set, or from the decoder. A caller steps through an animation with
 * getFrameDelay, advance and getCurrentFrame.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Decodes the frames of an animated GIF for RemoteImageView with Glide's GIF decoder, one frame
 * per advance(). Any other image is loaded as one still frame.
 */
public class FrameLoader {
    /**
     * Built with the non-pooling provider below, so each decoded frame is a fresh bitmap.
     */
    public final StandardGifDecoder decoder = new StandardGifDecoder(new FrameBitmaps());
    /**
     * When this is non-null the loader is in still-image mode and every getter ignores the
     * decoder.
     */
    public Bitmap stillImage;

    /**
     * Reads the whole stream; contentLength is only a size hint (-1 when unknown).
     */
    public void load(InputStream in, int contentLength) {
        // Cleared first so a still image from an earlier load cannot mask the new data.
        stillImage = null;
        try {
            // The content length only sizes the first buffer; a missing or zero length starts at
            // 16 KB, and the loop reads to end of stream whatever the hint said.
            ByteArrayOutputStream out = new ByteArrayOutputStream(contentLength > 0 ? contentLength : 16384);
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            byte[] data = out.toByteArray();
            // A GIF that parses but has zero frames is treated as not animated, and the clear
            // drops the decoder's parsed state before the bitmap fallback.
            if (decoder.read(data) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
                decoder.clear();
                // If this decode also fails, stillImage stays null and the getters keep answering
                // from the cleared decoder.
                stillImage = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (Exception e) {
            // A read error leaves stillImage null, so the loader falls back to the decoder state.
            SdkLogger.error("failed to load image frames " + e.getMessage());
        }
    }

    public int getFrameCount() {
        // A still image always counts as exactly one frame.
        return stillImage != null ? 1 : decoder.getFrameCount();
    }

    /**
     * Repeats after the first pass: -1 plays once, 0 repeats for ever.
     */
    public int getLoopCount() {
        // Still images report -1, so they are treated as played once.
        return stillImage != null ? -1 : decoder.getNetscapeLoopCount();
    }

    public int getFrameDelay(int n) {
        // Still images have no delay; for GIFs this is the decoder's delay for frame n.
        return stillImage != null ? 0 : decoder.getDelay(n);
    }

    public Bitmap getCurrentFrame() {
        // getNextFrame renders the frame at the decoder's current position, and advance moves that
        // position, so callers pair advance with this call to step through frames.
        return stillImage != null ? stillImage : decoder.getNextFrame();
    }

    public void advance() {
        if (stillImage == null) decoder.advance();
    }

    /**
     * Plain allocations for the decoder: each frame gets a bitmap of its own, which the view keeps.
     */
    public static class FrameBitmaps implements GifDecoder.BitmapProvider {
        @NonNull
        @Override
        public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        /**
         * Nothing is recycled, so a frame bitmap the view still holds stays valid after the
         * decoder moves on.
         */
        @Override
        public void release(@NonNull Bitmap bitmap) {
        }

        @NonNull
        @Override
        public byte[] obtainByteArray(int size) {
            // A new array on every request, with no pooling.
            return new byte[size];
        }

        @Override
        public void release(@NonNull byte[] bytes) {
        }

        @NonNull
        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(@NonNull int[] array) {
        }
    }
}
