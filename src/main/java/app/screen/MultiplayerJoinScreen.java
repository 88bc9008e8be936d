/*
 * Waiting screen while a multiplayer match is being joined. Each frame, renderStage() draws the
 * stage and then polls at most every 700 ms. If game.match is set, the match screen opens; if the
 * connection is lost, the multiplayer setup opens; otherwise the game is asked to check for an
 * ongoing match. The cancel button and Back both cancel the join, which is skipped once the
 * connection is lost. buildUi() shows a logo, the cancel button and five pegs that light in turn.
 */
package app.screen;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;

import app.game.Screen;
import app.game.UiEvent;
import app.main.AppContext;
import app.util.LanguageData;
import app.util.TextUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;

public class MultiplayerJoinScreen extends BaseScreen {

    /**
     * Starts far in the past so the first rendered frame polls at once.
     */
    private long lastPollTime = -999999L;

    public MultiplayerJoinScreen(AppContext game) {
        super(game, Screen.MULTIPLAYER_JOINING_MATCH);
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean onBack() {
        // The event is logged even when the connection is already lost and nothing is cancelled;
        // Back is always consumed.
        game.logEvent(UiEvent.MULTI_JOIN_CANCEL_VIA_BACK);
        cancelMatchSearch();
        return true;
    }

    @Override
    public void onFirstShow() {
    }

    @Override
    public void renderStage(float delta) {
        super.renderStage(delta);
        pollMatchState();
    }

    private void cancelMatchSearch() {
        // With the connection lost there is nothing to cancel, and the next poll sends the player
        // back to setup.
        if (game.multiplayer.connectionLost) {
            return;
        }
        game.multiplayer.cancelJoin();
    }

    @Override
    public void buildUi() {
        game.callbacks.hideBanner();

        stage.clear();

        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(game.inputProcessor);
        multiplexer.addProcessor(stage);
        Gdx.input.setInputProcessor(multiplexer);

        // background
        Image background = new Image(game.assets.background);
        background.setSize(getScreenWidth(), getScreenHeight());
        stage.addActor(background);

        // logo
        Image logo = new Image(game.assets.logo);
        logo.setSize(400f * uiScale, 229f * uiScale);
        logo.setPosition((getScreenWidth() - logo.getWidth()) / 2f, getScreenHeight() - logo.getHeight() - 30f * uiScale);
        stage.addActor(logo);

        // buttons
        TextureRegionDrawable cancelButtonUp = new TextureRegionDrawable(game.assets.redButtons.get(0));
        TextureRegionDrawable cancelButtonDown = new TextureRegionDrawable(game.assets.redButtons.get(1));
        TextButton.TextButtonStyle cancelButtonStyle = new TextButton.TextButtonStyle(
                cancelButtonUp,
                cancelButtonDown,
                null,
                game.assets.font);
        TextButton cancelButton = new TextButton(game.strings.getCancelButton().toUpperCase(Locale.ROOT), cancelButtonStyle);
        // The button is 45% of the stage width wide, and its height follows the texture's aspect
        // ratio.
        cancelButton.setSize(getScreenWidth() * 0.45f, getScreenWidth() * 0.45f * TextUtils.textureAspectRatio(game.assets.redButtons.get(0)));
        cancelButton.setPosition(getScreenWidth() * 0.5f, getScreenHeight() * 0.1f, Align.center);
        cancelButton.getLabel().setFontScale(LanguageData.scale);
        TextUtils.scaleFontScale(cancelButton.getLabel(), 0.4f);
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sounds.playClick();
                game.logEvent(UiEvent.MULTI_BTN_CANCEL_JOIN_MATCH);
                cancelMatchSearch();
            }
        });
        stage.addActor(cancelButton);

        for (int i = 0; i < 5; ++i) {
            Image circle = new Image(game.assets.emptyPinHole);
            circle.setSize(getScreenWidth() * 0.1f, getScreenWidth() * 0.1f);
            // Five centred holes stepping down by 10% of the height, from 60% to 20%.
            circle.setPosition(getScreenWidth() * 0.5f, getScreenHeight() * (0.6f - i * 0.1f), Align.center);
            stage.addActor(circle);

            Image overlay = new Image(game.assets.pegRegions.get(i + 1));
            overlay.setSize(circle.getWidth(), circle.getHeight());
            overlay.setPosition(circle.getX(), circle.getY());
            overlay.setVisible(false);
            stage.addActor(overlay);

            // Each cycle lasts i*0.5 + 0.5 + (4-i)*0.5 + 0.5 = 3 s for every i, so the five loops
            // stay in step. Peg i lights at i*0.5 s, all five are lit from 2.0 to 2.5 s, and then
            // all go dark for 0.5 s.
            overlay.addAction(Actions.addAction(Actions.forever(Actions.sequence(
                    Actions.delay(i * 0.5f),
                    Actions.visible(true),
                    Actions.delay(0.5f),
                    Actions.delay((4 - i) * 0.5f),
                    Actions.visible(false),
                    Actions.delay(0.5f)
            ))));
        }
    }

    private void pollMatchState() {
        // Returns early until 700 ms have passed since the last poll, so the checks below run at
        // most about 1.4 times per second.
        if (lastPollTime + 700L > System.currentTimeMillis()) {
            return;
        }
        lastPollTime = System.currentTimeMillis();

        // A ready match takes priority over a lost connection.
        if (game.match != null) {
            game.showScreen(Screen.MATCH);
            return;
        }

        if (game.multiplayer.connectionLost) {
            game.showScreen(Screen.MULTIPLAYER_SETUP);
            return;
        }

        game.multiplayer.checkOngoingMatch();
    }
}
