/*
 * Turns a media-status reply or event Bundle into a Result that also carries the playback state.
 * Missing keys fall back to defaults instead of failing.
 */
package com.huawei.hicarsdk.capability.media;

import android.os.Bundle;

import com.huawei.hicarsdk.capability.common.ErrorCode;
import com.huawei.hicarsdk.capability.common.Result;
import com.huawei.hicarsdk.util.BundleUtils;

/**
 * 媒体播放状态实体类
 *
 */
public class MediaStatus extends Result {
    /**
     * 媒体状态
     */
    public static final int STATUS_STOPPED = 0;
    public static final int STATUS_PLAYING = 1;
    public static final int STATUS_INVALID = -1;
    public static final String KEY_MEDIA_STATUS = "mediaStatus";

    /**
     * Stays STATUS_INVALID (-1) when the bundle has no mediaStatus entry, so callers can tell a
     * missing value from STATUS_STOPPED (0).
     */
    public int mediaStatus = STATUS_INVALID;

    /**
     * 构造函数
     *
     * @param bundle bundle
     */
    public MediaStatus(Bundle bundle) {
        // A bundle without errorCode yields NOT_IMPLEMENTED (501) rather than SUCCESS (0), and a
        // missing description yields an empty string.
        super(BundleUtils.getInt(bundle, KEY_ERROR_CODE, ErrorCode.NOT_IMPLEMENTED),
            BundleUtils.getString(bundle, KEY_ERROR_DESC, ""));
        mediaStatus = BundleUtils.getInt(bundle, KEY_MEDIA_STATUS, STATUS_INVALID);
    }

    /**
     * 获取车机媒体播放状态信息。
     *
     * @return 车机媒体播放状态信息。
     */
    public int getMediaStatus() {
        return mediaStatus;
    }
}
