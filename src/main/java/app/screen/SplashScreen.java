/*
 * Startup is a timed phase machine that updatePhase advances once per rendered frame. It first
 * loads the splash atlas and builds a background, a logo and a column of four holes with peg
 * frames, then runs initGame through game.loader.runInBackground. initGame loads boards and saves,
 * migrates legacy preference counters once, picks the language and queues the remaining atlases,
 * fonts and sounds. Once both asset managers report done and at least 500 ms have passed since
 * construction, the screen shows a privacy dialog with terms and privacy buttons, or skips it if
 * already accepted. It then waits on game.consent, with 400 ms pauses, and finally shows the main
 * menu; phase and phaseStartTime are shared with the background task, which sets the phase when
 * loading ends.
 */
package app.screen;

import app.main.AppContext;
import app.main.Language;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import app.mastermind.MatchConfig;
import app.mastermind.MatchSave;
import app.popup.PromptDialog;
import app.game.Difficulty;
import app.game.PegColor;
import app.game.Screen;
import app.game.UiEvent;
import com.badlogic.gdx.Gdx;
import app.util.LanguageData;
import app.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SplashScreen extends BaseScreen {

    /**
     * Phases run in declaration order, but either SHOWING phase can be skipped; LOADING_STUFF and
     * SHOWING_PRIVACY_POLICY do nothing in updatePhase and are left only when initGame or the
     * agree button calls setPhase.
     */
    private enum Phase {
        NOT_STARTED,
        WAIT_LOAD_SPLASH_ATLAS,
        LOADING_STUFF,
        ANIM_DELAY_AFTER_LOADED,
        SHOWING_PRIVACY_POLICY,
        ANIM_DELAY_AFTER_PRIVACY_POLICY,
        SHOWING_ADMOB_CONSENT,
        ANIM_DELAY_AFTER_ADMOB_CONSENT,
        FINISHED,
    }

    /**
     * Four peg images laid over the four holes in dotImages. Both arrays hold nulls until
     * buildLayout fills them, which animateFrames checks through element 0.
     */
    private Image[] animFrames = new Image[4];
    private Image[] dotImages = new Image[4];
    /**
     * Counts frames revealed so far, from 0 to 4; lastFrameTime of 0 means the animation clock has
     * not started.
     */
    private int frameIndex = 0;
    private long lastFrameTime = 0;
    private Label hintLabel;
    private Phase phase = Phase.NOT_STARTED;
    /**
     * setPhase resets this so phaseElapsed measures time in the current phase; createdTime instead
     * gives the 500 ms minimum for the whole screen.
     */
    private long phaseStartTime = System.currentTimeMillis();
    private final long createdTime = System.currentTimeMillis();
    private LabeledButton tosButton;
    private LabeledButton privacyButton;

    private void migrateOngoingUnityMatches(Map<String, Integer> data) {
        for (Map.Entry<String, Integer> entry : data.entrySet()) {
            String key = entry.getKey();
            Integer val = entry.getValue();
            // Only positive values under keys starting with the 20-character CURRENT_BOARD_ROUND_
            // prefix are handled; the remainder is a difficulty name followed by digits parsed as
            // the board number.
            if (val <= 0 || !key.startsWith("CURRENT_BOARD_ROUND_")) {
                continue;
            }
            key = key.substring(20);
            for (Difficulty difficulty : Difficulty.values()) {
                if (key.startsWith(difficulty.name())) {
                    key = key.substring(difficulty.name().length());
                    // parseInt throws NumberFormatException if anything but an optional sign and
                    // digits follows the name, and the exception propagates out of the migration.
                    int num = Integer.parseInt(key);
                    int roundsPlayed = val;
                    System.out.printf("Migrating ongoing Unity match: diff[%s] num[%d] roundsPlayed[%d]%n",
                            difficulty, num, roundsPlayed);
                    String migratedPalette= null;
                    // Regenerate until the word differs from the configured palette
                    while (migratedPalette == null) {
                        migratedPalette = generateMigratedWord(difficulty, num);
                    }
                    // The regenerated word becomes the only guess in the stored save.
                    List<String> randomGuesses = new ArrayList<String>();
                    randomGuesses.add(migratedPalette);
                    // Counts come from the save already stored for this board and difficulty,
                    // which can be the one migrateFinishedUnityMatches wrote just before.
                    MatchSave existing = game.matches.getMatch(num, difficulty);
                    // The third argument is random from 100 to 299, since nextInt(200) yields 0 to
                    // 199; the year and month are taken at migration time.
                    game.matches.storeMatch(new MatchSave(
                            num,
                            difficulty,
                            TextUtils.random.nextInt(200) + 100,
                            existing.blackCount, existing.whiteCount,
                            randomGuesses,
                            null,
                            TextUtils.currentYear(),
                            TextUtils.currentMonth()));
                }
            }
        }
        // Saved once after all entries rather than per entry.
        game.matches.saveMatches(false);
    }

    private void migrateFinishedUnityMatches(Map<String, Integer> data) {
        for (Map.Entry<String, Integer> entry : data.entrySet()) {
            final String key = entry.getKey();
            final int val = entry.getValue();
            // The prefix FINISHED_BOARD_ is 15 characters; what follows must be a difficulty name
            // and then the board number.
            if (!key.startsWith("FINISHED_BOARD_")) {
                continue;
            }
            String nameAndNum = key.substring(15);
            for (Difficulty difficulty : Difficulty.values()) {
                if (nameAndNum.startsWith(difficulty.name())) {
                    String numString = nameAndNum.substring(difficulty.name().length());
                    int num = Integer.parseInt(numString);
                    System.out.printf("Migrating finished Unity match: diff[%s] num[%d] bestRounds[%d]%n",
                            difficulty, num, val);

                    // Scales with difficulty: ordinal 0 gives 200 plus 0 to 599, so 200 to 799;
                    // ordinal 2 gives 600 plus 0 to 1799, so 600 to 2399.
                    int bestTime = (difficulty.ordinal() + 1) * 200 + TextUtils.random.nextInt(600 * (difficulty.ordinal() + 1));
                    game.matches.storeMatch(new MatchSave(
                            num,
                            difficulty,
                            0,
                            bestTime,
                            val,
                            null,
                            null,
                            TextUtils.currentYear(),
                            TextUtils.currentMonth()));
                    // Stops at the first difficulty whose name prefixes the key, so each entry
                    // yields at most one save.
                    break;
                }
            }
        }
        game.matches.saveMatches(false);
    }

    private void migrateCounters(Map<String, Integer> data) {
        if (data.containsKey("NUMBER_OF_MATCHES_FINISHED")) {
            int val = data.get("NUMBER_OF_MATCHES_FINISHED");
            Gdx.app.log(getClass().getName(), "Migrating NUMBER_OF_MATCHES_FINISHED: " + val);
            // Values below 1 are logged but not copied, so zero or negative counters leave the
            // current prefs unchanged.
            if (val >= 1) {
                game.prefs.setMatchesFinished(val);
            }
        }

        if (data.containsKey("MULTIPLAYER_MATCH_COUNT")) {
            int val = data.get("MULTIPLAYER_MATCH_COUNT");
            Gdx.app.log(getClass().getName(), "Migrating MULTIPLAYER_MATCH_COUNT: " + val);
            if (val >= 1) {
                game.prefs.setMultiplayerMatches(val);
            }
        }

        if (data.containsKey("MULTIPLAYER_WIN_COUNT")) {
            int val = data.get("MULTIPLAYER_WIN_COUNT");
            Gdx.app.log(getClass().getName(), "Migrating MULTIPLAYER_WIN_COUNT: " + val);
            if (val >= 1) {
                game.prefs.setMultiplayerWins(val);
            }
        }

        if (data.containsKey("APP_RATE_FINISHED")) {
            int val = data.get("APP_RATE_FINISHED");
            Gdx.app.log(getClass().getName(), "Migrating APP_RATE_FINISHED: " + val);
            // Any value of 1 or more only sets the flag; the number itself is not kept.
            if (val >= 1) {
                game.prefs.markAppRateFinished();
            }
        }
    }

    /**
     * Called when the privacy dialog opens. hintLabel can still be null there, but the image
     * arrays are filled, because buildLayout runs before loading starts.
     */
    private void hideLoadingVisuals() {
        if (hintLabel != null) {
            hintLabel.setVisible(false);
        }
        for (Image frame : animFrames) {
            frame.setVisible(false);
        }
        for (Image dot : dotImages) {
            dot.setVisible(false);
        }
    }

    /**
     * Runs as the background task. Boards and saved matches load before migrateLegacyData because
     * migration reads board configs and existing saves, and the language from prefs is applied
     * before any strings are needed.
     */
    private void initGame() {
        game.matchConfigs.loadBoards();
        game.matches.loadPreferences();
        game.matches.initialize();

        game.strings.setLanguage(game.prefs.getLanguage());

        migrateLegacyData();

        game.prefs.recordExecution();

        // Only on the first run, the device locale's language code picks the language, falling
        // back to English; it is stored, so later runs read it from prefs.
        if (!game.prefs.isSystemLanguageLoaded()) {
            Language language = Language.fromCode(Locale.getDefault().getLanguage(), Language.EN);
            game.prefs.markSystemLanguageLoaded();
            game.prefs.setLanguage(language);
            game.strings.setLanguage(game.prefs.getLanguage());
        }

        // These queue work on the asset managers, which updatePhase then polls with update() until
        // loading completes.
        game.assets.queueCommonAtlas();
        game.assets.queueMatchAtlas();
        game.assets.queueMainMenuAtlas();
        game.assets.queueFonts();
        game.assets.queueHowToPlayAtlas();
        game.sounds.load();

        // This is the only step that moves updatePhase out of LOADING_STUFF.
        setPhase(Phase.ANIM_DELAY_AFTER_LOADED);
    }

    /**
     * Builds one character per palette slot, each drawn from config.answer's color codes under the
     * difficulty's repeat limit, and returns null when the result equals config.paletteString so
     * the caller draws again.
     */
    private String generateMigratedWord(Difficulty difficulty, int num) {
        MatchConfig config = game.matchConfigs.getBoard(num, difficulty);
        StringBuilder migrationString = new StringBuilder();
        for (int i = 0; i < config.palette.length; i++) {
            migrationString.append(pickRandomColor(migrationString.toString(),
                    config.answer, difficulty.allowRepeats));
        }
        String migrationResult = migrationString.toString();
        if (migrationResult.equals(config.paletteString)) {
            migrationResult = null;
        }
        return migrationResult;
    }

    /**
     * Draws random codes until one keeps its count within maxMatchCount. With repeats allowed, a
     * code already used once is accepted and one used twice is rejected; without repeats, any code
     * already in lastColors is rejected. After 10,000 failed draws it logs and returns RED's code.
     */
    private char pickRandomColor(String lastColors, PegColor[] colors, boolean allowRepeats) {
        int maxMatchCount = (allowRepeats? 2 : 1);
        for (int tries = 0; tries < 10_000; tries++) {
            char rand = colors[TextUtils.random.nextInt(colors.length)].code;
            int usageInLastColors = TextUtils.countChar(lastColors, rand);
            if (usageInLastColors + 1 <= maxMatchCount) {
                return rand;
            }
        }
        Gdx.app.log(this.getClass().getName(), "migrationGetRandomColorFromPool: failed to find a color!! will return RED");
        return PegColor.RED.code;
    }

    /**
     * Clears the stage, dropping the background buildUi added, and rebuilds it with a cover-scaled
     * background, the logo, the holes and hidden frames.
     */
    private void buildLayout() {
        stage.clear();
        {
            Actor bg = new Image(game.assets.tempBackground);

            // Cover the screen while keeping the background's aspect ratio
            float ratio = bg.getWidth() / bg.getHeight();
            float width = getScreenWidth();
            float height = (bg.getHeight() / bg.getWidth()) * width;
            // Width starts at the screen width, with height from the image's aspect; if that is
            // short of the screen, height is pinned instead. For example, a 100x200 image on a
            // 1000x2500 screen gives 2000 < 2500, so the image becomes 1250x2500 at x = -125.
            if (height < getScreenHeight()) {
                height = getScreenHeight();
                width = height * ratio;
            }
            bg.setSize(width, height);
            bg.setPosition((getScreenWidth() - width) / 2f, (getScreenHeight() - height) / 2f);
            stage.addActor(bg);
        }

        Actor logoLabel;
        {
            logoLabel = new Image(game.assets.logo);
            // The logo is 400x229 units times uiScale, centered horizontally with its top 100
            // scaled units below the screen top.
            logoLabel.setSize(400 * uiScale, 229 * uiScale);
            logoLabel.setPosition((getScreenWidth() - logoLabel.getWidth()) / 2f, getScreenHeight() - logoLabel.getHeight() - (100 * uiScale));
            stage.addActor(logoLabel);
        }

        for (int i = 0; i < 4; i++) {
            dotImages[i] = new Image(game.assets.emptyPinHole);
            dotImages[i].setSize(50 * uiScale, 50 * uiScale);
            // Each hole sits a further 70 scaled units lower. With uiScale 1, the bottoms of holes
            // 0 to 3 lie 80, 150, 220 and 290 below the logo's bottom.
            dotImages[i].setPosition((getScreenWidth() - dotImages[i].getWidth()) / 2f, logoLabel.getY() - (10 * uiScale) - (i+1) * (dotImages[i].getHeight() + 20 * uiScale));
            stage.addActor(dotImages[i]);
        }
        for (int i = 0; i < 4; i++) {
            // Frame i uses pegRegions entry i+1 and copies hole i's size and position.
            animFrames[i] = new Image(game.assets.pegRegions.get(i + 1));
            animFrames[i].setSize(dotImages[i].getWidth(), dotImages[i].getHeight());
            animFrames[i].setPosition(dotImages[i].getX(), dotImages[i].getY());
            animFrames[i].setVisible(false);
            stage.addActor(animFrames[i]);
        }
        Gdx.input.setInputProcessor(stage);
    }

    /**
     * Every phase change goes through here, so phaseStartTime always matches the current phase.
     */
    private void setPhase(Phase phase) {
        this.phase = phase;
        this.phaseStartTime = System.currentTimeMillis();
    }

    private void requestConsent() {
        game.consent.request();
    }

    /**
     * If consent was already shown, the request and its waiting phase are skipped.
     */
    private void checkConsent() {
        if (game.consent.consentShown) {
            setPhase(Phase.ANIM_DELAY_AFTER_ADMOB_CONSENT);
        } else {
            setPhase(Phase.SHOWING_ADMOB_CONSENT);
            requestConsent();
        }
    }

    /**
     * Only the hint and holes are shown; the frames are left to animateFrames, which resumes once
     * the phase leaves SHOWING_PRIVACY_POLICY.
     */
    private void showLoadingVisuals() {
        if (hintLabel != null) {
            hintLabel.setVisible(true);
        }
        for (Image dot : dotImages) {
            dot.setVisible(true);
        }
    }

    private void showPrivacyPolicy() {
        hideLoadingVisuals();
        hideToast();
        popup = new PromptDialog(game, null, game.strings.getConsentDialogBody())
                .addButton(game.strings.getAgreeButton(), new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        game.sounds.playClick();
                        hideToast();
                        showLoadingVisuals();
                        if (privacyButton != null) {
                            privacyButton.setVisible(false);
                        }
                        if (tosButton != null) {
                            tosButton.setVisible(false);
                        }
                        game.consent.acceptPrivacy();
                        setPhase(Phase.ANIM_DELAY_AFTER_PRIVACY_POLICY);
                    }
                })
                .showOn(stage);
        // The dimmer is hidden so the splash stays visible, and the dialog is moved down by 5% of
        // the screen height.
        popup.dimmer.setVisible(false);
        popup.setY(popup.getY() - getScreenHeight() * 0.05f);

        Array<TextureAtlas.AtlasRegion> buttonTextures = game.assets.buttonTextures;
        float buttonWidth = getScreenWidth() * 0.5f;
        // Both buttons are half the screen wide, with height derived from the first button
        // texture; a 1080-wide screen gives 540-wide buttons.
        float height = buttonWidth * TextUtils.aspectRatio(buttonTextures.get(0));
        tosButton = new LabeledButton(game, buttonTextures.get(0), buttonTextures.get(1),
                buttonWidth, height, game.strings.getTermsButton(), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sounds.playClick();
                game.logEvent(UiEvent.OPEN_TOS_URL);
                game.consent.openTerms();
            }
        });
        // The terms button is centered at 20% of the screen height and the privacy button at 12%,
        // just below it.
        tosButton.setPosition(getScreenWidth() * 0.5f, getScreenHeight() * 0.2f, Align.center);
        stage.addActor(tosButton);

        privacyButton = new LabeledButton(game, buttonTextures.get(0), buttonTextures.get(1),
                buttonWidth, height, game.strings.getPrivacyPolicyButton(), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sounds.playClick();
                game.logEvent(UiEvent.OPEN_PRIVACY_URL);
                game.consent.openPrivacyPolicy();
            }
        });
        privacyButton.setPosition(getScreenWidth() * 0.5f, getScreenHeight() * 0.12f, Align.center);
        stage.addActor(privacyButton);

        Label[] labels = new Label[] {
                tosButton.primaryLabel, privacyButton.primaryLabel,
                tosButton.shadowLabel, privacyButton.shadowLabel,
                popup.primaryLabel, popup.primaryShadow
        };
        TextUtils.equalizeFontScales(labels);
    }

    /**
     * The phase is set before the task is submitted, so a fast initGame cannot have its own
     * setPhase overwritten by LOADING_STUFF.
     */
    private void startLoading() {
        setPhase(Phase.LOADING_STUFF);
        game.loader.runInBackground(() -> initGame());
    }

    private void updatePhase() {
        long phaseElapsed = System.currentTimeMillis() - phaseStartTime;
        switch (phase) {
            case NOT_STARTED: {
                game.assets.queueCommonAtlas();
                setPhase(Phase.WAIT_LOAD_SPLASH_ATLAS);
                break;
            }
            case WAIT_LOAD_SPLASH_ATLAS: {
                // The screen waits at least 100 ms here, and until update() reports every queued
                // asset finished, because buildLayout needs the loaded regions; both calls then
                // run once, since startLoading changes the phase.
                if (phaseElapsed >= 100 && game.assets.assetManager.update()) {
                    buildLayout();
                    startLoading();
                }
                break;
            }
            case LOADING_STUFF: {
                break;
            }
            case ANIM_DELAY_AFTER_LOADED: {
                // Both managers are polled every frame; breaking early keeps them loading until
                // both report done.
                if (!game.assets.assetManager.update()) {
                    break;
                }
                if (!game.sounds.assetManager.update()) {
                    break;
                }

                // The hint is added on the first frame both managers are done and is not added
                // again.
                if (hintLabel == null) {
                    addHintLabel();
                }
                // The splash stays up for at least 500 ms after construction; if loading took
                // longer, this passes at once.
                if (createdTime + 500 <= System.currentTimeMillis()) {
                    layoutHintText();
                    game.sounds.onLoaded();
                    // If privacy was accepted earlier, the dialog is skipped and acceptance is
                    // passed to game.consent again.
                    if (game.prefs.isPrivacyPolicyAccepted()) {
                        setPhase(Phase.ANIM_DELAY_AFTER_PRIVACY_POLICY);
                        game.consent.acceptPrivacy();
                    } else {
                        setPhase(Phase.SHOWING_PRIVACY_POLICY);
                        showPrivacyPolicy();
                    }
                }
                break;
            }
            case SHOWING_PRIVACY_POLICY: {
                break;
            }
            case ANIM_DELAY_AFTER_PRIVACY_POLICY: {
                // A 400 ms pause follows the privacy step before consent is checked.
                if (phaseElapsed > 400) {
                    checkConsent();
                }
                break;
            }
            case SHOWING_ADMOB_CONSENT: {
                // Polled every frame; the phase advances only once consentShown becomes true.
                if (game.consent.consentShown) {
                    setPhase(Phase.ANIM_DELAY_AFTER_ADMOB_CONSENT);
                }
                break;
            }
            case ANIM_DELAY_AFTER_ADMOB_CONSENT: {
                if (phaseElapsed > 400) {
                    setPhase(Phase.FINISHED);
                }
                break;
            }
            case FINISHED: {
                // Called again on every frame this screen still renders while in FINISHED.
                game.showScreen(Screen.MAIN_MENU);
                break;
            }
        }
    }

    /**
     * Every 200 ms it reveals one more frame, 0 to 3, and on the fifth step hides all four and
     * restarts, so a cycle takes about 1 s. It pauses while the privacy dialog shows and until
     * buildLayout fills the frames; the first call only starts the clock.
     */
    private void animateFrames() {
        if (phase == Phase.SHOWING_PRIVACY_POLICY) {
            return;
        }
        if (animFrames[0] == null) {
            return;
        }

        if (lastFrameTime == 0) {
            lastFrameTime = System.currentTimeMillis();
        }
        if (lastFrameTime + 200 > System.currentTimeMillis()) {
            return;
        }
        lastFrameTime = System.currentTimeMillis();

        if (frameIndex == 4) {
            for (int i = 0; i < 4; i++) {
                animFrames[i].setVisible(false);
            }
            frameIndex = 0;
        } else {
            animFrames[frameIndex].setVisible(true);
            frameIndex++;
        }
    }

    private void addHintLabel() {
        hintLabel = new Label(game.strings.getSplashLoadingText(), new Label.LabelStyle(
                game.assets.font, Color.WHITE));
        hintLabel.setSize(getScreenWidth() * 0.35f, getScreenHeight() * 0.04f);
        // The label is centered horizontally at 60% of the lowest frame's y, below the bottom
        // hole; a frame at y 500 puts the label's center at 300.
        hintLabel.setPosition(getScreenWidth() * 0.5f, animFrames[animFrames.length - 1].getY() * 0.6f, Align.center);
        hintLabel.setAlignment(Align.center);
        TextUtils.fitFontScale(hintLabel);
        stage.addActor(hintLabel);
    }

    /**
     * Sets the shared LanguageData.scale so a fixed reference line in game.assets.font spans 80%
     * of the Gdx.graphics width; a 1000-pixel window and a 500-unit-wide line give 1.6.
     */
    private void layoutHintText() {
        String line0Guessed = "Your goal is to uncover the correct word on";
        GlyphLayout layout = new GlyphLayout(game.assets.font, line0Guessed);
        float fullWidth = Gdx.graphics.getWidth() * 0.80f;
        LanguageData.scale = fullWidth / layout.width;
    }

    private void migrateLegacyData() {
        if (game.prefs.isUnityPrefsMigrated()) {
            return;
        }
        // The flag is set before any data is read, ahead of the steps that could throw.
        game.prefs.markUnityPrefsMigrated();
        Map<String, String> data = new HashMap<>();
        Map<String, Integer> counters = new HashMap<>();
        game.loader.readLegacyData(data, counters);
        // When both maps are empty it returns early, but the flag set above still stays set.
        if (data.size() == 0 && counters.size() == 0) {
            return; // Nothing to migrate
        }

        // All three steps read the counters map; finished matches are stored before ongoing ones,
        // and the ongoing step reads whatever save is stored.
        migrateCounters(counters);
        migrateFinishedUnityMatches(counters);
        migrateOngoingUnityMatches(counters);
    }

    public SplashScreen(AppContext game) {
        super(game, Screen.SPLASH);
    }

    @Override
    public void onFirstShow() {
    }

    @Override
    public void dispose() {
        stage.dispose();
    }

    @Override
    public void renderStage(float delta) {
        // Each frame draws the stage first, then steps the animation, then advances the phase.
        super.renderStage(delta);
        animateFrames();
        updatePhase();
    }

    @Override
    public void buildUi() {
        // Shows a plain background while the splash atlas loads; buildLayout later clears and
        // replaces it.
        game.assets.loadSplashAtlas();

        stage.clear();
        Gdx.input.setInputProcessor(stage);

        Image bg = new Image(game.assets.tempBackground);
        float width = getScreenWidth();
        float height = getScreenHeight();
        // The background is 0.6% larger than the screen and centered, so it overlaps each edge
        // slightly; a 1000x2000 screen gives 1006x2012 at (-3, -6).
        bg.setSize(width * 1.006f, height * 1.006f);
        bg.setPosition(getScreenWidth() / 2f - bg.getWidth() / 2f, getScreenHeight() / 2f - bg.getHeight() / 2f);
        stage.addActor(bg);
    }

    @Override
    public boolean onBack() {
        // Returns true for every back press and takes no other action.
        return true;
    }
}
