package app.game;

/**
 * Indicates whether, and why, a board can or cannot be finished.
 */
public enum FinishStatus {
    FINISHABLE_OK(true),
    NOT_FINISHABLE_TOO_SOON(false),
    NOT_FINISHABLE_GUESS_NOT_SET(false),
    NOT_FINISHABLE_REPEATED_GUESS(false),
    NOT_FINISHABLE_EXCEED_GUESS_NOT_SET(false),
    ;

    /**
     * True only for FINISHABLE_OK; every NOT_FINISHABLE status carries false.
     */
    public final boolean finishable;

    FinishStatus(boolean finishable) {
        this.finishable = finishable;
    }
}
