/*
 * Popup types, each holding its fade-in and fade-out durations; all three use 0.35 for both.
 */
package app.popup;

public enum PopupKind {
    /**
     * Durations use the same unit as Gdx.graphics.getDeltaTime().
     */
    HOWTOPLAY(      0.35f, 0.35f),
    RATE(           0.35f, 0.35f),
    FIRST_TIME_DIFFICULTY(0.35f, 0.35f);

    public final float fadeInTime;
    public final float fadeOutTime;
    PopupKind( float f, float g ){
        fadeInTime = f;
        fadeOutTime = g;
    }
}
