/*
 * Gives this app its own entry for the shared landscape main screen and adds no behavior.
 */
package com.pelrivo.android.rbb.tv.abendschau.activity.landscape;

public class MainActivity extends com.pelrivo.android.rbb.tv.library.activity.landscape.MainActivity {
}
