/*
 * Help entry showing one line of help text as a wrapped Label. processTags strips leading bracket
 * tags first, and these set alignment, scale, wrapping, colour and padding before the label is
 * built. A paneltitle tag turns the item into an empty, hidden, zero-height entry.
 */
package app.help;

import app.main.AppContext;
import app.util.LanguageData;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class TextItem extends HelpItem {
    public final String rawText;
    public final String text;
    protected int alignment;
    protected float fontScale;
    protected boolean panelTitle;
    protected boolean wrap;
    protected int textHeight;
    protected Color textColor;
    protected final Label label;

    public TextItem(AppContext assets, HelpPanel panel, String text, ItemType itemType) {
        super(assets, panel, itemType);
        alignment = Align.center;
        fontScale = LanguageData.scale;
        panelTitle = false;
        wrap = true;
        textHeight = 25;
        textColor = Color.WHITE;

        this.rawText = text;
        this.text = processTags(text);
        // Enables colour markup on the shared font data, which affects every label using that
        // font, not only this one.
        assets.assets.font.getData().markupEnabled = true;
        label = new Label(this.text, new Label.LabelStyle(assets.assets.font, textColor));
        label.setWidth(getWidth());
        label.setWrap(wrap);
        label.setFontScale(fontScale);
        label.setAlignment(alignment);
        label.setTouchable(Touchable.disabled);
        addActor(label);
        layoutLabel(getWidth());
        // A panel title keeps its place in the item list but adds no height or padding to
        // pagination.
        if (panelTitle) {
            padding = 0F;
            label.setText("");
            setHeight(0F);
            setVisible(false);
        }
    }

    /**
     * Consumes one leading tag and returns the rest. The text comes back unchanged when it does
     * not start with '[', has no ']', or carries an unknown tag that does not start with '#'. Tags
     * starting with '#' are dropped with no effect. Example: "[code]x = 1" returns "x = 1" with
     * left alignment, scale times 0.9 and no wrapping.
     */
    protected String applyTag(String text) {
        String result = text;
        if (!text.startsWith("[")) {
            return result;
        }

        int tagEndIdx = text.indexOf(']');
        if (tagEndIdx < 0) {
            return text;
        }

        result = text.substring(tagEndIdx + 1);
        String tag = text.substring(1, tagEndIdx);
        if (tag.equalsIgnoreCase("left")) {
            alignment = Align.left;
        } else if (tag.equalsIgnoreCase("right")) {
            alignment = Align.right;
        } else if (tag.equalsIgnoreCase("center")) {
            alignment = Align.center;
        } else if (tag.equalsIgnoreCase("paneltitle")) {
            panelTitle = true;
        } else if (tag.equalsIgnoreCase("blocktitle")) {
            // Scale changes multiply, so "[blocktitle][obs]" gives 1.3 × 0.9 = 1.17 times the base
            // scale.
            fontScale *= 1.3F;
        } else if (tag.equalsIgnoreCase("code")) {
            fontScale *= 0.9F;
            wrap = false;
            textHeight = 20;
            textColor = Color.DARK_GRAY;
            // The code tag replaces the panel-derived padding with a fixed 1 unit.
            padding = 1F;
            alignment = Align.left;
        } else if (tag.equalsIgnoreCase("obs")) {
            fontScale *= 0.9F;
        } else {
            if (!tag.startsWith("#")) {
                System.out.println("UNKNOWN TAG: " + tag);
                return text;
            }
        }
        return result;
    }

    /**
     * A wrapped label is packed, given the width, and packed again, so its height fits the wrapped
     * lines at that width. The group height then copies it. A label that does not wrap uses the
     * fixed textHeight instead: 25, or 20 for code.
     */
    protected void layoutLabel(float width) {
        if (this.wrap) {
            //layout wrap label to select constrainted height
            label.pack();
            label.setWidth(width);
            label.pack();
            label.setWidth(width);
            setHeight(label.getHeight());
        } else {
            //layout non wrap label with a fixed height
            label.setHeight(textHeight);
            setHeight(textHeight);
        }
    }

    /**
     * Strips tags until one pass leaves the text unchanged. Example: "[left][blocktitle]Title"
     * becomes "[blocktitle]Title" and then "Title". Empty text skips the loop.
     */
    protected String processTags(String text) {
        String result = text;
        while ((text.length() >= 1) && text.startsWith("[")) {
            result = applyTag(text);
            if (text.equals(result)) {
                break;
            }
            text = result;
        }
        return result;
    }
}
