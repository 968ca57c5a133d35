package com.zenteren.states.highscores.pisteJaska;

import android.content.Context;

import app.ads2.EventParam;
import app.core.MainActivity;

/**
 * Blocking lookups of the earlier front end; they run off the UI thread.
 */
public class HttpClient {

	/**
	 * Asks the same geo service as CountryDetector, at the address the setting "geo.url" gives. A
	 * two-letter answer is the country; anything else, or an error, falls back to the device
	 * locale's country.
	 */
	public static String getCountryCode(Context context) {
		String url = System.getProperty("geo.url", "https://geo-lookup.example") + "/ipgeolocation?apikey=" + "YOUR_API_KEY";
		try {
			String response = HighScoreHttp.readUrl(url);
			if (response.length() == 2) {
				return response;
			}
			MainActivity.analytics.logEventWithParam("errors", EventParam.msg, url + ": Responded with not 2-letter country code: " + response);
		} catch (Exception e) {
			MainActivity.analytics.logEventWithParam("errors", EventParam.msg, url + ": " + e.getMessage());
		}
		return context.getResources().getConfiguration().locale.getCountry();
	}
}
