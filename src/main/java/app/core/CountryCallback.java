package app.core;

/**
 * Receives the country code that CountryDetector found.
 */
public interface CountryCallback {

    void onCountryDetected(String countryCode);
}
