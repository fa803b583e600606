/*
 * Drives AppLovin MAX ads for the activity in s4eVSE.ONA. MAXStart starts SDK initialization, and
 * only its callback creates the interstitial and rewarded objects, so until it runs both statics
 * are null. In that window the ready checks return false and the show calls do nothing. Both ads
 * share one listener factory whose only work beyond logging is to request the next ad of its own
 * kind.
 */
package com.jalrorel.game.wonderwood;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;

/**
 * AppLovin MAX: one interstitial and one rewarded ad. Each is loaded once the SDK is initialized,
 * and again after it was shown or failed to show.
 */
class maxMy {
	private static final String TAG = maxMy.class.getSimpleName();
	private static final String SDK_KEY = "YOUR_APPLOVIN_SDK_KEY";
	private static final String INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	private static final String REWARDED_ID = "YOUR_REWARDED_AD_UNIT_ID";

	static MaxInterstitialAd interstitialAd;
	static MaxRewardedAd rewardedAd;

	static void MAXStart() {
		AppLovinSdkInitializationConfiguration config = AppLovinSdkInitializationConfiguration.builder(SDK_KEY, s4eVSE.ONA)
				.setMediationProvider(AppLovinMediationProvider.MAX)
				.build();
		AppLovinSdk.getInstance(s4eVSE.ONA).initialize(config, new AppLovinSdk.SdkInitializationListener() {
			@Override
			public void onSdkInitialized(AppLovinSdkConfiguration sdkConfig) {
				Log.i(TAG, "!!! MAX initialized");
				interstitialAd = new MaxInterstitialAd(INTERSTITIAL_ID, s4eVSE.ONA);
				interstitialAd.setListener(listener(true));
				interstitialAd.loadAd();
				// The rewarded ad comes from getInstance keyed by unit id, while the interstitial
				// is constructed directly.
				rewardedAd = MaxRewardedAd.getInstance(REWARDED_ID, s4eVSE.ONA);
				rewardedAd.setListener(listener(false));
				rewardedAd.loadAd();
			}
		});
	}

	/**
	 * The flag picks which static ad loadNext reloads, letting one listener class serve both
	 * units.
	 */
	private static MaxRewardedAdListener listener(final boolean interstitial) {
		return new MaxRewardedAdListener() {
			private void loadNext() {
				if (interstitial) interstitialAd.loadAd(); else rewardedAd.loadAd();
			}
			public void onAdLoaded(MaxAd ad) { Log.i(TAG, "!!! loaded " + ad.getAdUnitId()); }
			public void onAdDisplayed(MaxAd ad) { }
			public void onAdHidden(MaxAd ad) { loadNext(); }
			public void onAdClicked(MaxAd ad) { }
			public void onAdLoadFailed(String adUnitId, MaxError error) { Log.i(TAG, "!!! load failed " + adUnitId + ": " + error.getMessage()); }
			public void onAdDisplayFailed(MaxAd ad, MaxError error) { loadNext(); }
			public void onUserRewarded(MaxAd ad, MaxReward reward) { Log.i(TAG, "!!! rewarded " + reward.getAmount()); }
		};
	}

	static void MAXInterstitialShow() {
		// A show request while nothing is loaded is dropped without notice, so the game gets no
		// callback for it.
		if (MAXIsInterstitialReady()) interstitialAd.showAd(s4eVSE.ONA);
	}

	/** i names the placement, so the reward can be told apart. */
	static void MAXRewardedVideoShow(int i) {
		// The placement goes to MAX as the decimal text of i, so 3 is sent as "3".
		if (MAXIsRewardedVideoReady()) rewardedAd.showAd(String.valueOf(i), s4eVSE.ONA);
	}

	static boolean MAXIsInterstitialReady() {
		// The null test covers calls made before initialization has finished.
		return interstitialAd != null && interstitialAd.isReady();
	}

	static boolean MAXIsRewardedVideoReady() {
		return rewardedAd != null && rewardedAd.isReady();
	}

	static void MAXdebug() {
		AppLovinSdk.getInstance(s4eVSE.ONA).showMediationDebugger();
	}
}
