/*
 * Checks under Robolectric that AndroidActivity, built from the manifest, runs inside
 * AndroidApplication. It also checks that a receiver listens for the service broadcast action and
 * that each broadcast's "data" extra reaches native code, which the NativeLibrary shadow records
 * in order. Each test builds a new activity and clears the static message list before sending,
 * because that list lasts across tests. The last test pretends to run on API 32 and puts SDK_INT
 * back afterwards.
 */
package com.chaos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AndroidActivityTest
{
    /**
     * Every broadcast here and the receiver lookup use this one action, so it must match the
     * action the app's receiver filters on.
     */
    private static final String ACTION = "com.chaos.androidService.broadcast";

    @Test
    public void startsFromTheManifestAndListensForServiceMessages()
    {
        AndroidActivity activity = Robolectric.buildActivity(AndroidActivity.class).setup().get();

        assertTrue(activity.getApplication() instanceof AndroidApplication);
        // Passes only if a receiver registered on the application has a filter matching this
        // action.
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(ACTION)));
    }

    @Test
    public void serviceMessagesReachNativeCode()
    {
        AndroidActivity activity = Robolectric.buildActivity(AndroidActivity.class).setup().get();
        // messages is static, so entries left by earlier tests would otherwise be counted here.
        NativeLibrary.messages.clear();

        activity.sendBroadcast(new Intent(ACTION).putExtra("data", "erase"));
        // A broadcast without the data extra still reaches native code, as null, so the expected
        // list is "erase" then null, in sending order.
        activity.sendBroadcast(new Intent(ACTION));
        // Robolectric queues broadcasts on the main looper; without idling it, no receiver runs
        // and messages stays empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("erase", null), NativeLibrary.messages);
    }

    @Test
    public void belowApi33OnlyThisAppsMessagesReachNativeCode() throws Exception
    {
        int sdk = Build.VERSION.SDK_INT;
        // Set before the activity is built, so any SDK check the app makes while registering its
        // receiver sees 32.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try
        {
            AndroidActivity activity = Robolectric.buildActivity(AndroidActivity.class).setup().get();
            PackageInfo otherApp = new PackageInfo();
            otherApp.packageName = "com.example.other";
            shadowOf(activity.getPackageManager()).installPackage(otherApp);
            // Android grants the manifest's signature permission to this app at install.
            shadowOf(activity.getApplication()).grantPermissions("com.chaos.ccflash.permission.SERVICE_BROADCAST");
            // Broadcasts sent through this context stand for the other app's; only this app's
            // "read" is expected to arrive.
            Context other = activity.createPackageContext("com.example.other", 0);
            NativeLibrary.messages.clear();

            other.sendBroadcast(new Intent(ACTION).putExtra("data", "erase"));
            activity.sendBroadcast(new Intent(ACTION).putExtra("data", "read"));
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(Arrays.asList("read"), NativeLibrary.messages);
        }
        finally
        {
            // Restored in finally, so a failed assertion cannot leave SDK_INT at 32 for later
            // tests in the same process.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
