/*
 * An ImageView that scales its drawable uniformly until it covers the whole frame, anchored at the
 * top-left corner, so any overflow is cropped at the right or bottom edge. The scale is recomputed
 * each time the frame is set.
 */
package com.galtebex.asxi.airshowlib.util;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

public class TopLeftCropImageView extends ImageView {
    public TopLeftCropImageView(Context context) {
        super(context);
        // MATRIX scale type is required so the matrix built in setFrame is actually applied.
        setScaleType(ScaleType.MATRIX);
    }
    
    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        if (getDrawable() != null) {
            int frameW = right - left;
            int frameH = bottom - top;
            Matrix matrix = getImageMatrix();
            if (matrix != null) {
                float matW = frameW, matH = frameH;
                float drawW = getDrawable().getIntrinsicWidth();
                float drawH = getDrawable().getIntrinsicHeight();
                float scaleW = matW / drawW;
                float scaleH = matH / drawH;
                // The larger ratio is chosen so both dimensions cover the frame: a 200x100 frame
                // with a 100x100 drawable gives scaleW 2 and scaleH 1, so 2 is used and the bottom
                // 100 pixels are cropped.
                float scale = scaleW;
                if (scaleH > scaleW)
                    scale = scaleH;
                // Pivot (0,0) keeps the image's top-left corner fixed.
                matrix.setScale(scale, scale, 0, 0);
                setImageMatrix(matrix);
            }
        }
        return super.setFrame(left, top, right, bottom);
    }
}
