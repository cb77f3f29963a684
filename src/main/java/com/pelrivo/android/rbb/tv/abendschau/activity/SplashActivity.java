/*
 * Chooses the screen shown after the splash: createIntent targets the library's landscape main
 * activity when given true and its portrait main activity when given false.
 */
package com.pelrivo.android.rbb.tv.abendschau.activity;

import android.content.Intent;

import unnamed.BaseSplashActivity;

public class SplashActivity extends BaseSplashActivity {
    @Override
    public Intent createIntent(boolean landscape) {
        return new Intent(this, landscape ? com.pelrivo.android.rbb.tv.library.activity.landscape.MainActivity.class
                : com.pelrivo.android.rbb.tv.library.activity.MainActivity.class);
    }
}
