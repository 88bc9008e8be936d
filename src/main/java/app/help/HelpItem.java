/*
 * Base scene2d group for one help entry. Its width is fixed to the panel's content width, and its
 * vertical padding is 1% of the content table height, counted on both sides by getPaddedHeight.
 */
package app.help;

import app.main.AppContext;
import com.badlogic.gdx.scenes.scene2d.Group;

public class HelpItem extends Group {
    public final AppContext assets;
    public final HelpPanel panel;
    public final ItemType itemType;
    public float padding;

    public HelpItem(AppContext assets, HelpPanel panel, ItemType itemType) {
        this.assets = assets;
        this.panel = panel;
        this.itemType = itemType;
        setWidth(panel.getContentWidth());
        padding = panel.content.getHeight()*0.01F;
    }

    public float getPaddedHeight() {
        return getHeight()+padding*2;
    }
}
