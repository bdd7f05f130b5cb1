/*
 * Describes a chained card builder: every setter returns a c_2 so calls can be strung together,
 * and toBundle yields the finished card as a Bundle. d_2 takes a c_2 both to create and to update
 * a card. On creation it registers the card with values read from getWidth and getHeight, then
 * sends toBundle as the content. On update it sends toBundle alone. These reads happen inside the
 * connection callback, so a builder changed before a pending connection completes is read in its
 * later state.
 */
package com.huawei.hicarsdk.a;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.huawei.hicarsdk.constant.HiCarConstants.BackgroundStyle;
import com.huawei.hicarsdk.constant.HiCarConstants.IconShape;

import java.util.ArrayList;

/**
 * 描述：卡片构建接口
 */
public interface c_2 {

    c_2 setBackgroundId(int resId);

    c_2 setBackground(int bgColor, BackgroundStyle style);

    c_2 setInfoImage(int bgColor, IconShape shape);

    c_2 setCardIcon(int textColor, String text);

    c_2 setActivityIntent(PendingIntent pendingIntent);

    c_2 setPendingIntent(Intent intent);

    c_2 setBackground(Bitmap bitmap);

    c_2 setBackground(Bitmap bitmap, BackgroundStyle style);

    c_2 setInfoImage(Bitmap bitmap, IconShape shape);

    c_2 setCardIcon(Bitmap bitmap, String text);

    c_2 setBackground(Drawable drawable);

    c_2 setBackground(Drawable drawable, BackgroundStyle style);

    c_2 setInfoImage(Drawable drawable, IconShape shape);

    c_2 setCardIcon(Drawable drawable, String text);

    c_2 addButton(Bundle actionBundle);

    c_2 setInfoText(String str);

    /**
     * As with the other varargs setters, a caller may pass no ints, which gives an empty array.
     */
    c_2 setMainText(String key, int... value);

    c_2 setSubText(String key, Bitmap... bitmaps);

    c_2 setSubText(String key, Drawable... drawables);

    c_2 setMapArrivalInfo(ArrayList<String> key, ArrayList<String> values);

    c_2 setRenew(boolean flag);

    c_2 setButtons(Bundle... actionBundle);

    /**
     * d_2 reads getWidth() into cardType when it registers a card.
     */
    int getWidth();

    c_2 setInfoImageId(int textColor);

    c_2 setInfoImage(Bitmap bitmap);

    c_2 setInfoImage(Drawable drawable);

    c_2 setMainText(String subTitle);

    c_2 setSubTextImagesId(String key, int... value);

    c_2 setOptText(String key, Bitmap... bitmaps);

    /**
     * d_2 reads getHeight() into priority when it registers a card.
     */
    int getHeight();

    c_2 setMapLaneImageId(int index);

    c_2 setMapLaneImage(Bitmap bitmap);

    c_2 setMapLaneImage(Drawable drawable);

    c_2 setSubText(String description);

    c_2 setOptTextImagesId(String key, int... value);

    c_2 setMapTurnImageLightId(int textColor);

    c_2 setMapTurnImageLight(Bitmap bitmap);

    c_2 setMapTurnImageLight(Drawable drawable);

    c_2 setOptText(String title);

    c_2 setMapTurnImageDarkId(int textColor);

    c_2 setMapTurnImageDark(Bitmap bitmap);

    c_2 setMapTurnImageDark(Drawable drawable);

    c_2 setMapLaneImageLightId(int textColor);

    c_2 setMapLaneImageLight(Bitmap bitmap);

    c_2 setMapLaneImageLight(Drawable drawable);

    c_2 setMapLaneImageDarkId(int textColor);

    c_2 setMapLaneImageDark(Bitmap bitmap);

    c_2 setMapLaneImageDark(Drawable drawable);

    /**
     * d_2 calls this once per create or update task and passes the result as the third argument of
     * updateCard, with null as the second.
     */
    Bundle toBundle();

}
