// Stand-in for the maker's support library: view snapshots and bitmap helpers for the share image.
package com.anzogame.support.component.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.anzogame.GlobalDefine;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class AndroidApiUtils {

    /**
     * Draws a laid-out view into a bitmap of its size; whiteBackground fills white first.
     * A view without size (e.g. gone) gives null.
     */
    public static Bitmap getBitmapByView(View view, boolean whiteBackground) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (whiteBackground) {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /** Stacks the non-null bitmaps top to bottom on white, as wide as the widest. */
    public static Bitmap drawMulti(List<Bitmap> bitmaps) {
        int width = 0;
        int height = 0;
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                width = Math.max(width, bitmap.getWidth());
                height += bitmap.getHeight();
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        int top = 0;
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, top, null);
                top += bitmap.getHeight();
            }
        }
        return result;
    }

    /** A half-size copy (at least 1 px each way). */
    public static Bitmap scaleBimap(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap,
                Math.max(1, bitmap.getWidth() / 2), Math.max(1, bitmap.getHeight() / 2), true);
    }

    /** Writes the bitmap as a JPEG into GlobalDefine.APP_PATH; returns its path, or null on failure. */
    public static String saveBitmapFile(Bitmap bitmap) {
        File file = new File(GlobalDefine.APP_PATH, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            return ok ? file.getAbsolutePath() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
