package com.huawei.hicarsdk.capability.window;

import com.huawei.hicarsdk.capability.common.Result;

/**
 * 车窗信息类
 */
public class WindowInfo extends Result {
    /**
     * These defaults remain only for results built with the error constructor, which does not set
     * the window fields.
     */
    public WindowPosition windowPosition = WindowPosition.NOT_KNOW_WINDOW;

    public boolean supportControl = false;

    public boolean supportPercentageOpen = false;

    public int openingDegree = 0;

    /**
     * 构造函数
     *
     * @param errorCode 错误码
     * @param errorDesc 错误描述
     */
    public WindowInfo(int errorCode, String errorDesc) {
        super(errorCode, errorDesc);
    }

    /**
     * 构造函数
     *
     * @param windowPosition 车窗位置
     * @param supportControl 是否支持车窗控制
     * @param supportPercentageOpen 是否支持百分比打开车窗
     * @param openingDegree 车窗打开程度
     */
    public WindowInfo(WindowPosition windowPosition, boolean supportControl, boolean supportPercentageOpen,
            int openingDegree) {
        // The success constructor always sets code 0 and an empty description.
        super(0, "");
        this.windowPosition = windowPosition;
        this.supportControl = supportControl;
        this.supportPercentageOpen = supportPercentageOpen;
        // The degree is stored as given; the parser passes -1 when the key is missing, so a
        // successful result can still hold -1.
        this.openingDegree = openingDegree;
    }

    /**
     * 获取车窗位置信息
     *
     * @return 此值将为 {@link WindowPosition} 中的值
     */
    public WindowPosition getWindowPosition() {
        return this.windowPosition;
    }

    /**
     * 获取车窗是否可控状态
     *
     * @return 如果车窗可通过 {@link WindowManager2#adjustWindow(Context, WindowPosition, int, Callback)} 进行控制则返回true
     */
    public boolean isSupportControl() {
        return this.supportControl;
    }

    /**
     * 获取车窗是否支持百分比打开
     *
     * @return 如果车窗支持百分比打开则返回true，否则返回false
     */
    public boolean isSupportPercentageOpen() {
        return this.supportPercentageOpen;
    }

    /**
     * 获取车窗当前的打开程度
     *
     * @return 打开程度
     */
    public int getOpeningDegree() {
        return this.openingDegree;
    }

}
