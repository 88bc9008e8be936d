package app.help;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import app.game.UiEvent;
import app.main.AppContext;
import app.popup.FadeOverlay;
import app.popup.PopupKind;
import app.screen.BaseScreen;
import app.util.TextUtils;

/**
 * The how-to-play overlay: a title, one HelpPanel page at a time, previous and next page buttons
 * and a close button, on the how-to-play background.
 */
public class HelpSource extends FadeOverlay {

    private final Button prevButton;
    private HelpPanel panel;
    /**
     * Zero-based, as HelpPanel takes it.
     */
    private int page;
    /**
     * Set when next is pressed on the last page, so the fade-out logs a finish instead of a close.
     */
    private boolean finished = false;

    public HelpSource(AppContext game, BaseScreen screen, HelpTopic topic) {
        super(game, screen, game.assets.howToPlayBackground, 0.9f, 0.85f, PopupKind.HOWTOPLAY);
        // Touches on the background and the title stop here, so they do not reach the match board
        // beneath, which takes every touch the stage leaves.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });

        Label title = new Label(game.strings.getHowToPlayTitle(), new Label.LabelStyle(game.assets.font, Color.WHITE));
        title.setSize(content.getWidth() * 0.7f, content.getHeight() * 0.06f);
        title.setPosition(content.getX() + content.getWidth() * 0.5f, content.getTop() - content.getHeight() * 0.075f, Align.center);
        title.setAlignment(Align.center);
        title.setTouchable(Touchable.disabled);
        TextUtils.fitFontScale(title);
        addActor(title);

        // The page buttons share one height and sit in the bottom strip, below the panel.
        float buttonHeight = content.getHeight() * 0.08f;

        Button closeButton = new Button(
                new TextureRegionDrawable(game.assets.closeButtons.get(0)),
                new TextureRegionDrawable(game.assets.closeButtons.get(1)));
        closeButton.setSize(buttonHeight / TextUtils.aspectRatio(game.assets.closeButtons.get(0)), buttonHeight);
        closeButton.setPosition(content.getRight() - closeButton.getWidth() * 1.2f, content.getTop() - closeButton.getHeight() * 1.2f);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sounds.playClick();
                close();
            }
        });
        addActor(closeButton);

        prevButton = new Button(
                new TextureRegionDrawable(game.assets.prevPageButtons.get(0)),
                new TextureRegionDrawable(game.assets.prevPageButtons.get(1)));
        prevButton.setSize(buttonHeight / TextUtils.aspectRatio(game.assets.prevPageButtons.get(0)), buttonHeight);
        prevButton.setPosition(content.getX() + content.getWidth() * 0.05f, content.getY() + content.getHeight() * 0.025f);
        prevButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.logEvent(UiEvent.HOWTOPLAY_PREV_PAGE);
                game.sounds.playClick();
                showPage(new HelpPanel(game, HelpSource.this, page - 1, topic), page - 1);
            }
        });
        addActor(prevButton);

        Button nextButton = new Button(
                new TextureRegionDrawable(game.assets.nextPageButtons.get(0)),
                new TextureRegionDrawable(game.assets.nextPageButtons.get(1)));
        nextButton.setSize(buttonHeight / TextUtils.aspectRatio(game.assets.nextPageButtons.get(0)), buttonHeight);
        nextButton.setPosition(content.getRight() - content.getWidth() * 0.05f - nextButton.getWidth(), prevButton.getY());
        nextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sounds.playClick();
                HelpPanel next = new HelpPanel(game, HelpSource.this, page + 1, topic);
                // A page without items lies past the last one: passing the last page ends the help.
                if (next.content.getChildren().size == 0) {
                    finished = true;
                    close();
                    return;
                }
                game.logEvent(UiEvent.HOWTOPLAY_NEXT_PAGE);
                showPage(next, page + 1);
            }
        });
        addActor(nextButton);

        showPage(new HelpPanel(game, this, 0, topic), 0);
    }

    /**
     * Replaces the shown panel. The previous button is hidden on the first page.
     */
    private void showPage(HelpPanel next, int index) {
        if (panel != null) panel.remove();
        panel = next;
        page = index;
        panel.setPosition(content.getX() + (content.getWidth() - panel.getWidth()) / 2f, content.getY() + content.getHeight() * 0.13f);
        addActor(panel);
        prevButton.setVisible(page > 0);
    }

    public float getPanelWidth() {
        return content.getWidth() * 0.9f;
    }

    public float getPanelHeight() {
        return content.getHeight() * 0.72f;
    }

    public void open() {
        fadeIn();
    }

    public void close() {
        fadeOut();
    }

    /**
     * Nothing to prepare: the first page is built with the overlay.
     */
    @Override
    protected void onFadeIn() {
    }

    /**
     * Every way out (close button, Back, a tap on the dimmer, next on the last page) fades out, so
     * the event is logged here.
     */
    @Override
    protected void onFadeOut() {
        game.logEvent(finished ? UiEvent.FINISHED_HOW_TO_PLAY : UiEvent.CLOSE_HOW_TO_PLAY);
    }
}
