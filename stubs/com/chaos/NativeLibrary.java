// Stand-in for the app's native (C++) library, which is not part of this project: a Robolectric shadow
// of AndroidActivity whose controlActionRequestJava keeps every message it receives, in order, in
// messages, where the native side reads it. Registered in src/test/resources/robolectric.properties.
package com.chaos;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@Implements(AndroidActivity.class)
public class NativeLibrary extends ShadowActivity
{
    public static final List<String> messages = new ArrayList<>();

    @Implementation
    protected static void controlActionRequestJava(String messageData)
    {
        messages.add(messageData);
    }
}
