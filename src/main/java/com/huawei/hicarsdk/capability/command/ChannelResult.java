/*
 * Carries Result's error code and description together with two strings, responseInfo and
 * channelInfo, which are set only through the constructor; only channelInfo has a getter.
 */
package com.huawei.hicarsdk.capability.command;

import com.huawei.hicarsdk.capability.common.Result;

/**
 * 打开车数据通道的结果
 */
public class ChannelResult extends Result {
    public String responseInfo;

    public String channelInfo;

    public ChannelResult(int errorCode, String errorDesc, String responseInfo, String channelInfo) {
        super(errorCode, errorDesc);
        this.responseInfo = responseInfo;
        this.channelInfo = channelInfo;
    }

    public String getChannelInfo() {
        return channelInfo;
    }
}
