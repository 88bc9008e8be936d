/*
 * Builds the game's managers in create(), in a set order, then shows the splash screen; screens
 * and managers reach one another through this shared object. showScreen builds a fresh screen for
 * each change and disposes the old one a frame later. Fields such as match, difficulty, boardCount
 * and pendingBoardNum carry state from one screen to the next. Analytics calls go to the tracker,
 * and pause and dispose flush the save manager's preferences.
 */
package app.main;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;

import app.core.ApiClient;
import app.core.AssetLoader;
import app.core.BoardRepository;
import app.core.ConsentManager;
import app.core.MatchLoader;
import app.core.MultiplayerManager;
import app.core.PlayController;
import app.core.Preferences;
import app.core.SaveManager;
import app.core.SoundPlayer;
import app.core.Translations;
import app.game.Difficulty;
import app.game.Screen;
import app.game.UiEvent;
import app.host.Account;
import app.host.Ads;
import app.host.Analytics;
import app.host.HostServices;
import app.host.Store;
import app.mastermind.MatchSession;
import app.screen.BaseScreen;
import app.screen.MainMenuScreen;
import app.screen.MatchScreen;
import app.screen.MultiplayerJoinScreen;
import app.screen.MultiplayerSetupScreen;
import app.screen.SelectBoardScreen;
import app.screen.SettingsScreen;
import app.screen.SplashScreen;
import app.util.FeatureFlags;

/**
 * The game: creates the services, switches screens and hands Back/Escape to the current screen.
 */
public class AppContext extends Game {

    /**
     * These exist from construction, before create() runs; field initializers run top to bottom,
     * so services must stay above tracker, which it supplies.
     */
    public final HostServices services = new HostServices();
    public final Analytics tracker = services.tracker();
    public final Ads callbacks = new Ads();
    public final Store platform = new Store();
    public final Account account = new Account();
    public final DesktopLoader loader = new DesktopLoader();

    /**
     * All null until create() runs; each constructor is handed this and may read services built
     * before it.
     */
    public SaveManager matches;
    public Preferences prefs;
    public Translations strings;
    public SoundPlayer sounds;
    public AssetLoader assets;
    public BoardRepository matchConfigs;
    public ApiClient server;
    public PlayController board;
    public MultiplayerManager multiplayer;
    public ConsentManager consent;
    public MatchLoader matchLoader;

    /** The match being played, or null. */
    public MatchSession match;
    /**
     * Null until setDifficulty is called, which also refreshes boardCount.
     */
    public Difficulty difficulty;
    /** Number of boards of the current difficulty. */
    public int boardCount;
    /** Board number just finished, highlighted by the board grid; 0 when none. */
    public int pendingBoardNum;
    public Screen returnScreen;
    public int screenShowCount;

    /** First in every screen's multiplexer: Back and Escape go to the current screen's onBack(). */
    public final InputProcessor inputProcessor = new InputAdapter() {
        @Override
        public boolean keyDown(int keycode) {
            // Other keys return false so later processors in the multiplexer still receive them.
            if (keycode != Input.Keys.BACK && keycode != Input.Keys.ESCAPE) {
                return false;
            }
            // Every screen is taken to be a BaseScreen; the key counts as handled only when its
            // onBack returns true.
            return getScreen() != null && ((BaseScreen) getScreen()).onBack();
        }
    };

    @Override
    public void create() {
        // SaveManager first: the Preferences constructor reads it.
        matches = new SaveManager(this);
        prefs = new Preferences(this);
        strings = new Translations(this);
        sounds = new SoundPlayer(this);
        assets = new AssetLoader(this);
        matchConfigs = new BoardRepository(this);
        server = new ApiClient(this);
        board = new PlayController(this);
        multiplayer = new MultiplayerManager(this);
        consent = new ConsentManager(this);
        matchLoader = new MatchLoader(this);
        // Shown last, once every manager above exists.
        showScreen(Screen.SPLASH);
    }

    public void showScreen(Screen target) {
        // Captured before setScreen replaces it, since libGDX's setScreen hides the old screen and
        // shows the new one but does not dispose either.
        final com.badlogic.gdx.Screen old = getScreen();
        switch (target) {
            case SPLASH: setScreen(new SplashScreen(this)); break;
            case MAIN_MENU: setScreen(new MainMenuScreen(this)); break;
            case SELECT_BOARD: setScreen(new SelectBoardScreen(this)); break;
            case MATCH: setScreen(new MatchScreen(this)); break;
            case MULTIPLAYER_SETUP: setScreen(new MultiplayerSetupScreen(this)); break;
            case MULTIPLAYER_JOINING_MATCH: setScreen(new MultiplayerJoinScreen(this)); break;
            case SETTINGS: setScreen(new SettingsScreen(this)); break;
        }
        // The old screen may still be inside its own render call: dispose it on the next frame.
        if (old != null) {
            Gdx.app.postRunnable(old::dispose);
        }
    }

    /**
     * Set difficulty through this method so boardCount always matches it.
     */
    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
        boardCount = matchConfigs.countBoardsOfType(difficulty);
    }

    /**
     * The toast appears on whichever screen is current at the call.
     */
    public void showMessage(String text) {
        ((BaseScreen) getScreen()).showToast(text);
    }

    public void logEvent(UiEvent event) {
        // The enum constant's name is the logged string, so UiEvent.CLOSE_HOW_TO_PLAY logs
        // "CLOSE_HOW_TO_PLAY".
        tracker.logEvent(event.name());
    }

    public void onScreenShown() {
        // Logs the UiEvent tied to the screen just shown.
        logEvent(((BaseScreen) getScreen()).screenId.target);
    }

    /** Interstitials are paced by the ads service; the desktop stand-in shows none. */
    public void onMatchScreenShown() {
    }

    public void recordFlag(String key, boolean value) {
        tracker.recordFlag(key, value);
    }

    public void logException(Exception e) {
        tracker.logException(e);
    }

    public String getServerUrl() {
        return FeatureFlags.serverUrl();
    }

    public void openUrl(String url) {
        Gdx.net.openURI(url);
    }

    @Override
    public void pause() {
        // libGDX's Game passes the pause to the current screen first; saved preferences are then
        // flushed.
        super.pause();
        matches.flushPreferencesIfDirty();
    }

    @Override
    public void dispose() {
        // libGDX's Game hides the current screen first; pending preferences are flushed last.
        super.dispose();
        matches.flushPreferencesIfDirty();
    }
}
