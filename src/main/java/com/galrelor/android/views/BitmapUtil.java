package com.galrelor.android.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.galrelor.android.util.log.MBLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers for working with {@link Bitmap Bitmaps}
 */
public class BitmapUtil {
    private static final String TAG = BitmapUtil.class.getSimpleName();

    private static final int DEFAULT_TEXT_SIZE_PX = 16;
    private static final int PADDING_CHARS = 2;

    /**
     * Constructs a {@link Bitmap} from the given view
     *
     * @param view     view to create bitmap from
     * @param width    desired width of the bitmap (0 for actual width)
     * @param pixelFmt desired pixel format. See {@link android.graphics.Bitmap.Config} recommended
     *                 alternative formats: tablet - ARGB_4444, phone - ARGB_8888, TV - RGB_565
     *                 unless strict alpha is needed
     * @return a scaled {@link Bitmap} of the View
     */
    public static Bitmap getBitmap(@NonNull View view, @IntRange(from = 0) int width,
                                   @NonNull Bitmap.Config pixelFmt)  {
        Bitmap bm;
        // A view with no measured height has never been laid out, so it is measured and laid out
        // at its origin here.
        if (view.getMeasuredHeight() <= 0) {
            view.measure(-1, -1);
            bm = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), pixelFmt);
            Canvas c = new Canvas(bm);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(c);
            // Height keeps the aspect ratio: a 200x100 view at width 400 gives 400x200.
            if (width > 0) {
                Bitmap unscaledBm = bm;
                int height = (int) (unscaledBm.getHeight() * (width / (float) unscaledBm.getWidth()));
                bm = Bitmap.createScaledBitmap(unscaledBm, width, height, false);
                // createScaledBitmap can return its input when the size is unchanged, so only a
                // distinct source is recycled.
                if (bm != unscaledBm) {
                    unscaledBm.recycle();
                }
            }
        } else {
            Bitmap tempBm;
            tempBm = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), pixelFmt);
            Canvas c = new Canvas(tempBm);
            // Lays the view out again at its current bounds, so its position stays as it was.
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(c);
            // A width of 0 keeps the measured width, giving a scale ratio of 1.
            if (width <= 0) {
                width = view.getMeasuredWidth();
            }
            float ratio = width / (float) view.getMeasuredWidth();
            int height = (int) (view.getMeasuredHeight() * ratio);
            bm = Bitmap.createScaledBitmap(tempBm, width, height, false);
            tempBm.recycle();
        }
        return bm;
    }

    /**
     * Draws text in a Bitmap of given width
     *
     * @param text           text to draw in the bitmap
     * @param backgroundColor color of the background {@link android.graphics.Color}
     * @param textColor      color of the text {@link android.graphics.Color}
     * @param width          width of the bitmap
     * @param pixelFmt       desired pixel format. See {@link android.graphics.Bitmap.Config}
     *                       recommended alternative formats: tablet - ARGB_4444, phone - ARGB_8888,
     *                       TV - RGB_565 unless strict alpha is needed
     * @return a bitmap of the text
     */
    public static Bitmap drawText(@NonNull String text, @ColorInt int backgroundColor,
                                  @ColorInt int textColor, @IntRange(from = 0) int width,
                                  @NonNull Bitmap.Config pixelFmt) {
        return drawText(text, backgroundColor, textColor, width, DEFAULT_TEXT_SIZE_PX, pixelFmt);
    }

    /**
     * Draws text in a Bitmap of given width
     *
     * @param text           text to draw in the bitmap
     * @param backgroundColor color of the background {@link android.graphics.Color}
     * @param textColor      color of the text {@link android.graphics.Color}
     * @param width          width of the bitmap
     * @param textSize       size of the text in pixels
     * @param pixelFmt       desired pixel format. See {@link android.graphics.Bitmap.Config}
     *                       recommended alternative formats: tablet - ARGB_4444, phone - ARGB_8888,
     *                       TV - RGB_565 unless strict alpha is needed
     * @return a bitmap of the text
     */
    public static Bitmap drawText(@NonNull String text, @ColorInt int backgroundColor,
                                  @ColorInt int textColor, @IntRange(from = 0) int width,
                                  @IntRange(from = 0) int textSize, @NonNull Bitmap.Config pixelFmt) {
        // The padding is applied on all four sides: textSize 16 gives 32px, so the text wraps at
        // width - 64.
        int padding = textSize * PADDING_CHARS;

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        // Width must exceed four times textSize to leave room for the text.
        StaticLayout textLayout = new StaticLayout(text, textPaint, width - padding * 2,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

        // Height grows with the wrapped line count, plus the top and bottom padding.
        Bitmap bmp = Bitmap.createBitmap(width, textLayout.getHeight() + padding * 2, pixelFmt);
        Canvas canvas = new Canvas(bmp);

        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);
        // Fills the whole bitmap before the text is drawn, so the padding also takes the
        // background color.
        canvas.drawPaint(backgroundPaint);

        // Translating inside save/restore offsets only the text layout by the padding.
        canvas.save();
        canvas.translate(padding, padding);

        textLayout.draw(canvas);
        canvas.restore();

        return bmp;
    }

    /**
     * Join two bitmaps together vertically.
     *
     * @param base     First, topmost bitmap
     * @param bottom   Second, bottom Bitmap to be merged on the first
     * @param pixelFmt desired pixel format. See {@link android.graphics.Bitmap.Config}
     *                 recommended alternative formats: tablet - ARGB_4444, phone - ARGB_8888,
     *                 TV - RGB_565 unless strict alpha is needed
     * @return a new Bitmap containing both bitmaps merged together, or bottom if base is null
     */
    public static Bitmap conjoinBitmaps(Bitmap base, @NonNull Bitmap bottom,
                                        @NonNull Bitmap.Config pixelFmt) {
        Bitmap bmp = null;
        if (base != null) {
            int height = bottom.getHeight() + base.getHeight();
            // Uses the wider of the two; the narrower bitmap leaves the rest of its row undrawn.
            int width = base.getWidth() > bottom.getWidth() ? base.getWidth() : bottom.getWidth();
            bmp = Bitmap.createBitmap(width, height, pixelFmt);
            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(base, 0, 0, null);
            // The bottom bitmap starts at base's height, directly under it: 100x50 over 80x30
            // gives 100x80.
            canvas.drawBitmap(bottom, 0, base.getHeight(), null);
        } else {
            // With no base, the caller gets bottom itself, not a copy.
            bmp = bottom;
        }
        return bmp;
    }

    /**
     * Produces a {@link ByteArrayOutputStream} from a given {@link Bitmap}
     *
     * @param bitmap The given {@link Bitmap} object.
     * @param quality 0-100 compression value of the jpg. 0 is low 100 is high.
     *  @return Resulting byte stream from this {@link Bitmap} object.
     */
    public static ByteArrayOutputStream outputAsStream(@NonNull Bitmap bitmap, @IntRange(from = 0,
            to = 100) int quality) {
        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
        // Always JPEG, so any alpha channel is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outstr);
        return outstr;
    }

    /**
     * Produces a <sub>jpg</sub> byte array from a given {@link Bitmap}
     *
     * @param bitmap  the given {@link Bitmap} object.
     * @param quality 0-100 compression value of the jpg. 0 is low 100 is high.
     * @return resulting byte array from this {@link Bitmap} object.
     */
    public static byte[] toByteArray(@NonNull Bitmap bitmap, @IntRange(from = 0,
            to = 100) int quality) {
        return outputAsStream(bitmap, quality).toByteArray();
    }

    /**
     * Takes a given {@link Bitmap} and outputs to a file with the given file name in the given directory.
     * @param filename the given name for the file
     * @param path the {@link File} directory to contain the resulting jpg.
     * @param bm the given {@link Bitmap}
     * @param replace delete the first file that ends with the given filename and save a new,
     *                timestamped file.
     * @param quality 0-100 compression value of the jpg. 0 is low 100 is high.
     * @return resulting {@link File} from this {@link Bitmap} object.
     */
    public static File outputAsFile(@NonNull String filename, @NonNull File path, @NonNull Bitmap bm,
                                    boolean replace, @IntRange(from = 0, to = 100) int quality) {
        // Creates any missing parent directories; its result is not checked.
        path.mkdirs();
        File imageFile = null;
        if (replace) {
            // listFiles returns null when path is not a readable directory, so nothing is deleted
            // then.
            File[] siblings = path.listFiles();
            if (siblings != null) {
                for (File f : siblings) {
                    // Stops after the first successful delete; any other matching files stay.
                    if (f.getName().endsWith(filename) && f.delete()) {
                        break;
                    }
                }
            }
            // The timestamp is prepended, so "a.jpg" becomes "<millis>a.jpg" and still ends with
            // the filename for the next replace.
            filename = System.currentTimeMillis() + filename;
        }
        imageFile = new File(path, filename);
        FileOutputStream fos = null;
        try {
            // On failure the error is only logged, and the File is still returned even though it
            // may not exist or be complete.
            fos = new FileOutputStream(imageFile);
            bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (Exception e) {
            MBLog.e(TAG, String.format("Failed converting bitmap to file: %s", filename), e);
        } finally {
            if (fos != null) {
                try {
                    // Flush data from output stream to disk
                    fos.flush();
                    fos.close();
                }
                catch (IOException ioe) {
                    MBLog.e(TAG, "Failed to flush output stream", ioe);
                }
            }
        }
        return imageFile;
    }
}
