package com.huawei.hicarsdk.a;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 描述：卡片构建接口
 */
public interface c_2 {

    /**
     * Builder methods return c_2 so that calls can be chained.
     */
    c_2 a(int resId);

    c_2 a(int bgColor, com.huawei.hicarsdk.c.a_2.a_3 style);

    c_2 a(int bgColor, com.huawei.hicarsdk.c.a_2.d_2 shape);

    c_2 a(int textColor, String text);

    c_2 a(PendingIntent pendingIntent);

    c_2 a(Intent intent);

    c_2 a(Bitmap bitmap);

    c_2 a(Bitmap bitmap, com.huawei.hicarsdk.c.a_2.a_3 style);

    c_2 a(Bitmap bitmap, com.huawei.hicarsdk.c.a_2.d_2 shape);

    c_2 a(Bitmap bitmap, String text);

    c_2 a(Drawable drawable);

    c_2 a(Drawable drawable, com.huawei.hicarsdk.c.a_2.a_3 style);

    c_2 a(Drawable drawable, com.huawei.hicarsdk.c.a_2.d_2 shape);

    c_2 a(Drawable drawable, String text);

    c_2 a(Bundle actionBundle);

    c_2 a(String str);

    c_2 a(String key, int... value);

    c_2 a(String key, Bitmap... bitmaps);

    c_2 a(String key, Drawable... drawables);

    c_2 a(ArrayList<String> key, ArrayList<String> values);

    c_2 a(boolean flag);

    c_2 a(Bundle... actionBundle);

    /**
     * d_2 reads b() into cardType when it registers a card.
     */
    int b();

    c_2 b(int textColor);

    c_2 b(Bitmap bitmap);

    c_2 b(Drawable drawable);

    c_2 b(String subTitle);

    c_2 b(String key, int... value);

    c_2 b(String key, Bitmap... bitmaps);

    /**
     * d_2 reads c() into priority when it registers a card.
     */
    int c();

    c_2 c(int index);

    c_2 c(Bitmap bitmap);

    c_2 c(Drawable drawable);

    c_2 c(String description);

    c_2 c(String key, int... value);

    c_2 d(int textColor);

    c_2 d(Bitmap bitmap);

    c_2 d(Drawable drawable);

    c_2 d(String title);

    c_2 e(int textColor);

    c_2 e(Bitmap bitmap);

    c_2 e(Drawable drawable);

    c_2 f(int textColor);

    c_2 f(Bitmap bitmap);

    c_2 f(Drawable drawable);

    c_2 g(int textColor);

    c_2 g(Bitmap bitmap);

    c_2 g(Drawable drawable);

    /**
     * d_2 sends this bundle as the card content on both create and update.
     */
    Bundle a();

}
