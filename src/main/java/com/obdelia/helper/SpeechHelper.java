/*
 * Wraps the Baidu TTS SpeechSynthesizer singleton. init sets credentials, authenticates and starts
 * the engine. speak starts synthesis and reports the outcome once through a SpeakCallback. A
 * BaseTimer watchdog reports false and stops the engine if speech does not finish in time,
 * onSpeechFinish reports true, and onError reports false. Before init, the synthesizer is null and
 * every call does nothing. stop and release clear the callback so no later result is delivered.
 */
package com.obdelia.helper;

import android.content.Context;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.player.progress.BaseTimer;

public class SpeechHelper {
    private static SpeechHelper instance;
    private String logTag = "SpeechPlayHelper";

    private BaseTimer timeoutTimer;
    private HelperConstants.SpeakCallback speakCallback;

    private SpeechSynthesizer synthesizer = null;

    /**
     * Public even though getInstance keeps a shared instance, so a separately built helper has its
     * own timer and callback.
     */
    public SpeechHelper() {
        speakCallback = null;
        timeoutTimer = new BaseTimer();
    }

    public static SpeechHelper getInstance() {
        if (instance == null) {
            instance = new SpeechHelper();
        }
        return instance;
    }

    /**
     * Order matters: credentials, context and listener are set before auth. Speaker and mix-mode
     * parameters are set before initTts, so the engine starts with them.
     */
    public void init(Context context) {
        ObdeliaLog.logWithTag(logTag, "speech init start");
        synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setAppId("YOUR_APP_ID");
        synthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        synthesizer.setContext(context);
        synthesizer.setSpeechSynthesizerListener(speechListener);
        ObdeliaLog.logWithTag(logTag, "speech auth start");
        synthesizer.auth(TtsMode.ONLINE);
        ObdeliaLog.logInfo("speech auth end");
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "1");
        synthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_NETWORK);
        synthesizer.initTts(TtsMode.MIX);
        synthesizer.setStereoVolume(1.0f, 1.0f);

        ObdeliaLog.logWithTag(logTag, "speech init end");
    }

    public void speak(String words, HelperConstants.SpeakCallback callback) {
        if (synthesizer != null) {
            synthesizer.speak(words);
            // Only the most recent callback is kept. A new speak replaces the one from any earlier
            // unfinished speech.
            speakCallback = callback;
            // Arms the watchdog for 7000 ms from the call. onSpeechStart arms it again for 5000
            // ms.
            timeoutTimer.start(7 * 1000, timeoutListener);
        }
    }

    public void pause() {
        if (synthesizer != null) {
            synthesizer.pause();
        }
    }

    public void resume() {
        if (synthesizer != null) {
            synthesizer.resume();
        }
    }

    public void stop() {
        ObdeliaLog.logWithTag(logTag, "speech stop");
        if (synthesizer != null) {
            synthesizer.stop();
            // With the callback cleared, a later watchdog tick finds it null and does nothing.
            speakCallback = null;
        }
    }

    public void release() {
        if (synthesizer != null) {
            // The listener is detached before release, so engine events after this point do not
            // reach the helper.
            synthesizer.setSpeechSynthesizerListener(null);
            synthesizer.release();
            speakCallback = null;
        }
    }

    private SpeechSynthesizerListener speechListener = new SpeechSynthesizerListener() {
        @Override
        public void onSynthesizeStart(String s) {
        }

        @Override
        public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {
        }

        @Override
        public void onSynthesizeFinish(String s) {
        }

        @Override
        public void onSpeechStart(String s) {
            ObdeliaLog.logWithTag(logTag, "onSpeechStart:" + s);
            timeoutTimer.start(5 * 1000, timeoutListener);
        }

        @Override
        public void onSpeechProgressChanged(String s, int i) {
        }

        @Override
        public void onSpeechFinish(String s) {
            ObdeliaLog.logWithTag(logTag, "onSpeechFinish:" + s);
            // The watchdog is cancelled before reporting, so a finished speech does not also get a
            // timeout result.
            timeoutTimer.cancel();
            if (speakCallback  != null) {
                speakCallback.onResult(true);
            }
        }

        @Override
        public void onError(String s, SpeechError speechError) {
            ObdeliaLog.logWithTag(logTag, "onError:" + s);
            timeoutTimer.cancel();
            if (speakCallback  != null) {
                speakCallback.onResult(false);
            }
        }
    };

    private BaseTimer.TimerCallback timeoutListener = new BaseTimer.TimerCallback() {
        @Override
        public void onTick() {
            // 超时：调用播报后7s，开始播报后5s
            if (speakCallback  != null) {
                ObdeliaLog.logWithTag(logTag, "speech timeout");
                speakCallback.onResult(false);
                // Stopping the engine here ends the speech that timed out. The callback stays set,
                // so a later onError from the engine may report false again.
                if (synthesizer != null) {
                    synthesizer.stop();
                }
            }
        }
    };
}
