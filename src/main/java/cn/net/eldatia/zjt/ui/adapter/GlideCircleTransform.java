/*
 * Glide bitmap transformation that crops the centre square of an image and paints it as a circle
 * on an ARGB_8888 bitmap, reusing one from Glide's pool when it can. transform ignores the
 * requested output size and passes the source straight to circleCrop. updateDiskCacheKey gives
 * every instance the same key.
 */
package cn.net.eldatia.zjt.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 圆形头像
 */

public class GlideCircleTransform extends BitmapTransformation {


    private Paint borderPaint;
    private float borderWidth;

    public GlideCircleTransform(Context context) {
        super();
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform);
    }

    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        //计算宽高
        int size = Math.min(source.getWidth(), source.getHeight());
        // These offsets centre the square; a 200x100 source gives size 100, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        //裁剪
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // Falls back to a new bitmap when the pool hands back none.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        //创建画笔
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();

        //创建着色器
        BitmapShader shader = new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        // The shader fills the circle with the squared image's pixels, so only the part inside the
        // circle survives.
        paint.setShader(shader);

        paint.setAntiAlias(true);
        //画圆
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (borderPaint != null) {
            // Insets the border by half its stroke width so the stroke ends at the bitmap edge;
            // size 100 and width 4 give radius 48.
            float borderRadius = r - borderWidth / 2;
            canvas.drawCircle(r, r, borderRadius, borderPaint);
        }
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Every instance gives the same key, so Glide caches all of them as one transformation.
        messageDigest.update(getClass().getName().getBytes(StandardCharsets.UTF_8));
    }
}
