/*
 * Sends one HTTPS GET or POST to request.url and reports the result through the ResponseListener.
 * After configure, and optionally setHeaders and setUsePost, run opens the connection and applies
 * the headers. For POST it also sends request.tag as a UTF-8 body. It then stores the body of a
 * 200 response in request.token before notifyResult signals success or error.
 */
package com.obdelia.letingsdk.net;

import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.core.SdkTypes;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * https请求管理类
 */

public class HttpsRequestTask implements Runnable {
    private SdkTypes.RequestParams request = null;

    private Map<String, String> headers = null;//请求header，添加
    /**
     * Kept per instance and cleared before each response is read, so running the same task again
     * does not append to the previous body.
     */
    private StringBuilder responseBuilder = new StringBuilder();
    private SdkTypes.ResponseListener callback = null;//请求完成后的结果通知监听类
    private boolean usePost = false;//是否使用post请求。默认是使用get请求

    /**
     * 设置请求对象及回调
     */
    public void configure(SdkTypes.RequestParams params, SdkTypes.ResponseListener listener) {
        request = params;
        callback = listener;
    }

    public void setUsePost(boolean userPost){
        this.usePost = userPost;
    }

    /**
     * 设置请求需要的header参数
     */
    public void setHeaders(Map<String, String> headers) {
        // A copy: the request keeps the headers it was made with, whatever the caller changes later.
        this.headers = headers == null ? null : new HashMap<>(headers);
    }

    @Override
    public void run() {
        if (request == null){
            notifyResult(-1);
            return;
        }
        // Cleared so a failed request reports an empty token rather than an earlier body.
        request.token = "";

        HttpsURLConnection httpUrlConnection = null;
        BufferedReader reader = null;
        try {
            ObdeliaLog.logInfo("request start");

            //打开https连接
            httpUrlConnection = (HttpsURLConnection)new URL(request.url).openConnection();
            // Five-second limits for connecting and for each read.
            httpUrlConnection.setConnectTimeout(5 * 1000);
            httpUrlConnection.setReadTimeout(5 * 1000);

            //添加请求header
            if (headers!= null && headers.size() > 0){
                for (String key : headers.keySet()) {
                    httpUrlConnection.setRequestProperty(key, headers.get(key));
                }
                if (headers.containsKey("uid")){
                    ObdeliaLog.logInfo("request uid:"+headers.get("uid"));
                }
                ObdeliaLog.logInfo("request have header");
            }

            if (usePost){
                // The method must be set to POST before getOutputStream is called.
                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);

                OutputStream outputStream = httpUrlConnection.getOutputStream();
                // A null request.tag throws here and ends in an error callback.
                outputStream.write(request.tag.getBytes("utf-8"));

                outputStream.flush();
                outputStream.close();
                ObdeliaLog.logInfo("request is post");
            } else {
                ObdeliaLog.logInfo("request is get");
            }

            //获取响应信息
            responseBuilder.delete(0, responseBuilder.length());
            httpUrlConnection.connect();
            ObdeliaLog.logInfo("request response:"+  httpUrlConnection.getResponseCode() );
            // A non-200 response reports an error, with an empty token.
            if (httpUrlConnection.getResponseCode() == 200) {
                InputStream inputStream = httpUrlConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                reader = new BufferedReader(inputStreamReader);

                String line = "";
                // Lines are joined without separators, so line breaks in the body are dropped.
                while ((line = reader.readLine()) != null) {
                    responseBuilder.append(line);
                }
                reader.close();
                inputStreamReader.close();
                inputStream.close();
            } else {
                ObdeliaLog.logInfo("request is fail:" + httpUrlConnection.getResponseCode());
                notifyResult(-1);
                return;
            }
            request.token = responseBuilder.toString();

            ObdeliaLog.logInfo("request is success");
            //请求成功
            notifyResult(0);
        } catch (Exception e) {
            // Any failure, including a timeout or a malformed URL, ends in one error callback; the
            // finally block still disconnects.
            notifyResult(-1);
            ObdeliaLog.logInfo("request is fail:"+e.getMessage());
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
    }

    /**
     * 逻辑处理完后的信息回调逻辑
     */
    private void notifyResult(int success){
        //网络请求完成后的回调
        SdkTypes.ResultState state = SdkTypes.ResultState.STATE_ERROR;
        // 0 maps to success and -1 to error.
        if (success == 0){
            state = SdkTypes.ResultState.STATE_SUCCESS;
        }
        //未设置监听时不回调
        if (callback != null){
            callback.onResponse(request, state);
        }
    }
}
