/*
 * Kinds of help entries. Pagination treats PAGE_BREAK as a forced start of a new page.
 */
package app.help;

public enum ItemType {
    TEXT,
    IMAGE,
    TEXT_IMAGE,
    PAGE_BREAK
}
