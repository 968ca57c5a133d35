package com.zenteren.utils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zenteren.MinesweeperActivity;
import com.zenteren.R;

import app.core.MainActivity;

/**
 * The earlier front end's layouts and its interstitial between states. The route that
 * MinesweeperActivity has recorded is applied once the interstitial closes, or at once when none
 * is loaded.
 */
public class AdsHelper {

	private final MinesweeperActivity activity;
	private final InterstitialAd interstitial;

	public AdsHelper(final MinesweeperActivity activity) {
		this.activity = activity;
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				activity.SetStateAfterInterstitials(true);
			}
		});
	}

	public int GetMenuLayout() {
		return R.layout.menu;
	}

	public int GetGameLayout() {
		return R.layout.game;
	}

	public void displayInterstitial(String from) {
		if (!interstitial.isLoaded()) {
			interstitial.loadAd(new AdRequest.Builder().build());
		}
		if (interstitial.isLoaded()) {
			AnalyticsHelper.TrackEvent(activity, "Ads", "Interstitial", from);
			interstitial.show();
		} else {
			activity.SetStateAfterInterstitials(true);
		}
	}

	/**
	 * The high scores show a banner while the ads are not removed.
	 */
	public boolean showBannerAdOnHighScores() {
		return MainActivity.adsHelper.isAdsEnabled();
	}
}
