/*
 * A Glide bitmap transformation that centre-crops the source to the aspect ratio of the requested
 * output and draws it with rounded corners. The crop keeps the source's resolution instead of
 * scaling to outWidth by outHeight, so the corner radius is scaled by the crop's height over
 * outHeight. setRoundedCorners picks which corners stay rounded. Until it is called all four flags
 * are false, so every corner is squared off again.
 */
package com.obdelia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class RoundedCornersTransformation  implements Transformation<Bitmap> {
    private BitmapPool bitmapPool;
    private float radius;

    private boolean roundTopLeft;
    private boolean roundTopRight;
    private boolean roundBottomLeft;
    private boolean roundBottomRight;

    public void setRoundedCorners(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        this.roundTopLeft = topLeft;
        this.roundTopRight = topRight;
        this.roundBottomLeft = bottomLeft;
        this.roundBottomRight = bottomRight;
    }

    /**
     * The bitmap pool is taken once from the Glide instance for this context. It is used both to
     * get the output bitmap and to wrap the result.
     */
    public RoundedCornersTransformation(Context context, float radius) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap bitmap = resource.get();
        int destW, destH;

        // Landscape output keeps the full source width and takes a height of the same ratio; if
        // the source is too short, it keeps the full height instead. Example: output 200x100 on a
        // 400x300 source gives a 400x200 crop.
        if (outWidth > outHeight) {
            float ratio = (float) outHeight / (float) outWidth;
            destW = bitmap.getWidth();
            destH = (int)(bitmap.getWidth() * ratio);
            if (destH > bitmap.getHeight()) {
                destH = bitmap.getHeight();
                destW = (int)(bitmap.getHeight() * ((float) outWidth / (float) outHeight));
            }

        } else if (outWidth < outHeight) {
            float ratio = (float) outWidth / (float) outHeight;
            destH = bitmap.getHeight();
            destW = (int)(bitmap.getHeight() * ratio);
            if (destW > bitmap.getWidth()) {
                destW = bitmap.getWidth();
                destH = (int)(bitmap.getWidth() * ((float) outHeight / (float) outWidth));
            }
        } else {
            // Square output takes the shorter source side for both sides.
            destH = destW = Math.min(bitmap.getWidth(), bitmap.getHeight());
        }
        // The radius is given in output pixels. Scaling it by destH/outHeight keeps it in
        // proportion on the larger crop, so a radius of 10 with destH 200 and outHeight 100
        // becomes 20.
        float destPercent = (float) destH / (float) outHeight;
        float radius = this.radius * destPercent;

        Bitmap result = bitmapPool.get(destW, destH, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(destW, destH, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();

        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The shader is shifted by half the cropped-away width and height, so the crop is taken
        // from the centre of the source.
        int offsetX = (bitmap.getWidth() - destW) / 2;
        int offsetY = (bitmap.getHeight() - destH) / 2;
        if (offsetX != 0 || offsetY != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-offsetX, -offsetY);
            bitmapShader.setLocalMatrix(matrix);
        }
        paint.setShader(bitmapShader);
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // Each corner not marked rounded is covered by a radius-sized square painted with the same
        // shader, which fills the curve back to a sharp corner.
        if (!roundTopLeft)
            canvas.drawRect(0, 0, radius, radius, paint);
        if (!roundTopRight)
            canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius, paint);
        if (!roundBottomLeft)
            canvas.drawRect(0, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
        if (!roundBottomRight)
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);

        return  BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}
