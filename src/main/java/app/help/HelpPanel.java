/*
 * Builds one page of a help text as a vertically scrolling table inside a fixed-size group. The
 * constructor reads the language-specific help file and turns each line into a HelpItem.
 * layoutItems then adds, as table rows, only the items that isLastItemOnPage places on pageIndex.
 * Items are created only after content exists, because HelpItem reads the content height for its
 * padding.
 */
package app.help;

import app.main.AppContext;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows one page of a help file. pageIndex is the zero-based index of the page to show.
 */
public class HelpPanel extends Group {
    private final List<HelpItem> items = new ArrayList<>();
    private final HelpSource source;
    private final AppContext assets;
    private final int pageIndex;
    private final ScrollPane scrollPane;

    public final Table content;

    public HelpPanel(AppContext assets, HelpSource source, int pageIndex, HelpTopic topic) {
        this.source = source;
        this.assets = assets;
        this.pageIndex = pageIndex;
        setWidth(source.getPanelWidth());
        setHeight(source.getPanelHeight());
        content = new Table();
        // The table and the scroll pane are 10 units wider than the item width, leaving room for
        // the 5-unit left and right pads on each row.
        content.setWidth(getContentWidth()+10F);
        content.align(Align.center);
        content.setHeight(getHeight());
        scrollPane = new ScrollPane(content);
        scrollPane.setSize(getContentWidth()+10F, getHeight());
        scrollPane.setX(getWidth()*0.5F, Align.center);
        // Horizontal scrolling is off and vertical scrolling stays on.
        scrollPane.setScrollingDisabled(true,false);
        addActor(scrollPane);
        loadHelpText(topic.prefix);
        content.clear();
        layoutItems();
    }


    /**
     * Replays pagination from the first item: the page counter grows when an item would overflow
     * the accumulated height or is a page break. Example with height 100 and padded heights 60, 30
     * and 20: the items land on page 0, page 0 (total 90), then page 1 (90+20 > 100). A first item
     * taller than the panel already moves to page 1.
     */
    private boolean isLastItemOnPage(int itemLine) {
        int line = 0;
        float lineHeight = 0F;
        for (int i=0;i<=itemLine;i+=1) {
            if ((items.get(i).getPaddedHeight()+lineHeight) > getHeight() || items.get(i).itemType == ItemType.PAGE_BREAK) {
                //line doesnt fit on page or a page break starts a new page
                line += 1;
                lineHeight = 0F;
            }
            lineHeight += items.get(i).getPaddedHeight();
            if (i == itemLine && line == pageIndex) {
                //item falls on the requested page
                return true;
            }
        }
        return false;
    }

    private void loadHelpText(String prefix) {
        String line = null;
        // The language enum name is lowercased and appended to the topic prefix, so a constant X
        // gives texts/howtoplay_x.txt.
        String stype = prefix+assets.prefs.getLanguage().name().toLowerCase(Locale.ROOT);
        BufferedReader reader = null;
        try {
            FileHandle handle = Gdx.files.internal(String.format("texts/%s.txt", stype));
            if (!handle.exists()) {
                throw new RuntimeException(String.format("ERROR - help file doesnt exist: %s.txt", stype));
            }
            Reader readhandle = handle.reader("UTF-8");

            String foto;
            reader = new BufferedReader(readhandle);
            while ((line = reader.readLine()) != null) {
                // Lines shorter than two characters and lines starting with // are skipped.
                if (line.length() > 1 && !line.startsWith("//")) {
                    if (line.startsWith("@image_text:")) {
                        //format @image_text:<IMAGE_NAME>;<WIDTH_PERCENT>;<MAX_HEIGHT_PERCENT>;<TEXT>
                        String params = line.substring(line.indexOf(':') + 1);
                        // Fields are split on ';', so the text field ends at its first ';' and
                        // anything after it is dropped. A missing field throws, and the catch
                        // below reports it.
                        String[] aparams = params.split(";");
                        foto = aparams[0];
                        int widthPercent = Integer.parseInt(aparams[1]);
                        int maxHeightPercent = Integer.parseInt(aparams[2]);
                        String text = aparams[3];
                        addItem(new TextImageItem(assets, this, text, foto, widthPercent, maxHeightPercent));
                    } else if (line.startsWith("@image:")) {
                        //format @image:<IMAGE_NAME>;<WIDTH_PERCENT>;<MAX_HEIGHT_PERCENT>
                        String params = line.substring(line.indexOf(':')+1);
                        String[] aparams = params.split(";");
                        foto = aparams[0];
                        int widthPercent = Integer.parseInt(aparams[1]);
                        int maxHeightPercent = Integer.parseInt(aparams[2]);
                        addItem(new ImageItem(assets, this, foto, widthPercent, maxHeightPercent));
                    } else if (line.startsWith("@separator")) {
                        // A separator is a full-width image with no height cap.
                        addItem(new ImageItem(assets, this, "lineseparator", 100, 0));
                    } else if (line.startsWith("@pagebreak")) {
                        addItem(new PageBreakItem(assets, this));
                    } else {
                        addItem(new TextItem(assets, this, line, ItemType.TEXT));
                    }
                }
            }
            reader.close();
            readhandle.close();
        } catch (Exception e) {
            // Any failure, including a missing file, is logged with the last line read and
            // rethrown, which aborts building the panel.
            System.out.println("ERROR reading help file["+ stype +"]: "+e.getMessage());
            if (line != null) {
                System.out.println("Line read: "+line);
            }
            throw new RuntimeException("ERROR reading help file["+stype+"]", e);
        }
    }

    private void layoutItems() {
        // isLastItemOnPage rescans from the start for each item, so layout takes quadratic time in
        // the item count. Items on other pages are never added.
        for (int i=0;i<items.size();i+=1) {
            if (isLastItemOnPage(i)) {
                HelpItem item = items.get(i);
                content.add(item).padTop(item.padding).padBottom(item.padding).padLeft(5F).padRight(5F).row();
            }
        }
    }

    public void addItem(HelpItem item) {
        items.add(item);
    }

    public float getContentWidth() {
        return getWidth()*0.96F;
    }
}
