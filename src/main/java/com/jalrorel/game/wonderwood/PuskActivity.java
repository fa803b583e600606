/*
 * Main game activity that records which reminder notification opened it and ends the whole process
 * when it closes. onCreate and onNewIntent pass the launching intent to processIntent. That method
 * reads the alarm id set by AndroidNotificationsReceiver and, for accepted ids, moves a small
 * static state to pending. Game code polls getNotifNum and reports back through setOtoslali.
 */
package com.jalrorel.game.wonderwood;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jalrorel.sdk.android.HCApplication;

public class PuskActivity extends InsaneActivity
{

    public static PuskActivity instance;

    private boolean MYDEBUG = false;

    private void myLog(String tag, String string) {
        if (MYDEBUG) Log.v(tag, string);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        myLog("!!! Ya", "!!! onCreate");
        super.onCreate(savedInstanceState);
        // instance must be set before processIntent runs, because it reads the package name
        // through it.
        instance = this;
        processIntent(getIntent());
        myLog("!!! Ya", "!!! onCreate--");
    }
    @Override
    protected void onDestroy() {
        myLog("!!! Ya", "!!! onDestroy");
        myLog("!!! Ya", "!!! onDestroy - finishAndRemoveTask()");
        finishAndRemoveTask();
        myLog("!!! Ya", "!!! onDestroy - finishAndRemoveTask()--");
        myLog("!!! Ya", "!!! onDestroy - super.onDestroy()");
        super.onDestroy();
        myLog("!!! Ya", "!!! onDestroy - super.onDestroy()--");
        myLog("!!! Ya", "!!! onDestroy - System.exit(0)");
        // System.exit ends the process, so the static instance and notification state start fresh
        // on the next launch.
        System.exit(0);
        myLog("!!! Ya", "!!! onDestroy--");
    }

    @Override
    public void finish() {
        myLog("!!! Ya", "!!! finish");
        myLog("!!! Ya", "!!! finish - super.finish()");
        super.finish();
        myLog("!!! Ya", "!!! finish - super.finishAndRemoveTask()");
        super.finishAndRemoveTask();
        myLog("!!! Ya", "!!! onDestroy - System.exit(0)");
        System.exit(0);
        myLog("!!! Ya", "!!! finish--");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    private static int notifNum = -1;
    /**
     * 0 means nothing is recorded, 1 means notifNum is waiting to be reported, and 2 means it has
     * been reported.
     */
    private static int needSendPuEvent = 0;

    public int getNotifNum() {
        if (needSendPuEvent == 1) {
            return notifNum;
        }
        return 0;
    }

    public void setOtoslali() {
        needSendPuEvent = 2;
    }
    private void processIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            int notifID = bundle.getInt(PuskActivity.instance.getApplicationContext().getPackageName()+".alarmid");
            // Accepted ids have hundreds 1 to 4 and a remainder of 1 to 3: 203 passes, 105 and 503
            // do not; a missing extra reads as 0 and is rejected.
            int notifType = notifID / 100;
            boolean notifFlag;
            if (notifType==1 || notifType==2 || notifType==3 || notifType==4) {
                notifType = notifID - (notifType*100);
                if (notifType==1 || notifType==2 || notifType==3) {
                    notifFlag = true;
                } else {
                    notifFlag = false;
                }
            } else {
                notifFlag = false;
            }
            if (notifFlag) {
                // While a report is pending, later ids are ignored; after a report, only a
                // different id starts a new one.
                if (needSendPuEvent == 0 || (needSendPuEvent == 2  && notifNum != notifID)) {
                    needSendPuEvent = 1;
                    notifNum = notifID;
                }
            }
        }
    }
}
