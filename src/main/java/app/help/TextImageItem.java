/*
 * Help entry that lays out a square image and the wrapped text side by side in one table row. The
 * image sits in the left quarter and the label in the right three quarters.
 */
package app.help;

import app.main.AppContext;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class TextImageItem extends TextItem {
    private final Image image;
    private final Table table = new Table();

    public TextImageItem(AppContext assets, HelpPanel panel, String text, String foto, int widthPercent, int maxHeightPercent) {
        super(assets, panel, text, ItemType.TEXT_IMAGE);

        //MOVE LABEL INTO TABLE STUFF
        table.setWidth(getWidth());
        // This is the height from TextItem's layout. It is replaced once the row height is known.
        table.setHeight(getHeight());
        addActor(table);

        TextureAtlas.AtlasRegion texture = assets.assets.getHowToPlayRegion(foto);
        if (texture == null) {
            throw new RuntimeException("Image not found: "+foto);
        }
        float imageWidth = getWidth()*0.25F;
        float labelWidth = getWidth()*0.75F;

        // The image side is 80% of its quarter: an item 400 wide gives a 100-wide column and an 80
        // by 80 image.
        float width = imageWidth*0.8F;

        this.label.setWidth(labelWidth);
        layoutLabel(labelWidth);
        // TextItem added the label to this group. Removing it here leaves it only in the table
        // row.
        this.label.remove();

        this.image = new Image(texture);
        this.image.setSize(width, width);
        // The row takes the taller of the image and the relaid label. The group height follows, so
        // pagination counts the full row.
        table.setHeight(getRowHeight());
        setHeight(table.getHeight());
        table.add(this.image).size(this.image.getWidth(), this.image.getHeight()).expand();
        table.add(this.label).size(this.label.getWidth(), getRowHeight());
    }

    private float getRowHeight() {
        if (this.image.getHeight() >= this.label.getHeight()) {
            return this.image.getHeight();
        }
        return this.label.getHeight();
    }
}
