package com.jalrorel.sdk.android;

import android.os.Bundle;

/**
 * Registered when the app config names a demo build (DMVER2): it logs that this run is the demo.
 */
class DemoListener extends AbstractActivityEventListener {

    private final String demoApkName;

    DemoListener(String demoApkName) {
        this.demoApkName = demoApkName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        System.out.println("[HCSDK] demo build " + demoApkName);
    }
}
