/*
 * Holds one static hook, reset, which empties ResultStore through clearAll.
 */
package com.huawei.hicarsdk.state;

import com.huawei.hicarsdk.result.ResultStore;

/**
 * State kept while the hicar APP runs; dropped when it stops.
 */
public class ServiceState {
    /**
     * Results still awaited from a stopped hicar APP will not come, so their callbacks go.
     */
    public static void reset() {
        ResultStore.clearAll();
    }
}
