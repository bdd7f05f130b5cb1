/*
 * Holds the result of a window query or event: a Result error code and description plus a list of
 * WindowInfo entries that is filled through addWindowInfos.
 */
package com.huawei.hicarsdk.capability.window;

import com.huawei.hicarsdk.capability.common.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * 车窗集合信息类
 */
public class WindowInfoList extends Result {

    public static final int INITIAL_CAPACITY = 4;

    /**
     * getWindowInfos returns this list itself rather than a copy, so changes made by callers are
     * visible here.
     */
    public List<WindowInfo> windowInfos = new ArrayList<>(INITIAL_CAPACITY);

    /**
     * 构造函数
     *
     * @param errorCode 错误码
     * @param errorDesc 错误描述
     */
    public WindowInfoList(int errorCode, String errorDesc) {
        super(errorCode, errorDesc);
    }

    /**
     * 获取车窗信息集合
     *
     * @return 车窗信息集合
     */
    public List<WindowInfo> getWindowInfos() {
        return windowInfos;
    }

    /**
     * 给集合添加车窗信息数据
     *
     * @param windowInfos 车窗信息数据
     */
    public void addWindowInfos(List<WindowInfo> windowInfos) {
        // Null or empty input is ignored. Otherwise entries are appended after any already
        // present, and duplicates are kept.
        if (windowInfos == null || windowInfos.size() == 0) {
            return;
        }
        this.windowInfos.addAll(windowInfos);
    }
}
