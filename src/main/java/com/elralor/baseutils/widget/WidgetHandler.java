/*
 * Handler bound to the main looper whichever thread builds it, so callBack always runs on the main
 * thread. Each message goes to the callback set most recently; messages that arrive before any
 * callback is set are dropped.
 */
package com.elralor.baseutils.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler that hands every message to the registered callback.
 */
public class WidgetHandler extends Handler {
    private CallBackInterface callBackInterface;

    public WidgetHandler(Context context) {
        super(Looper.getMainLooper());
    }

    public void setCallBackInterface(CallBackInterface callBackInterface) {
        this.callBackInterface = callBackInterface;
    }

    @Override
    public void handleMessage(Message msg) {
        if (callBackInterface != null) {
            callBackInterface.callBack(msg);
        }
    }

    public interface CallBackInterface {
        void callBack(Message msg);
    }
}
