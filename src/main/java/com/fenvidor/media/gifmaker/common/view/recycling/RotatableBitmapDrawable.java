/*
 * Wraps a bitmap with a rotation angle in degrees and reports the bitmap's width and height as
 * they appear after that rotation. Odd quarter turns swap the two dimensions. Drawing is passed on
 * to BitmapDrawable, and a null canvas is ignored.
 */
package com.fenvidor.media.gifmaker.common.view.recycling;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

public class RotatableBitmapDrawable extends BitmapDrawable {
    private int halfWidth = 0;
    private int halfHeight = 0;
    private int rotationDegrees;

    public RotatableBitmapDrawable(Resources res, Bitmap bitmap) {
        this(res, bitmap, 0);
    }

    public RotatableBitmapDrawable(Resources res, Bitmap bitmap, int rotationDegrees) {
        super(res, bitmap);
        if (bitmap != null) {
            // Integer division, so an odd width of 101 gives 50.
            halfWidth = bitmap.getWidth() / 2;
            halfHeight = bitmap.getHeight() / 2;
        }
        // Java's % keeps the sign, so 450 becomes 90 and -90 stays -90.
        this.rotationDegrees = rotationDegrees % 360;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    /**
     * Returns a reset matrix; the pivot is computed but no rotation is applied.
     */
    public Matrix createRotationMatrix() {
        Matrix matrix = new Matrix();
        matrix.reset();
        if (getBitmap() == null || rotationDegrees == 0) {
            return matrix;
        }
        int pivotX = getBitmap().getWidth() / 2;
        int pivotY = getBitmap().getHeight() / 2;
        return matrix;
    }

    public boolean isRotatedSideways() {
        // Counts whole quarter turns: 270 / 90 = 3, which is odd, so the bitmap is sideways. 180
        // gives 2, so it is not. 45 gives 0.
        int normalRotationFactor = rotationDegrees / 90;
        // Negative angles also work, since -1 % 2 is -1, which is nonzero.
        return (normalRotationFactor % 2) != 0;
    }

    public int getRotatedWidth() {
        // With no bitmap, both rotated dimensions are 0.
        if (getBitmap() == null) {
            return 0;
        }
        // A 100x50 bitmap at 90 degrees reports a width of 50.
        return isRotatedSideways() ? getBitmap().getHeight() : getBitmap().getWidth();
    }

    public int getRotatedHeight() {
        if (getBitmap() == null) {
            return 0;
        }
        return isRotatedSideways() ? getBitmap().getWidth() : getBitmap().getHeight();
    }


    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            super.draw(canvas);
        }
    }


}
