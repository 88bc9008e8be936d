/*
 * Builds the rate-the-game prompt: a PromptDialog whose five stars along the panel's top edge fill
 * in one after another, with a left "later" button and a right "yes" button that create adds after
 * the star layout is built.
 */
package app.popup;

import app.main.AppContext;
import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class AnimatedPromptDialog extends PromptDialog {
    /** for star animations */
    private final Image[] frontIcons = new Image[5];
    /**
     * Filled stars, each stacked over the empty star with the same index and faded in from fully
     * transparent.
     */
    private final Image[] backIcons  = new Image[5];

    private AnimatedPromptDialog(AppContext game, String title, String message) {
        super(game, title, message);

        // ––––– STAR FADE‑IN –––––

        // Initialize star icons
        float totalStarWidth = panel.getWidth() * 0.85f;
        float startWidth = totalStarWidth/5;
        float startHeight = panel.getHeight() * 0.18f;
        // The stars share 85% of the panel width in five slots; each is square and takes the
        // smaller of 18% of panel height and 80% of a slot.
        float size = Math.min(startHeight  , startWidth  * 0.80f);
        for(int i=0; i<5; i++) {
            // front
            frontIcons[i] = new Image(game.assets.starEmpty);
            frontIcons[i].setSize(size, size);
            frontIcons[i].setX(panel.getX() + panel.getWidth()  * 0.50f - totalStarWidth*0.50f + startWidth  *(0.5f+i), Align.center);
            frontIcons[i].setY(panel.getY() + panel.getHeight() * 1.00f, Align.center);
            addActor(frontIcons[i]);
            // back (fills in)
            backIcons[i] = new Image(game.assets.starFilled);
            backIcons[i].setSize(size, size);
            // getX and getY return the bottom-left corner, and both images have the same size, so
            // the filled star lines up exactly with the empty one.
            backIcons[i].setX(frontIcons[i].getX());
            backIcons[i].setY(frontIcons[i].getY());
            backIcons[i].getColor().a = 0.00f;
            addActor(backIcons[i]);

            // animations of them being filled
            final float delay = i * 0.20f + 0.3f;
            final float fade = (i+3) * 0.25f;
            backIcons[i].addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.alpha(1f, fade)
            ));
        }
        messageLabel.setFontScale(messageLabel.getFontScaleX() * 1.2f);

    }

    public static AnimatedPromptDialog create(AppContext game, ClickListener yesClick, ClickListener noClick) {
        final String titleText = game.strings.getRateGameTitle();
        final String messageText = game.strings.getRateGameBody();
        final Array<TextureAtlas.AtlasRegion> leftButtonTextures = game.assets.redButtons;
        final Array<TextureAtlas.AtlasRegion> rightButtonTextures = game.assets.buttonTextures;
        final String rightButtonText = game.strings.getYesButton();
        final String leftButtonText = game.strings.getLaterButton();
        AnimatedPromptDialog d = new AnimatedPromptDialog(game, titleText, messageText);
        // noClick goes on the left button, yesClick on the right.
        d.addButtons(noClick, leftButtonTextures, leftButtonText, yesClick, rightButtonTextures, rightButtonText);
        return d;
    }
}
