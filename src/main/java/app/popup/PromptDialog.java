/*
 * Builds a modal dialog as a screen-sized group: an oversized dark dimmer, a centred panel, a
 * title near the panel top, a button row near its bottom and a wrapping message in the space
 * between. Callers add buttons afterwards with addButtons (left and right) or addButton (one,
 * centred), and each button carries a label with an offset dark shadow. A static reference to the
 * shown dialog lets showOn detach any previous dialog first, and hide clears it again.
 */
package app.popup;

import app.main.AppContext;
import com.badlogic.gdx.utils.Array;
import app.screen.BaseScreen;
import app.util.LanguageData;
import app.util.TextUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

/**
 * Modal dialog with a dimmed background, a title, a message and a row of buttons.
 */
public class PromptDialog extends Group {
    protected final AppContext game;
    private Button leftButton, rightButton;
    protected final BaseScreen style;
    public final Image dimmer;
    protected final Image panel;
    protected Group buttonRow;
    public final Label titleLabel, messageLabel;
    /**
     * Label and shadow of the button last given text; set by addButton, and by addButtons when
     * leftText is not null.
     */
    public Label primaryLabel;
    public Label primaryShadow;

    /**
     * Shared by all dialogs: the one most recently shown by showOn and not yet hidden, or null.
     */
    private static PromptDialog currentDialog = null;

    public PromptDialog(AppContext game, String title, String message) {
        this.game = game;
        // The current screen must be a BaseScreen or the cast throws ClassCastException; its
        // screen size drives the whole layout.
        this.style = (BaseScreen) game.getScreen();
        float width = style.getScreenWidth();
        float height = style.getScreenHeight();

        // OVERLAY TO BLOCK INPUT
        setSize(width, height);
        // MAKE A DIMMER
        dimmer = new Image(game.assets.whiteBackground);
        // The dimmer is 10% larger than the group and centred on it, so it overhangs each edge by
        // 5%: on an 800×480 screen it is 880×528 at (-40, -24).
        dimmer.setSize(width * 1.10f, height * 1.10f);
        dimmer.setPosition(
            -dimmer.getWidth() / 2f + getWidth() / 2f,
            -dimmer.getHeight() / 2f + getHeight() / 2f);
        dimmer.setColor(0, 0, 0, 0.85f);
        addActor(dimmer);

        // PANEL BACKGROUND
        panel = new Image(game.assets.dialogBackground);
        // The panel is 95% of screen width, and its height is that width times the background
        // region's aspect ratio, stretched by a further 20%.
        panel.setSize(
            getWidth() * 0.95f,
            getWidth() * 0.95f * TextUtils.aspectRatio(game.assets.dialogBackground) * 1.20f);
        panel.setPosition(
            getWidth() * 0.50f,
            getHeight() * 0.50f,
            Align.center);
        addActor(panel);

        // TITLE LABEL (dynamic-sized)
        Label.LabelStyle titleStyle = new Label.LabelStyle(game.assets.font, Color.WHITE);
        titleLabel = new Label(title, titleStyle);
        titleLabel.setAlignment(Align.center);
        // The title box is 85% of panel width and 11% of its height, centred at 82% of panel
        // height; fitFontScale runs after the size is set.
        titleLabel.setSize(panel.getWidth() * 0.85f, panel.getHeight() * 0.11f);
        titleLabel.setPosition(
            panel.getX() + panel.getWidth() * 0.50f,
            panel.getY() + panel.getHeight() * 0.82f,
            Align.center);
        titleLabel.setTouchable(Touchable.disabled);

        TextUtils.fitFontScale(titleLabel);

        addActor(titleLabel);


        //------ BUILD THE BUTTONS -------

        // BUTTON ROW, AT THE BOTTOM
        this.buttonRow = new Group();
        float rowWidth = panel.getWidth() * 0.85f;
        float rowHeight = panel.getHeight() * 0.20f;
        buttonRow.setSize(rowWidth, rowHeight);
        // Align.center makes these the row's centre: horizontally in the panel's middle and
        // vertically at 14% of panel height. The row is 85% × 20% of the panel.
        buttonRow.setX(panel.getX() + panel.getWidth()  * 0.50f, Align.center);
        buttonRow.setY(panel.getY() + panel.getHeight() * 0.14f, Align.center);
        addActor(buttonRow);

        // MESSAGE LABEL (below title)
        Label.LabelStyle msgStyle = new Label.LabelStyle(game.assets.font, Color.WHITE);
        messageLabel = new Label(message, msgStyle);
        messageLabel.setAlignment(Align.center);
        messageLabel.setWrap(true);
        float msgW = panel.getWidth() * 0.85f;
        // The message fills the gap from the row's top to the title's bottom and is centred in it;
        // for example, a title bottom of 300 and a row top of 120 give height 180, centred at y
        // 210.
        float msgH = titleLabel.getY() - buttonRow.getTop();
        messageLabel.setSize(msgW, msgH);
        messageLabel.setPosition(
            panel.getX() + panel.getWidth() * 0.50f,
            (titleLabel.getY() + buttonRow.getTop()) / 2,
            Align.center);
        messageLabel.setFontScale(LanguageData.scale);
        messageLabel.setTouchable(Touchable.disabled);
        addActor(messageLabel);

    }

    /**
     * Detaches the shown dialog from its stage and forgets it; does nothing when no dialog is
     * shown.
     */
    private void hideCurrent(){
        if( currentDialog == null ) return;
        currentDialog.setVisible(false);
        currentDialog.remove();// Remove from previous Stage
        currentDialog = null;
    }

    /** Shows the dialog on the given stage, hiding any other dialog that is showing. */
    public PromptDialog showOn(Stage stage) {
        hideCurrent();

        // A z-index beyond the child count puts the dialog last among the stage's actors, so it
        // draws above them and is hit-tested first.
        stage.addActor(this);
        setZIndex(999);
        currentDialog = this;
        setVisible(true);
        return this;
    }

    /** Adds left/right buttons. */
    protected PromptDialog addButtons(
        ClickListener leftClick,  Array<TextureAtlas.AtlasRegion> leftAnim,  String leftText,
        ClickListener rightClick, Array<TextureAtlas.AtlasRegion> rightAnim, String rightText) {

        // Both buttons take one size from the left texture's first frame, with aspectRatio used as
        // height over width. The width that fills the row's height is capped at 40% of the row
        // width, and the height is then recomputed. A 600×100 row with ratio 0.5 gives 200×100;
        // ratio 0.25 would give 400, so the button becomes 240×60.
        float maxWidth = buttonRow.getHeight() / TextUtils.aspectRatio(leftAnim.get(0));
        float maxHeight = buttonRow.getHeight();
        if(maxWidth > buttonRow.getWidth() * 0.40f) {
            maxWidth = buttonRow.getWidth() * 0.40f;
            maxHeight = TextUtils.aspectRatio(leftAnim.get(0)) * maxWidth;
        }
        // LEFT BUTTON
        leftButton = new Button(
            new TextureRegionDrawable(leftAnim.get(0)),
            new TextureRegionDrawable(leftAnim.get(1)));
        // Frames 0 and 1 become the up and pressed looks, so both arrays need at least two
        // regions. The left button stays at the row's bottom-left origin.
        leftButton.setSize(maxWidth, maxHeight);
        leftButton.addListener(leftClick);
        buttonRow.addActor(leftButton);

        // LEFT SHADOWED LABEL
        if(leftText != null) {

            Label.LabelStyle leftStyle = new Label.LabelStyle(game.assets.font, Color.WHITE);
            Label leftL = new Label(leftText, leftStyle);
            // The label covers the middle 70% × 50% of the button, in button coordinates, because
            // it becomes the button's child.
            leftL.setSize(
                leftButton.getWidth() * 0.70f,
                leftButton.getHeight() * 0.5f);
            leftL.setPosition(
                leftButton.getWidth() * 0.5f,
                leftButton.getHeight() * 0.5f,
                Align.center);
            leftL.setAlignment(Align.center);
            leftL.setTouchable(Touchable.disabled);

            // Fitting runs before the shadow is built because the shadow copies the fitted font
            // scale.
            TextUtils.fitFontScale(leftL);

            float leftOffsetPct = 0.05f;
            // The shadow is shifted right by 5% and down by 10% of the label height, e.g. 2 and 4
            // for a 40-high label.
            float leftOffsetX = leftOffsetPct * leftL.getHeight();
            float leftOffsetY = leftOffsetPct * 2 * leftL.getHeight();
            float shadowAlpha = 0.6f;
            Label.LabelStyle leftShadowStyle =
                new Label.LabelStyle(game.assets.font, Color.WHITE);
            Label leftShadow = new Label(leftL.getText(), leftShadowStyle);
            leftShadow.setSize(leftL.getWidth(), leftL.getHeight());
            leftShadow.setPosition(
                leftL.getX()+leftOffsetX,
                leftL.getY()-leftOffsetY);
            leftShadow.setAlignment(Align.center);
            leftShadow.setFontScale(leftL.getFontScaleX());
            leftShadow.setColor(Color.BLACK);
            leftShadow.getColor().a = shadowAlpha;
            leftShadow.setTouchable(Touchable.disabled);

            // The shadow is added before the label so it draws beneath it; both ignore touches, so
            // presses reach the button.
            leftButton.addActor(leftShadow);
            leftButton.addActor(leftL);
            this.primaryLabel = leftL;
            this.primaryShadow = leftShadow;
        }

        // RIGHT BUTTON
        rightButton = new Button(
            new TextureRegionDrawable(rightAnim.get(0)),
            new TextureRegionDrawable(rightAnim.get(1)));
        rightButton.setSize(maxWidth, maxHeight);
        // Flush with the row's right edge: x is the row width minus the button width, e.g. 600 −
        // 240 = 360.
        rightButton.setX(buttonRow.getWidth()-rightButton.getWidth());
        rightButton.addListener(rightClick);
        buttonRow.addActor(rightButton);

        // RIGHT SHADOWED LABEL
        if(rightText != null) {
            Label.LabelStyle rightStyle = new Label.LabelStyle(game.assets.font, Color.WHITE);
            Label rightL = new Label(rightText, rightStyle);
            // Same shadowed-label build as on the left, but the label is 60% of the button width
            // and is not kept in primaryLabel.
            rightL.setSize(
                rightButton.getWidth() * 0.6f,
                rightButton.getHeight() * 0.5f);
            rightL.setPosition(
                rightButton.getWidth() * 0.5f,
                rightButton.getHeight() * 0.5f,
                Align.center);
            rightL.setAlignment(Align.center);
            rightL.setTouchable(Touchable.disabled);

            TextUtils.fitFontScale(rightL);

            float rightOffsetPct = 0.05f;
            float rightOffsetX = rightOffsetPct * rightL.getHeight();
            float rightOffsetY = rightOffsetPct * 2 * rightL.getHeight();
            float shadowAlpha = 0.6f;
            Label.LabelStyle rightShadowStyle =
                new Label.LabelStyle(game.assets.font, Color.WHITE);
            Label rightShadow = new Label(rightL.getText(), rightShadowStyle);
            rightShadow.setSize(rightL.getWidth(), rightL.getHeight());
            rightShadow.setPosition(
                rightL.getX()+rightOffsetX,
                rightL.getY()-rightOffsetY);
            rightShadow.setAlignment(Align.center);
            rightShadow.setFontScale(rightL.getFontScaleX());
            rightShadow.setColor(Color.BLACK);
            rightShadow.getColor().a = shadowAlpha;
            rightShadow.setTouchable(Touchable.disabled);

            rightButton.addActor(rightShadow);
            rightButton.addActor(rightL);
        }

        return this;
    }

    /** Hides the dialog and clears it as the current dialog if it is the one showing. */
    public void hide() {
        // Only the shown dialog is also removed from its stage; any other dialog stays attached
        // but invisible.
        setVisible(false);
        if( this == currentDialog )
            hideCurrent();
    }

    /**
     * Adds a single centered button.
     */
    public PromptDialog addButton( String idText, ClickListener clickListener) {
        Array<TextureAtlas.AtlasRegion> anim = game.assets.buttonTextures;
        // Same sizing as addButtons, but capped at 65% of the row width and using the default
        // button textures.
        float maxWidth = buttonRow.getHeight() / TextUtils.aspectRatio(anim.get(0));
        float maxHeight = buttonRow.getHeight();
        if(maxWidth > buttonRow.getWidth() * 0.65f) {
            maxWidth = buttonRow.getWidth() * 0.65f;
            maxHeight = TextUtils.aspectRatio(anim.get(0)) * maxWidth;
        }

        Button okButton = new Button(
            new TextureRegionDrawable(anim.get(0)),
            new TextureRegionDrawable(anim.get(1)));
        okButton.setSize(maxWidth, maxHeight);
        okButton.setX(buttonRow.getWidth()/2f - maxWidth/2f);
        okButton.addListener(clickListener);
        buttonRow.addActor(okButton);

        // OK SHADOWED LABEL
        Label.LabelStyle okStyle = new Label.LabelStyle(game.assets.font, Color.WHITE);
        Label okL = new Label(idText, okStyle);
        okL.setSize(
            okButton.getWidth() * 0.7f,
            okButton.getHeight() * 0.5f);
        okL.setPosition(
            okButton.getWidth() * 0.5f,
            okButton.getHeight() * 0.5f,
            Align.center);
        okL.setAlignment(Align.center);


        TextUtils.fitFontScale(okL);

        // Shadow offsets are 6% right and 12% down of the label height, slightly more than the 5%
        // and 10% used for the two-button labels.
        float offX = 0.06f * okL.getHeight();
        float offY = 0.12f * okL.getHeight();
        Label.LabelStyle okShadowStyle =
            new Label.LabelStyle(game.assets.font, Color.WHITE);
        Label okShadow = new Label(okL.getText(), okShadowStyle);
        okShadow.setSize(okL.getWidth(), okL.getHeight());
        okShadow.setPosition(
            okL.getX() + offX,
            okL.getY() - offY);
        okShadow.setAlignment(Align.center);
        okShadow.setFontScale(okL.getFontScaleX());
        okShadow.setColor(Color.BLACK);
        okShadow.getColor().a = 0.60f;
        okShadow.setTouchable(Touchable.disabled);

        okButton.addActor(okShadow);
        okButton.addActor(okL);
        this.primaryLabel = okL;
        this.primaryShadow = okShadow;
        return this;
    }

}
