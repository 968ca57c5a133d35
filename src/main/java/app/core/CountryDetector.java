package app.core;

import e0.o_2;
import e0.t_2;

import f0.k_2;
import f0.l_2;

import app.ads2.EventParam;

/**
 * Looks up the country over HTTP. On a malformed response or an error it reports the device
 * locale's country instead.
 */
class CountryDetector {

    private static boolean inProgress;

    public void requestCountry(final MainActivity activity, final CountryCallback callback) {
        // Static flag, so the guard spans every CountryDetector instance in the process.
        if (inProgress) {
            return;
        }

        inProgress = true;

        k_2 request = new k_2(
            0,
            "https://geo-lookup.example/ipgeolocation?apikey=" + "YOUR_API_KEY",
            new o_2.b_2<String>() {

                @Override
                public void a(String response) {
                    // Only a body of exactly two characters is taken as the code. Anything else is
                    // logged and the locale fallback is used.
                    if (response.length() == 2) {
                        callback.onCountryDetected(response);
                    } else {
                        String errorMessage = "https://geo-lookup.example/ipgeolocation" + ": Responded with not 2-letter country code: " + response;
                        MainActivity.analytics.logEventWithParam("errors", EventParam.msg, errorMessage);
                        // Falls back to the device locale's country
                        callback.onCountryDetected(activity.getResources().getConfiguration().locale.getCountry());
                    }
                }
            },
            new o_2.a_2() {
                @Override
                public void a(t_2 error) {

                    String errorMessage = "https://geo-lookup.example/ipgeolocation" + ": " + error.getMessage();
                    MainActivity.analytics.logEventWithParam("errors", EventParam.msg, errorMessage);
                    // Errors take the same fallback, so the callback runs once whenever the
                    // request completes.
                    callback.onCountryDetected(activity.getResources().getConfiguration().locale.getCountry());
                }
            }
        );



        l_2.a(activity).a(request);
    }
}
