/*
 * Holds constants shared across the SDK: Bundle keys, broadcast action names, event names, numeric
 * defaults and enums that describe card layout, card style, icon shape and background style. The
 * class is abstract and has only static members, so it is not instantiated directly.
 */
package com.huawei.hicarsdk.constant;

/**
 * *常量类
 */
public abstract class HiCarConstants {
    public static final String REQUEST_ID = "requestId";

    /**
     * 媒体动作
     */
    public static final String MEDIA_ACTION = "MediaAction";

    public static final String CALL_MEDIA_START = "CallMediaStart";

    public static final String CALL_MEDIA_RESTART = "CallMediaRestart";

    public static final String CALL_MEDIA_DESTROY = "CallMediaDestroy";

    /**
     * These action strings and the permission below all begin with HICAR_PACKAGE's value.
     */
    public static final String ACTION_HICAR_STOPPED = "com.huawei.hicar.ACTION_HICAR_STOPPED";

    public static final String ACTION_HICAR_STARTED = "com.huawei.hicar.ACTION_HICAR_STARTED";

    public static final String ACTION_HICAR_DRIVING_MODE_STOPPED = "com.huawei.hicar.ACTION_HICAR_DRIVING_MODE_STOPPED";

    public static final String ACTION_HICAR_DRIVING_MODE_STARTED = "com.huawei.hicar.ACTION_HICAR_DRIVING_MODE_STARTED";

    public static final String HICAR_PERMISSION = "com.huawei.hicar.HICAR_PERMISSION";

    public static final String HICAR_PACKAGE = "com.huawei.hicar";

    /**
     * 版本号
     */
    public static final String SDK_VERSION = "V1.0.0";

    public static final String VERSION_KEY = "version";

    public static final String TIME_STAMP_KEY = "timeStamp";

    public static final String TRACKING_ID_KEY = "trackingId";

    public static final String REQUEST_PKG_NAME_KEY = "requestPkgName";

    public static final String EVENT_TYPE_KEY = "eventType";

    public static final String EVENT_CHANGE_DATA_KEY = "eventChangeData";

    /**
     * This success value is 1, while the Result-based classes here treat errorCode 0 as success,
     * so the two must not be compared against each other.
     */
    public static final int RESULT_SUCCESS = 1;

    public static final int VERSION_CODE = 1;

    public static final String EVENT_HICAR_STARTED = "HiCarStarted";

    public static final String EVENT_HICAR_STOPPED = "HiCarStopped";

    public static final String EVENT_HICAR_REMOVE_CARD = "HiCarRemoveCard";

    public static final String EVENT_HICAR_CALLBACK = "HiCarCallBack";

    public static final String EVENT_HICAR_EVENT_RESULT = "HiCarEventResult";

    public static final String EVENT_HICAR_EVENT_CHANGE = "HiCarEventChange";

    public static final String EVENT_PLUGIN_INIT_RESULT = "PluginInitResult";

    public static final String SERIALIZED_ID_KEY = "serializedId";

    /**
     * Both this and INVALID_INDEX are -1, and so is DEFAULT_ERROR_CODE below.
     */
    public static final int DEFAULT_INVALID_VALUE = -1;

    public static final int INVALID_INDEX = -1;

    /**
     * STATE_NONE through STATE_SEVEN are the plain integers 0 to 7.
     */
    public static final int STATE_NONE = 0;

    public static final int STATE_ONE = 1;

    public static final int STATE_TWO = 2;

    public static final int STATE_THREE = 3;

    public static final int STATE_FOUR = 4;

    public static final int STATE_FIVE = 5;

    public static final int STATE_SIX = 6;

    public static final int STATE_SEVEN = 7;

    public static final String HICAR_RUNNING_STATUS_KEY = "hicar_running_status";

    public static final int DEFAULT_MODE = 1;

    /**
     * DEFAULT_MODE, which is 1, does not exceed MAX_MODE, which is 3.
     */
    public static final int MAX_MODE = 3;

    public static final int DEFAULT_ERROR_CODE = -1;

    /**
     * 5 × 6 × 10 × 1000 = 300000 ms, which is five minutes.
     */
    public static final int DEFAULT_TIMEOUT_MS = 5 * 6 * 10 * 1000;

    public static final String EVENT_HICAR_MEDIA = "HiCarMediaEvent";

    /**
     * *卡片布局类型
     */
    public enum CardLayout {
        /**
         * *导航卡片
         */
        NAVIGATION_CARD_LAYOUT,

        /**
         * *通话卡片
         */
        CALL_CARD_LAYOUT,

        /**
         * *媒体卡片
         */
        MEDIA_CARD_LAYOUT,

        /**
         * *消息卡片
         */
        MESSAGE_CARD_LAYOUT;
    }

    /**
     * *卡片类型
     */
    public enum CardStyle {
        /**
         * 胶囊卡片
         */
        CHIPS(0),

        /**
         * *圆角卡片
         */
        ROUND(1),

        /**
         * *Widget
         */
        WIDGET(2);

        /**
         * Explicit code per style (CHIPS 0, ROUND 1, WIDGET 2), which equals each constant's
         * declaration order.
         */
        public int code;

        /**
         * @param code 编码
         */
        CardStyle(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * *ICON 形状
     */
    public enum IconShape {
        /**
         * 原始图
         */
        IMAGE(0),

        /**
         * 图标
         */
        ICON(1),

        /**
         * 圆形
         */
        ROUND(2);

        /**
         * IconShape.ROUND has code 2 while CardStyle.ROUND has code 1, so codes must be read from
         * the right enum.
         */
        public int code;

        /**
         * @param code 编码
         */
        IconShape(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * *背景风格
     */
    public enum BackgroundStyle {
        /**
         * 沉浸
         */
        IMMERSIVE(0),

        /**
         * *渐变
         */
        GRADIENT(1);

        /**
         * Codes run IMMERSIVE 0 and GRADIENT 1.
         */
        public int code;

        /**
         * @param code 编码
         */
        BackgroundStyle(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
