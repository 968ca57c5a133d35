/*
 * Sends Google Analytics event and screen-view hits through the activity's shared tracker. In
 * debuggable builds each hit is also echoed as a short toast so it can be checked on the device.
 */
package com.zenteren.utils;

import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenteren.MinesweeperActivity;
import com.zenteren.states.BaseState;

public class AnalyticsHelper {

	public static void TrackEvent(MinesweeperActivity activity, String category, String action, String label) {
		Tracker tracker = activity.getTracker();
		tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
		if (activity.isDebuggable()) {
			Toast.makeText(activity, category + ": " + action + ", " + label, Toast.LENGTH_SHORT).show();
		}
	}

	public static void TrackScreen(MinesweeperActivity activity, BaseState screen) {
		Tracker tracker = activity.getTracker();
		String screenName = screen.getScreenName();
		// A state with a null screen name sends no hit and shows no toast, so such screens go
		// untracked.
		if (screenName != null) {
			// The name is set on the tracker before the view hit is built, so that hit carries it.
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.AppViewBuilder().build());
			if (activity.isDebuggable()) {
				Toast.makeText(activity, screenName, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
