/*
 * Gathers the fields of one HiCar notification and flattens them into a Bundle through toBundle.
 * Setters and public fields fill in the values, and toBundle writes them into the extras Bundle
 * under NotificationKeys names. toBundle returns that same object, so repeated calls add to one
 * Bundle. Buttons are kept inside extras under BUTTONS_KEY as a Parcelable array: addButton
 * appends one, and setButtons replaces the whole array. CarNotificationManager sends the Bundle
 * that toBundle returns.
 */
package com.huawei.hicarsdk.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * HiCar通知类，此次只定义HiCar侧处理的共性的属性，对于此次未定义属性，或者需要单独处理的需求，
 * 可以通过extras设置
 *
 */
public class CarNotification {

    public static final String BUTTONS_KEY = "buttons"; // NOPMD

    public String channelId;

    public int id;

    public int type;

    public String title;

    public String content;

    public String annotatedText;

    public int annotatedTextType;

    public Bitmap largeIcon = null;

    public Bitmap smallIcon = null;

    public PendingIntent action;

    public PendingIntent deleteAction;

    public boolean speak = false;

    public String subText;

    public boolean ongoing = false;

    public RemoteViews remoteViews;

    public Bundle extras;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setSpeak(boolean speak) {
        this.speak = speak;
    }

    public void setAction(PendingIntent action) {
        this.action = action;
    }

    public void setDeleteAction(PendingIntent deleteAction) {
        this.deleteAction = deleteAction;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 构造方法
     *
     */
    public CarNotification() {
        // The no-argument constructor creates extras at once; the three-argument one leaves it
        // null until toBundle, addButton or setButtons calls ensureExtras.
        ensureExtras();
    }

    /**
     * 构造方法
     *
     */
    public CarNotification(String channelId, int id, int type) {
        this.channelId = channelId;
        this.id = id;
        this.type = type;
    }

    private void ensureExtras() {
        if (extras == null) {
            extras = new Bundle();
        }
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public Bitmap getLargeIcon() {
        // Falls back to smallIcon when no large icon is set, so toBundle then writes the small
        // bitmap under both LARGE_ICON_KEY and SMALL_ICON_KEY.
        return largeIcon != null ? largeIcon : smallIcon;
    }

    /**
     * The argument, named largeIcon, is stored as smallIcon; getLargeIcon returns it only while
     * largeIcon is null.
     */
    public void setSmallIcon(Bitmap largeIcon) {
        this.smallIcon = largeIcon;
    }

    public Bitmap getSmallIcon() {
        return smallIcon;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }

    public void addButton(@NonNull Bundle button) { // NOPMD
        if (button == null) { // NOPMD
            return;
        }

        ensureExtras();
        // The existing array is read so that buttons pile up. Each call copies it into an array
        // one longer, so two buttons become three elements with the new one last.
        Parcelable[] array = extras.getParcelableArray(BUTTONS_KEY);

        if (array == null) { // NOPMD
            array = new Parcelable[1];
            array[0] = button;
        } else { // NOPMD
            Parcelable[] newArray = Arrays.copyOf(array, array.length + 1);
            newArray[newArray.length - 1] = button;
            array = newArray;
        }

        extras.putParcelableArray(BUTTONS_KEY, array);
    }

    public void setButtons(@NonNull Bundle... buttons) { // NOPMD
        ensureExtras();
        // Replaces any buttons already added; calling it with no arguments stores an empty array.
        extras.putParcelableArray(BUTTONS_KEY, buttons);
    }

    public void setRemoteViews(RemoteViews remoteViews) {
        this.remoteViews = remoteViews;
    }

    public void setAnnotatedText(String annotatedText, int type) {
        this.annotatedText = annotatedText;
        this.annotatedTextType = type;
    }

    public String getAnnotatedText() {
        return this.annotatedText;
    }

    public int getAnnotatedTextType() {
        return this.annotatedTextType;
    }

    public final Bundle toBundle() {
        ensureExtras();
        // The cancel flag is always false here; cancelNotification sets it to true in its own
        // Bundle.
        extras.putBoolean(NotificationKeys.CANCEL_KEY, false);
        // Text fields are written only when non-empty, so a value that an earlier toBundle call
        // put in extras stays there if the field is later cleared.
        if (!TextUtils.isEmpty(title)) {
            extras.putString(NotificationKeys.TITLE_KEY, title);
        }
        if (!TextUtils.isEmpty(content)) {
            extras.putString(NotificationKeys.CONTENT_KEY, content);
        }
        if (!TextUtils.isEmpty(annotatedText)) {
            extras.putString(NotificationKeys.ANNOTATED_TEXT_KEY, annotatedText);
        }
        if (!TextUtils.isEmpty(channelId)) {
            extras.putString(NotificationKeys.CHANNEL_ID_KEY, channelId);
        }
        // Numeric and boolean fields are written on every call and are 0 or false when never set.
        extras.putInt(NotificationKeys.ANNOTATED_TEXT_TYPE_KEY, annotatedTextType);
        extras.putInt(NotificationKeys.ID_KEY, id);
        extras.putInt(NotificationKeys.TYPE_KEY, type);
        extras.putBoolean(NotificationKeys.SPEAK_KEY, speak);
        extras.putBoolean(NotificationKeys.ONGOING_KEY, ongoing);
        if (action != null) {
            extras.putParcelable(NotificationKeys.ACTION_KEY, action);
        }
        if (deleteAction != null) {
            extras.putParcelable(NotificationKeys.DELETE_ACTION_KEY, deleteAction);
        }
        if (getLargeIcon() != null) {
            extras.putParcelable(NotificationKeys.LARGE_ICON_KEY, getLargeIcon());
        }

        if (smallIcon != null) {
            extras.putParcelable(NotificationKeys.SMALL_ICON_KEY, smallIcon);
        }

        if (remoteViews != null) {
            extras.putParcelable(NotificationKeys.REMOTE_VIEWS_KEY, remoteViews);
        }
        // Returns the extras object itself rather than a copy, so later changes to this Bundle
        // also change the notification's extras.
        return extras;
    }
}
