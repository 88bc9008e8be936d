/*
 * Base for scene2d screens that share one toast overlay and one lifecycle. show() derives uiScale
 * from the stage size, lets the subclass rebuild its actors in buildUi(), brings back a toast
 * shown in the last 2000 ms and then calls game.onScreenShown(). render() clears, acts and draws
 * the stage each frame, and calls onFirstShow() once, after the first frame. The toast table is
 * built on first use and reused; its last text and start time are static, so every screen sees the
 * same values.
 */
package app.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;

import app.game.Screen;
import app.main.AppContext;
import app.popup.PromptDialog;
import app.util.LanguageData;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

/**
 * Each screen owns one Stage. show() recomputes uiScale and rebuilds the UI; render() runs every
 * frame.
 */
public abstract class BaseScreen implements com.badlogic.gdx.Screen {

    protected final AppContext game;

    /**
     * Ratio of the stage to an 800-high, 480-wide layout, taking the tighter axis: a 1080x1920
     * stage gives min(2.4, 2.25) = 2.25. Stays 1.0 until show() runs.
     */
    public float uiScale = 1.0f;

    public final Stage stage;

    /**
     * The popup that dismissPopup() hides and clears, if one is set.
     */
    public PromptDialog popup = null;

    public final Screen screenId;

    private Table toastTable;
    private Label toastLabel;
    /**
     * Static, so a toast shown less than 2000 ms ago can be shown again after show() rebuilds this
     * screen or another screen's UI.
     */
    private static long lastToastTime;
    private static String toastText;

    /**
     * Set on the first render() so that onFirstShow() runs once per instance.
     */
    private boolean started = false;

    public BaseScreen(AppContext game, Screen screen) {
        this.game = game;
        this.screenId = screen;
        stage = new Stage(new ScreenViewport());
    }

    private void buildToast() {
        // Built once per instance; later calls keep the existing table and label.
        if (toastTable != null) return;

        // The toast spans 90% of the stage width and is centred, 100*uiScale above the bottom: a
        // 1080-wide stage gives a 972-wide table at x = 54.
        float toastWidth = stage.getWidth() * 0.9f;

        toastTable = new Table();
        toastTable.setBackground(new SpriteDrawable(new Sprite(game.assets.toastBackground)));
        toastTable.setSize(toastWidth, 80f * uiScale);
        toastTable.setPosition((stage.getWidth() - toastWidth) / 2f, 100f * uiScale);
        stage.addActor(toastTable);
        // A high z-index keeps the toast above the actors added before it.
        toastTable.setZIndex(98);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = game.assets.font;
        labelStyle.fontColor = new Color(0xE1FFE1FF);

        toastLabel = new Label("", labelStyle);
        toastLabel.setAlignment(Align.center);
        toastLabel.setFontScale(LanguageData.scale);
        toastLabel.setWrap(true);
        toastLabel.setWidth(toastWidth);

         toastTable.add(toastLabel)
        .prefWidth(toastWidth)
        .fill()
        .expand();

    }

    @Override
    public void pause() { }

    @Override
    public void resume() { }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height);
    }

    @Override
    public final void show() {
        uiScale = Math.min(getScreenHeight() / 800f, getScreenWidth() / 480f);


        // uiScale is already set here, so subclasses can size their actors from it.
        buildUi();

        // re-show a toast that was still on screen before the rebuild
        if (lastToastTime + 2000L > System.currentTimeMillis() && toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }

       game.onScreenShown();
    }

    @Override
    public final void render(float delta) {
        renderStage(delta);

        // The flag is checked after drawing, so the first frame is on screen before onFirstShow()
        // runs.
        if (!started) {
            started = true;
            onFirstShow();
        }
    }

    @Override
    public void hide() { }

    public abstract void buildUi();

    public abstract boolean onBack();

    /*
    return true if a popup is dismissed
     */
    public boolean dismissPopup() {
        // Returns false and does nothing when there is no popup or it is already hidden. Otherwise
        // the popup is hidden, detached from the stage and the field cleared, so the next Back
        // press is not swallowed.
        if (popup != null && popup.isVisible()) {
            popup.hide();
            popup.setVisible(false);
            popup.remove();
            popup = null;
            return true;
        }
        return false;
    }

    public int getScreenHeight() {
        return (int) stage.getHeight();
    }

    public int getScreenWidth() {
        return (int) stage.getWidth();
    }

    public void renderStage(float delta) {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        // clear the color buffer
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(delta);
        stage.draw();
    }

    public void bringToastToFront() {
        if (toastTable == null) return;
        toastTable.toFront();
    }

    public void showToast(final String text) {
        buildToast();

        // Y is reset on every call, so each toast starts at the same height.
        toastTable.setY(100f * uiScale);

        toastLabel.setText(text);

        toastTable.setVisible(true);
        // A toast still showing drops its old sequence, which would hide the new one early.
        toastTable.clearActions();

        // Fades in for 0.3 s, holds for 2 s, fades out for 0.3 s and then hides the table: about
        // 2.6 s in all.
        toastTable.addAction(Actions.sequence(Actions.fadeIn(0.3f), Actions.delay(2f), Actions.fadeOut(0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                getToastTable(BaseScreen.this).setVisible(false);
            }
        })));
        // These static values let show() on any screen replay this text within 2000 ms.
        lastToastTime = System.currentTimeMillis();
        toastText = text;
    }

    /**
     * Hides the toast at once and forgets its text, so show() does not bring it back.
     */
    public void hideToast() {
        toastText = null;
        if (toastTable == null) return;
        toastTable.clearActions();
        toastTable.setVisible(false);
    }

    public abstract void onFirstShow();

    /**
     * Gives the anonymous Runnable in showToast() the toast table of the screen that started it.
     */
    static Table getToastTable(BaseScreen s) {
        return s.toastTable;
    }
}
