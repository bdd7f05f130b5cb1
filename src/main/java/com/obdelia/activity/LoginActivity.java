/*
 * Runs a login screen that offers login by phone number and SMS code or through three social
 * platforms, and every option requires the privacy-agreement toggle first. One click listener
 * picks its branch by which view was tapped. The SMS path stores the entered number when a code is
 * requested and then requires that same number at login before asking the SDK to verify the code.
 * Social logins go through ThirdPartyHelper and then register the account with the SDK. Successful
 * logins and the back button end in returnLoginResult, and onActivityResult forwards to UMShareAPI
 * so the social login flow can complete.
 */
package com.obdelia.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.R;
import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.MemoryStore;
import com.obdelia.helper.ThirdPartyHelper;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.business.CountdownTimer;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.parser.PhoneLoginParser;
import com.obdelia.parser.UserDataParser;
import com.umeng.socialize.UMShareAPI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity {

    /**
     * Tag for most of this screen's log lines; userDataCallback logs under a different tag.
     */
    private static String logTag = "login";

    private TextView protocolText = null;
    private TextView getCodeText = null;
    private Button loginButton = null;
    private Button phoneDeleteButton = null;
    private ImageView backButton = null;

    private Button weixinButton = null;
    private Button weiboButton = null;
    private Button qqButton = null;

    private EditText phoneEdit = null;
    private EditText phoneCodeEdit = null;
    /**
     * Created on the first code request and reused; while it runs, further code requests are
     * ignored.
     */
    private CountdownTimer countDownTimer = null;
    /**
     * Text read from the phone field on the last get-code tap that passed the timer check, stored
     * before validation; login accepts only a phone field that equals it.
     */
    private String phoneNumber = "";
    /**
     * Seconds left in the resend countdown; each request resets it to 60, and the first tick
     * lowers it to 59 before anything is shown.
     */
    private int countdownSeconds = 59;

    private ImageView radioImage = null;
    private TextView radioTitleText = null;

    /**
     * Starts false, so the toggle must be tapped before any login can begin.
     */
    private boolean protocolAccepted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById needs it.
        setContentView(R.layout.activity_login);
        setupListeners();
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results returned to this activity on to the share library so a pending social
        // login can deliver its outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        ObdeliaLog.logWithTag(logTag, "requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
    }

    private void initViews() {
        protocolText = findViewById(R.id.text_login_protocol);
        // Underlines the agreement text so it reads as a link.
        protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        protocolText.setOnClickListener(clickListener);

        getCodeText = findViewById(R.id.text_login_getCode);
        getCodeText.setOnClickListener(clickListener);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(clickListener);

        phoneDeleteButton = findViewById(R.id.btn_login_phoneDelete);
        phoneDeleteButton.setOnClickListener(clickListener);

        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(clickListener);

        weixinButton = findViewById(R.id.btn_login_weixin);
        weixinButton.setOnClickListener(clickListener);

        weiboButton = findViewById(R.id.btn_login_weibo);
        weiboButton.setOnClickListener(clickListener);

        qqButton = findViewById(R.id.btn_login_qq);
        qqButton.setOnClickListener(clickListener);

        phoneEdit = findViewById(R.id.edit_phone);
        // Only the phone field is watched, to show the clear button; the code field has no
        // watcher.
        phoneEdit.addTextChangedListener(phoneTextWatcher);
        phoneCodeEdit = findViewById(R.id.edit_phoneCode);

        radioTitleText = findViewById(R.id.text_login_radiotitle);
        radioTitleText.setOnClickListener(clickListener);
        radioImage = findViewById(R.id.login_radio);
        radioImage.setOnClickListener(clickListener);

        // Shows the unchecked image at start, because protocolAccepted begins false.
        updateRadio(protocolAccepted);
    }

    /**
     * Changes only the image; the accepted state itself lives in protocolAccepted.
     */
    private void updateRadio(boolean isAccept) {
        if(isAccept) {
            radioImage.setImageResource(R.drawable.radio_focus);
        } else {
            radioImage.setImageResource(R.drawable.radio_normal);
        }
    }

    /**
     * One listener is shared by every tappable view and matches by identity against the fields set
     * in initViews; any other view does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == protocolText) {
                ObdeliaLog.logWithTag(logTag, "protocol event");

                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://app.example/html/protocol/mobileIndex.html");
                // Opens the agreement page in WebViewActivity, passing the page and a zoom of 60
                // as extras.
                bundle.putInt("zoom", 60);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if(v == getCodeText) {
                // While the countdown runs, get-code taps are ignored, so at most one request is
                // made per countdown.
                if(countDownTimer != null && countDownTimer.isRunning()) {
                    return;
                }

                // Stored before validation, so the login check later compares against this text
                // even when validation rejects it.
                phoneNumber = phoneEdit.getText().toString();
                ObdeliaLog.logWithTag(logTag, "phoneCode:" + phoneNumber);

                if(!isValidPhone(phoneNumber)) {
                    Toast.makeText(LoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The request is asynchronous and sendCodeCallback only shows a toast; the
                // countdown below starts whether or not the send succeeds.
                ObdeliaSdk.getInstance().requestSms(phoneNumber, null, sendCodeCallback);

                if(countDownTimer == null) {
                    countDownTimer = new CountdownTimer();
                }
                // Set to 60 because the first tick, 1000 ms later, lowers it to 59 before it is
                // shown; the sixtieth tick reaches 0 and restores the label.
                countdownSeconds = 60;
                countDownTimer.startRepeating(1000, timerCallback);
            } else if(v == backButton) {
                // 取消登录
                if(countDownTimer != null) {
                    // Stops the timer so no tick updates the views after the screen finishes.
                    countDownTimer.cancel();
                }
                // Back reports the same RESULT_OK and login extra as a successful login.
                returnLoginResult();
            } else if(v == phoneDeleteButton) {
                // Hides the clear button; setText("") fires the watcher, but with length 0 it
                // leaves the button hidden.
                phoneDeleteButton.setVisibility(View.INVISIBLE);
                phoneEdit.setText("");
            } else if(v == loginButton) {
                // 验证手机号和验证码的传输
                if(!protocolAccepted) {
                    Toast.makeText(LoginActivity.this, "请先同意隐私协议", Toast.LENGTH_SHORT).show();
                    return;
                }

                String phone = phoneEdit.getText().toString();
                String code = phoneCodeEdit.getText().toString();

                // The phone must equal the number a code was requested for; for example,
                // requesting for 13800000000 and then editing the field to 13800000001 is
                // rejected.
                if(TextUtils.isEmpty(phone) || !phoneNumber.equals(phone)) {
                    Toast.makeText(LoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(TextUtils.isEmpty(code)) {
                    Toast.makeText(LoginActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The result arrives in phoneLoginCallback, which reads the logged-in item from
                // MemoryStore.
                ObdeliaSdk.getInstance().verifySms(phone, code, new PhoneLoginParser(), phoneLoginCallback);
            } else if(v == weixinButton) {
                if(!protocolAccepted) {
                    Toast.makeText(LoginActivity.this, "请先同意隐私协议", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The target app must be installed; the login result arrives in loginCallback as
                // an index.
                if (ThirdPartyHelper.getInstance().isPlatformInstalled(LoginActivity.this, SdkTypes.Platform.PLATFORM_WEIXIN)) {
                    ThirdPartyHelper.getInstance().login(LoginActivity.this, SdkTypes.Platform.PLATFORM_WEIXIN, loginCallback);
                } else {
                    Toast.makeText(LoginActivity.this, "未安装微信，请先下载安装", Toast.LENGTH_SHORT).show();
                }
            } else if(v == weiboButton) {
                if(!protocolAccepted) {
                    Toast.makeText(LoginActivity.this, "请先同意隐私协议", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (ThirdPartyHelper.getInstance().isPlatformInstalled(LoginActivity.this, SdkTypes.Platform.PLATFORM_WEIBO)) {
                    ThirdPartyHelper.getInstance().login(LoginActivity.this, SdkTypes.Platform.PLATFORM_WEIBO, loginCallback);
                } else {
                    Toast.makeText(LoginActivity.this, "未安装微博，请先下载安装", Toast.LENGTH_SHORT).show();
                }
            } else if(v == qqButton) {
                if(!protocolAccepted) {
                    Toast.makeText(LoginActivity.this, "请先同意隐私协议", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (ThirdPartyHelper.getInstance().isPlatformInstalled(LoginActivity.this, SdkTypes.Platform.PLATFORM_QQ)) {
                    ThirdPartyHelper.getInstance().login(LoginActivity.this, SdkTypes.Platform.PLATFORM_QQ, loginCallback);
                } else {
                    Toast.makeText(LoginActivity.this, "未安装QQ，请先下载安装", Toast.LENGTH_SHORT).show();
                }
            } else if(v == radioImage || v == radioTitleText) {
                // Flips the agreement flag each tap and redraws the radio image to match.
                protocolAccepted = !protocolAccepted;
                updateRadio(protocolAccepted);
            }
        }
    };

    /**
     * Runs once per second while the timer repeats and updates the get-code label.
     */
    private CountdownTimer.TickListener timerCallback = new CountdownTimer.TickListener() {
        @Override
        public void onTick() {
            countdownSeconds--;
            String message;

            // At zero the label is restored and the timer cancelled; countdownSeconds stays 0
            // until the next request sets it to 60.
            if(countdownSeconds == 0) {
                message = "获取验证码";
                countDownTimer.cancel();
            } else {
                message = countdownSeconds+"s后重试";
            }

            getCodeText.setText(message);
        }
    };

    /**
     * Accepts exactly 11 digits starting with 1: "13812345678" passes, "23812345678" fails the
     * regex, and "1381234567" fails the length check. The do-while(false) lets each check break
     * out with valid still false.
     */
    private boolean isValidPhone(String phone) {
        boolean valid = false;

        do {
            if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                break;
            }

            String regex = "^1[0-9][0-9]\\d{8}$";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(phone);
            valid = m.matches();
        } while (false);

        return valid;
    }

    private TextWatcher phoneTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The watcher only ever makes the clear button visible; only tapping the button hides
            // it again.
            if(phoneEdit.getText().length() >= 1
                    && phoneDeleteButton.getVisibility() == View.INVISIBLE) {
                phoneDeleteButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Index 1 is treated as success and any other index as failure.
     */
    private HelperConstants.IndexCallback loginCallback = new HelperConstants.IndexCallback() {
        @Override
        public void onIndexChanged(int index) {
            ObdeliaLog.logWithTag(logTag, "loginCb:" + index);
            if (index == 1) {
                // Registers the social account with the SDK using the details ThirdPartyHelper
                // captured; the response goes to userDataCallback.
                ObdeliaSdk.getInstance().loginThirdParty(
                        ThirdPartyHelper.getInstance().getPlatformCode(),
                        ThirdPartyHelper.getInstance().getOpenId(),
                        ThirdPartyHelper.getInstance().getUserName(),
                        ThirdPartyHelper.getInstance().getUserImage(),
                        userDataCallback
                );

                // The user id is set to the platform openId right away, without waiting for the
                // register response.
                ObdeliaSdk.getInstance().setUserId(ThirdPartyHelper.getInstance().getOpenId());
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                // Returns before the loginThirdParty response arrives.
                returnLoginResult();
            } else {
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private SdkTypes.ResponseListener userDataCallback = new SdkTypes.ResponseListener() {
        @Override
        public void onResponse(SdkTypes.RequestParams params, SdkTypes.ResultState state) {
            // The result state is ignored; only a non-null token is parsed, and nothing here keeps
            // the parser's output.
            ObdeliaLog.logWithTag("newsapp", "UserDataPostCb:" + (params != null ? params.token : null));
            if (params != null && params.token != null) {
                UserDataParser parser = new UserDataParser();
                parser.parse(params.token);
            }
        }
    };

    private SdkTypes.OperationListener phoneLoginCallback = new SdkTypes.OperationListener() {
        @Override
        public void onResult(SdkTypes.ResultState state, int errid) {
            if (state == SdkTypes.ResultState.STATE_SUCCESS) {
                // On success the logged-in item is read back from MemoryStore under KEY_PHONELOGIN
                // and handed to saveUserInfo with false.
                HelperConstants.PlayItem item = (HelperConstants.PlayItem)MemoryStore.get(HelperConstants.StorageKey.KEY_PHONELOGIN);
                ThirdPartyHelper.getInstance().saveUserInfo(item, false);
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                returnLoginResult();
            } else {
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Reports the login flag with RESULT_OK to the caller and closes the screen; it is used both
     * for success and for back.
     */
    private void returnLoginResult() {
        Intent i = new Intent();
        i.putExtra("ACTIVITY_RESULT_LOGIN", true);
        setResult(RESULT_OK, i);
        finish();
    }

    private SdkTypes.OperationListener sendCodeCallback = new SdkTypes.OperationListener() {
        @Override
        public void onResult(SdkTypes.ResultState state, int errid) {
            // The result only shows a toast; errid is not used.
            if (state == SdkTypes.ResultState.STATE_SUCCESS) {
                Toast.makeText(LoginActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LoginActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Empty; it runs before initViews and does nothing.
     */
    private void setupListeners() {

    }
}
