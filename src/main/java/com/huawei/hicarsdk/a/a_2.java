package com.huawei.hicarsdk.a;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.huawei.hicarsdk.constant.HiCarConstants;

/**
 * 描述：卡片构建类，用于组装卡片的bundle信息
 */
public class a_2 {

    /**
     * 卡片携带bundle
     */
    public Bundle b = null;

    /**
     * 上下文对象
     */
    public Context a;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public a_2(Context context) {
        this.b = new Bundle();
        this.a = context;
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param bundle 传过来的信息
     */
    public a_2(Context context, Bundle bundle) {
        // The caller's bundle is used as is, so every setter writes into it. A null bundle makes
        // all setters throw.
        this.a = context;
        this.b = bundle;
    }

    /**
     * 转换drawable
     *
     * @param drawable drawable图片
     * @return Bitmap
     */
    public static Bitmap a(@NonNull Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap with no copy and no rescale to its bounds.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Non-empty bounds win over intrinsic size, so the bitmap matches how the drawable is laid
        // out.
        int width = !drawable.getBounds().isEmpty() ? drawable.getBounds().width()
            : drawable.getIntrinsicWidth();

        int height = !drawable.getBounds().isEmpty() ? drawable.getBounds().height()
            : drawable.getIntrinsicHeight();

        // Intrinsic sizes can be -1 and createBitmap rejects sizes below 1. For example, a colour
        // drawable with no bounds becomes 1x1.
        width = width < 1 ? 1 : width;
        height = height < 1 ? 1 : height;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This overwrites the caller's drawable bounds as a side effect.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * DrawableId转成Bitmap
     *
     * @param drawableId drawable图片id
     * @return Bitmap
     */
    private Bitmap d(int drawableId) {
        Drawable drawable = a.getDrawable(drawableId);
        // A missing resource yields a 1x1 ARGB_8888 bitmap with all pixels zero instead of null.
        if (drawable == null) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        return a(drawable);
    }

    /**
     * 获取bundle对象
     *
     * @return bundle 传入的消息
     */
    public Bundle a() {
        return b;
    }

    /**
     * 为卡片设置图标
     *
     * @param drawableId 图片id
     * @return this
     */
    public a_2 a(int drawableId) {
        // Each setter overwrites any earlier value stored under the same key.
        b.putInt("iconId", drawableId);
        return this;
    }

    /**
     * 设置卡片的activityIntent
     *
     * @param action action
     * @return this
     */
    public a_2 a(Intent action) {
        b.putParcelable("activityIntent", action);
        return this;
    }

    /**
     * 为卡片设置图标
     *
     * @param bitmap 图片对象
     * @return this
     */
    public a_2 a(Bitmap bitmap) {
        b.putParcelable("icon", bitmap);
        return this;
    }

    /**
     * 设置action信息
     *
     * @param action action
     * @return this
     */
    public a_2 a(Bundle action) {
        b.putParcelable("action", action);
        return this;
    }

    /**
     * 设置样式
     *
     * @param style style 枚举类
     * @return this
     */
    public a_2 a(HiCarConstants.CardStyle style) {
        // A null style falls back to CHIPS, so the style key is always written.
        if (style == null) {
            style = HiCarConstants.CardStyle.CHIPS;
        }
        int styleCode = style.getCode();
        b.putInt("style", styleCode);
        return this;
    }

    /**
     * 设置卡片文本内容
     *
     * @param content content
     * @return this
     */
    public a_2 a(String content) {
        b.putString("text", content);
        return this;
    }

    /**
     * 设置卡片的挂断功能
     *
     * @param hangUp hangUp
     * @return this
     */
    public a_2 a(boolean hangUp) {
        b.putBoolean("hangUp", hangUp);
        return this;
    }

    /**
     * 设置卡片可以挂断功能
     *
     * @return this
     */
    public a_2 b() {
        // Shorthand for a(true); nothing here ever sets hangUp back to false.
        return a(true);
    }

    /**
     * 设置图标颜色
     *
     * @param iconColor icon颜色
     * @return this
     */
    public a_2 b(int iconColor) {
        b.putInt("iconColor", iconColor);
        return this;
    }

    /**
     * 设置位置
     *
     * @param index 位置index
     * @return this
     */
    public a_2 c(int index) {
        b.putInt("index", index);
        return this;
    }

}
