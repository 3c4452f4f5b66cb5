// Stand-in for the ImagePicker library (com.mvc.imagepicker, not served here): asks Android for an
// image (ACTION_GET_CONTENT, "image/*") with request code PICK_IMAGE_ID, and decodes the picked
// image from its content Uri, scaled down while it stays at least the setMinQuality size.
package com.mvc.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class ImagePicker {
    public static final int PICK_IMAGE_ID = 234;
    private static int minWidth, minHeight;

    public static void setMinQuality(int width, int height) {
        minWidth = width;
        minHeight = height;
    }

    public static void pickImage(Activity activity, String chooserTitle) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(pick, chooserTitle), PICK_IMAGE_ID);
    }

    /** The picked image, or null when the result is not a picked image or can't be read. */
    public static Bitmap getImageFromResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE_ID || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, opts);
            }
            int escala = 1;
            while (opts.outWidth / (escala * 2) >= minWidth && opts.outHeight / (escala * 2) >= minHeight
                    && opts.outWidth / (escala * 2) > 0 && opts.outHeight / (escala * 2) > 0) {
                escala *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = escala;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, opts);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
