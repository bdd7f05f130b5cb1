package com.huawei.hicarsdk.capability.display;

import com.huawei.hicarsdk.capability.common.Result;

/**
 * 显示屏相关信息
 *
 */
public class DisplayInfo extends Result {

    /**
     * dock停靠位置
     *
     */
    public enum DockPosition {
        /**
         * dock靠左侧
         */
        LEFT(0),
        /**
         * dock靠底部
         */
        BOTTOM(1);

        public int value;

        DockPosition(int value) {
            this.value = value;
        }

        /**
         * 枚举值转对应类型
         *
         * @param value 枚举值
         * @return {@link DisplayInfo.DockPosition}
         */
        public static DockPosition fromValue(int value) {
            for (DockPosition dockPosition : values()) {
                if (dockPosition.getValue() == value) {
                    return dockPosition;
                }
            }
            // Any value other than 0 or 1, including the -1 used for a missing key, falls back to
            // LEFT. So this never returns null, but an unknown value looks the same as a real
            // LEFT.
            return LEFT;
        }

        /**
         * 获取枚举值对象
         *
         * @return 枚举值
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * X方向分辨率
     */
    public int width;

    /**
     * Y方向分辨率
     */
    public int height;

    /**
     * 像素密度
     */
    public int dpi;

    /**
     * dock位置
     */
    public DockPosition dockPosition = DockPosition.LEFT;

    /**
     * Set only by the six-argument constructor. The other constructors leave it 0.
     */
    public int dockSize;

    /**
     * Set only by the six-argument constructor. The other constructors leave it 0.
     */
    public int statusBarHeight;

    /**
     * 带参构造函数
     *
     * @param width x方向分辨率
     * @param height y方向分辨率
     * @param dpi 像素密度
     * @param dockPosition dock靠边位置
     */
    public DisplayInfo(int width, int height, int dpi, DockPosition dockPosition) {
        // A success result always carries error code 0 and an empty description.
        super(0, "");
        this.width = width;
        this.height = height;
        this.dpi = dpi;
        // A null position keeps the LEFT default, so getDockPosition never returns null.
        if (dockPosition != null) {
            this.dockPosition = dockPosition;
        }
    }

    /**
     * 带参构造函数
     *
     * @param width x方向分辨率
     * @param height y方向分辨率
     * @param dpi 像素密度
     * @param dockPosition dock靠边位置
     * @param dockSize dock尺寸
     * @param statusBarHeight 状态栏高度
     */
    public DisplayInfo(int width, int height, int dpi, DockPosition dockPosition, int dockSize, int
        statusBarHeight) {
        super(0, "");
        this.width = width;
        this.height = height;
        this.dpi = dpi;
        this.dockSize = dockSize;
        this.statusBarHeight = statusBarHeight;
        if (dockPosition != null) {
            this.dockPosition = dockPosition;
        }
    }

    /**
     * 带参构造函数
     *
     * @param errorCode 错误码
     * @param errorDes  错误描述
     */
    public DisplayInfo(int errorCode, String errorDes) {
        // An error result leaves every size field at 0 and the dock position at LEFT.
        super(errorCode, errorDes);
    }

    /**
     * 获取屏幕宽度
     *
     * @return int
     */
    public int getWidth() {
        return width;
    }

    /**
     * 获取屏幕高度
     *
     * @return int
     */
    public int getHeight() {
        return height;
    }

    /**
     * 获取屏幕像素密度
     *
     * @return int
     */
    public int getDpi() {
        return dpi;
    }

    /**
     * 获取dock位置
     *
     * @return {@link DockPosition}
     */
    public DockPosition getDockPosition() {
        return dockPosition;
    }

    public int getDockSize() {
        return dockSize;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }
}
