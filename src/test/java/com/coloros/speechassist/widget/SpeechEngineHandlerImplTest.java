package com.coloros.speechassist.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.IBinder;

import com.heytap.speechassist.engine.api.ISDKStateChangeListener;
import com.heytap.speechassist.engine.api.ISpeechAssistantApi;
import com.heytap.speechassist.engine.api.ISpeechRecognizeListener;
import com.heytap.speechassist.engine.api.ITtsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The engine handler that the speech accepter drives. */
@RunWith(RobolectricTestRunner.class)
public class SpeechEngineHandlerImplTest {

    /** The accepter's start after the prompt sound begins recognition on the bound engine. */
    @Test
    public void startRecognizeBeginsRecognition() {
        List<String> calls = new ArrayList<>();
        ISpeechAssistantApi engine = new ISpeechAssistantApi() {
            @Override public void beginLongAsr(Bundle params, ISpeechRecognizeListener listener) { calls.add("begin"); }
            @Override public void stopLongAsr() { calls.add("stop"); }
            @Override public void speak(String text, ITtsListener listener, Bundle params) { }
            @Override public void stopSpeak() { }
            @Override public int getRecognizeState() { return 1; }
            @Override public boolean isIdle() { return true; }
            @Override public boolean isSpeaking() { return false; }
            @Override public void addSpeechStateChangeListener(ISDKStateChangeListener listener) { }
            @Override public IBinder asBinder() { return null; }
        };
        SpeechEngineHandlerImpl handler = new SpeechEngineHandlerImpl(RuntimeEnvironment.getApplication());
        handler.setEngineApi(engine);

        handler.startRecognize();
        shadowOf(handler.getLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(List.of("begin"), calls);
        handler.release3();
    }
}
