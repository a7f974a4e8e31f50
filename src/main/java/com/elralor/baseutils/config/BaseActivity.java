/*
 * onCreate sets mContext to the activity itself, so subclasses must call super.onCreate before
 * they use it; wHandler stays null in this class.
 */
package com.elralor.baseutils.config;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.elralor.baseutils.widget.WidgetHandler;

/**
 * Base of the app's plain activities: the activity as context and its main-thread handler.
 */
public class BaseActivity extends Activity {
    protected Context mContext;
    protected WidgetHandler wHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }
}
