/*
 * A Group that lays a plain Button over its full size, with a centered Label on top whose size is
 * a fixed fraction of the group's; each resize sets these sizes and then rescales the label's font
 * through TextUtils.scaleFontScale.
 */
package app.screen;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import app.util.TextUtils;

public class LabeledButton2 extends Group {

    public float labelFontScale = 0.8f;
    /**
     * Fractions of the group's width and height given to the label in sizeChanged, for example 0.8
     * and 0.5.
     */
    private final float labelWidthRatio, labelHeightRatio;

    public final Button button;
    public final Label label;

    public LabeledButton2(String prompt, TextButton.TextButtonStyle style, float labelWidthRatio, float labelHeightRatio) {
        this.labelWidthRatio = labelWidthRatio;
        this.labelHeightRatio = labelHeightRatio;
        button = new Button(style.up, style.down);
        addActor(button);
        label = new Label(prompt, new Label.LabelStyle(style.font, style.fontColor));
        label.setAlignment(Align.center);
        // The label is added after the button, so it is drawn on top; disabling touch lets taps on
        // the text fall through to the button.
        label.setTouchable(Touchable.disabled);
        addActor(label);
    }

    /**
     * Listeners attach to the inner button, and the untouchable label never takes the hit itself.
     */
    public void addClickListener(ClickListener listener) {
        button.addListener(listener);
    }

    /**
     * Example: 200x80 with ratios 0.8 and 0.5 gives a 160x40 label centered at (100, 40). A change
     * to labelFontScale takes effect only on the next resize.
     */
    @Override
    protected void sizeChanged() {
        button.setSize(getWidth(), getHeight());
        label.setSize(getWidth() * labelWidthRatio, getHeight() * labelHeightRatio);
        label.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);
        TextUtils.scaleFontScale(label, labelFontScale);
    }
}
