/*
 * Provides typed access to app settings and counters. All of them are stored as string key/value
 * pairs in the SaveManager held by the AppContext, keyed by PrefKey.name(). Every getter goes
 * through getInt, getLong or getString, which look the key up with findPrefEntry and return a
 * caller-supplied default when the key is absent or does not parse. Every setter ends in putPref,
 * which only updates memory and marks preferences dirty, so values reach disk only when the
 * SaveManager flushes them. Booleans are kept as 0/1 ints, and per-difficulty settings map each
 * Difficulty to its own key through small switch helpers.
 */
package app.core;

import app.game.Difficulty;
import app.game.PrefKey;
import app.main.AppContext;
import app.main.Language;
import app.mastermind.Pair;
import com.badlogic.gdx.Gdx;
import java.security.SecureRandom;

public class Preferences {

    private final AppContext app;
    private final SaveManager saveManager;

    public Preferences(AppContext app) {
        this.app = app;
        // Reads and writes share this SaveManager's in-memory entry list, so getters return stored
        // values rather than defaults only after that list has been loaded.
        this.saveManager = app.matches;
    }

    private void putBoolean(PrefKey pref, boolean value) {
        // Stored as 1 or 0 so that getBoolean can read it back through getInt.
        putInt(pref, value ? 1 : 0);
    }

    private void putInt(PrefKey pref, int value) {
        // Numbers are saved as their decimal text; putPref ignores a write of an unchanged value
        // and does not mark anything dirty.
        saveManager.putPref(pref.name(), ""+value);
    }

    private void putLong(PrefKey pref, long value) {
        saveManager.putPref(pref.name(), ""+value);
    }

    private void putString(PrefKey pref, String value) {
        saveManager.putPref(pref.name(), value);
    }

    private boolean getBoolean(PrefKey pref, boolean defaultValue){
        // Any stored integer above zero counts as true, so stored "2" reads true and stored "-1"
        // reads false; a missing or non-numeric value yields the given default.
        return getInt(pref, defaultValue ? 1 : 0) > 0;
    }

    private PrefKey hasSelectedDiffKey(Difficulty diff) {
        switch (diff) {
            case EASY:      return PrefKey.HAS_SELECTED_DIFF_EASY;
            case MEDIUM:    return PrefKey.HAS_SELECTED_DIFF_MEDIUM;
            case HARD:      return PrefKey.HAS_SELECTED_DIFF_HARD;
            case INSANE:    return PrefKey.HAS_SELECTED_DIFF_INSANE;
            // Throws for a Difficulty with no case here, so a new difficulty needs its own key in
            // this helper and in the two similar helpers below.
            default: throw new RuntimeException("Unimplemented pref HasSelectedDiff for difficulty type: " + diff.name());
        }
    }

    private int getInt(PrefKey pref, int defval){
        String key = pref.name();
        Pair entry = saveManager.findPrefEntry(key);
        if(entry == null){
            return defval;
        }
        // Text that is not an int, such as a number beyond the int range or arbitrary text stored
        // under this key, is logged with its raw value, and the default is returned instead of an
        // exception.
        try {
            return Integer.parseInt(entry.second);
        } catch (NumberFormatException ignored){
            Gdx.app.log(this.getClass().getSimpleName(), "prefs INT field not a number: " + key + " = " + entry.second);
            return defval;
        }
    }

    private PrefKey lastFinishedBoardKey(Difficulty diff) {
        switch (diff) {
            case EASY:      return PrefKey.LAST_FINISHED_BOARD_OF_DIFF_EASY;
            case MEDIUM:    return PrefKey.LAST_FINISHED_BOARD_OF_DIFF_MEDIUM;
            case HARD:      return PrefKey.LAST_FINISHED_BOARD_OF_DIFF_HARD;
            case INSANE:    return PrefKey.LAST_FINISHED_BOARD_OF_DIFF_INSANE;
            default: throw new RuntimeException("Unimplemented pref LastFinished for difficulty type: " + diff.name());
        }
    }

    private PrefKey selectedBoardNumKey(Difficulty diff) {
        switch (diff) {
            case EASY:      return PrefKey.SELBOARD_LAST_PLAYED_BOARDNUM_EASY;
            case MEDIUM:    return PrefKey.SELBOARD_LAST_PLAYED_BOARDNUM_MEDIUM;
            case HARD:      return PrefKey.SELBOARD_LAST_PLAYED_BOARDNUM_HARD;
            case INSANE:    return PrefKey.SELBOARD_LAST_PLAYED_BOARDNUM_INSANE;
            default: throw new RuntimeException("Unimplemented pref difficulty type: " + diff.name());
        }
    }

    private long getLong(PrefKey pref, long defval) {
        String key = pref.name();
        Pair entry = saveManager.findPrefEntry(key);
        if (entry == null) {
            return defval;
        }
        try {
            // Same fallback as getInt: unparsable text is logged and the default is returned.
            return Long.parseLong(entry.second);
        } catch (NumberFormatException ignored) {
            Gdx.app.log(this.getClass().getSimpleName(), "prefs LONG field not a number: " + key + " = " + entry.second);
            return defval;
        }
    }

    private String getString(PrefKey pref, String defval) {
        String key = pref.name();
        Pair entry = saveManager.findPrefEntry(key);
        if (entry == null) {
            return defval;
        }
        // Returns the stored text unchanged, including an empty string; the default applies only
        // when the key was never put.
        return entry.second;
    }

    /**
     * Counts app launches, but no more than one per 30 minutes. The timestamp of the last counted
     * launch is stored alongside the count.
     */
    public void recordExecution() {
        long lastConsideredExec = getLong(PrefKey.LAST_EXECUTION_CONSIDERED, 0);
        long clockNow = System.currentTimeMillis();
        // if time change'd -> discard previous value
        if (lastConsideredExec > clockNow) {
            lastConsideredExec = 0;
        }
        // If the last count was at time T, a call at T+10 min leaves the counter alone, while a
        // call at T+31 min increments it and moves the mark to now; with no mark stored (0), the
        // first call counts at once.
        long nextCountedTime = lastConsideredExec + 30 * 60 * 1000; // 30 mins in millis
        if (nextCountedTime <= clockNow) {
            int executions = getInt(PrefKey.NUMBER_OF_EXECUTIONS, 0);
            putInt(PrefKey.NUMBER_OF_EXECUTIONS, executions + 1);
            putLong(PrefKey.LAST_EXECUTION_CONSIDERED, clockNow);
        }
    }

    /**
     * Counts a multiplayer match only when its description differs from the last one recorded, so
     * repeated calls for the same match raise the counter once.
     */
    public void setMultiplayerLastMatch(String lastMatchLogicDescription) {
        if (lastMatchLogicDescription.equals(getString(PrefKey.MULTIPLAYER_LAST_CONSIDERED_MATCH, ""))) {
            return;
        }
        putString(PrefKey.MULTIPLAYER_LAST_CONSIDERED_MATCH, lastMatchLogicDescription);
        setMultiplayerMatches(getInt(PrefKey.MULTIPLAYER_NUMBER_OF_MATCHES, 0) + 1);
    }

    /**
     * Same dedup rule as above: a win is counted once per distinct secret-code description.
     */
    public void setMultiplayerLastSecretCode(String secretCodeLogicDescription) {
        if (secretCodeLogicDescription.equals(getString(PrefKey.MULTIPLAYER_LAST_FINISHED_SECRET_CODE, ""))) {
            return;
        }
        putString(PrefKey.MULTIPLAYER_LAST_FINISHED_SECRET_CODE, secretCodeLogicDescription);
        setMultiplayerWins(getInt(PrefKey.MULTIPLAYER_NUMBER_OF_WINS, 0) + 1);
    }

    /**
     * Counts a finished single-player match once per distinct secret-code description.
     */
    public void setLastFinishedSecretCode(String secretCodeLogicDescription) {
        if (secretCodeLogicDescription.equals(getString(PrefKey.LAST_FINISHED_SECRET_CODE, ""))) {
            return;
        }
        putString(PrefKey.LAST_FINISHED_SECRET_CODE, secretCodeLogicDescription);
        setMatchesFinished(getInt(PrefKey.NUMBER_OF_MATCHES_FINISHED, 0) + 1);
    }

    public void incrementRemindLaterCount() {
        int currentCount = getInt(PrefKey.RATE_NUM_TIMES_ASKED_TO_REMIND_LATER, 0);
        putInt(PrefKey.RATE_NUM_TIMES_ASKED_TO_REMIND_LATER, currentCount + 1);
    }

    public boolean isColorblindModeOn() {
        return getBoolean(PrefKey.COLORBLIND_MODE_ON, false);
    }

    public boolean hasSelectedDifficulty(Difficulty diff) {
        return getBoolean(hasSelectedDiffKey(diff), false);
    }

    public boolean isAppRateFinished() {
        // Any stored value of 1 or more means finished; markAppRateFinished writes exactly 1.
        return getInt(PrefKey.APP_RATE_FINISHED, 0) >= 1;
    }

    public boolean isSoundEffectsOn() {
        return getBoolean(PrefKey.SOUNDEFFECTS, true);
    }

    public boolean isUnityPrefsMigrated() {
        return getInt(PrefKey.UNITY_PREFS_MIGRATION_EXECUTED, 0) >= 1;
    }

    public void setRemindMeLaterTime() {
        putLong(PrefKey.APP_LAST_REMIND_ME_LATER, System.currentTimeMillis());
    }

    public void setColorblindMode(boolean activated) {
        putBoolean(PrefKey.COLORBLIND_MODE_ON, activated);
    }

    public void setHasSelectedDifficulty(Difficulty diff) {
        putBoolean(hasSelectedDiffKey(diff), true);
    }

    public void setLanguage(Language lang) {
        putString(PrefKey.LAST_SELECTED_LANGUAGE, lang.name());
    }

    public void setLastCheckedAppUpdate() {
        putLong(PrefKey.LAST_CHECKED_APP_UPDATE, System.currentTimeMillis());
    }

    public void setLastFinishedBoard(Difficulty diff, int num) {
        putInt(lastFinishedBoardKey(diff), num);
    }

    public void setSelectedBoardNum(Difficulty diff, int num) {
        putInt(selectedBoardNumKey(diff), num);
    }

    public void setSavedMatchesCount(int count) {
        putInt(PrefKey.LAST_SAVED_MATCHES_COUNT, count);
    }

    public void setLastUsedRoomCode(int code) {
        putInt(PrefKey.LAST_USED_ROOM_CODE, code);
    }

    public void markSystemLanguageLoaded() {
        putInt(PrefKey.LOADED_SYSTEM_LANGUAGE, 1);
    }

    public void setMultiplayerMatches(int matches) {
        putInt(PrefKey.MULTIPLAYER_NUMBER_OF_MATCHES, matches);
    }

    public void setMultiplayerWins(int wins) {
        putInt(PrefKey.MULTIPLAYER_NUMBER_OF_WINS, wins);
    }

    public int getConsentUmpStatus() {
        // Returns -1 when no status has ever been stored.
        return getInt(PrefKey.CONSENT_LAST_CONSENT_UMP_STATUS, -1);
    }

    public void setMatchesFinished(int count) {
        putInt(PrefKey.NUMBER_OF_MATCHES_FINISHED, count);
    }

    public boolean isPrivacyPolicyAccepted() {
        return getBoolean(PrefKey.ACCEPTED_PRIVACY_POLICY, false);
    }

    public void markAppRateFinished() {
        putInt(PrefKey.APP_RATE_FINISHED, 1);
    }

    public void acceptPrivacyPolicy() {
        putBoolean(PrefKey.ACCEPTED_PRIVACY_POLICY, true);
    }

    public void setSoundEffects(boolean on) {
        putBoolean(PrefKey.SOUNDEFFECTS, on);
    }

    public void setConsentUmpStatus(int internalConsentStatus) {
        putInt(PrefKey.CONSENT_LAST_CONSENT_UMP_STATUS, internalConsentStatus);
    }

    public void markUnityPrefsMigrated() {
        putInt(PrefKey.UNITY_PREFS_MIGRATION_EXECUTED, 1);
    }

    public Language getLanguage() {
        // Defaults to EN when nothing is stored; Enum.valueOf throws IllegalArgumentException if
        // the stored text names no Language constant.
        return Language.valueOf(getString(PrefKey.LAST_SELECTED_LANGUAGE, Language.EN.name()));
    }

    public long getLastCheckedAppUpdate() {
        long read = getLong(PrefKey.LAST_CHECKED_APP_UPDATE, 0);
        // A stored time more than five seconds past the current clock, for example after the
        // device clock was set back, is reported as 0, as if never checked.
        if (read > System.currentTimeMillis() + 5*1000) {
            return 0; // at least 5 sec in future!
        }
        return read;
    }

    public int getSelectedBoardNum(Difficulty diff) {
        // Returns -1 when nothing has been stored for this difficulty.
        return getInt(selectedBoardNumKey(diff), -1);
    }

    public int getSavedMatchesCount() {
        return getInt(PrefKey.LAST_SAVED_MATCHES_COUNT, 0);
    }

    public int getLastUsedRoomCode() {
        return getInt(PrefKey.LAST_USED_ROOM_CODE, 0);
    }

    /**
     * Builds a 50-character token by drawing each character uniformly from the 62 letters and
     * digits with SecureRandom.
     */
    private String randomToken() {
        StringBuilder tokenBuilder = new StringBuilder();
        final int TOKEN_SIZE = 50;
        final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < TOKEN_SIZE; i++) {
            tokenBuilder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return tokenBuilder.toString();
    }

    public String getMultiplayerAccountToken() {
        final PrefKey multiAccToken = PrefKey.MULTIPLAYER_ACCOUNT_TOKEN;
        String prefsToken = getString(multiAccToken, null);
        // The token is created on first request and persisted, so later calls return the same
        // value; an empty stored value is replaced as well.
        if (prefsToken == null || prefsToken.isEmpty()) {
            prefsToken = randomToken();
            putString(multiAccToken, prefsToken);
        }
        return prefsToken;
    }

    public int getMultiplayerMatches() {
        return getInt(PrefKey.MULTIPLAYER_NUMBER_OF_MATCHES, 0);
    }

    public int getMultiplayerWins() {
        return getInt(PrefKey.MULTIPLAYER_NUMBER_OF_WINS, 0);
    }

    /**
     * Starts ten minutes in the past; with the 40-minute window below, the first call after
     * construction advances the index only after 30 minutes. The timer lives only in memory and
     * restarts with each Preferences instance.
     */
    private long lastMatchBackupTime = System.currentTimeMillis() - 60*10*1000;
    public int nextMatchBackupIndex() {
        PrefKey key = PrefKey.BACKUP_INDEX_MATCH_SAVES;
        int nextIdx = getInt(key, 0);
        // Within 40 minutes of the last advance, the stored index is returned unchanged, so
        // repeated match saves overwrite the same backup slot. Otherwise the index is incremented,
        // persisted and returned.
        if (lastMatchBackupTime + 1000*60*40 > System.currentTimeMillis()) {
            return nextIdx;
        }
        lastMatchBackupTime = System.currentTimeMillis();
        putInt(key, ++nextIdx);
        return nextIdx;
    }

    /**
     * Starts exactly one 10-minute window back, so the very first call after construction already
     * advances the index.
     */
    private long lastPrefsBackupTime = System.currentTimeMillis() - 60*10*1000;
    public int nextPrefsBackupIndex() {
        PrefKey key = PrefKey.BACKUP_INDEX_PREFS;
        int nextIdx = getInt(key, 0);
        if (lastPrefsBackupTime + 1000*60*10 > System.currentTimeMillis()) {
            return nextIdx;
        }
        lastPrefsBackupTime = System.currentTimeMillis();
        putInt(key, ++nextIdx);
        return nextIdx;
    }

    public int getMatchesFinished() {
        return getInt(PrefKey.NUMBER_OF_MATCHES_FINISHED, 0);
    }

    public int getLaunchCount() {
        return getInt(PrefKey.NUMBER_OF_EXECUTIONS, 0);
    }

    public long getRemindMeLaterTime() {
        final long remMeLater = getLong(PrefKey.APP_LAST_REMIND_ME_LATER, 0);
        // Same guard as getLastCheckedAppUpdate: a time more than five seconds in the future reads
        // as 0.
        if (remMeLater > System.currentTimeMillis() + 1000*5) {
            return 0; // more than 5 secs in future!!
        }
        return remMeLater;
    }

    public int getRemindLaterCount() {
        return getInt(PrefKey.RATE_NUM_TIMES_ASKED_TO_REMIND_LATER, 0);
    }

    public boolean isSystemLanguageLoaded() {
        return getInt(PrefKey.LOADED_SYSTEM_LANGUAGE, 0) >= 1;
    }

}
