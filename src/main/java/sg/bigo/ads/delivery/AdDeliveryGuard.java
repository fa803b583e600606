/*
 * Wraps an ad listener so it gets a single final callback, either loaded or error, for one ad.
 * Load results arrive through onAdLoaded and onAdError, which record loadState and then try to
 * deliver. In mode 1 success waits on resourceState, which these methods read but never set. A
 * blocked or invalid ad suppresses both callbacks. The shared delivered flag lets only the first
 * caller that flips it notify the listener.
 */
package sg.bigo.ads.delivery;

import java.util.concurrent.atomic.AtomicBoolean;

import sg.bigo.ads.api.Ad;
import sg.bigo.ads.core.BlockableAd;
import sg.bigo.ads.listener.AdEvent;
import sg.bigo.ads.listener.AdListener;
import sg.bigo.ads.render.AdConfig;
import sg.bigo.ads.request.AdRequest;

public final class AdDeliveryGuard implements AdListener {
    public final AdListener listener;
    public final int mode;
    public final Ad ad;
    /**
     * Once this flips to true, no later load or error callback reaches the listener.
     */
    public final AtomicBoolean delivered = new AtomicBoolean(false);
    public int loadState;
    public int reportState;
    public int showState;
    /**
     * Volatile so a write made on another thread is seen when deliverIfReady reads it.
     */
    public volatile int resourceState;
    public String extra;

    public AdDeliveryGuard(AdConfig adConfig, int mode, AdRequest adRequest) {
        this.ad = adConfig;
        this.mode = mode;
        this.listener = adRequest;
        this.loadState = 0;
        this.reportState = 0;
        this.showState = 0;
        this.resourceState = 0;
    }

    // Delivers the loaded callback at most once; mode 1 waits for the resource state instead of the load state.
    public final void deliverIfReady() {
        Ad current = this.ad;
        BlockableAd blockable = current instanceof BlockableAd ? (BlockableAd) current : null;
        // Returns before touching delivered, so a suppressed ad leaves the flag false.
        if (blockable != null && (blockable.isBlocked || blockable.isInvalid)) {
            return;
        }
        int currentMode = this.mode;
        if (currentMode != 1) {
            if (this.loadState != 1) {
                return;
            }
            AdListener adListener = this.listener;
            // compareAndSet lets exactly one of several racing callers pass, even across threads.
            if (adListener == null || !this.delivered.compareAndSet(false, true)) {
                return;
            }
            adListener.onAdLoaded(this.ad);
            return;
        }
        if (this.resourceState != 1) {
            return;
        }
        AdListener adListener2 = this.listener;
        if (adListener2 == null || !this.delivered.compareAndSet(false, true)) {
            return;
        }
        adListener2.onAdLoaded(this.ad);
    }

    @Override
    public final void onAdEvent(AdEvent adEvent, boolean flag) {
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        this.loadState = 1;
        deliverIfReady();
    }

    @Override
    public final void onAdError(Ad ad, int code, int subCode, String message) {
        this.loadState = 2;
        // In mode 1 an error after resources are ready still ends in success: with resourceState
        // 1, onAdError sets loadState to 2, then deliverIfReady reports onAdLoaded.
        if (this.mode == 1) {
            if (this.resourceState != 1) {
                Ad ad2 = this.ad;
                BlockableAd blockableAd = ad2 instanceof BlockableAd ? (BlockableAd) ad2 : null;
                // Repeats deliverIfReady's block and once-only checks, and reports the stored ad
                // rather than the argument.
                if ((blockableAd == null || (!blockableAd.isBlocked && !blockableAd.isInvalid)) && this.listener != null && this.delivered.compareAndSet(false, true)) {
                    this.listener.onAdError(ad2, code, subCode, message);
                }
            } else {
                deliverIfReady();
            }
        } else {
            Ad ad3 = this.ad;
            BlockableAd blockableAd2 = ad3 instanceof BlockableAd ? (BlockableAd) ad3 : null;
            if ((blockableAd2 == null || (!blockableAd2.isBlocked && !blockableAd2.isInvalid)) && this.listener != null && this.delivered.compareAndSet(false, true)) {
                this.listener.onAdError(ad3, code, subCode, message);
            }
        }
    }
}
