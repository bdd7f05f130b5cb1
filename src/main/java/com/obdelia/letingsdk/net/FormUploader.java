/*
 * Uploads form fields and files to request.url as one multipart/form-data POST and reports the
 * outcome through the ResponseListener. A caller calls configure, may call setHeaders, then
 * executes the object as a Runnable. run writes the field parts with writeFields, the file parts
 * with writeFiles and then the closing boundary. It stores the response body in request.token and
 * calls notifyResult. Any exception, including a failed file, ends in an error callback.
 */
package com.obdelia.letingsdk.net;

import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.core.SdkTypes;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传管理类，通过Form表单的形式上传文件
 */

public class FormUploader implements Runnable{
    /**
     * Static, so every upload in the process shares one random boundary chosen when the class
     * loads; the parts and the Content-Type header must use the same string.
     */
    private static String boundary = UUID.randomUUID().toString(); //边界标识
    private static String boundaryPrefix = "--";
    private static String lineEnd = "\r\n";
    private String logTag = "formPost";

    private SdkTypes.ResponseListener callback = null;//请求完成后的结果通知监听类
    private Map<String, String> headers = null;//请求header，添加
    private SdkTypes.RequestParams request = null;//上传文件信息

    /**
     * 构造上传对象
     */
    public void configure(SdkTypes.RequestParams multiple, SdkTypes.ResponseListener listener) {
        this.request = multiple;
        this.callback = listener;
    }

    /**
     * 设置文件上传需要的header参数
     */
    public void setHeaders(Map<String, String> headers) {
        // A copy is taken, so the multipart headers stay out of the caller's map. A null map
        // leaves no extra headers; run still sends the multipart Content-Type.
        if (headers != null) {
            this.headers = new HashMap<>(headers);
            this.headers.put("charset", "utf-8");
            this.headers.put("connection", "keep-alive");
            //boundary是自定义的一个字符串，分割上传的内容
            this.headers.put("Content-Type",
                    "multipart/form-data;boundary=" + boundary);
        }
    }

    @Override
    public void run (){
        if (request != null){
            // Cleared first so a failed upload leaves no earlier response in the token. A null
            // request makes the URL line below throw, which ends in an error callback that carries
            // null.
            request.token = "";
        }
        HttpURLConnection httpUrlConnection = null;
        BufferedReader reader = null;
        try {
            //执行上传文件请求
            httpUrlConnection = (HttpURLConnection)new URL(request.url).openConnection();
            // Ten-second limits for connecting and for each read.
            httpUrlConnection.setConnectTimeout(10000);
            httpUrlConnection.setReadTimeout(10000);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestMethod("POST");

            //添加请求文件需要的参数
            httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            if (headers!= null && headers.size() > 0){
                for (String key : headers.keySet()) {
                    // Caller headers are applied after the default Content-Type, so a Content-Type
                    // in the map replaces it.
                    httpUrlConnection.setRequestProperty(key, headers.get(key));
                }
                ObdeliaLog.logWithTag(logTag, "request have header");
            }

            DataOutputStream outputSteam = new DataOutputStream(httpUrlConnection.getOutputStream());
            // request.headers supplies the form fields, not HTTP headers, and request.tags
            // supplies the file paths.
            if (request.headers != null && request.headers.size() > 0){
                //添加发送的数据
                writeFields(request.headers, outputSteam);
            }

            //added the file
            writeFiles(request.tags, outputSteam);
            // The closing delimiter is the boundary with "--" on both sides: for boundary B it
            // reads "--B--" followed by CRLF.
            outputSteam.write((boundaryPrefix + boundary + boundaryPrefix + lineEnd).getBytes());

            //获取响应信息
            int code = httpUrlConnection.getResponseCode();
            ObdeliaLog.logWithTag(logTag, "code:"+code);
            // Code 200 reports success; any other code reports an error.
            if (httpUrlConnection.getResponseCode() == 200) {
                ObdeliaLog.logWithTag(logTag, "form request is success 1");
                InputStream inputStream = httpUrlConnection.getInputStream();
                StringBuilder responseBuilder = new StringBuilder();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                reader = new BufferedReader(inputStreamReader);

                String line = "";
                // Lines are joined without separators, so a multi-line body reaches the token with
                // its line breaks removed.
                while ((line = reader.readLine()) != null) {
                    responseBuilder.append(line);
                }
                reader.close();
                inputStreamReader.close();
                inputStream.close();
                request.token = responseBuilder.toString();
                ObdeliaLog.logWithTag(logTag, "form request is success 2:" + request.token);
                //请求成功
                notifyResult(0);
            } else {
                notifyResult(-1);
            }
        } catch (Exception e) {
            notifyResult(-1);
            ObdeliaLog.logWithTag(logTag, "form request is fail:" + e.getMessage());
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
    }

    /**
     * 写入表单字段
     */
    private void writeFields(Map<String, String> keydata, DataOutputStream outputSteam ) {
        if (keydata == null || keydata.size() < 1){
            return ;
        }

        // Each field starts with a boundary line; the closing boundary follows the last part. A
        // write failure skips only that field.
        for (Map.Entry<String, String> entry : keydata.entrySet()) {
            StringBuilder keyInfo = new StringBuilder();
            ObdeliaLog.logWithTag(logTag, "addKeydata:"+entry.getKey() + "-" + entry.getValue());
            keyInfo.append(boundaryPrefix + boundary + lineEnd);
            keyInfo.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + lineEnd);
            keyInfo.append(lineEnd);
            // For key a and value 1, the part is the boundary line, the header line naming a, an
            // empty line, then 1, each ending in CRLF.
            keyInfo.append(entry.getValue() + lineEnd);
            try {
                outputSteam.write(keyInfo.toString().getBytes("utf-8"));
            } catch (Exception e) {
                ObdeliaLog.logWithTag(logTag, "addKeydata:"+entry.getKey() + " exception");
            }
        }
    }

    /**
     * 文件上传
     */
    private void writeFiles(ArrayList<String> files, DataOutputStream outputSteam ) {
        if (files == null || files.size() < 1){
            return ;
        }

        //added the file
        int length = -1;
        // Each path becomes a part named "pic" carrying its file name. The first failing file
        // stops the remaining ones, and the failure is rethrown so the request reports an error.
        try {
            for (int i=0; i<files.size(); i++){
                StringBuilder fileInfo = new StringBuilder();
                fileInfo.append(boundaryPrefix+boundary+lineEnd);
                File file = new File(files.get(i));
                fileInfo.append("Content-Disposition: form-data; name=\"pic\"; filename=\""+file.getName()+"\""+lineEnd);
                fileInfo.append("Content-Type: application/octet-stream; charset=utf-8"+lineEnd);
                fileInfo.append(lineEnd);
                // These part headers are encoded with the platform default charset, while
                // writeFields encodes with UTF-8.
                outputSteam.write(fileInfo.toString().getBytes());
                InputStream inputStream = new FileInputStream(files.get(i));
                byte[] buffer = new byte[1024];
                while ((length = inputStream.read(buffer)) != -1) {
                    outputSteam.write(buffer, 0, length);
                }
                inputStream.close();
                // This CRLF ends the file part so the next boundary line starts on a line of its
                // own.
                outputSteam.write(lineEnd.getBytes());
                ObdeliaLog.logWithTag(logTag, "upload file:"+file.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ObdeliaLog.logWithTag(logTag, "upload file fail");
            throw new RuntimeException(e);
        }
    }



    /**
     * 逻辑处理完后的信息回调逻辑
     */
    private void notifyResult(int success){
        //网络请求完成后的回调
        SdkTypes.ResultState state = SdkTypes.ResultState.STATE_ERROR;
        // 0 maps to success; every other value, here -1, maps to error.
        if (success == 0){
            state = SdkTypes.ResultState.STATE_SUCCESS;
        }
        //未设置监听时不回调
        if (callback != null){
            // The listener receives the same request object, whose token holds the response body
            // after a success.
            callback.onResponse(request, state);
        }
    }
}
