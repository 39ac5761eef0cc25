/*
 * Adds nothing to the Qt application's own creation step.
 */
package com.chaos;

import org.qtproject.qt5.android.bindings.QtApplication;

public class AndroidApplication extends QtApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();
    }
}
