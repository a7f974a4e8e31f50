/*
 * Screen with one retry button that starts MainActivity again and finishes itself, so Back from
 * the reloaded shell does not return here.
 */
package com.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elralor.baseutils.config.BaseActivity;
import com.dratenia.xclm.R;
import com.dratenia.xclm.activity.MainActivity;

/**
 * Shown when the web app failed to load; retry opens the web shell again.
 */
public class NonetworkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nonetwork_activity);
        // btn_retry must exist in nonetwork_activity, or findViewById returns null and setting the
        // listener throws.
        findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NonetworkActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
