package com.jalrorel.sdk.android;

import android.content.Intent;
import android.os.Bundle;

/**
 * A listener that ignores every callback; subclasses override the ones they need.
 */
public abstract class AbstractActivityEventListener implements IActivityEventListener {
    public void onCreate(Bundle savedInstanceState) {}
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroy() {}
    public void onNewIntent(Intent intent) {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onWindowFocusChanged(boolean hasFocus) {}
}
