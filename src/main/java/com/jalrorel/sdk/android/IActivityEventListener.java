/*
 * Each method receives exactly the arguments HCApplication got in its callback of the same name,
 * delivered after the activity's own superclass handling.
 */
package com.jalrorel.sdk.android;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the activity's lifecycle callbacks from HCApplication.
 */
public interface IActivityEventListener {
    void onCreate(Bundle savedInstanceState);
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onNewIntent(Intent intent);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onWindowFocusChanged(boolean hasFocus);
}
