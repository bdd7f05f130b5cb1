/*
 * Drives SpeechHelper through Robolectric's TextToSpeech shadow. The engine's init callback is
 * fired by hand after speak is requested, which shows that the queued text is spoken once init
 * succeeds and that the completion callback then gets true.
 */
package com.obdelia.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.concurrent.atomic.AtomicReference;

/** The spoken prompt: SpeechHelper hands the text to the device's speech engine and reports its end. */
@RunWith(RobolectricTestRunner.class)
public class SpeechHelperTest {

    @Test
    public void speaksTheTextAndReportsCompletion() {
        // An engine left by an earlier test in this JVM is let go first, as the app does on exit.
        SpeechHelper.getInstance().release();
        SpeechHelper.getInstance().init(RuntimeEnvironment.getApplication());
        // Runs anything init posted before speak is called.
        shadowOf(Looper.getMainLooper()).idle();
        AtomicReference<Boolean> finished = new AtomicReference<>();
        // finished stays null until the helper reports an end, so null at the end means no report
        // came at all.
        SpeechHelper.getInstance().speak("今日要闻", finished::set);
        // The device's engine comes up after the request; the text waits for it.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Init success is reported only now, after speak, so the text must have waited in the
        // queue.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Runs what onInit posted: the queued speech and then its completion report.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("今日要闻", shadowOf(tts).getLastSpokenText());
        assertEquals(Boolean.TRUE, finished.get());
    }
}
