/*
 * Declares three hooks, prepare, convert and finish, each taking a Bundle and returning a Bundle.
 */
package com.huawei.hicarsdk.result;

import android.os.Bundle;

/**
 * 数据处理接口
 */
public interface BundleHandler {
    public Bundle prepare(Bundle bundle);

    public Bundle convert(Bundle bundle);

    public Bundle finish(Bundle bundle);
}
