/*
 * Phases of a fade overlay: fading in, shown, fading out, hidden.
 */
package app.popup;

public enum FadeState { FADE_IN, SHOWING_IMAGE, FADE_OUT, AFTER_FADE_OUT}
