package com.baidu.tts.client;

/**
 * Stand-in for the text-to-speech SDK's engine mode. Both modes use the device's own engine here.
 */
public enum TtsMode {
    ONLINE,
    MIX
}
