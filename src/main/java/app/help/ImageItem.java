/*
 * Help entry showing one atlas region at a share of the item width. It keeps the region's aspect
 * ratio and can cap the height at a share of the panel height.
 */
package app.help;

import app.main.AppContext;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

public class ImageItem extends HelpItem {
    private final Image image;

    public ImageItem(AppContext assets, HelpPanel panel, String foto, int widthPercent, int maxHeightPercent) {
        super(assets, panel, ItemType.IMAGE);
        TextureRegion texture = assets.assets.getHowToPlayRegion(foto);
        if (texture == null) {
            throw new RuntimeException("Image not found: "+foto);
        }

        // A widthPercent of zero or less falls back to 80% of the item width.
        float widthRate = widthPercent > 0? widthPercent/100.0F : 0.8f;
        float width = getWidth()*widthRate;
        // Height follows the region's height/width ratio, so the image is not stretched.
        float height = ((texture.getRegionHeight()*1.0F)/(texture.getRegionWidth()*1.0F))*width;
        // Example: with width 400 and a region 100 wide and 200 tall, the height is 800. A cap of
        // 50% on a 600-high panel gives a maximum of 300, so both sides scale by 0.375, to 150 by
        // 300.
        if (maxHeightPercent > 0) {
            float maxHeight = (maxHeightPercent/100.0F)*panel.getHeight();
            if (height > maxHeight) {
                float shrinkRate = maxHeight/height;
                height *= shrinkRate;
                width *= shrinkRate;
            }
        }

        this.image = new Image(texture);
        this.image.setSize(width, height);
        addActor(this.image);
        // The item's height follows the image, so pagination sees the scaled size. The image is
        // centered horizontally in the full item width.
        setHeight(this.image.getHeight());
        this.image.setPosition(getWidth()*0.5F, getHeight()*0.5F, Align.center);
    }
}
