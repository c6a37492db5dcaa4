/*
 * Checks FlyTekSpeechUtil's dictation callback under Robolectric: startSpeech is given a listener,
 * the main looper is drained, and the listener's fields hold what came back. The recognised text
 * is supplied through the system property iflytek.text, and the test clears it after each run, so
 * when the property is absent the test expects an error instead of text.
 */
package com.elvania.crm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Voice input in a text field: the dictation result reaches the field's listener as plain text. */
@RunWith(RobolectricTestRunner.class)
public class FlyTekSpeechUtilTest {

    /**
     * Last text and error delivered to the listener; both start null, and JUnit builds a new test
     * instance for each test, so nothing carries over.
     */
    private String text;
    private SpeechError error;

    private final FlyTekSpeechUtil.FlyTekRecordListener listener = new FlyTekSpeechUtil.FlyTekRecordListener() {
        @Override
        public void onInitError(int code) {
        }

        @Override
        public void onResult(String record, RecognizerResult results, boolean isLast) {
            text = record;
        }

        @Override
        public void onError(SpeechError speechError) {
            error = speechError;
        }
    };

    @After
    public void clearSetting() {
        // System properties are shared across the whole JVM, so clearing this one keeps one test's
        // text from reaching the next.
        System.clearProperty("iflytek.text");
    }

    @Test
    public void recognisedWordsAreJoinedIntoTheText() {
        System.setProperty("iflytek.text", "写日报");
        new FlyTekSpeechUtil(RuntimeEnvironment.getApplication()).startSpeech(listener);
        // The callbacks are posted to the main looper, and idle runs them before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("写日报", text);
        assertNull(error);
    }

    @Test
    public void nothingRecognisedIsAnError() {
        new FlyTekSpeechUtil(RuntimeEnvironment.getApplication()).startSpeech(listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(text);
        assertNotNull(error);
    }
}
