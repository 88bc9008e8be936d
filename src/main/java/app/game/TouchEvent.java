package app.game;

/**
 * Events that directly reflect user touch behavior on the screen.
 */
public enum TouchEvent {
    /**
     * Three phases of a touch, declared in the order they occur.
     */
    TOUCH_DOWN,
    TOUCH_MOVE,
    TOUCH_UP
}
