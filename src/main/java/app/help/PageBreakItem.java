/*
 * Entry with no content whose only role is to start a new page in pagination.
 */
package app.help;

import app.main.AppContext;

public class PageBreakItem extends HelpItem {
    public PageBreakItem(AppContext assets, HelpPanel panel) {
        super(assets, panel, ItemType.PAGE_BREAK);
    }
}
