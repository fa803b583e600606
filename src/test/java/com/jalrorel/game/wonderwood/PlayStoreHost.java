/*
 * Registers a package named com.android.vending in Robolectric's package manager with
 * GetInstallReferrerService as its service. A bind with the install referrer intent then reaches
 * that service, which answers with the given referrer.
 */
package com.jalrorel.game.wonderwood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.google.android.finsky.externalreferrer.GetInstallReferrerService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Installs a Play Store on the host whose install referrer service answers with referrer. */
final class PlayStoreHost {

    static void install(String referrer) {
        // The referrer is a static field of the service class, so one call sets the answer for
        // every bind until the next call.
        GetInstallReferrerService.referrer = referrer;
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.setLongVersionCode(80837300);
        pm.installPackage(store);
        ComponentName service = new ComponentName(store.packageName, GetInstallReferrerService.class.getName());
        pm.addServiceIfNotPresent(service);
        // This filter lets the install referrer binding intent resolve to the registered service.
        pm.addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Binding hands back the service's binder directly, without the service being started.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new GetInstallReferrerService().onBind(null));
    }
}
