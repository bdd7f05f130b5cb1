package com.huawei.hicarsdk.capability.voice;

import android.os.Bundle;

import com.huawei.hicarsdk.capability.common.Result;
import com.huawei.hicarsdk.util.BundleUtils;

/**
 * Voice status read from a Bundle; extends Result so the error code and description travel with
 * state and result.
 */
public class CarVoiceStatus extends Result {

    /**
     * Default value for state and result when none is given.
     */
    public static final int STATE_INVALID = -1;

    /**
     * Hicar voice is in idle state.
     */
    public static final int STATE_IDLE = 0;

    /**
     * Hicar voice is in wake up state.
     */
    public static final int STATE_WAKEUP = 1;

    /**
     * Hicar voice is in speech recognize state.
     */
    public static final int STATE_RECOGNIZING = 2;

    /**
     * Hicar voice is in speech synthesis state.
     */
    public static final int STATE_SPEAKING = 3;

    /**
     * Hicar voice result invalid.
     */
    public static final int RESULT_NONE = 0;

    /**
     * Hicar voice result recognized.
     */
    public static final int RESULT_RECOGNIZED = 1;

    public static final String KEY_STATE = "carVoiceState";

    public static final String KEY_RESULT = "carVoiceResult";


    public int state = STATE_INVALID;

    /**
     * Defaults to STATE_INVALID (-1), not RESULT_NONE (0), so -1 means the key was absent while 0
     * means the service reported no result.
     */
    public int result = STATE_INVALID;


    /**
     * constructor
     *
     * @param bundle the base bundle
     */
    public CarVoiceStatus(Bundle bundle) {
        // A missing "errorCode" reads as 501 and a missing "errorDes" as "", so a Bundle without
        // these keys yields a non-zero error code.
        super(BundleUtils.getInt(bundle, "errorCode", 501),
                BundleUtils.getString(bundle, "errorDes", ""));
        state = BundleUtils.getInt(bundle, KEY_STATE, STATE_INVALID);
        result = BundleUtils.getInt(bundle, KEY_RESULT, STATE_INVALID);
    }

    /**
     * get voice state
     *
     * @return voice state
     */
    public int getState() {
        return state;
    }

    /**
     * get voice result
     *
     * @return voice result
     */
    public int getResult() {
        return result;
    }
}
