/*
 * Looks up the device's two-letter country code from a geo service with a Volley GET and passes it
 * to a callback. A static inProgress flag drops calls made while a lookup is pending, and both
 * listeners clear it. A reply that is not exactly two characters, or any network error, is logged
 * to analytics under "errors" and replaced by the device locale's country. The callback therefore
 * gets a value on success and on failure.
 */
package app.core;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.ads2.EventParam;

class CountryDetector {

    private static boolean inProgress;

    /**
     * The geo service's address; the setting "geo.url" points it elsewhere, such as at the
     * stand-in server on this machine.
     */
    private static final String geoUrl = System.getProperty("geo.url", "https://geo-lookup.example");

    public void requestCountry(final MainActivity activity, final CountryCallback callback) {
        // The flag is static, so a call through a second CountryDetector instance is refused too
        // until the first reply or error arrives.
        if (inProgress) {
            return;
        }

        inProgress = true;

        StringRequest request = new StringRequest(
            Request.Method.GET,
            geoUrl + "/ipgeolocation?apikey=" + "YOUR_API_KEY",
            new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    inProgress = false;
                    // Only the length is checked: "FI" is accepted, while "FIN" or an empty body
                    // falls back to the locale.
                    if (response.length() == 2) {
                        callback.onCountryDetected(response);
                    } else {
                        String errorMessage = geoUrl + "/ipgeolocation" + ": Responded with not 2-letter country code: " + response;
                        MainActivity.analytics.logEventWithParam("errors", EventParam.msg, errorMessage);
                        // Falls back to the device locale's country
                        callback.onCountryDetected(activity.getResources().getConfiguration().locale.getCountry());
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    inProgress = false;

                    String errorMessage = geoUrl + "/ipgeolocation" + ": " + error.getMessage();
                    MainActivity.analytics.logEventWithParam("errors", EventParam.msg, errorMessage);
                    callback.onCountryDetected(activity.getResources().getConfiguration().locale.getCountry());
                }
            }
        );



        // Each call builds its own request queue, so the requests here are not on MainActivity's
        // shared queue.
        Volley.newRequestQueue(activity).add(request);
    }
}
