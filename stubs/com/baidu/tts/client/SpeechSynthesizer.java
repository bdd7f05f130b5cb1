package com.baidu.tts.client;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the text-to-speech SDK's synthesizer. It hands the text to Android's own
 * TextToSpeech and reports start, finish and errors through the SDK listener. App id, keys and
 * the speaker parameter belong to the vendor's service and are ignored.
 */
public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spd_speaker";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_HIGH_SPEED_NETWORK = "HIGH_SPEED_NETWORK";

    public static final int ERROR_NOT_INITIALISED = -1;
    public static final int ERROR_ENGINE = -2;

    private static SpeechSynthesizer instance;

    private Context context;
    private SpeechSynthesizerListener listener;
    private TextToSpeech tts;
    private boolean ready;
    private final List<String[]> pending = new ArrayList<>();
    private int nextId;
    private float volume = 1.0f;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setAppId(String appId) {
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing here, so a wrong or missing key never fails; the SDK's auth checks the app's
     * authorisation.
     */
    public void auth(TtsMode mode) {
    }

    /**
     * Every key, mix mode included, is dropped with 0 returned; the SDK applies the value.
     */
    public int setParam(String key, String value) {
        return 0;
    }

    public synchronized int initTts(TtsMode mode) {
        if (context == null) {
            return ERROR_NOT_INITIALISED;
        }
        if (tts == null) {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    onEngineReady(status == TextToSpeech.SUCCESS);
                }
            });
            tts.setOnUtteranceProgressListener(progressListener);
        }
        return 0;
    }

    /**
     * Left and right collapse to the louder one, used as the volume of later utterances; the SDK
     * sets the two channels apart.
     */
    public int setStereoVolume(float left, float right) {
        volume = Math.max(left, right);
        return 0;
    }

    /**
     * Queues the text; before initTts, or after the engine failed to start, it answers -1 and reports onError.
     */
    public synchronized int speak(String text) {
        String id = String.valueOf(nextId++);
        if (tts == null) {
            reportError(id, ERROR_NOT_INITIALISED, "initTts has not run");
            return ERROR_NOT_INITIALISED;
        }
        if (!ready) {
            pending.add(new String[]{id, text});
            return 0;
        }
        return speakNow(id, text) ? 0 : ERROR_ENGINE;
    }

    /**
     * The device engine cannot hold an utterance half-way, so pausing ends it.
     */
    public int pause() {
        return stop();
    }

    /**
     * Does nothing, since pause already ended the utterance; in the SDK, resume continues speech
     * paused earlier.
     */
    public int resume() {
        return 0;
    }

    public synchronized int stop() {
        pending.clear();
        if (tts != null) {
            tts.stop();
        }
        return 0;
    }

    public synchronized void release() {
        pending.clear();
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        ready = false;
    }

    private void onEngineReady(boolean ok) {
        List<String[]> queued;
        synchronized (this) {
            ready = ok;
            queued = new ArrayList<>(pending);
            pending.clear();
        }
        if (!ok) { // without an engine later texts get ERROR_NOT_INITIALISED instead of waiting for one
            release();
        }
        for (String[] utterance : queued) {
            if (ok) {
                speakNow(utterance[0], utterance[1]);
            } else {
                reportError(utterance[0], ERROR_ENGINE, "no text-to-speech engine");
            }
        }
    }

    private synchronized boolean speakNow(String id, String text) {
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
        if (tts == null || tts.speak(text, TextToSpeech.QUEUE_ADD, params, id) != TextToSpeech.SUCCESS) {
            reportError(id, ERROR_ENGINE, "speak failed");
            return false;
        }
        return true;
    }

    /** Reported later on the main thread, as an engine's callback is: never inside the speak() call that failed. */
    private void reportError(final String id, final int code, final String description) {
        final SpeechSynthesizerListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onError(id, new SpeechError(code, description));
                }
            });
        }
    }

    private final UtteranceProgressListener progressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            SpeechSynthesizerListener l = listener;
            if (l != null) {
                l.onSynthesizeStart(utteranceId);
                l.onSpeechStart(utteranceId);
            }
        }

        @Override
        public void onDone(String utteranceId) {
            SpeechSynthesizerListener l = listener;
            if (l != null) {
                l.onSynthesizeFinish(utteranceId);
                l.onSpeechFinish(utteranceId);
            }
        }

        @Override
        public void onError(String utteranceId) {
            reportError(utteranceId, ERROR_ENGINE, "engine error");
        }
    };
}
