package app.game;

/**
 * Identifies the screens present in the application, each with its matching {@link UiEvent}.
 */
public enum Screen {
    SPLASH(UiEvent.SCREEN_SPLASH),
    MAIN_MENU(UiEvent.SCREEN_MAIN_MENU),
    SELECT_BOARD(UiEvent.SCREEN_SELECT_BOARD),
    MATCH(UiEvent.SCREEN_MATCH),
    MULTIPLAYER_SETUP(UiEvent.SCREEN_MULTIPLAYER_SETUP),
    MULTIPLAYER_JOINING_MATCH(UiEvent.SCREEN_MULTIPLAYER_JOINING_MATCH),
    SETTINGS(UiEvent.SCREEN_SETTINGS);

    /**
     * UiEvent matching this screen; each screen maps to the SCREEN_ constant of the same name.
     */
    public final UiEvent target;
    Screen(UiEvent target) {
        this.target = target;
    }
    ;
}
