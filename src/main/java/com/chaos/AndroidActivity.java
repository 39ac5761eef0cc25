/*
 * Extends the Qt activity so that, while it exists, any broadcast with one fixed action has its
 * "data" string extra handed to native code. The receiver is registered in onCreate right after
 * the Qt setup and unregistered in onDestroy before the Qt teardown, so it is live only between
 * those two calls.
 */
package com.chaos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import org.qtproject.qt5.android.bindings.QtActivity;

public class AndroidActivity extends QtActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        registerServiceBroadcastReceiver();
    }

    @Override
    public void onDestroy() 
    {
        // This must pair with the registration made in onCreate, because unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        unregisterReceiver(serviceMessageReceiver);
        super.onDestroy();
    }
    
    //Service MessageActionRequest
    private BroadcastReceiver serviceMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ( "com.chaos.androidService.broadcast".equals(intent.getAction()) )
            {
                // getStringExtra yields null when the extra is absent, and that null is passed on
                // to native code unchanged.
                String messageData = intent.getStringExtra("data");
                controlActionRequestJava(messageData);
            }                  
        }
    };

    public void registerServiceBroadcastReceiver()
    {
        IntentFilter serviceMessageFilter = new IntentFilter();
        serviceMessageFilter.addAction("com.chaos.androidService.broadcast");
        // From API 33 the receiver is registered as not exported, so only this app's own
        // broadcasts reach it; older versions lack that flag, so there the sender must hold
        // this app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(serviceMessageReceiver, serviceMessageFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(serviceMessageReceiver, serviceMessageFilter, "com.chaos.ccflash.permission.SERVICE_BROADCAST", null);
        }
    }

    /**
     * Implemented on the native side; it is called on the main thread, since the receiver is
     * registered without a handler.
     */
    private static native void controlActionRequestJava(String messageData);
}
