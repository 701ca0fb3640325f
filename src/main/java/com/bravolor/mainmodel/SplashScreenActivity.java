package com.bravolor.mainmodel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: forwards to MainActivity with the extras it was started with, then closes.
 */
public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
