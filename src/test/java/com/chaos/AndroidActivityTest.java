package com.chaos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AndroidActivityTest
{
    private static final String ACTION = "com.chaos.androidService.broadcast";

    @Test
    public void startsFromTheManifestAndListensForServiceMessages()
    {
        AndroidActivity activity = Robolectric.buildActivity(AndroidActivity.class).setup().get();

        assertTrue(activity.getApplication() instanceof AndroidApplication);
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(ACTION)));
    }

    @Test
    public void serviceMessagesReachNativeCode()
    {
        AndroidActivity activity = Robolectric.buildActivity(AndroidActivity.class).setup().get();
        NativeLibrary.messages.clear();

        activity.sendBroadcast(new Intent(ACTION).putExtra("data", "erase"));
        activity.sendBroadcast(new Intent(ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("erase", null), NativeLibrary.messages);
    }
}
