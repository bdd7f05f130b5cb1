/*
 * Runs the SDK's HTTP work on a shared pool of ten threads, or on the caller's thread in
 * requestSyncGet and requestBlockingGet. Most request methods choose a task type from
 * RequestParams: localOnly selects FormUploader, and otherwise an HTTPS task is used, except that
 * sendRequestWithoutHeaders gives a URL not starting with "https" the plain HTTP task. Each task
 * gets the stored common headers, an extra header map or none, is configured with the params and
 * listener, and is then submitted or run. A single counter, shared by execute, requestGet and
 * sendRequestWithoutHeaders, hands out request ids that cycle from 1 to 1000.
 */
package com.obdelia.letingsdk.core;

import com.obdelia.letingsdk.net.FormUploader;
import com.obdelia.letingsdk.net.HttpRequestTask;
import com.obdelia.letingsdk.net.HttpsRequestTask;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP 请求执行器，单例模式
 * 负责创建和管理HTTP请求任务
 */
public class RequestExecutor {

    private static RequestExecutor instance;

    public static final int THREAD_POOL_SIZE = 10;

    /**
     * Created along with the singleton and never replaced, so after shutdown the pool rejects
     * further tasks with RejectedExecutionException.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
    /**
     * Holds the last id handed out; because it wraps from 1000 back to 1, ids repeat after 1000
     * requests.
     */
    private int requestCounter = 0;

    private Map<String, String> commonHeaders = null;

    /**
     * 获取 RequestExecutor 单例实例
     *
     * @return RequestExecutor 实例
     */
    public static RequestExecutor getInstance() {
        // Created lazily on the first call.
        if (instance == null) {
            instance = new RequestExecutor();
        }
        return instance;
    }
    /**
     * 关闭线程池
     */
    public void shutdown() {
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * 执行任务
     *
     * @param task 任务
     * @return 返回请求id
     */
    public int execute(Runnable task) {
        // A null task returns -1 and leaves the counter unchanged.
        if (task == null) {
            return -1;
        }

        // 设置请求id
        requestCounter++;
        // Example: at 1000 the increment gives 1001, which is reset to 1; the first id ever issued
        // is 1.
        if (requestCounter > 1000)
            requestCounter = 1;

        executor.execute(task);

        // The id is only returned to the caller; the task is not given it.
        return requestCounter;
    }

    /**
     * 设置公共请求头
     *
     * @param headers 请求头
     */
    public void setCommonHeaders(Map<String, String> headers) {
        // The map is kept by reference and read as each later task is built, so it affects tasks
        // that requestGet, requestSyncGet and requestBlockingGet create after this call.
        commonHeaders = headers;
    }

    /**
     * 发送HTTP请求
     *
     * @param userInfo 请求信息
     * @param listener 请求监听回调
     * @return 返回请求id
     */
    public int requestGet(SdkTypes.RequestParams userInfo, SdkTypes.ResponseListener listener, boolean usePost) {
        // Null params return -1 before the counter moves.
        if (userInfo == null) {
            return -1;
        }
        ObdeliaLog.logWithTag("obdelia", "requestGet:" + userInfo.url);

        // 设置请求id
        requestCounter++;
        if (requestCounter > 1000)
            requestCounter = 1;
        // The id is stored in the params before submission, so code holding these params can match
        // them to the returned id.
        userInfo.requestId = requestCounter;

        if (userInfo.localOnly) {
            FormUploader task = new FormUploader();
            task.setHeaders(commonHeaders);
            task.configure(userInfo, listener);

            executor.execute(task);
        } else {
            // Every non-local request here goes through HttpsRequestTask whatever the URL scheme,
            // and the task's POST mode is taken from useCache.
            HttpsRequestTask task = new HttpsRequestTask();
            task.setHeaders(commonHeaders);
            task.setUsePost(userInfo.useCache);
            task.configure(userInfo, listener);
            executor.execute(task);
        }

        return requestCounter;
    }

    /**
     * 执行同步HTTP请求
     *
     * @param userInfo 请求信息
     * @param listener 请求监听回调
     */
    public void requestSyncGet(SdkTypes.RequestParams userInfo, SdkTypes.ResponseListener listener) {
        // Runs on the calling thread and returns only after the task finishes; no request id is
        // assigned, and userInfo must not be null.
        ObdeliaLog.logWithTag("obdelia", "requestSyncGet:" + userInfo.url);

        if (userInfo.localOnly) {
            FormUploader task = new FormUploader();
            task.setHeaders(commonHeaders);
            task.configure(userInfo, listener);
            task.run();
        } else {
            HttpsRequestTask task = new HttpsRequestTask();
            task.setHeaders(commonHeaders);
            task.setUsePost(userInfo.useCache);
            task.configure(userInfo, listener);
            task.run();
        }
    }

    /**
     * 在当前线程执行GET请求(带公共请求头)
     *
     * @param userInfo 请求信息
     * @param listener 请求监听回调
     */
    public void requestBlockingGet(SdkTypes.RequestParams userInfo, SdkTypes.ResponseListener listener) {
        ObdeliaLog.logWithTag("obdelia", "requestGet sync:" + userInfo.url);

        // Always an HTTPS task in GET mode; localOnly and useCache are not consulted.
        HttpsRequestTask task = new HttpsRequestTask();
        task.setHeaders(commonHeaders);
        task.setUsePost(false);
        task.configure(userInfo, listener);
        task.run();
    }
    /**
     * 创建并配置HTTP post请求任务(任务不会被执行)
     *
     * @param userInfo    请求数据
     * @param extraHeader 请求头
     * @param listener    请求监听回调
     */
    public void sendPostRequest(SdkTypes.RequestParams userInfo, Map<String, String> extraHeader, SdkTypes.ResponseListener listener, boolean usePost) {
        if (userInfo == null) {
            return;
        }
        ObdeliaLog.logWithTag("obdelia", "sendCommonPostRequest:" + userInfo.url);

        // extraHeader is used in place of the common headers, POST is forced, and no id is
        // assigned.
        HttpsRequestTask task = new HttpsRequestTask();
        task.setHeaders(extraHeader);
        task.setUsePost(true);
        task.configure(userInfo, listener);
    }

    /**
     * 执行异步HTTP请求(不加请求头)
     *
     * @param userInfo 请求信息
     * @param listener 请求监听回调
     */
    public int sendRequestWithoutHeaders(SdkTypes.RequestParams userInfo, SdkTypes.ResponseListener listener) {
        if (userInfo == null) {
            return -1;
        }
        ObdeliaLog.logWithTag("obdelia", "sendRequestWithoutHead:" + userInfo.url);

        // 设置请求id
        requestCounter++;
        if (requestCounter > 1000)
            requestCounter = 1;
        userInfo.requestId = requestCounter;

        // This method never attaches the common headers.
        if (userInfo.localOnly) {
            FormUploader task = new FormUploader();
            task.configure(userInfo, listener);
            executor.execute(task);
        } else {
            if (userInfo.url.startsWith("https")) {
                HttpsRequestTask task = new HttpsRequestTask();
                task.setUsePost(userInfo.useCache);
                task.configure(userInfo, listener);
                executor.execute(task);
            } else {
                HttpRequestTask task = new HttpRequestTask();
                // POST mode again comes from useCache, set through this task's own setter.
                task.setPostMode(userInfo.useCache);
                task.configure(userInfo, listener);
                executor.execute(task);
            }
        }

        return requestCounter;
    }

}
