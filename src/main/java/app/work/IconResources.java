/*
 * Holds a mutable static integer resource identifier for an icon.
 */
package app.work;

public final class IconResources {
    public static int iconResId = 2130837507;
}
