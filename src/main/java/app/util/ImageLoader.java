/*
 * Turns a stored image into a scaled, upright bitmap, which is either saved as a square JPEG in
 * app storage or wrapped as a rounded-corner drawable. decodeScaledBitmap is the shared pipeline:
 * it reads the image size, picks a sample size, decodes, then rotates by the EXIF orientation read
 * in a separate stream pass. cropToCenter squares images before they are saved and in the URI
 * branch of loadRoundedDrawable. Errors from opening, decoding or writing are caught and logged,
 * and reach callers as a null result.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ImageLoader {
    private static String saveBitmapToFile(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return null;
        }
        // Example: a 1200×800 bitmap becomes an 800×800 square taken from its middle.
        int smallestDim = Math.min(bitmap.getHeight(), bitmap.getWidth());
        Bitmap squareImage = cropToCenter(bitmap, smallestDim, smallestDim);
        if(squareImage == null){
            return null;
        }
        String filepath = null;
        // The file sits in the app's private files directory, and a file with the same name is
        // overwritten.
        File file = new File(context.getFilesDir(), fileName);

        try {
            // Compress the image as JPEG with 80% quality
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // The JPEG quality is 80, so each save is lossy even when the source was already a
            // JPEG.
            squareImage.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.close();
            filepath = file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            CrashLogger.log("saveToDisk: " + e.getMessage());
        } catch (IOException e) {
            CrashLogger.log("saveToDisk: " + e.getMessage());
        }

        // Stays null when writing failed, so callers must check it before using it as a path.
        return filepath;
    }

    /**
     * Opens the image three times: once for its bounds, once to decode it and once in
     * readExifOrientation for its metadata.
     */
    private static Bitmap decodeScaledBitmap(Context context, Uri imageUri, int requestedSize) {
        Bitmap bitmap = null;

        try {
            // First pass: decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // Calculate inSampleSize
            int SizeDownSampleScale = 1;
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            if (imageHeight > requestedSize || imageWidth > requestedSize) {
                // The sample size is the shorter side divided by the target, truncated. For
                // 4000×3000 with a target of 300, 3000/300 gives 10; the decoder rounds this down
                // to a power of two, 8, which decodes to 500×375. For 1000×200, 200/300 truncates
                // to 0, and the decoder treats this like 1.
                SizeDownSampleScale = (int)((double)Math.min(imageHeight, imageWidth) / requestedSize);
            }

            // Second pass: decode with inSampleSize set
            BitmapFactory.Options sizedOptions = new BitmapFactory.Options();
            sizedOptions.inSampleSize = SizeDownSampleScale;
            inputStream = context.getContentResolver().openInputStream(imageUri);
            bitmap = BitmapFactory.decodeStream(inputStream, null, sizedOptions);
            inputStream.close();

            int orientation = readExifOrientation(context, imageUri);
            // Only the three pure rotations are handled, so other orientation values, such as the
            // mirrored ones, leave the bitmap unchanged.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    // rotate 90 degrees
                    bitmap = rotateBitmap(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    // rotate 180 degrees
                    bitmap = rotateBitmap(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    // rotate 270 degrees
                    bitmap = rotateBitmap(bitmap, 270);
                    break;
            }
        } catch (Exception e) {
            CrashLogger.log("childDetailsScreen: " + e.getMessage());
        }

        return bitmap;
    }

    /**
     * Falls back to ORIENTATION_NORMAL both when the stream cannot be read and when the image has
     * no orientation tag.
     */
    private static int readExifOrientation(Context context, Uri imageUri) {
        ExifInterface exif = null;
        try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri)) {
            // Create metadata object
            exif = new ExifInterface(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } else {
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    public static Drawable loadRoundedDrawable(Context context, String filepath, int requestedDimsDp) {
        // The first attempt treats the string as a plain file path.
        Uri imageUri = Uri.fromFile(new File(filepath));
        Bitmap bitmap = decodeScaledBitmap(context, imageUri, DimensionUtils.dpToPx(requestedDimsDp, context));
        if(bitmap != null){
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            roundedBitmapDrawable.setCornerRadius(DimensionUtils.dpToPx(15, context));

            return roundedBitmapDrawable;
        }

        // Otherwise treat the filepath as a URI and decode it
        imageUri = Uri.parse(filepath);
        // This branch sizes with dpToPixelsRounded instead of DimensionUtils.dpToPx.
        bitmap = decodeScaledBitmap(context, imageUri, dpToPixelsRounded(context, requestedDimsDp));
        if(bitmap == null){
            return null;
        }

        RoundedBitmapDrawable roundedBitmapDrawable;
        int smallestDim = Math.min(bitmap.getHeight(), bitmap.getWidth());
        Bitmap squareImage = cropToCenter(bitmap, smallestDim, smallestDim);
        roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), squareImage);
        roundedBitmapDrawable.setCornerRadius(DimensionUtils.dpToPx(15, context));
        return roundedBitmapDrawable;
    }

    private static Bitmap rotateBitmap(Bitmap original, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The output is a new bitmap, and 90 or 270 degrees swap its width and height. Passing
        // true filters the pixels while they are transformed.
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    public static String cropAndSave(Context context, String filepath, int requestedDimsDp, String saveFileName){
        // The path is parsed as a URI string, not wrapped as a file. The result is the saved
        // file's absolute path, or null if decoding or saving failed.
        Bitmap bitmap = decodeScaledBitmap(context, Uri.parse(filepath), dpToPixelsRounded(context, requestedDimsDp));
        return saveBitmapToFile(context, bitmap, saveFileName);
    }

    private static int dpToPixelsRounded(Context context, float dp) {
        // Adding 0.5 before the int cast rounds half up for positive values. Example: 15dp at
        // density 1.5 gives 22.5 + 0.5 = 23.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static Bitmap cropToCenter(Bitmap bitmap, int outputHeight, int outputWidth) {
        int inputWidth = bitmap.getWidth();
        int inputHeight = bitmap.getHeight();

        // Scale the bitmap so that it covers the output size and keeps the aspect ratio
        float scaleFactor = Math.max((float) outputWidth / inputWidth, (float) outputHeight / inputHeight);

        // Compute the new size based on the scale factor
        float scaledWidth = inputWidth * scaleFactor;
        float scaledHeight = inputHeight * scaleFactor;
        // Centres the scaled image; the parts outside the canvas are clipped. Example: 1200×800
        // into 800×800 gives a scale of 1 and a rect from -200 to 1000 across, which keeps the
        // middle 800 columns.
        RectF scaledBitmapRect = new RectF(
                (outputWidth - scaledWidth) / 2,
                (outputHeight - scaledHeight) / 2,
                ((outputWidth - scaledWidth) / 2) + scaledWidth,
                ((outputHeight - scaledHeight) / 2) + scaledHeight);

        // Create a new bitmap with the new dimensions
        Bitmap croppedBitmap = Bitmap.createBitmap(outputWidth, outputHeight, bitmap.getConfig());

        // Create a canvas with the new bitmap as its destination
        Canvas canvas = new Canvas(croppedBitmap);

        // Draw the original bitmap scaled and centered onto the canvas
        canvas.drawBitmap(bitmap, null, scaledBitmapRect, null);

        return croppedBitmap;
    }
}
