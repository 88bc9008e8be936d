/*
 * Group that stacks a Button with a centred label and a translucent black copy of that label,
 * offset slightly down and right, as a shadow. Both labels ignore touches, so clicks reach the
 * button and its ClickListener. The primary label's font scale is fitted first and copied to the
 * shadow, so the two stay the same size.
 */
package app.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import app.main.AppContext;
import app.util.TextUtils;

/**
 * Just a button containing a label
 */
public class LabeledButton extends Group {

    public final Label primaryLabel;
    public final Label shadowLabel;

    public LabeledButton(AppContext game,
                         TextureAtlas.AtlasRegion upTexture, TextureAtlas.AtlasRegion downTexture, float w, float h, String text, ClickListener clickListener) {
        setSize(w, h);

        Button btn = new Button(new TextureRegionDrawable(upTexture), new TextureRegionDrawable(downTexture));
        btn.setSize(w, h);
        btn.addListener(clickListener);
        addActor(btn);

        Color textColor = Color.WHITE;
        primaryLabel = new Label(text, new Label.LabelStyle(game.assets.font, textColor));
        primaryLabel.setSize(btn.getWidth() * 0.7f, btn.getHeight() * 0.5f);
        // The label takes 70% by 50% of the button and is centred on it: for w = 340 and h = 72 it
        // is 238x36 at (51, 18).
        primaryLabel.setPosition(btn.getWidth() * 0.5f, btn.getHeight() * 0.5f, Align.center);
        primaryLabel.setAlignment(Align.center);
        primaryLabel.setTouchable(Touchable.disabled);
        TextUtils.fitFontScale(primaryLabel);

        // The offsets scale with the label height: a height of 36 gives 1.44 to the right and 2.88
        // down.
        float shadowOffsetX = primaryLabel.getHeight() * 0.04f;
        float shadowOffsetY = -primaryLabel.getHeight() * 0.08f;

        shadowLabel = new Label(primaryLabel.getText(), new Label.LabelStyle(game.assets.font, Color.WHITE));
        shadowLabel.setSize(primaryLabel.getWidth(), primaryLabel.getHeight());
        shadowLabel.setPosition(primaryLabel.getX() + shadowOffsetX, primaryLabel.getY() + shadowOffsetY);
        shadowLabel.setAlignment(Align.center);
        shadowLabel.setFontScale(primaryLabel.getFontScaleX());
        // The actor colour tints the white font, so the shadow renders black at 60% alpha.
        shadowLabel.setColor(Color.BLACK);
        shadowLabel.getColor().a = 0.6f;
        shadowLabel.setTouchable(Touchable.disabled);
        // The shadow is added before the primary label so that it draws underneath.
        addActor(shadowLabel);

        addActor(primaryLabel);
    }
}
