/*
 * Builds and runs the multiplayer setup screen: a header with the player's multiplayer win and
 * match counts and a back arrow, a panel explaining setup, and a mode panel where the player picks
 * a public or private match before pressing play. buildUi clears the stage and creates the actors,
 * keeping in fields the ones whose visibility depends on the chosen mode; refreshVisibility then
 * shows or hides them according to the visibility field. Clicks on a mode's radio, peg icon or
 * title go through setVisibility, which stores the mode and refreshes. Each frame renderStage also
 * recomputes the room code placeholder, and the play button checks the code only in private mode
 * before passing mode and code to the multiplayer join call.
 */
package app.screen;

import app.main.AppContext;
import app.game.Screen;
import app.game.UiEvent;
import app.util.LanguageData;
import app.util.TextUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;

public class MultiplayerSetupScreen extends BaseScreen {
    /**
     * Starts as public, so the first build shows the public layout; buildUi never resets it, so
     * building again keeps the last chosen mode.
     */
    private Visibility visibility = Visibility.PUBLIC;
    /**
     * These fields are assigned only in buildUi, and refreshVisibility and updatePortHint
     * dereference them, so buildUi must run before either of those is called.
     */
    private TextField portField;
    private Label portHint;
    private Label portLabel;
    private Label privateLabel;
    private Label publicLabel;
    private Image privateIcon;
    private Image publicIcon;
    private Image portFieldBackground;

    public MultiplayerSetupScreen(AppContext game) {
        super(game, Screen.MULTIPLAYER_SETUP);
    }

    @Override
    public boolean onBack() {
        game.showScreen(Screen.MAIN_MENU);
        // Returning true reports the back action as handled; unlike the back arrow, this path
        // plays no click sound.
        return true;
    }

    @Override
    public void onFirstShow() {
    }

    @Override
    public void renderStage(float delta) {
        super.renderStage(delta);
        // Typing in the field triggers no listener here, so the placeholder's visibility is
        // recomputed every frame after the base rendering.
        updatePortHint();
    }

    @Override
    public void buildUi() {
        game.callbacks.hideBanner();
        // Clearing first removes actors from any earlier build, so calling buildUi again does not
        // stack a second copy of the layout.
        stage.clear();
        InputMultiplexer multiplexer = new InputMultiplexer();
        // inputProcessor goes ahead of the stage, so it sees each event first and can consume it
        // before the stage does.
        multiplexer.addProcessor(game.inputProcessor);
        multiplexer.addProcessor(stage);
        // This replaces whatever processor was installed before, so the stage only receives input
        // once buildUi has run.
        Gdx.input.setInputProcessor(multiplexer);

        Image bg = new Image(game.assets.background);
        bg.setSize(getScreenWidth(), getScreenHeight());
        bg.setPosition(0, 0);
        stage.addActor(bg);

        Image header = new Image(game.assets.newTopPanel);
        // The height follows the screen width so the header keeps its proportions; e.g. a width of
        // 1080 gives a height of 194.4, placed flush with the top edge.
        header.setSize(getScreenWidth(), getScreenWidth() * 0.18f);
        header.setPosition(0, getScreenHeight() - header.getHeight());
        stage.addActor(header);

        int wins = game.prefs.getMultiplayerWins();
        // The value named losses comes from getMultiplayerMatches and is shown through
        // getNumMatchesText below.
        int losses = game.prefs.getMultiplayerMatches();

        Label.LabelStyle labelStyle = new Label.LabelStyle(game.assets.font, Color.WHITE);
        Label winsLabel = new Label(game.strings.getNumWinsText(wins), labelStyle);
        winsLabel.setFontScale(LanguageData.scale);
        winsLabel.setAlignment(Align.center);
        winsLabel.setSize(header.getWidth() * 0.3f, header.getHeight() * 0.25f);
        // With Align.center the point given is the label's centre, so this label is centred at 30%
        // of the header width and the next one at 67%.
        winsLabel.setPosition(header.getWidth() * 0.3f, header.getY() + header.getHeight() * 0.31f, Align.center);
        stage.addActor(winsLabel);

        Label lossesLabel = new Label(game.strings.getNumMatchesText(losses), new Label.LabelStyle(game.assets.font, Color.WHITE));
        lossesLabel.setFontScale(LanguageData.scale);
        lossesLabel.setAlignment(Align.center);
        lossesLabel.setSize(header.getWidth() * 0.37f, header.getHeight() * 0.25f);
        lossesLabel.setPosition(header.getWidth() * 0.67f, header.getY() + header.getHeight() * 0.31f, Align.center);
        stage.addActor(lossesLabel);

        Button backButton = new Button(new TextureRegionDrawable(game.assets.leftArrowIcons.get(0)), new TextureRegionDrawable(game.assets.leftArrowIcons.get(1)));
        backButton.setSize(header.getHeight() * 0.35f, header.getHeight() * 0.35f);
        // A square 35% of the header height, its bottom 53.5% of the header height above the
        // header's bottom edge; the title below reuses this height and y.
        backButton.setPosition(header.getWidth() * 0.035f, header.getY() + header.getHeight() * 0.535f);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sounds.playClick();
                game.showScreen(Screen.MAIN_MENU);
            }
        });
        stage.addActor(backButton);

        Label.LabelStyle smallLabelStyle = new Label.LabelStyle(game.assets.font, new Color(0xF2F2F2FF));
        // Locale.ROOT keeps the upper-casing independent of the device language, so
        // locale-specific case rules do not change the title.
        Label title = new Label(game.strings.getMultiplayerTitle().toUpperCase(Locale.ROOT), smallLabelStyle);
        title.setFontScale(LanguageData.scale);
        title.setAlignment(Align.center);
        title.setSize(header.getWidth() * 0.7f, backButton.getHeight());
        title.setPosition((getScreenWidth() - title.getWidth()) / 2f, backButton.getY());
        stage.addActor(title);

        Image infoPanel = new Image(game.assets.panel);
        infoPanel.setSize(getScreenWidth() * 0.9f, getScreenHeight() * 0.35f);
        // Sits below the header with a gap of 2% of the screen height.
        infoPanel.setPosition((getScreenWidth() - infoPanel.getWidth()) / 2f, header.getY() - infoPanel.getHeight() - getScreenHeight() * 0.02f);
        stage.addActor(infoPanel);

        Label.LabelStyle infoLabelStyle = new Label.LabelStyle(game.assets.font, Color.WHITE);
        Label infoLabel = new Label(game.strings.getSetupExplainText(), infoLabelStyle);
        infoLabel.setFontScale(LanguageData.scale);
        infoLabel.setAlignment(Align.left);
        infoLabel.setWrap(true);
        infoLabel.setSize(infoPanel.getWidth() * 0.86f, infoPanel.getHeight() * 0.67f);
        infoLabel.setPosition(infoPanel.getX(Align.center), infoPanel.getY() + infoPanel.getHeight() * 0.55f, Align.center);
        stage.addActor(infoLabel);

        Image modePanel = new Image(game.assets.panel);
        modePanel.setSize(getScreenWidth() * 0.9f, getScreenHeight() * 0.35f);
        // Adding rather than subtracting the 1% makes this panel overlap the info panel slightly
        // instead of leaving a gap.
        modePanel.setPosition((getScreenWidth() - modePanel.getWidth()) / 2f, infoPanel.getY() - modePanel.getHeight() + getScreenHeight() * 0.01f);
        stage.addActor(modePanel);

        // Each listener is shared by a radio hole, its peg icon and its title, so a click on any
        // of the three selects the same mode.
        ClickListener selectPublic = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.logEvent(UiEvent.MULTI_SELECT_PUBLIC_MODE);
                setVisibility(Visibility.PUBLIC);
            }
        };
        ClickListener selectPrivate = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.logEvent(UiEvent.MULTI_SELECT_PRIVATE_MODE);
                setVisibility(Visibility.PRIVATE);
            }
        };

        Image privateRadio = new Image(game.assets.emptyPinHole);
        privateRadio.setSize(modePanel.getHeight() * 0.1f, modePanel.getHeight() * 0.1f);
        privateRadio.setPosition(modePanel.getX() + modePanel.getWidth() * 0.05f, modePanel.getY() + modePanel.getHeight() * 0.8f);
        privateRadio.addListener(selectPrivate);
        stage.addActor(privateRadio);

        // The peg is drawn centred over the empty hole at 80% of its size; refreshVisibility shows
        // only the current mode's peg, so the two holes behave as a radio pair.
        privateIcon = new Image(game.assets.pegRegions.get(3));
        privateIcon.setSize(privateRadio.getWidth() * 0.8f, privateRadio.getHeight() * 0.8f);
        privateIcon.setPosition(privateRadio.getX(Align.center), privateRadio.getY(Align.center), Align.center);
        privateIcon.addListener(selectPrivate);
        stage.addActor(privateIcon);

        Label privateTitle = new Label(game.strings.getPrivateMatchText(), smallLabelStyle);
        privateTitle.setFontScale(LanguageData.scale);
        privateTitle.setAlignment(Align.left);
        privateTitle.setSize(modePanel.getWidth() * 0.4f, privateRadio.getHeight());
        privateTitle.setPosition(privateRadio.getRight() + getScreenWidth() * 0.01f, privateRadio.getY());
        privateTitle.addListener(selectPrivate);
        stage.addActor(privateTitle);

        Image publicRadio = new Image(game.assets.emptyPinHole);
        publicRadio.setSize(modePanel.getHeight() * 0.1f, modePanel.getHeight() * 0.1f);
        // Same row as the private radio, but starting 51% across the panel, so the two options
        // split the row.
        publicRadio.setPosition(modePanel.getX() + modePanel.getWidth() * 0.51f, modePanel.getY() + modePanel.getHeight() * 0.8f);
        publicRadio.addListener(selectPublic);
        stage.addActor(publicRadio);

        publicIcon = new Image(game.assets.pegRegions.get(3));
        publicIcon.setSize(publicRadio.getWidth() * 0.8f, publicRadio.getHeight() * 0.8f);
        publicIcon.setPosition(publicRadio.getX(Align.center), publicRadio.getY(Align.center), Align.center);
        publicIcon.addListener(selectPublic);
        stage.addActor(publicIcon);

        Label publicTitle = new Label(game.strings.getPublicMatchText(), smallLabelStyle);
        publicTitle.setFontScale(LanguageData.scale);
        publicTitle.setAlignment(Align.left);
        publicTitle.setSize(modePanel.getWidth() * 0.4f, publicRadio.getHeight());
        publicTitle.setPosition(publicRadio.getRight() + getScreenWidth() * 0.01f, publicRadio.getY());
        publicTitle.addListener(selectPublic);
        stage.addActor(publicTitle);

        publicLabel = new Label(game.strings.getPublicModeExplainText(), smallLabelStyle);
        publicLabel.setFontScale(LanguageData.scale);
        publicLabel.setAlignment(Align.center);
        publicLabel.setWrap(true);
        publicLabel.setSize(modePanel.getWidth() * 0.8f, publicRadio.getHeight() * 0.8f);
        publicLabel.setPosition(modePanel.getX(Align.center), modePanel.getY(Align.center), Align.center);
        stage.addActor(publicLabel);

        privateLabel = new Label(game.strings.getPrivateModeExplainText(), smallLabelStyle);
        privateLabel.setFontScale(LanguageData.scale);
        privateLabel.setAlignment(Align.center);
        privateLabel.setWrap(true);
        privateLabel.setSize(modePanel.getWidth() * 0.8f, modePanel.getHeight() * 0.35f);
        // Shifted 10% of the panel height below centre, while publicLabel stays centred, leaving
        // room above for the room code row.
        privateLabel.setPosition(modePanel.getX(Align.center), modePanel.getY(Align.center) - modePanel.getHeight() * 0.1f, Align.center);
        stage.addActor(privateLabel);

        portLabel = new Label(game.strings.getInputRoomCodeTitle(), smallLabelStyle);
        portLabel.setFontScale(LanguageData.scale);
        portLabel.setAlignment(Align.right);
        portLabel.setSize(modePanel.getWidth() * 0.35f, modePanel.getHeight() * 0.10f);
        // Centres the row vertically between the top of privateLabel and the private title's y;
        // e.g. 400 and 500 give a midpoint of 450, minus half the label height.
        portLabel.setPosition(modePanel.getX() + modePanel.getWidth() * 0.1f, (privateLabel.getTop() + privateTitle.getY()) * 0.5f - portLabel.getHeight() * 0.5f);
        TextUtils.fitFontScale(portLabel);
        stage.addActor(portLabel);

        portFieldBackground = new Image(game.assets.panel);
        portFieldBackground.setSize(modePanel.getWidth() * 0.35f, modePanel.getHeight() * 0.10f);
        portFieldBackground.setPosition(portLabel.getRight() + getScreenWidth() * 0.02f, portLabel.getY());
        stage.addActor(portFieldBackground);

        // The style has no cursor, selection or background drawable, so the panel image placed
        // behind the field is the visible box.
        TextField.TextFieldStyle fieldStyle = new TextField.TextFieldStyle(game.assets.gothamRoundedSmallFont, Color.WHITE, null, null, null);
        portField = new TextField("", fieldStyle);
        portField.setSize(portFieldBackground.getWidth() * 0.84f, portFieldBackground.getHeight() * 0.84f);
        portField.setPosition(portFieldBackground.getX(Align.center), portFieldBackground.getY(Align.center) + portFieldBackground.getHeight() * 0.10f, Align.center);
        portField.setAlignment(Align.center);
        stage.addActor(portField);

        int savedPort = game.prefs.getLastUsedRoomCode();
        // Only a positive saved code is prefilled; zero or less leaves the field empty, so the
        // placeholder appears in private mode.
        if (savedPort > 0) {
            portField.setText("" + savedPort);
        }
        portField.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                return isAcceptedPortChar(c);
            }
        });

        // Not touchable, so taps on the placeholder fall through to the text field under it;
        // updatePortHint decides each frame whether it shows.
        portHint = new Label("eg: 12345", smallLabelStyle);
        portHint.setFontScale(LanguageData.scale);
        portHint.setColor(Color.GRAY);
        portHint.setAlignment(Align.center);
        portHint.setTouchable(Touchable.disabled);
        portHint.setSize(portFieldBackground.getWidth(), portFieldBackground.getHeight());
        portHint.setPosition(portFieldBackground.getX(Align.center), portFieldBackground.getY(Align.center) + portHint.getHeight() * 0.07f, Align.center);
        stage.addActor(portHint);

        TextureRegionDrawable drawable1 = new TextureRegionDrawable(game.assets.buttonTextures.get(0));
        TextureRegionDrawable drawable2 = new TextureRegionDrawable(game.assets.buttonTextures.get(1));
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(drawable1, drawable2, null, game.assets.font);
        TextButton hostButton = new TextButton(game.strings.getPlayButton().toUpperCase(Locale.ROOT), buttonStyle);
        hostButton.setSize(250 * uiScale, 72 * uiScale);
        hostButton.getLabel().setFontScale(LanguageData.scale);
        TextUtils.scaleFontScale(hostButton.getLabel(), 0.6f);
        // Centred horizontally and halfway between the screen bottom and the mode panel's bottom;
        // e.g. a panel y of 300 puts the button centre at y 150.
        hostButton.setPosition(getScreenWidth() * 0.5f, modePanel.getY() * 0.5f, Align.center);
        hostButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sounds.playClick();
                // Stays 0 in public mode, so joinMatch receives 0 there and no code is saved.
                int port = 0;
                if (visibility == Visibility.PRIVATE) {
                    // Empty or non-numeric text parses to 0, which the range check below rejects.
                    port = TextUtils.parseIntOrDefault(portField.getText(), 0);
                    // Accepted codes run from 1000 to 99999; e.g. "999" shows the too-short toast
                    // and stops, while "1000" goes on to join.
                    if (port < 1000 || port > 99999) {
                        showToast(game.strings.getRoomCodeTooShortText());
                        return;
                    }
                    // Saving only after the range check means the next build prefills this last
                    // valid code.
                    game.prefs.setLastUsedRoomCode(port);
                }
                game.multiplayer.joinMatch(visibility, port, false);
            }
        });
        stage.addActor(hostButton);

        // Must come after every mode-dependent actor above exists, since refreshVisibility touches
        // each of them.
        refreshVisibility();
    }

    @Override
    public void dispose() {}

    // Digits only, at most five of them.
    private boolean isAcceptedPortChar(char c) {
        // Counts the text already in the field, before the new character is added; e.g. with
        // "1234" typed a fifth digit is accepted and a sixth is refused.
        if (portField.getText().length() >= 5) {
            return false;
        }
        return c >= '0' && c <= '9';
    }

    private void setVisibility(Visibility visibility) {
        // The sound is played here rather than in the two selection listeners, so each mode click
        // sounds once.
        game.sounds.playClick();
        this.visibility = visibility;
        refreshVisibility();
    }

    private void refreshVisibility() {
        // Each case sets all seven mode-dependent actors, so the result does not depend on what
        // was shown before; the placeholder is left to updatePortHint.
        switch (visibility) {
            case PUBLIC:
                privateIcon.setVisible(false);
                publicIcon.setVisible(true);
                privateLabel.setVisible(false);
                publicLabel.setVisible(true);
                portLabel.setVisible(false);
                portField.setVisible(false);
                portFieldBackground.setVisible(false);
                break;
            case PRIVATE:
                privateIcon.setVisible(true);
                publicIcon.setVisible(false);
                privateLabel.setVisible(true);
                publicLabel.setVisible(false);
                portLabel.setVisible(true);
                portField.setVisible(true);
                portFieldBackground.setVisible(true);
                break;
        }
    }

    // The placeholder shows only while the private field is empty.
    private void updatePortHint() {
        // Hiding first and showing only when private and empty means switching to public hides the
        // placeholder on the next frame even if the field is empty.
        portHint.setVisible(false);
        if (visibility == Visibility.PRIVATE && portField.getText().length() <= 0) {
            portHint.setVisible(true);
        }
    }
}
