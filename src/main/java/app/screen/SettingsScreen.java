/*
 * Builds the whole settings layout once in the constructor: logo, sound and colorblind toggles, a
 * peg icon preview, an optional privacy button, a language button and a back button. Each toggle
 * is a pair of buttons stacked at the same spot. updateVisibility reads prefs and shows one button
 * of each pair, and for colorblind mode it also picks which of two overlapping icon tables is
 * shown. buildUi only hides the banner and routes input, and the stage is not cleared there, so
 * the layout built in the constructor stays in place across shows.
 */
package app.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Gdx;
import app.util.TextUtils;
import app.game.Screen;
import app.game.UiEvent;
import app.main.AppContext;

public class SettingsScreen extends BaseScreen {
    private final LabeledButton2 soundOffButton;
    private final LabeledButton2 soundOnButton;
    private final LabeledButton2 colorblindOffButton;
    private final LabeledButton2 colorblindOnButton;
    private final Table lowerIconTable;
    private final Table upperIconTable;

    private final LabeledButton2 languageButton;

    public SettingsScreen(AppContext g) {
        super(g, Screen.SETTINGS);

        // (BG) Background image
        final Image background = new Image(game.assets.background);
        background.setSize(getScreenWidth(), getScreenHeight());
        background.setPosition(0, 0);
        stage.addActor(background);

        // (CONST) Title image/screen icon
        float maxWidth, maxHeight, desiredWidth, desiredHeight;
        maxWidth = getScreenWidth() * 0.8f;
        maxHeight = getScreenHeight() * 0.3f;
        desiredWidth = maxWidth;
        desiredHeight = maxWidth * TextUtils.aspectRatio(game.assets.logo);
        if (desiredHeight > maxHeight) {
            desiredHeight = maxHeight;
            desiredWidth = desiredHeight / TextUtils.aspectRatio(game.assets.logo);
        }
        final Image titleImage = new Image(game.assets.logo);
        titleImage.setSize(desiredWidth, desiredHeight);
        titleImage.setSize(getScreenWidth() * 0.8f, getScreenWidth() * 0.8f * TextUtils.aspectRatio(game.assets.logo));
        titleImage.setPosition(getScreenWidth() * 0.5f, getScreenHeight() * 0.87f, Align.center);
        stage.addActor(titleImage);

        // (CONST) Setting Toggle Buttons

        float rightBtnWidth = getScreenWidth() * 0.7f;
        // Toggle buttons take their height from the first button texture's aspect ratio, so every
        // button shares that shape.
        float rightBtnHeight = rightBtnWidth * TextUtils.aspectRatio(game.assets.buttonTextures.get(0));
        TextButton.TextButtonStyle rightOnStyle = new TextButton.TextButtonStyle(
                new TextureRegionDrawable(game.assets.buttonTextures.get(1)),
                new TextureRegionDrawable(game.assets.buttonTextures.get(1)),
                null, game.assets.font
        );
        TextButton.TextButtonStyle rightOffStyle = new TextButton.TextButtonStyle(
                new TextureRegionDrawable(game.assets.buttonTextures.get(0)),
                new TextureRegionDrawable(game.assets.buttonTextures.get(0)),
                null, game.assets.font
        );

        // The off button of each pair uses the pressed-looking texture 1 style, and the on button
        // uses texture 0, so the two states look different.
        soundOffButton = new LabeledButton2(game.strings.getSoundOffButton().toUpperCase(Locale.ROOT), rightOnStyle, 0.7f, 0.7f);
        soundOffButton.labelFontScale = 1f;
        soundOffButton.setSize(rightBtnWidth, rightBtnHeight);
        soundOffButton.setPosition(getScreenWidth() * 0.5f, getScreenHeight() * 0.7f, Align.center);
        // Labels are nudged right by 7% of the button width after placement.
        soundOffButton.label.setX(soundOffButton.label.getX() + soundOffButton.getWidth()*0.07f);
        soundOffButton.addClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.logEvent(UiEvent.SET_SOUND_OFF);
                game.prefs.setSoundEffects(false);
                // Only the visibility of the pair changes; no other setting is touched.
                updateVisibility();
            }
        });
        stage.addActor(soundOffButton);

        soundOnButton = new LabeledButton2(game.strings.getSoundOnButton().toUpperCase(Locale.ROOT), rightOffStyle, 0.7f, 0.7f);
        soundOnButton.labelFontScale = 1f;
        soundOnButton.setSize(rightBtnWidth, rightBtnHeight);
        soundOnButton.setPosition(getScreenWidth() * 0.5f, getScreenHeight() * 0.7f, Align.center);
        soundOnButton.label.setX(soundOnButton.label.getX() + soundOnButton.getWidth()*0.07f);
        soundOnButton.addClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.logEvent(UiEvent.SET_SOUND_ON);
                game.prefs.setSoundEffects(true);
                updateVisibility();
            }
        });
        stage.addActor(soundOnButton);

        // The colorblind pair sits at 55% of the screen height, below the sound pair at 70%.
        colorblindOffButton = new LabeledButton2(game.strings.getColorBlindOffButton().toUpperCase(Locale.ROOT), rightOnStyle, 0.7f, 0.7f);
        colorblindOffButton.labelFontScale = 1f;
        colorblindOffButton.setSize(rightBtnWidth, rightBtnHeight);
        colorblindOffButton.setPosition(getScreenWidth() * 0.5f, getScreenHeight() * 0.55f, Align.center);
        colorblindOffButton.label.setX(colorblindOffButton.label.getX() + colorblindOffButton.getWidth()*0.07f);
        colorblindOffButton.addClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sounds.playClick();
                game.logEvent(UiEvent.COLORBLIND_DISABLED);
                game.prefs.setColorblindMode(false);
                updateVisibility();
            }
        });
        stage.addActor(colorblindOffButton);

        colorblindOnButton = new LabeledButton2(game.strings.getColorBlindOnButton().toUpperCase(Locale.ROOT), rightOffStyle, 0.7f, 0.7f);
        colorblindOnButton.labelFontScale = 1f;
        colorblindOnButton.setSize(rightBtnWidth, rightBtnHeight);
        colorblindOnButton.setPosition(getScreenWidth() * 0.5f, getScreenHeight() * 0.55f, Align.center);
        colorblindOnButton.label.setX(colorblindOnButton.label.getX() + colorblindOnButton.getWidth()*0.07f);
        colorblindOnButton.addClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sounds.playClick();
                game.logEvent(UiEvent.COLORBLIND_ENABLED);
                game.prefs.setColorblindMode(true);
                updateVisibility();
            }
        });
        stage.addActor(colorblindOnButton);


        // Icon tables, one shown per colorblind mode
        lowerIconTable = new Table();
        lowerIconTable.setSize(getScreenWidth() * 0.8f, getScreenHeight() * 0.15f);
        lowerIconTable.setPosition(getScreenWidth() * 0.5f, getScreenHeight() * 0.45f, Align.center);
        stage.addActor(lowerIconTable);

        upperIconTable = new Table();
        upperIconTable.setSize(getScreenWidth() * 0.8f, getScreenHeight() * 0.15f);
        upperIconTable.setPosition(getScreenWidth() * 0.5f, getScreenHeight() * 0.45f, Align.center);
        stage.addActor(upperIconTable);


        // Starts at index 1, so icon 0 is never shown. Both lists are indexed up to
        // pegRegions.size, so colorBlindPins needs at least that many entries.
        for (int i=1; i<game.assets.pegRegions.size; i++) {
            // Upper icons come from the standard peg regions, lower icons from the colorblind pins
            // with the same index, so each column shows the same peg in both modes.
            final Image upperIcon = new Image(game.assets.pegRegions.get(i));
            upperIcon.setSize(getScreenWidth() * 0.1f, getScreenWidth() * 0.1f);
            // Each cell is fixed to 10% of the screen width with padding 4, and expandX spreads
            // the cells across the row.
            upperIconTable.add(upperIcon).size(upperIcon.getWidth(), upperIcon.getHeight()).pad(4).expandX();

            final Image lowerIcon = new Image(game.assets.colorBlindPins.get(i));
            lowerIcon.setSize(getScreenWidth() * 0.1f, getScreenWidth() * 0.1f);
            lowerIconTable.add(lowerIcon).size(lowerIcon.getWidth(), lowerIcon.getHeight()).pad(4).expandX();

            // A row break after indices 5, 11 and so on puts 6 icons per row, counting from index
            // 1.
            if (i%6 == 5) {
                lowerIconTable.row();
                upperIconTable.row();
            }
        }

        // (CONST)Privacy Policy
        if (game.services.consent().shouldShowPrivacy()) {
            final LabeledButton2 privacyButton = new LabeledButton2(
                    game.strings.getPrivacyButton().toUpperCase(Locale.ROOT),
                    createTintedStyle(new Color(0xCFAF80FF)),
                    0.7f, 0.7f
            );
            privacyButton.setSize(rightBtnWidth, rightBtnHeight);
            privacyButton.setPosition(getScreenWidth() * 0.5f, getScreenHeight() * 0.3f, Align.center);
            privacyButton.addClickListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    game.sounds.playClick();
                    game.logEvent(UiEvent.BUTTON_PRIVACY);
                }
            });
            stage.addActor(privacyButton);
        }

        // Language Button
        final Drawable langButtonUpImage = new TextureRegionDrawable(game.assets.buttonTextures.get(0)).tint(Color.CORAL);

        final Drawable langButtonDownImage = new TextureRegionDrawable(game.assets.buttonTextures.get(1)).tint(Color.CORAL);

        final TextButton.TextButtonStyle langButtonStyle = new TextButton.TextButtonStyle(
                langButtonUpImage,
                langButtonDownImage,
                null, game.assets.font
        );
        // The label shows the current language's name in that language's strings, read once at
        // construction.
        languageButton = new LabeledButton2(game.strings.getLanguageName(game.prefs.getLanguage()).toUpperCase(Locale.ROOT), langButtonStyle, 0.7f, 0.7f);
        languageButton.setSize(rightBtnWidth, rightBtnHeight);
        languageButton.setPosition(getScreenWidth() * 0.5f, getScreenHeight() * 0.20f, Align.center);
        languageButton.addClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sounds.playClick();
                game.logEvent(UiEvent.CHANGED_LANG);
                // The saved language advances to the next one, the strings follow it, and the
                // settings screen is shown again.
                game.prefs.setLanguage(game.prefs.getLanguage().next());
                game.strings.setLanguage(game.prefs.getLanguage());
                game.showScreen(Screen.SETTINGS);
            }
        });
        stage.addActor(languageButton);

        // Back Button
        final LabeledButton2 backButton = new LabeledButton2(game.strings.backText().toUpperCase(Locale.ROOT), createTintedStyle(new Color(0xFF7FA0FF)), 0.7f, 0.7f);
        backButton.setSize(rightBtnWidth, rightBtnHeight);
        backButton.setPosition(getScreenWidth() * 0.5f, getScreenHeight() * 0.08f, Align.center);
        backButton.addClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sounds.playClick();
                game.showScreen(Screen.MAIN_MENU);
            }
        });
        stage.addActor(backButton);

        updateVisibility();
    }

    /* Helper(s) */
    private TextButton.TextButtonStyle createTintedStyle(Color color) {
        final Drawable upImage = new TextureRegionDrawable(game.assets.buttonTextures.get(0)).tint(color);
        final Drawable downImage = new TextureRegionDrawable(game.assets.buttonTextures.get(1)).tint(color);
        return new TextButton.TextButtonStyle(upImage, downImage, null, game.assets.font);
    }

    /**
     * Sound and colorblind states are read from prefs each time, so the pairs always follow the
     * stored settings after any toggle.
     */
    private void updateVisibility() {
        final boolean isColorblindModeOn = game.prefs.isColorblindModeOn();
        colorblindOffButton.setVisible(isColorblindModeOn);
        colorblindOnButton.setVisible(!isColorblindModeOn);
        lowerIconTable.setVisible(isColorblindModeOn);
        upperIconTable.setVisible(!isColorblindModeOn);

        soundOffButton.setVisible(game.prefs.isSoundEffectsOn());
        soundOnButton.setVisible(!game.prefs.isSoundEffectsOn());
    }

    /* Boilerplate */
    @Override
    public void dispose() {
        stage.dispose();
    }

    @Override
    public boolean onBack() {
        // A first back press only closes an open popup; the press is consumed either way.
        if (dismissPopup())
            return true;

        game.showScreen(Screen.MAIN_MENU);
        return true;
    }

    @Override
    public void onFirstShow() {

    }

    @Override
    public void buildUi() {
        // Runs on each show without rebuilding actors; only the banner and the input routing are
        // reset.
        game.callbacks.hideBanner();

        final InputMultiplexer multiplexer = new InputMultiplexer();
        // game.inputProcessor comes first, so it receives each event before the stage's buttons.
        multiplexer.addProcessor(game.inputProcessor);
        multiplexer.addProcessor(stage);
        Gdx.input.setInputProcessor(multiplexer);
    }
}
