/*
 * Holds the names and values that CarNotification.toBundle and CarNotificationManager use when
 * they build Bundles for HiCar. NOTIFICATION_ID is the event id passed to EventMgr for both notify
 * and cancel, and the string keys name the entries in those Bundles. toBundle writes nothing under
 * STAY_MAX_TIME_KEY and does not use DEFAULT_STAY_TIME or the OPTION values, so any such entry has
 * to be put into extras by the caller.
 */
package com.huawei.hicarsdk.notification;

/**
 * Notification key 关键字
 *
 */
public class NotificationKeys {
    /**
     * 通知事件ID
     */
    public static final int NOTIFICATION_ID = 100002;

    // 以下为notify的参数，notify时续进行打包成bundle
    /**
     * 标题
     */
    public static final String TITLE_KEY = "title";

    /**
     * 内容
     */
    public static final String CONTENT_KEY = "content";

    /**
     * Channel id
     */
    public static final String CHANNEL_ID_KEY = "channelId";

    /**
     * Id
     */
    public static final String ID_KEY = "id";

    /**
     * Type
     */
    public static final String TYPE_KEY = "type";

    /**
     * isSpeak
     */
    public static final String SPEAK_KEY = "isSpeak";

    /**
     * isOngoing
     */
    public static final String ONGOING_KEY = "isOngoing";

    /**
     * 大图标
     */
    public static final String LARGE_ICON_KEY = "large_icon";

    /**
     * 小图标
     */
    public static final String SMALL_ICON_KEY = "small_icon";

    /**
     * action
     */
    public static final String ACTION_KEY = "action";

    /**
     * deleteAction
     */
    public static final String DELETE_ACTION_KEY = "delAction";

    /**
     * RemoteViews
     */
    public static final String REMOTE_VIEWS_KEY = "remoteViews";

    /**
     * 取消
     * 当为取消时，参数只考虑这里以及ID即可
     */
    public static final String CANCEL_KEY = "cancel";

    /**
     * 语音播报文本
     */
    public static final String ANNOTATED_TEXT_KEY = "annotated_text";

    /**
     * 语音播报文本种类
     */
    public static final String ANNOTATED_TEXT_TYPE_KEY = "annotated_text_type";

    /**
     * Stay max time
     */
    public static final String STAY_MAX_TIME_KEY = "notification_stay_max_time";

    // 以下为notifications的type
    public static final int NOTIFICATION_TYPE_1 = 1;

    /**
     * These type values go into CarNotification.type, which toBundle writes under TYPE_KEY as a
     * plain int, unchecked against this range.
     */
    public static final int NOTIFICATION_TYPE_2 = 2;

    public static final int NOTIFICATION_TYPE_3 = 3;

    public static final int NOTIFICATION_TYPE_4 = 4;

    public static final int NOTIFICATION_TYPE_5 = 5;

    /**
     * 默认在HiCar侧显示时间
     */
    public static final int DEFAULT_STAY_TIME = 10000;

    /**
     * 选项1
     */
    public static final int OPTION_1 = 1;

    /**
     * 选项2
     */
    public static final int OPTION_2 = 2;
}
