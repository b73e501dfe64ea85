package com.taltator.airisdk.core.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.taltator.airisdk.core.plugins.push.PushComponent;

/**
 * Tap target of push notifications while the game runs: hands the intent extras to the push
 * component and closes, which leaves the game in front.
 */
public class NotiTransActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushComponent.getInstance().onPushClick(this, getIntent().getExtras());
        finish();
    }
}
