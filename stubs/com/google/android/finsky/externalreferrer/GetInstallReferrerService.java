/*
 * Stand-in for the Play Store's install referrer service (the host side that the served
 * com.android.installreferrer client binds to). It answers with the referrer string that the run
 * or test gives it in referrer, and with no timestamps.
 */
package com.google.android.finsky.externalreferrer;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GetInstallReferrerService extends Service {

    public static String referrer = "";

    private final IGetInstallReferrerService.Stub binder = new IGetInstallReferrerService.Stub() {
        @Override
        public Bundle c(Bundle request) {
            Bundle answer = new Bundle();
            answer.putString("install_referrer", referrer);
            return answer;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
