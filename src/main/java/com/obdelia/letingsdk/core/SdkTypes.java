/*
 * Declares the data holders, callbacks and enums shared across the SDK. The caller fills in
 * RequestParams, RequestExecutor stamps it with an id, and it then goes with a ResponseListener to
 * the task that runs the request. OperationListener reports a result state and code from
 * higher-level calls, and BooleanCallback is the type that init accepts.
 */
package com.obdelia.letingsdk.core;

import com.obdelia.letingsdk.parser.BaseParser;

import java.util.ArrayList;
import java.util.Map;

public class SdkTypes {
    public static class RequestParams {
        public String token;
        public String tag;
        public String url;
        public String sessionId;
        /**
         * RequestExecutor passes this flag to the HTTP task as its POST switch.
         */
        public boolean useCache;
        /**
         * When true, RequestExecutor sends the request through FormUploader instead of an HTTP
         * task.
         */
        public boolean localOnly;
        public ArrayList<String> tags;
        public BaseParser userInfo;
        public Map<String, String> headers;
        /**
         * The asynchronous methods of RequestExecutor set this to a value from 1 to 1000 before
         * the task is submitted.
         */
        public int requestId;
        public OperationListener listener;
    }

    public interface OperationListener {
        void onResult(ResultState resultState, int code);
    }

    public interface ResponseListener {
        void onResponse(RequestParams userInfo, ResultState resultState);
    }

    //支持的第三方平台
    public enum Platform {
        PLATFORM_NONE,
        PLATFORM_WEIXIN,  //微信好友
        PLATFORM_WEIBO,   //新浪微博
        PLATFORM_QQ,      //qq好友
        PLATFORM_MOMENTS, //微信朋友圈
        PLATFORM_QQZONE,  //qq空间
        PLATFORM_PHONE    //通讯录
    }

    public enum ResultState {
        STATE_SUCCESS,  //成功
        STATE_ERROR   //失败
    }

    public enum PlayerState {
        STATE_PREPARING,  //解析中
        STATE_PREPARED,   //解析完成，准备播放
        STATE_PLAYING,    //播放中
        STATE_PAUSE,      //暂停
        STATE_STOP        //停止
    }

    public interface LoginListener
    {
        void onStart();
        void onSuccess();
        void onFailure();
        void onCancel();
        void onFinish();
    }

    //操作回调
    public interface BooleanCallback {
        void onBooleanResult(Boolean value);
    }

    public static class UserInfo {
        public int platform;               //三方平台
        public String openId;              //openid:用户在三方平台的唯一标识
        public String nickName;            //用户昵称
        public int sex;                    //性别
        public String birthday;            //出生日期
        public String professionFirst;     //用户的一级职业名称
        public String professionSecond;    //用户的二级职业名称
        public String headerImage;         //用户头像

        @Override
        public String toString() {
            // String concatenation prints null fields as "null", and some labels differ from the
            // field names; for example, birthday is shown as birth.
            return "INFO_USERDATA{" +
                    "openid='" + openId + '\'' +
                    ", platform=" + platform +
                    ", nickName='" + nickName + '\'' +
                    ", sex=" + sex +
                    ", birth='" + birthday + '\'' +
                    ", profession_first='" + professionFirst + '\'' +
                    ", profession_second='" + professionSecond + '\'' +
                    ", header_img='" + headerImage + '\'' +
                    '}';
        }
    }
}
