package com.bravolor.mainmodel.helper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the app's main screens.
 */
public abstract class ActivityConnection extends AppCompatActivity {
}
