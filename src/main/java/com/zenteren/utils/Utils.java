/*
 * Holds a date helper for "one week ago" and a helper that builds, wires and loads a smart banner
 * ad into a given layout. Ad loads and clicks are reported through the analytics helper.
 */
package com.zenteren.utils;

import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenteren.MinesweeperActivity;

import java.util.Calendar;
import java.util.Date;

public class Utils {

	public static Date getDate7DaysAgo() {
		Calendar date = Calendar.getInstance();
		// Calendar rolls month and year boundaries, and the current time of day is kept, so the
		// result is exactly seven days before now.
		date.add(Calendar.DATE, -7);
		return date.getTime();
	}

	public static void initBannerAd(final MinesweeperActivity activity, LinearLayout container, String adUnitID, final String from) {
		// A missing container means no ad view is created or requested.
		if (container != null) {
			AdView adView = new AdView(activity);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(adUnitID);
			// Leaving the app is counted as a banner click, and both events are labelled with the
			// caller's "from" tag.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLeftApplication() {
					AnalyticsHelper.TrackEvent(activity, "Ads", "Banner clicked", from);
				}

				@Override
				public void onAdLoaded() {
					AnalyticsHelper.TrackEvent(activity, "Ads", "Banner loaded", from);
				}
			});
			// Requests from the registered test devices receive test ads instead of live ones.
			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("4A45C91DB677234377D8E13A2B4088E9")
			.addTestDevice("83CCCEB6CDE508B5F3E88DA05620AED9")
			.build();
			adView.loadAd(adRequest);
			// The view is attached right after the load starts, so it shows content once the
			// asynchronous load completes.
			container.addView(adView);
		}
	}
}
