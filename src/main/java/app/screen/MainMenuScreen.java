/*
 * Main menu. buildUi() wipes the stage and lays out a background, a logo fitted into the top of
 * the screen and a centred column of buttons, each placed a fixed gap below the one above it, plus
 * a settings button pinned to the bottom. The four difficulty buttons store the choice in the game
 * and move to board selection; the others open the help dialog, the multiplayer setup or the
 * settings. Back closes a popup first, then the help dialog, then exits. renderStage() drops the
 * help dialog reference once the dialog hides itself.
 */
package app.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;

import app.game.Difficulty;
import app.game.Screen;
import app.game.UiEvent;
import app.help.HelpSource;
import app.help.HelpTopic;
import app.main.AppContext;
import app.util.TextUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;

public class MainMenuScreen extends BaseScreen {

    /**
     * The help dialog opened by the how-to-play button; null when none is open.
     */
    private HelpSource howToPlayDialog;

    public MainMenuScreen(AppContext game) {
        super(game, Screen.MAIN_MENU);
    }

    @Override
    public void dispose() {
        stage.dispose();
    }

    @Override
    public boolean onBack() {
        // Back closes the popup first, then the help dialog, and only then falls through to
        // Gdx.app.exit(). Back is always consumed.
        if (dismissPopup()) return true;

        // Calling close() and clearing the field together means the next Back falls through to the
        // exit.
        if (howToPlayDialog != null && howToPlayDialog.isVisible()) {
            howToPlayDialog.close();
            howToPlayDialog = null;
            return true;
        }

        Gdx.app.exit();
        return true;
    }

    @Override
    public void onFirstShow() {
        // at most once per hour
        if (game.prefs.getLastCheckedAppUpdate() + 3600_000L < System.currentTimeMillis()) {
            // The time is stored before refresh() is called. Because onFirstShow() runs only once
            // per screen instance, showing this same menu again does not start another check.
            game.prefs.setLastCheckedAppUpdate();
            game.tracker.refresh();
        }
    }

    @Override
    public void renderStage(final float delta) {
        super.renderStage(delta);

        // The dialog can hide itself without going through onBack(); clearing the field here keeps
        // onBack() from closing a dialog that is no longer shown.
        if (howToPlayDialog != null && !howToPlayDialog.isVisible()) {
            howToPlayDialog = null;
        }
    }

    private void showHowToPlay() {
        // Each click creates a new dialog and adds it to the stage.
        howToPlayDialog = new HelpSource(game, this, HelpTopic.HOWTOPLAY);
        stage.addActor(howToPlayDialog);
        howToPlayDialog.open();
    }

    @Override
    public void buildUi() {
        game.callbacks.hideBanner();

        // buildUi() runs again on every show(), so all actors are removed and rebuilt from scratch.
        stage.clear();

        // The game's input processor gets events before the stage. The multiplexer is rebuilt and
        // reinstalled on every buildUi().
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(game.inputProcessor);
        multiplexer.addProcessor(stage);
        Gdx.input.setInputProcessor(multiplexer);

        // background
        Image background = new Image(game.assets.background);
        // Stretched over the full stage without keeping its aspect ratio.
        background.setSize(getScreenWidth(), getScreenHeight());
        stage.addActor(background);

        // logo
        float logoActualWidth = getScreenWidth() * 0.8f;
        float logoActualHeight = getScreenHeight() * 0.3f;
        // Fits the logo into a box of 80% width by 30% height while keeping its proportions, using
        // the ratio as height per width. On a 480x800 stage the box is 384x240. A ratio of 0.5
        // gives 384x192, since 192 fits. A ratio of 1 gives a height of 384, which is more than
        // 240, so the width shrinks to 240.
        if (logoActualWidth * TextUtils.aspectRatio(game.assets.logo) > logoActualHeight) {
            logoActualWidth = logoActualHeight / TextUtils.aspectRatio(game.assets.logo);
        } else {
            logoActualHeight = logoActualWidth * TextUtils.aspectRatio(game.assets.logo);
        }

        Image logo = new Image(game.assets.logo);
        logo.setSize(logoActualWidth, logoActualHeight);
        // The logo is centred at 87% of the height, so a 192-high logo on an 800-high stage has
        // its bottom edge at 600.
        logo.setPosition(getScreenWidth() * 0.5f, getScreenHeight() * 0.87f, Align.center);
        stage.addActor(logo);

        // buttons
        TextButton.TextButtonStyle buttonStylePrimary = new TextButton.TextButtonStyle(
                new TextureRegionDrawable(game.assets.primaryButtonRegions.get(0)),
                new TextureRegionDrawable(game.assets.primaryButtonRegions.get(1)),
                null,
                game.assets.font);

        LabeledButton2 mainMenuButton = new LabeledButton2(
                game.strings.getHowToPlayButton().toUpperCase(Locale.ROOT),
                buttonStylePrimary,
                0.8f, 0.7f);
        // Every other button copies this 340x72 size, scaled by uiScale.
        mainMenuButton.setSize(340f * uiScale, 72f * uiScale);
        // The column hangs from the logo, 40*uiScale below it and then 10*uiScale between buttons.
        // With uiScale 1 and the logo bottom at 600, the buttons sit at y = 488, 406, 324, 242,
        // 160 and, for the multiplayer button, 78.
        mainMenuButton.setPosition((getScreenWidth() - mainMenuButton.getWidth()) / 2f, logo.getY() - mainMenuButton.getHeight() - 40f * uiScale);
        mainMenuButton.addClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sounds.playClick();
                game.returnScreen = Screen.MAIN_MENU;
                showHowToPlay();
            }
        });
        stage.addActor(mainMenuButton);

        // SELECT DIFF

        TextButton.TextButtonStyle buttonStyleSecondary = new TextButton.TextButtonStyle(
                new TextureRegionDrawable(game.assets.diffButtonFrames.get(0)),
                new TextureRegionDrawable(game.assets.diffButtonFrames.get(1)),
                null,
                game.assets.font);

        // The four difficulty buttons differ only in their label and in the Difficulty they pass.
        // Each plays the click sound and logs the same SELECTED_DIFF event, then sets the
        // difficulty before switching to board selection.
        LabeledButton2 easyButton = new LabeledButton2(
                game.strings.difficultyName(Difficulty.EASY).toUpperCase(Locale.ROOT),
                buttonStyleSecondary,
                0.6f, 0.6f);
        easyButton.setSize(mainMenuButton.getWidth(), mainMenuButton.getHeight());
        easyButton.setPosition((getScreenWidth() - easyButton.getWidth()) / 2f, mainMenuButton.getY() - easyButton.getHeight() - 10f * uiScale);
        easyButton.addClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sounds.playClick();
                game.logEvent(UiEvent.SELECTED_DIFF);
                game.setDifficulty(Difficulty.EASY);
                game.showScreen(Screen.SELECT_BOARD);
            }
        });
        stage.addActor(easyButton);

        LabeledButton2 mediumButton = new LabeledButton2(
                game.strings.difficultyName(Difficulty.MEDIUM).toUpperCase(Locale.ROOT),
                buttonStyleSecondary,
                0.6f, 0.6f);
        mediumButton.setSize(mainMenuButton.getWidth(), mainMenuButton.getHeight());
        mediumButton.setPosition((getScreenWidth() - mediumButton.getWidth()) / 2f, easyButton.getY() - mediumButton.getHeight() - 10f * uiScale);
        mediumButton.addClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sounds.playClick();
                game.logEvent(UiEvent.SELECTED_DIFF);
                game.setDifficulty(Difficulty.MEDIUM);
                game.showScreen(Screen.SELECT_BOARD);
            }
        });
        stage.addActor(mediumButton);

        LabeledButton2 hardButton = new LabeledButton2(
                game.strings.difficultyName(Difficulty.HARD).toUpperCase(Locale.ROOT),
                buttonStyleSecondary,
                0.6f, 0.6f);
        hardButton.setSize(mainMenuButton.getWidth(), mainMenuButton.getHeight());
        hardButton.setPosition((getScreenWidth() - hardButton.getWidth()) / 2f, mediumButton.getY() - hardButton.getHeight() - 10f * uiScale);
        hardButton.addClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sounds.playClick();
                game.logEvent(UiEvent.SELECTED_DIFF);
                game.setDifficulty(Difficulty.HARD);
                game.showScreen(Screen.SELECT_BOARD);
            }
        });
        stage.addActor(hardButton);

        LabeledButton2 insaneButton = new LabeledButton2(
                game.strings.difficultyName(Difficulty.INSANE).toUpperCase(Locale.ROOT),
                buttonStyleSecondary,
                0.6f, 0.6f);
        insaneButton.setSize(mainMenuButton.getWidth(), mainMenuButton.getHeight());
        insaneButton.setPosition((getScreenWidth() - insaneButton.getWidth()) / 2f, hardButton.getY() - insaneButton.getHeight() - 10f * uiScale);
        insaneButton.addClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sounds.playClick();
                game.logEvent(UiEvent.SELECTED_DIFF);
                game.setDifficulty(Difficulty.INSANE);
                game.showScreen(Screen.SELECT_BOARD);
            }
        });
        stage.addActor(insaneButton);

        TextButton.TextButtonStyle buttonStyleMulti = new TextButton.TextButtonStyle(
                new TextureRegionDrawable(game.assets.multiplayerButtonFrames.get(0)),
                new TextureRegionDrawable(game.assets.multiplayerButtonFrames.get(1)),
                null,
                game.assets.font);

        LabeledButton2 multiplayerButton = new LabeledButton2(
                game.strings.getMultiplayerTitle().toUpperCase(Locale.ROOT),
                buttonStyleMulti,
                0.8f, 0.7f);
        multiplayerButton.setSize(mainMenuButton.getWidth(), mainMenuButton.getHeight());
        multiplayerButton.setPosition((getScreenWidth() - multiplayerButton.getWidth()) / 2f, insaneButton.getY() - multiplayerButton.getHeight() - 10f * uiScale);
        multiplayerButton.addClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sounds.playClick();
                game.logEvent(UiEvent.SELECTED_MULTIPLAYER);
                game.showScreen(Screen.MULTIPLAYER_SETUP);
            }
        });
        stage.addActor(multiplayerButton);

        // BOTTOM

        Drawable settingsUp = new TextureRegionDrawable(game.assets.primaryButtonRegions.get(0))
                .tint(new Color(0xFF7FA0FF));
        Drawable settingsDown = new TextureRegionDrawable(game.assets.primaryButtonRegions.get(1))
                .tint(new Color(0xFF7FA0FF));


        // The bottom button reuses the primary button frames, tinted, for both states instead of
        // using its own textures.
        TextButton.TextButtonStyle buttonStyleBottom = new TextButton.TextButtonStyle(
                settingsUp,
                settingsDown,
                null,
                game.assets.font);

        LabeledButton2 settingsButton = new LabeledButton2(
                game.strings.getMainMenuSettingsButton().toUpperCase(Locale.ROOT),
                buttonStyleBottom,
                0.7f, 0.7f);
        settingsButton.setSize(mainMenuButton.getWidth(), mainMenuButton.getHeight());
        // Pinned 10*uiScale above the bottom edge instead of being placed below the multiplayer
        // button.
        settingsButton.setPosition((getScreenWidth() - settingsButton.getWidth()) / 2f,  10f * uiScale);
        settingsButton.addClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sounds.playClick();
                game.showScreen(Screen.SETTINGS);
            }
        });
        stage.addActor(settingsButton);

        // Called once all seven buttons exist, so their labels are passed together in one call.
        TextUtils.equalizeFontScales(
                mainMenuButton.label,
                easyButton.label,
                mediumButton.label,
                hardButton.label,
                insaneButton.label,
                multiplayerButton.label,
                settingsButton.label);

        // Logged on every buildUi(), and show() calls buildUi() each time the screen appears.
        game.tracker.logScreen("MainMenu");
    }
}
