/*
 * Holds one language's UI strings in a key-to-text map filled from a bundled text file, and serves
 * them through getters that look up fixed keys and fill {{...}} placeholders. setLanguage has to
 * run first: while the map is empty, every lookup throws. A key the file lacks gives null, and
 * getters that call replace on that result then throw a NullPointerException. Each call to
 * setLanguage clears the map and refills it from the new language's file.
 */
package app.core;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.game.Difficulty;
import app.main.AppContext;
import app.main.Language;
import app.util.TextUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class Translations {

    private final AppContext app;

    public Translations(AppContext app) {
        this.app = app;
    }

    /**
     * Public and changed in place. setLanguage clears it and then refills it line by line.
     */
    public final Map<String, String> strings = new HashMap<String, String>();

    /**
     * An empty map is treated as "not initialized". A file with no valid lines therefore makes
     * every lookup throw, not just unknown keys.
     */
    private String lookup(String key) {
        if (strings.size() == 0) {
            throw new RuntimeException("TranslationManager not initialized");
        }
        return strings.get(key);
    }

    /**
     * Placeholders are filled before the text is upper-cased, so the difficulty name is
     * upper-cased too. For example, an entry "{{difficulty}} #{{boardNum}}" with "Hard" and board
     * 7 gives "HARD #7".
     */
    public String getDifficultyAndBoardText(Difficulty difficulty, int boardNum) {
        return lookup("DIFF_AND_BOARDNUM")
                .replace("{{difficulty}}", difficultyName(difficulty))
                .replace("{{boardNum}}", "" + boardNum)
                .toUpperCase(Locale.ROOT);
    }

    public String difficultyName(Difficulty difficulty) {
        // The key comes from the enum constant's name, so each Difficulty constant needs a
        // matching "DIFF_" entry in the file.
        return lookup("DIFF_" + difficulty.name());
    }

    /**
     * These names are fixed in code and not read from the file, so they show the same whatever
     * language is loaded. Any constant not listed throws.
     */
    public String getLanguageName(Language language) {
        switch (language) {
            case EN:
                return "English";
            case PT:
                return "Português";
            case ES:
                return "Español";
            default:
                throw new RuntimeException("Unknown language: " + language);

        }
    }

    public String getSplashLoadingText() {
        return lookup("SPLASH_LOADING_TEXT");
    }

    public String getAbandonedMatchesText() {
        return lookup("MULTIPLAYER_ABANDONED_MATCHES");
    }

    public String matchErrorText() {
        return lookup("MULTIPLAYER_COMMUNICATION_ERROR");
    }

    public String getFailedCreateMatchText() {
        return lookup("MULTIPLAYER_FAILED_TO_CREATE_MATCH");
    }

    public String joinFailedText() {
        return lookup("MULTIPLAYER_FAILED_TO_JOIN_MATCH");
    }

    public String getMatchTiedText() {
        return lookup("MULTIPLAYER_MATCH_TIED");
    }

    public String getNumMatchesText(int numMatches) {
        return lookup("MULTIPLAYER_NUMBER_OF_MATCHES").replace("{{numMatches}}", ""+numMatches);
    }

    public String getNumWinsText(int numWins) {
        return lookup("MULTIPLAYER_NUMBER_OF_WINS").replace("{{numWins}}", ""+numWins);
    }

    public String getOpponentTurnText() {
        return lookup("MULTIPLAYER_OPPONENT_TURN");
    }

    public String getRoomCodeTooShortText() {
        return lookup("MULTIPLAYER_ROOM_CODE_TOO_SHORT");
    }

    public String getSetupExplainText() {
        return lookup("MULTIPLAYER_SETUP_EXPLAIN");
    }

    public String getYouLoseText() {
        return lookup("MULTIPLAYER_YOU_LOSE");
    }

    public String getYouWinText() {
        return lookup("MULTIPLAYER_YOU_WIN");
    }

    public String getYourTurnText() {
        return lookup("MULTIPLAYER_YOUR_TURN");
    }

    public String getPrivateMatchText() {
        return lookup("PRIVATE_MATCH");
    }

    public String getPrivateModeExplainText() {
        return lookup("PRIVATE_MODE_EXPLAIN");
    }

    public String getPublicMatchText() {
        return lookup("PUBLIC_MATCH");
    }

    public String getPublicModeExplainText() {
        return lookup("PUBLIC_MODE_EXPLAIN");
    }

    public String getDuplicatePinsText() {
        return lookup("SELBOARD_TOPBAR_DUPLICATEPINS");
    }

    public String getEmptyPinsText() {
        return lookup("SELBOARD_TOPBAR_EMPTYPINS");
    }

    public String getHowToPlayTitle() {
        return lookup("TITLE_HOW_TO_PLAY");
    }

    public String getInputRoomCodeTitle() {
        return lookup("TITLE_INPUT_ROOM_CODE");
    }

    public String getMultiplayerTitle() {
        return lookup("TITLE_MULTIPLAYER");
    }

    /**
     * Exactly 1 uses the singular entry with no substitution. Any other count, including 0, goes
     * into the plural entry; for example, 3 fills {{numRounds}} with "3".
     */
    public String getBestRoundsText(int numRounds) {
        if (numRounds == 1) {
            return lookup("BOARD_BEST_ROUNDS_SINGULAR");
        } else {
            return lookup("BOARD_BEST_ROUNDS_PLURAL").replace("{{numRounds}}", "" + numRounds);
        }
    }

    public String getMaxColorRepetitionToast() {
        return lookup("TOAST_MAX_COLOR_REPETITION");
    }

    public String getCountOfPegsText(int secretCodeSize) {
        return lookup("BOARD_COUNT_OF_PEGS").replace("{{secretCodeSize}}", ""+secretCodeSize);
    }

    public String getOnlyOnePegEmptyToast() {
        return lookup("TOAST_ONLY_ONE_PEG_CAN_BE_EMPTY");
    }

    public String getUnsolvedToast() {
        return lookup("BOARD_TOAST_UNSOLVED");
    }

    public String getPutAllPegsFirstToast(int secretCodeSize) {
        return lookup("TOAST_PUT_ALL_PEGS_FIRST").replace("{{pegsCount}}", ""+secretCodeSize);
    }

    public String getAgreeButton() {
        return lookup("BUTTON_AGREE");
    }

    public String getRepeatedGuessToast() {
        return lookup("TOAST_REPEATED_GUESS");
    }

    public String getCancelButton() {
        return lookup("BUTTON_CANCEL");
    }

    public String backText() {
        return lookup("BUTTON_BACK");
    }

    public String getColorBlindOffButton() {
        return lookup("BUTTON_COLORBLIND_MODE_OFF");
    }

    public void setLanguage(Language lang) {

        // Clearing happens first, so if loading fails the map stays empty and later lookups throw
        // instead of returning the previous language.
        strings.clear();

        try {
            // For example, ES gives "texts/lang_es.txt", loaded as an internal asset.
            String path = "texts/lang_" + lang.name().toLowerCase(Locale.ROOT) + ".txt";
            FileHandle fh = Gdx.files.internal(path);
            if (!fh.exists()) {
                String absolutePath = fh.file().getAbsolutePath();
                String message = "LANG " + lang + " file not found: " + absolutePath;
                throw new RuntimeException(message);
            }
            Reader r = fh.reader("UTF-8");
            BufferedReader in = new BufferedReader(r);
            String data;
            while ((data = in.readLine()) != null) {
                // Lines of three characters or fewer are skipped without being split.
                if (data.length() > 3) {
                    // The -1 limit keeps trailing empty parts, so "KEY;;;" yields two parts and
                    // stores empty text. Lines with no separator, or with two or more, are
                    // dropped. When a key repeats, the later line wins.
                    String[] arr = data.split(";;;", -1);
                    if (arr.length == 2) {
                        // Only the value is normalized. The key is stored exactly as written, so
                        // stray spaces around it become part of the key.
                        String txt = TextUtils.normalize(arr[1]);
                        strings.put(arr[0], txt);
                    }
                }
            }
            // Closing happens only when reading succeeds. A missing file or a read error reaches
            // the catch block first.
            in.close();
            r.close();
        } catch (Exception e) {
            // Every failure, including the file-not-found exception above, is printed and then
            // rethrown wrapped in a RuntimeException.
            System.out.println("ERROR reading static boards file: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public String getColorBlindOnButton() {
        return lookup("BUTTON_COLORBLIND_MODE_ON");
    }

    public String getFinishButton() {
        return lookup("BUTTON_FINISH");
    }

    public String getHowToPlayButton() {
        return lookup("BUTTON_HOW_TO_PLAY");
    }

    public String getLaterButton() {
        return lookup("BUTTON_LATER");
    }

    public String getMainMenuSettingsButton() {
        return lookup("BUTTON_MAINMENU_SETTINGS");
    }

    public String getOkButton() {
        return lookup("BUTTON_OK");
    }

    public String getPlayButton() {
        return lookup("BUTTON_PLAY");
    }

    public String getPrivacyButton() {
        return lookup("BUTTON_PRIVACY");
    }

    public String getPrivacyPolicyButton() {
        return lookup("BUTTON_PRIVACY_POLICY");
    }

    public String getSoundOffButton() {
        return lookup("BUTTON_SOUND_IS_OFF");
    }

    public String getSoundOnButton() {
        return lookup("BUTTON_SOUND_IS_ON");
    }

    public String getTermsButton() {
        return lookup("BUTTON_TERMS_OF_SERVICE");
    }

    public String getYesButton() {
        return lookup("BUTTON_YES");
    }

    public String getConsentDialogBody() {
        return lookup("CONSENT_DIALOG_BODY");
    }

    public String getHardDiffBody() {
        return lookup("DIALOG_EXPLAIN_HARD_DIFF_BODY");
    }

    public String getHardDiffTitle() {
        return lookup("DIALOG_EXPLAIN_HARD_DIFF_TITLE");
    }

    public String getMediumDiffBody() {
        return lookup("DIALOG_EXPLAIN_MEDIUM_DIFF_BODY");
    }

    public String getMediumDiffTitle() {
        return lookup("DIALOG_EXPLAIN_MEDIUM_DIFF_TITLE");
    }

    public String getRateGameBody() {
        return lookup("DIALOG_RATE_GAME_BODY");
    }

    public String getRateGameTitle() {
        return lookup("DIALOG_RATE_GAME_TITLE");
    }
}
