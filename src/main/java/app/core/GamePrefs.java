/*
 * Wraps the app's SharedPreferences file with typed getters and setters for game statistics,
 * settings, purchase state, ad timing and a high score waiting to be sent. Every write goes
 * through a put*Pref helper that opens its own editor and applies it. The pending score is kept as
 * three fields (score, difficulty, list type). saveOfflineHighScore writes them,
 * buildOfflineHighScoreEntry reads them back, and submitOfflineHighScore sends them, counting
 * attempts and clearing them on success or on the tenth failure. migrateFromLegacyPrefs copies
 * settings once from an older preference file.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.zenteren.R;
import com.zenteren.states.highscores.pisteJaska.HighScoreApi;
import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreListType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import app.ads2.EventParam;
import app.game.GameDialogs;
import app.scores.ScoreSubmission;
import unnamed.DailyTier;
import unnamed.TierProvider;

public class GamePrefs implements TierProvider {

    /**
     * Key strings are what is stored on disk, so changing one makes its saved value unreachable on
     * existing installs.
     */
    private static String abTestGroupKey = "abTestGroup";
    private static String timesUsedAppKey = "timesUsedApp";
    private static String hideLimitedTimeOfferKey = "hideLimitedTimeOffer";
    private static String winCountBeginnerKey = "winCountBeginner";
    private static String winCountEasyKey = "winCountEasy";
    private static String winCountIntermediateKey = "winCountIntermediate";
    private static String winCountExpertKey = "winCountExpert";
    private static String winCountCustomKey = "winCountCustom";

    private static String lossCountBeginnerKey = "lossCountBeginner";
    private static String lossCountEasyKey = "lossCountEasy";
    private static String lossCountIntermediateKey = "lossCountIntermediate";
    private static String lossCountExpertKey = "lossCountExpert";
    private static String lossCountCustomKey = "lossCountCustom";

    private static String purchaseAttemptsKey = "purchaseAttempts";
    private static String lastNonAcknowledgedOrderIdKey = "lastNonAcknowledgedOrderId";
    private static String lastNonAcknowledgedPurchaseTokenKey = "lastNonAcknowledgedPurchaseToken";
    private static String lastAcknowledgedOrderIdKey = "lastAcknowledgedOrderId";
    private static String lastAcknowledgedPurchaseTokenKey = "lastAcknowledgedPurchaseToken";

    private static String deviceIdKey = "deviceId";
    private static String zoomModeKey = "zoomMode";
    private static String migrationDoneKey = "migrationDone";
    private static String customDifficultyMinesKey = "custom.difficulty.mines";
    private static String customDifficultyWidthKey = "custom.difficulty.width";
    private static String customDifficultyHeightKey = "custom.difficulty.height";
    private static String hapticsEnabledKey = "hapticsEnabled";
    private static String soundsEnabledKey = "soundsEnabled";
    private static String fastLongPressDelayKey = "fastLongPressDelay";
    private static String countryCodeKey = "COUNTRY_CODE";
    private static String dailyTierKey = "dailyTier";
    public static int limit = 100;

    private static String isSavingOfflineScoreKey = "isSavingOfflineScore";
    private static String lastUsedNameKey = "lastUsedNameForHighScore";
    private static String lastUsedCommentKey = "lastUsedCommentForHighScore";
    private static String offlineHighScoreDifficultyKey = "offlineHighScoreDifficulty";
    private static String offlineHighScoreScoreKey = "offlineHighScoreScore";
    private static String offlineHighScoreTypeKey = "offlineHighScoreType";
    private static String offlineScoreSaveTryCountKey = "offlineScoreSaveTryCount";

    /**
     * The stored key text differs from the field name; existing installs hold their flag under
     * this exact string.
     */
    private static String hasUsedPinchZoomKey = "getHasUsedPinchZoomAndItIsPostedToGoogleAnalytics";
    /**
     * This key holds a long purchase timestamp, not a boolean. setAdFreeDate writes it, and
     * isAdFree and getPurchaseTime read it.
     */
    private static String isAdFreeKey = "isAdFree";
    private static String isPurchasesRestoredKey = "isPurchasesRestored";
    private static String adFreeDiscountValidFromKey = "adFreeDiscountValidFrom";
    private static String scaleFactorKey = "mScaleFactor";
    private static String adsDisabledToKey = "adsDisabledTo";

    /**
     * Parses adsDisabledTo values. SimpleDateFormat instances are not thread-safe, and this one is
     * shared by every getAdsDisabledTo call on this object.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm a z");
    private MainActivity activity;

    public GamePrefs(MainActivity activity) {
        this.activity = activity;
    }

    private boolean isMigrationDone(SharedPreferences prefs) {
        if (prefs.getBoolean(migrationDoneKey, false)) {
            return true;
        }
        return false;
    }

    /**
     * Writing a null entry stores the empty markers, -1 and empty strings. Afterwards
     * buildOfflineHighScoreEntry returns null and the attempt count starts again at 0.
     */
    private void clearOfflineHighScore(MainActivity activity) {
        saveOfflineHighScore(activity, null);
        MainActivity.prefs.setOfflineScoreSaveTryCount(0);
    }
    /**
     * Returns null while any field still holds its empty marker: score -1, or an empty difficulty
     * or type string. Otherwise the strings must be enum constant names as written by
     * saveOfflineHighScore, because valueOf throws on other text. Name and comment come from the
     * last used values, so a random player name is generated when none is saved.
     */
    private HighScoreEntry buildOfflineHighScoreEntry(MainActivity activity) {
        float score = getPreferences().getFloat(offlineHighScoreScoreKey, -1);
        String difficultyString = getPreferences().getString(offlineHighScoreDifficultyKey, "");
        String highScoreListTypeString = getPreferences().getString(offlineHighScoreTypeKey, "");

        if (score == -1 || difficultyString.isEmpty() || highScoreListTypeString.isEmpty()) {
            return null;
        } else {
            HighScoreEntry entry = new HighScoreEntry(activity);
            entry.time = score;
            entry.difficulty = Difficulty.valueOf(difficultyString);
            entry.type = HighScoreListType.valueOf(highScoreListTypeString);
            entry.name = getLastUsedName();
            entry.comment = getLastUsedComment();
            return entry;
        }
    }

    public int getTimesUsedApp() {
        return getPreferences().getInt(timesUsedAppKey, 0);
    }

    /**
     * Each of the five difficulties reads its own key, defaulting to 0. A null difficulty throws
     * NullPointerException at the switch.
     */
    public int getWinCount(Difficulty difficulty) {

        switch(difficulty) {
            case BEGINNER:
                return getPreferences().getInt(winCountBeginnerKey, 0);
            case EASY:
                return getPreferences().getInt(winCountEasyKey, 0);
            case INTERMEDIATE:
                return getPreferences().getInt(winCountIntermediateKey, 0);
            case EXPERT:
                return getPreferences().getInt(winCountExpertKey, 0);
            case CUSTOM:
                return getPreferences().getInt(winCountCustomKey, 0);
        }

        return 0;
    }

    public int getZoomMode() {
        return getPreferences().getInt(zoomModeKey, 0);
    }

    public int getAbTestGroup() {
        return getPreferences().getInt(abTestGroupKey, 0);
    }

    public float getScaleFactor() {
        return getPreferences().getFloat(scaleFactorKey, 1.0f);
    }

    /**
     * Reads through getLossCount, adds one and stores under the same difficulty's key; for
     * example, 4 expert losses become 5. A difficulty outside the five cases computes a value but
     * stores nothing.
     */
    public void incrementLossCount(Difficulty difficulty) {

        int newLossCount = getLossCount(difficulty) + 1;

        switch(difficulty) {
            case BEGINNER:
                putIntPref(lossCountBeginnerKey, newLossCount);
                break;
            case EASY:
                putIntPref(lossCountEasyKey, newLossCount);
                break;
            case INTERMEDIATE:
                putIntPref(lossCountIntermediateKey, newLossCount);
                break;
            case EXPERT:
                putIntPref(lossCountExpertKey, newLossCount);
                break;
            case CUSTOM:
                putIntPref(lossCountCustomKey, newLossCount);
                break;

        }
    }

    /**
     * Same read-add-store pattern as incrementLossCount, using getWinCount and the win keys.
     */
    public void incrementWinCount(Difficulty difficulty) {

        int newWinCount = getWinCount(difficulty) + 1;

        switch(difficulty) {
            case BEGINNER:
                putIntPref(winCountBeginnerKey, newWinCount);
                break;
            case EASY:
                putIntPref(winCountEasyKey, newWinCount);
                break;
            case INTERMEDIATE:
                putIntPref(winCountIntermediateKey, newWinCount);
                break;
            case EXPERT:
                putIntPref(winCountExpertKey, newWinCount);
                break;
            case CUSTOM:
                putIntPref(winCountCustomKey, newWinCount);
                break;
        }
    }

    /**
     * True when no name was saved; getLastUsedName would then return a generated one.
     */
    public boolean hasNoLastUsedName() {
        return getPreferences().getString(lastUsedNameKey, "").isEmpty();
    }

    /**
     * Runs once per install. It copies device id, zoom mode, custom width, height and mines, and
     * haptics from the legacy file, defaulting to 10 for the board values and true for haptics
     * when a key is missing.
     */
    public void migrateFromLegacyPrefs() {

        SharedPreferences prefs = getPreferences();

        if (isMigrationDone(prefs)) {
            return;
        }

        SharedPreferences legacyPrefs = activity.getSharedPreferences("MinesweeperActivity", Context.MODE_PRIVATE);

        String deviceId = legacyPrefs.getString(deviceIdKey, "");
        int zoomMode = legacyPrefs.getInt(zoomModeKey, 0);
        int customMines = legacyPrefs.getInt(customDifficultyMinesKey, 10);
        int customWidth = legacyPrefs.getInt(customDifficultyWidthKey, 10);
        int customHeight = legacyPrefs.getInt(customDifficultyHeightKey, 10);
        boolean hapticEnabled = legacyPrefs.getBoolean(hapticsEnabledKey, true);


        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.putString(deviceIdKey, deviceId);
        prefsEditor.putInt(zoomModeKey, zoomMode);
        prefsEditor.putInt(customDifficultyWidthKey, customWidth);
        prefsEditor.putInt(customDifficultyHeightKey, customHeight);
        prefsEditor.putInt(customDifficultyMinesKey, customMines);
        prefsEditor.putBoolean(hapticsEnabledKey, hapticEnabled);
        // The done flag goes into the same editor as the copied values, so they are applied
        // together and later launches return early.
        prefsEditor.putBoolean(migrationDoneKey, true);
        prefsEditor.apply();
    }

    /**
     * A null entry stores the empty markers that mean no pending score. The three fields are
     * written by separate applies, not one editor. Any exception, such as from a null difficulty
     * or type, is shown as a long toast instead of being thrown.
     */
    public void saveOfflineHighScore(MainActivity activity, HighScoreEntry offlineHighScoreEntry) {
        try {
            float score = offlineHighScoreEntry != null ? offlineHighScoreEntry.time : -1;
            String difficultyString = offlineHighScoreEntry != null ? offlineHighScoreEntry.difficulty.toString() : "";
            String highScoreListTypeString = offlineHighScoreEntry != null ? offlineHighScoreEntry.type.toString() : "";

            putStringPref(offlineHighScoreDifficultyKey, difficultyString);
            putFloatPref(offlineHighScoreScoreKey, score);
            putStringPref(offlineHighScoreTypeKey, highScoreListTypeString);
        } catch (Exception ex) {
            Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called from ConnectivityReceiver on a background thread. HighScoreApi.saveScore is called
     * synchronously, and on success the saved-score dialog is posted to the UI thread of the most
     * recently resumed activity.
     */
    public void submitOfflineHighScore(MainActivity activity) {
        try {
            final HighScoreEntry entry = buildOfflineHighScoreEntry(activity);
            if (entry != null && !MainActivity.prefs.isSavingOfflineScore()) {

                int tryCount = MainActivity.prefs.getOfflineScoreSaveTryCount();
                // The attempt is counted before sending, so a send that throws still counts toward
                // the limit.
                MainActivity.prefs.setOfflineScoreSaveTryCount(tryCount + 1);

                MainActivity.prefs.setSavingOfflineScore(true);

                if (HighScoreApi.saveScore(activity, new ScoreSubmission(entry))) {
                    clearOfflineHighScore(activity);
                    activity.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GameDialogs.showScoreSaved(activity.getCurrentActivity(), entry);
                        }
                    });
                } else {
                    // For example, attempts 1 to 9 fail and keep the score for the next
                    // connectivity change, and the tenth failure drops it and resets the count to
                    // 0.
                    if (MainActivity.prefs.getOfflineScoreSaveTryCount() == 10) {
                        clearOfflineHighScore(activity);
                    }
                }

                // Cleared on both the success and the failure path so the next broadcast can try
                // again.
                MainActivity.prefs.setSavingOfflineScore(false);
            }
         } catch (Exception ex) {
            // Any exception, including a bad enum name in the stored fields, only clears the
            // saving flag; the stored score and attempt count stay as they were.
            MainActivity.prefs.setSavingOfflineScore(false);
        }
    }

    public void setAbTestGroup(int abTestGroup) {
        putIntPref(abTestGroupKey, abTestGroup);
    }

    public void setAdFreeDiscountValidFrom(long validFrom) {
        putLongPref(adFreeDiscountValidFromKey, validFrom);
    }

    public void setCountryCode(String countryCode) {
        putStringPref(countryCodeKey, countryCode);
    }

    public void setCustomHeight(int height) {
        putIntPref(customDifficultyHeightKey, height);
    }

    public void setCustomMines(int mines) {
        putIntPref(customDifficultyMinesKey, mines);
    }

    public void setCustomWidth(int width) {
        putIntPref(customDifficultyWidthKey, width);
    }

    public void setHapticsEnabled(boolean enabled) {
        putBooleanPref(hapticsEnabledKey, enabled);
    }

    public void setHideLimitedTimeOffer(boolean hide) {
        putBooleanPref(hideLimitedTimeOfferKey, hide);
    }

    /**
     * Stores epoch milliseconds. A date at or before the epoch stores a value of 0 or less, which
     * isAdFree reads as not ad-free, and a null date throws.
     */
    public void setAdFreeDate(Date adFreeDate) {
        putLongPref(isAdFreeKey, adFreeDate.getTime());
    }

    public void setPurchasesRestored(boolean isRestored) {
        putBooleanPref(isPurchasesRestoredKey, isRestored);
    }

    public void setSavingOfflineScore(boolean isSaving) {
        putBooleanPref(isSavingOfflineScoreKey, isSaving);
    }

    public void setFastLongPressDelay(boolean useFastDelay) {
        putBooleanPref(fastLongPressDelayKey, useFastDelay);
    }

    public void setLastAcknowledgedOrderId(String orderId) {
        putStringPref(lastAcknowledgedOrderIdKey, orderId);
    }

    public void setLastAcknowledgedPurchaseToken(String purchaseToken) {
        putStringPref(lastAcknowledgedPurchaseTokenKey, purchaseToken);
    }

    public void setLastNonAcknowledgedOrderId(String orderId) {
        putStringPref(lastNonAcknowledgedOrderIdKey, orderId);
    }

    /**
     * Missing, empty or unparsable values all give the current time. A missing key matches the
     * literal because the default is returned; any other value goes through parse and its catch.
     */
    public Date getAdsDisabledTo() {
        String dateString = getPreferences().getString(adsDisabledToKey, "");

        if (dateString == "") {
            return new Date();
        } else {
            try {
                return dateFormat.parse(dateString);
            } catch (ParseException e) {
                return new Date();
            }
        }
    }

    public void setLastNonAcknowledgedPurchaseToken(String purchaseToken) {
        putStringPref(lastNonAcknowledgedPurchaseTokenKey, purchaseToken);
    }

    public String getCountryCode() {
        return getPreferences().getString(countryCodeKey, "");
    }

    public void setLastUsedComment(String comment) {
        putStringPref(lastUsedCommentKey, comment);
    }

    public int getCustomHeight() {
        return getPreferences().getInt(customDifficultyHeightKey, 10);
    }

    public void setLastUsedName(String name) {
        putStringPref(lastUsedNameKey, name);
    }

    public int getCustomMines() {
        return getPreferences().getInt(customDifficultyMinesKey, 10);
    }

    public void setOfflineScoreSaveTryCount(int count) {
        putIntPref(offlineScoreSaveTryCountKey, count);
    }

    public int getCustomWidth() {
        return getPreferences().getInt(customDifficultyWidthKey, 10);
    }

    public void setPurchaseAttempts(int purchaseAttempts) {
        putIntPref(purchaseAttemptsKey, purchaseAttempts);
    }

    /**
     * Each put helper opens a fresh editor and applies it. apply updates the in-memory values at
     * once and writes to disk in the background, so a read right after sees the new value.
     */
    public void putFloatPref(String key, float value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * Created lazily: the first call stores a random UUID string and later calls return it. An
     * empty id copied over by the migration is replaced the same way.
     */
    public String getDeviceId() {
        String deviceId = getPreferences().getString(deviceIdKey, "");
        if (deviceId.equals("")) {
            deviceId = UUID.randomUUID().toString();
            putStringPref(deviceIdKey, deviceId);
        }
        return deviceId;
    }

    /**
     * Haptics, like sounds, default to on when never set.
     */
    public boolean isHapticsEnabled() {
        return getPreferences().getBoolean(hapticsEnabledKey, true);
    }

    public void putIntPref(String key, int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public boolean hasUsedPinchZoom() {
        return getPreferences().getBoolean(hasUsedPinchZoomKey, false);
    }

    /**
     * Posts the first pinch zoom to analytics once and remembers that it was posted.
     */
    public void onZoomGesture() {
        if (!hasUsedPinchZoom()) {
            MainActivity.analytics.logEvent("pinch_zoom", EventParam.from, "Game");
            putBooleanPref(hasUsedPinchZoomKey, true);
        }
    }

    public void putLongPref(String key, long value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public boolean isLimitedOfferHidden() {
        return getPreferences().getBoolean(hideLimitedTimeOfferKey, false);
    }

    public void putStringPref(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void putBooleanPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * The default of 0 means nothing was bought; any positive stored timestamp counts as ad-free.
     */
    public boolean isAdFree() {
        return getPreferences().getLong(isAdFreeKey, 0) > 0;
    }

    /**
     * The stored purchase time in milliseconds, 0 when nothing was bought.
     */
    public long getPurchaseTime() {
        return getPreferences().getLong(isAdFreeKey, 0);
    }

    public void setSoundsEnabled(boolean enabled) {
        putBooleanPref(soundsEnabledKey, enabled);
    }

    public boolean isPurchasesRestored() {
        return getPreferences().getBoolean(isPurchasesRestoredKey, false);
    }

    public void setTimesUsedApp(int timesUsed) {
        putIntPref(timesUsedAppKey, timesUsed);
    }

    /**
     * Each opening of the menu counts as one use of the app.
     */
    public void onMenuOpened() {
        setTimesUsedApp(getTimesUsedApp() + 1);
    }

    public boolean isSavingOfflineScore() {
        return getPreferences().getBoolean(isSavingOfflineScoreKey, false);
    }

    public void setZoomMode(int zoomMode) {
        putIntPref(zoomModeKey, zoomMode);
    }

    public boolean isFastLongPressDelay() {
        return getPreferences().getBoolean(fastLongPressDelayKey, false);
    }

    public void setScaleFactor(float scaleFactor) {
        putFloatPref(scaleFactorKey, scaleFactor);
    }

    public String getLastAcknowledgedOrderId() {
        return getPreferences().getString(lastAcknowledgedOrderIdKey, null);
    }

    public String getLastNonAcknowledgedOrderId() {
        return getPreferences().getString(lastNonAcknowledgedOrderIdKey, null);
    }

    public String getLastUsedComment() {
        return getPreferences().getString(lastUsedCommentKey, "");
    }

    /**
     * Without a saved name, this builds the PLAYER string, a space and a number from 1 to 99
     * (nextInt(99) gives 0 to 98, plus one). The name is not saved, so each call can give a
     * different one.
     */
    public String getLastUsedName() {
        String lastUsedName = getPreferences().getString(lastUsedNameKey, "");
        if (lastUsedName.isEmpty()) {
            Random random = new Random();
            lastUsedName = activity.getString(R.string.PLAYER) + " " +  (random.nextInt(99) + 1);
        }
        return lastUsedName;
    }

    /**
     * Mirrors getWinCount with the loss keys.
     */
    public int getLossCount(Difficulty difficulty) {
        switch(difficulty) {
            case BEGINNER:
                return getPreferences().getInt(lossCountBeginnerKey, 0);
            case EASY:
                return getPreferences().getInt(lossCountEasyKey, 0);
            case INTERMEDIATE:
                return getPreferences().getInt(lossCountIntermediateKey, 0);
            case EXPERT:
                return getPreferences().getInt(lossCountExpertKey, 0);
            case CUSTOM:
                return getPreferences().getInt(lossCountCustomKey, 0);
        }
        return 0;
    }

    /**
     * The discount lasts one hour (60 * 60 * 1000 = 3,600,000 ms) from validFrom, and 0 means it
     * never started. The result goes negative after expiry: validFrom 10,000 and now 3,700,000
     * give -90,000.
     */
    public long getAdFreeDiscountRemainingMillis() {
        long validFrom = getPreferences().getLong(adFreeDiscountValidFromKey, 0);

        if (validFrom == 0) {
            return 0;
        } else {
            long now = System.currentTimeMillis();
            return (validFrom + 60 * 60 * 1000) - now;
        }
    }

    public int getOfflineScoreSaveTryCount() {
        return getPreferences().getInt(offlineScoreSaveTryCountKey, 0);
    }

    /**
     * Prefers the acknowledged order id and falls back to the non-acknowledged one. It returns
     * null when neither is saved, since both getters default to null.
     */
    public String getPendingOrderId() {
        String orderId = getLastAcknowledgedOrderId();

        if (orderId == null) {
            return getLastNonAcknowledgedOrderId();
        } else {
            return orderId;
        }
    }

    public int getPurchaseAttempts() {
        return getPreferences().getInt(purchaseAttemptsKey, 0);
    }

    /**
     * Fetched on every call. All accessors here use this file, which is separate from the legacy
     * file read only by migrateFromLegacyPrefs.
     */
    public SharedPreferences getPreferences() {
        return activity.getSharedPreferences("exampleminesweeper", Context.MODE_PRIVATE);
    }

    /**
     * The saved daily tier, UNSET when none is saved.
     */
    @Override
    public DailyTier getTier() {
        return DailyTier.fromKey(getPreferences().getString(dailyTierKey, null));
    }

    public boolean isSoundsEnabled() {
        return getPreferences().getBoolean(soundsEnabledKey, true);
    }
}
