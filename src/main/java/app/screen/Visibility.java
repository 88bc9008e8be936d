/*
 * Enum with two values, PUBLIC and PRIVATE.
 */
package app.screen;

public enum Visibility {
    PUBLIC, PRIVATE;
}
