/*
 * Gives this app its own entry for the shared portrait main screen and adds no behavior.
 */
package com.pelrivo.android.rbb.tv.abendschau.activity;

public class MainActivity extends com.pelrivo.android.rbb.tv.library.activity.MainActivity {

}
