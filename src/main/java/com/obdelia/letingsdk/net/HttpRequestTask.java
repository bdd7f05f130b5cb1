/*
 * A Runnable that sends one HTTP GET or POST for a RequestParams and reports the outcome through a
 * ResponseListener. For a POST, the request's tag is written as the UTF-8 body. The response body
 * is left in the request's token field. Call configure first, then setPostMode and setHeaders if
 * needed, then run, usually on a worker thread. The listener gets the same request object back, so
 * it reads the result from request.token.
 */
package com.obdelia.letingsdk.net;

import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.core.SdkTypes;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpRequestTask implements Runnable {

    /**
     * May stay null; notifyResult then reports to no one.
     */
    private SdkTypes.ResponseListener callback = null;

    /**
     * Reused across runs and emptied before each connect, so a second run does not append to the
     * body from the first.
     */
    private StringBuilder responseBuilder = new StringBuilder();

    private Map<String,String> headers = null;//自定义的请求头
    private SdkTypes.RequestParams request = null;//请求的url地址以及响应内容
    private boolean postMode = false;//false-get 请求,true-post请求

    public HttpRequestTask() {
    }

    public void configure(SdkTypes.RequestParams request, SdkTypes.ResponseListener callback) {
        this.request = request;
        this.callback = callback;
    }

    public void setPostMode(boolean postMode) {
        this.postMode = postMode;
    }

    public void setHeaders(Map<String, String> headers) {
        // A copy: the request keeps the headers it was made with, whatever the caller changes later.
        this.headers = headers == null ? null : new HashMap<>(headers);
    }

    @Override
    public void run() {
        // Without configure there is nothing to send, so the listener is told STATE_ERROR with a
        // null request.
        if (null == this.request) {
            notifyResult(-1);
            return;
        }
        // Clearing the token first means that every failure path leaves an empty token instead of
        // the body from an earlier run.
        this.request.token = "";
        URL url = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            ObdeliaLog.logInfo("request start");
            url = new URL(this.request.url);
            conn = (HttpURLConnection) url.openConnection();
            // Both limits are 5000 ms; a timeout throws, lands in the catch and is reported as an
            // error.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            //添加header信息
            if (null != headers && headers.size() > 0) {
                // setRequestProperty replaces any earlier value under the same key, so each header
                // is sent once with the map's value.
                for (String key : headers.keySet()) {
                    conn.setRequestProperty(key, headers.get(key));
                }
                if (headers.containsKey("uid"))
                    ObdeliaLog.logInfo("request uid:" + headers.get("uid"));
                ObdeliaLog.logInfo("request have header");
            }
            //是否是post请求，如果是，需要设置相关参数;如果是get请求，默认为get方式
            if (postMode) {
                //设置请求方式
                conn.setRequestMethod("POST");
                //允许输入输出流
                conn.setDoInput(true);
                // setDoOutput must come before getOutputStream. Opening the output stream
                // connects, so the later connect() has no further effect for a POST.
                conn.setDoOutput(true);
                //拿到输出流
                OutputStream os = conn.getOutputStream();
                //开始写参数
                String str = this.request.tag;
                // A null tag throws here and is reported as an error through the catch.
                os.write(str.getBytes("utf-8"));
                //刷新并关闭流
                os.flush();
                os.close();
                ObdeliaLog.logInfo("request is post");
            } else {
                ObdeliaLog.logInfo("request is get");
            }
            // Emptied after the body is written and before the response is read, so only this
            // response's text is collected.
            responseBuilder.delete( 0, responseBuilder.length() );
            conn.connect();
            // 读取响应
            ObdeliaLog.logInfo("request response:" + conn.getResponseCode());
            // Any status other than 200 reports an error, with an empty token.
            if (conn.getResponseCode() == 200) {
                // 获得响应的输入流对象
                in = conn.getInputStream();
                // 创建字符输入流对象
                reader = new InputStreamReader(in,"utf-8");
                // readLine drops line terminators, so a body "a\nb" is stored as "ab".
                bufferedReader = new BufferedReader(reader);
                // 读取服务器返回信息
                String line = bufferedReader.readLine();
                while(line!=null){
                    responseBuilder.append(line);
                    line = bufferedReader.readLine();
                }
                bufferedReader.close();
                reader.close();
                in.close();
            } else {
                ObdeliaLog.logInfo("request is fail:" + conn.getResponseCode());
                notifyResult(-1);
                // The return still runs the finally block, so the connection is disconnected.
                return;
            }
            // The token holds the raw response text; parsing it is left to whoever handles the
            // callback.
            this.request.token = responseBuilder.toString();
            // notify request result
            ObdeliaLog.logInfo("request is success");
            // If the listener throws inside onResponse, the catch runs and the listener is
            // notified a second time, with STATE_ERROR.
            notifyResult(0);
        } catch (Exception e) {// 捕获异常
            notifyResult(-1);
            ObdeliaLog.logInfo("request is fail:" + e.getMessage());
        } finally {
            // Runs on every path, including the early returns, so each opened connection is
            // disconnected.
            if (null != conn) {
                // 关闭连接
                conn.disconnect();
            }
        }
    }

    /**
     * Maps 0 to STATE_SUCCESS and any other value to STATE_ERROR, then passes the request along
     * with that state.
     */
    private void notifyResult(int result) {
        SdkTypes.ResultState resultState = SdkTypes.ResultState.STATE_ERROR;
        if (result == 0) {
            resultState = SdkTypes.ResultState.STATE_SUCCESS;
        }
         if (null != callback) {
                callback.onResponse(request, resultState);
         }
    }
}
