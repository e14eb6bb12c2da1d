/*
 * Shows the privacy agreement and returns the user's choice as an activity result; storing that
 * choice is left to the caller.
 */
package com.ralbetec.jalnoren;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralbetec.jalnoren.selfcare.R;

/**
 * The privacy agreement: Agree answers RESULT_OK, Refuse or Back answers RESULT_CANCELED.
 */
public class PrivacyAct extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.btn_privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only result that means the user agreed.
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.btn_privacy_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back gives the same RESULT_CANCELED, since it is the default result.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
