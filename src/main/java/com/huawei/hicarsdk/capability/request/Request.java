package com.huawei.hicarsdk.capability.request;

import android.content.Context;
import android.os.Bundle;

/**
 * Request定义接口
 *
 */
public interface Request {
    /**
     * 返回请求的bundle.
     *
     * @return bundle
     */
    Bundle createParams();

    /**
     * 返回构建的请求bundle.
     *
     * @param context 上下文
     * @return bundle
     */
    Bundle buildRequest(Context context);
}
