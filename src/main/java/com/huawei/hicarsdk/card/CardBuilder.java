/*
 * Collects card layout properties into one Bundle through chained setters, then wraps that Bundle
 * for sending. Each setter writes its value under a fixed key in the shared extras and returns the
 * same builder, so calls can come in any order. A later call under the same key overwrites the
 * earlier value; only addButton appends. Drawable overloads first rasterize through
 * drawableToBitmap and then hand the Bitmap to the matching Bitmap overload. toBundle stamps a
 * version string into extras and nests extras under "cardLayout".
 */
package com.huawei.hicarsdk.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.huawei.hicarsdk.a.c_2;
import com.huawei.hicarsdk.constant.HiCarConstants.BackgroundStyle;
import com.huawei.hicarsdk.constant.HiCarConstants.IconShape;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class CardBuilder implements c_2 {
    public static final String OPT_TEXT_KEY = "optText";
    public static final String SUB_TEXT_KEY = "subText";
    public static final String BUTTONS_KEY = "buttons";
    /**
     * The one piece of state every setter writes into and toBundle reads; keys set by one overload
     * are not cleared by another, so an image id and an image bitmap can both be present.
     */
    public Bundle extras = new Bundle();
    public Context context;
    /**
     * Width and height are only stored and returned by getWidth and getHeight; no setter here
     * reads them.
     */
    public int width = 0;
    public int height = 0;

    public CardBuilder(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    /**
     * Rasterizes a drawable at its current bounds when those are non-empty, otherwise at its
     * intrinsic size, and returns null for null input. The Drawable overloads then store that null
     * as the value under their key.
     */
    public static Bitmap drawableToBitmap(@NonNull Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Rect rect=drawable.getBounds();
        int width = !rect.isEmpty() ? rect.width() : drawable.getIntrinsicWidth(); // 取drawable的长宽
        int height = !rect.isEmpty() ? rect.height() : drawable.getIntrinsicHeight();
        // Intrinsic sizes are -1 for drawables without a natural size, and Bitmap.createBitmap
        // rejects non-positive sizes. Each side is therefore raised to at least 1: empty bounds
        // with intrinsic -1 by 48 give a 1 by 48 bitmap.
        if (width < 1) {
            width = 1;
        }
        if (height < 1) {
            height = 1;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // 创建相应大小的bitmap
        Canvas canvas = new Canvas(bitmap);
        // This replaces the caller's drawable bounds with the bitmap size, a change the caller
        // will see after the call returns.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public c_2 setBackgroundId(int res) {
        // Sets only the resource id; any backgroundStyle stored by an earlier call stays
        // unchanged.
        extras.putInt("backgroundId", res);
        return this;
    }

    @Override
    public c_2 setBackground(int res, BackgroundStyle style) {
        extras.putInt("backgroundId", res);
        // A null style falls back to the IMMERSIVE code, so backgroundStyle always holds a value
        // after this call.
        int code = style == null ? BackgroundStyle.IMMERSIVE.getCode() : style.getCode();
        extras.putInt("backgroundStyle", code);
        return this;
    }
    @Override
    public c_2 setInfoImage(Bitmap bitmap, IconShape shape) {
        return putInfoImage(bitmap, shape);
    }
    @Override
    public c_2 setInfoImage(int res, IconShape shape) {
        extras.putInt("infoImageId", res);
        // A null shape falls back to the IMAGE code.
        int code = shape == null ? IconShape.IMAGE.getCode() : shape.getCode();
        extras.putInt("infoImageStyle", code);
        return this;
    }
    @Override
    public c_2 setCardIcon(int res, String title) {
        extras.putInt("cardIconId", res);
        extras.putString("cardTitle", title);
        return this;
    }

    @Override
    public c_2 setActivityIntent(@NonNull PendingIntent pendingIntent) {
        extras.putParcelable("activityIntent", pendingIntent);
        return this;
    }

    @Override
    public c_2 setPendingIntent(@NonNull Intent pendingIntent) {
        extras.putParcelable("pendingIntent", pendingIntent);
        return this;
    }


    @Override
    public c_2 setBackground(Bitmap background) {
        // Stores only the bitmap; unlike the overload with a style, it leaves backgroundStyle as
        // it was.
        return putBackground(background);
    }

    @Override
    public c_2 setBackground(Bitmap background, BackgroundStyle style) {
        extras.putParcelable("background", background);
        int code = style == null ? BackgroundStyle.IMMERSIVE.getCode() : style.getCode();
        extras.putInt("backgroundStyle", code);
        return this;
    }

    @Override
    public c_2 setCardIcon(Bitmap icon, String title) {
        extras.putParcelable("cardIcon", icon);
        extras.putString("cardTitle", title);
        return this;
    }

    @Override
    public c_2 setBackground(Drawable d) {
        return putBackground(drawableToBitmap(d));
    }

    @Override
    public c_2 setBackground(Drawable d, BackgroundStyle style) {
        return setBackground(drawableToBitmap(d), style);
    }

    @Override
    public c_2 setInfoImage(Drawable d, IconShape shape) {
        return putInfoImage(drawableToBitmap(d), shape);
    }

    @Override
    public c_2 setCardIcon(Drawable d, String title) {
        return setCardIcon(drawableToBitmap(d), title);
    }

    @Override
    public c_2 addButton(@NonNull Bundle button) {
        // Grows the stored array by one per call. With two buttons already stored, copyOf gives
        // length 3 and the new bundle lands at index 2. The grown array is then written back under
        // the same key.
        Parcelable[] parcelables = extras.getParcelableArray(BUTTONS_KEY);
        if (parcelables == null) {
            parcelables = new Parcelable[]{button};
        } else {
            parcelables = Arrays.copyOf(parcelables, parcelables.length + 1);
            parcelables[parcelables.length - 1] = button;
        }
        extras.putParcelableArray(BUTTONS_KEY, parcelables);
        return this;
    }

    @Override
    public c_2 setInfoText(String infoText) {
        return putInfoText(infoText);
    }

    @Override
    public c_2 setMainText(String mainText, int[] mainTextImageId) {
        return setMainTextImagesId(mainText, mainTextImageId);
    }

    @Override
    public c_2 setSubText(String subText, Bitmap... subTextImage) {
        // Text and image array are both replaced; an empty varargs call stores an empty array
        // rather than keeping older images.
        extras.putString(SUB_TEXT_KEY, subText);
        extras.putParcelableArray("subTextImages", subTextImage);
        return this;
    }

    @Override
    public c_2 setSubText(String subText, Drawable... subTextImages) {
        // Drawables are converted in order, so image i matches drawable i; a null drawable becomes
        // a null entry.
        Bitmap[] stm = new Bitmap[subTextImages.length];
        int i = 0;
        for (Drawable t : subTextImages) {
            stm[i] = drawableToBitmap(t);
            i++;
        }
        return setSubText(subText, stm);
    }

    @Override
    public c_2 setMapArrivalInfo(ArrayList<String> clockingMinute, ArrayList<String> clockingHourMinute) {
        // Both lists are stored as passed; nothing checks that their lengths match.
        extras.putStringArrayList("mapArrivalInfoFirstLine", clockingMinute);
        extras.putStringArrayList("mapArrivalInfoSecondLine", clockingHourMinute);
        return this;
    }
    @Override
    public c_2 setRenew(boolean renew) {
        extras.putBoolean("renew", renew);
        return this;
    }

    @Override
    public c_2 setButtons(@NonNull Bundle... buttons) {
        // Replaces the whole array, so buttons appended earlier with addButton are dropped.
        extras.putParcelableArray(BUTTONS_KEY, buttons);
        return this;
    }

    @Override
    public int getWidth() {
        return width;
    }

    /**
     * Same as setInfoImage with a shape, but returns the concrete builder type so subclasses can
     * chain their own methods.
     */
    public CardBuilder putInfoImage(Bitmap bitmap, IconShape shape) {
        extras.putParcelable("infoImage", bitmap);
        int code = shape == null ? IconShape.IMAGE.getCode() : shape.getCode();
        extras.putInt("infoImageStyle", code);
        return this;
    }
    @Override
    public c_2 setInfoImageId(int res) {
        extras.putInt("infoImageId", res);
        return this;
    }
    @Override
    public c_2 setInfoImage(Bitmap bitmap) {
        // Goes through the shape-less putInfoImage, so any earlier infoImageStyle is kept.
        return putInfoImage(bitmap);
    }

    @Override
    public c_2 setInfoImage(Drawable drawable) {
        return putInfoImage(drawableToBitmap(drawable));
    }

    @Override
    public c_2 setMainText(String mainText) {
        return putMainText(mainText);
    }

    @Override
    public c_2 setSubTextImagesId(String subText, int... subTextImage) {
        // Ids go under their own key, so bitmaps set earlier with setSubText stay alongside them.
        extras.putString(SUB_TEXT_KEY, subText);
        extras.putIntArray("subTextImagesId", subTextImage);
        return this;
    }

    @Override
    public c_2 setOptText(String optText, Bitmap... optTextImages) {
        extras.putString(OPT_TEXT_KEY, optText);
        extras.putParcelableArray("optTextImages", optTextImages);
        return this;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public c_2 setMapLaneImageId(int resId) {
        extras.putInt("mapLaneImageId", resId);
        return this;
    }

    @Override
    public c_2 setMapLaneImage(Bitmap bitmap) {
        extras.putParcelable("mapLaneImage", bitmap);
        return this;
    }

    @Override
    public c_2 setMapLaneImage(Drawable drawable) {
        // The inner call's result is ignored; both paths return this same builder.
        setMapLaneImage(drawableToBitmap(drawable));
        return this;
    }

    @Override
    public c_2 setSubText(String subText) {
        extras.putString(SUB_TEXT_KEY, subText);
        return this;
    }

    @Override
    public c_2 setOptTextImagesId(String optText, int... optTextImages) {
        extras.putString(OPT_TEXT_KEY, optText);
        extras.putIntArray("optTextImagesId", optTextImages);
        return this;
    }

    /**
     * The int[] from setMainText arrives here directly as the varargs array.
     */
    public CardBuilder setMainTextImagesId(String mainText, int... mainTextImageId) {
        extras.putString("mainText", mainText);
        extras.putIntArray("mainTextImagesId", mainTextImageId);
        return this;
    }

    @Override
    public c_2 setMapTurnImageLightId(int resId) {
        extras.putInt("mapTurnImageLightId", resId);
        return this;
    }

    @Override
    public c_2 setMapTurnImageLight(Bitmap bitmap) {
        extras.putParcelable("mapTurnImageLight", bitmap);
        return this;
    }

    @Override
    public c_2 setMapTurnImageLight(Drawable drawable) {
        setMapTurnImageLight(drawableToBitmap(drawable));
        return this;
    }

    @Override
    public c_2 setOptText(String optText) {
        extras.putString(OPT_TEXT_KEY, optText);
        return this;
    }

    public CardBuilder putInfoText(String infoText) {
        extras.putString("infoText", infoText);
        return this;
    }

    @Override
    public c_2 setMapTurnImageDarkId(int resId) {
        extras.putInt("mapTurnImageDarkId", resId);
        return this;
    }

    @Override
    public c_2 setMapTurnImageDark(Bitmap bitmap) {
        extras.putParcelable("mapTurnImageDark", bitmap);
        return this;
    }

    @Override
    public c_2 setMapTurnImageDark(Drawable drawable) {
        setMapTurnImageDark(drawableToBitmap(drawable));
        return this;
    }

    public CardBuilder putMainText(String mainText) {
        extras.putString("mainText", mainText);
        return this;
    }

    @Override
    public c_2 setMapLaneImageLightId(int resId) {
        extras.putInt("mapLaneImageLightId", resId);
        return this;
    }

    @Override
    public c_2 setMapLaneImageLight(Bitmap bitmap) {
        extras.putParcelable("mapLaneImageLight", bitmap);
        return this;
    }

    @Override
    public c_2 setMapLaneImageLight(Drawable drawable) {
        setMapLaneImageLight(drawableToBitmap(drawable));
        return this;
    }

    @Override
    public c_2 setMapLaneImageDarkId(int resId) {
        extras.putInt("mapLaneImageDarkId", resId);
        return this;
    }

    @Override
    public c_2 setMapLaneImageDark(Bitmap bitmap) {
        extras.putParcelable("mapLaneImageDark", bitmap);
        return this;
    }

    @Override
    public c_2 setMapLaneImageDark(Drawable drawable) {
        setMapLaneImageDark(drawableToBitmap(drawable));
        return this;
    }

    public CardBuilder putBackground(Bitmap background) {
        extras.putParcelable("background", background);
        return this;
    }

    public CardBuilder putInfoImage(Bitmap bitmap) {
        extras.putParcelable("infoImage", bitmap);
        return this;
    }

    @Override
    public Bundle toBundle() {
        // The version is written into extras itself, so it is still present if extras is read
        // after toBundle.
        extras.putString("version", "1.0");
        Bundle bundle = new Bundle();
        bundle.putBundle("cardLayout", extras);
        return bundle;
    }
}
