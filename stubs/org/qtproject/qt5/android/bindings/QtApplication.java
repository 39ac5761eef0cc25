// Stand-in for Qt for Android's QtApplication, which no registry serves: a plain Application.
package org.qtproject.qt5.android.bindings;

import android.app.Application;

public class QtApplication extends Application
{
}
