/*
 * Bitmap helpers. scaleBitmap resizes through a scaling Matrix, and drawNumber draws an int using
 * the shared digit images.
 */
package com.hj.bwfy1.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class BitmapUtils {

    /**
     * Must hold the images for digits 0 to 9 at indexes 0 to 9 before drawNumber runs.
     */
    public static Bitmap[] digitBitmaps;

    public static Bitmap scaleBitmap(Bitmap bmp, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // 计算缩放比例
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;

        // Only negative targets fall back to scale 1; a 200×100 bitmap aimed at 100×100 gets
        // scales 0.5 and 1.0.
        if (scaleWidth < 0) {
            scaleWidth = 1;
        }

        if (scaleHeight < 0) {
            scaleHeight = 1;
        }

        matrix.postScale(scaleWidth, scaleHeight);

        // 得到新的图片
        return Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
    }

    /**
     * Draws the digits left to right from xpos and returns the x just past the last one, so
     * callers can keep drawing there; 305 draws digitBitmaps[3], [0] and [5]. A minus sign does
     * not parse as a digit, so the number must be non-negative.
     */
    public static int drawNumber(int number, Canvas canvas, int xpos, int ypos) {
        int currentXpos = xpos;
        Paint paint = new Paint();
        String numString = String.valueOf(number);
        for (int i = 0; i < numString.length(); i++) {
            int digit = Integer.valueOf(String.valueOf(numString.charAt(i)));
            canvas.drawBitmap(digitBitmaps[digit], currentXpos, ypos, paint);
            currentXpos += digitBitmaps[digit].getWidth();
        }

        return currentXpos;
    }

}
