package app.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.main.AppContext;
import app.mastermind.MatchConfig;
import app.mastermind.MatchSave;
import app.util.TextUtils;

/**
 * One board tile of SelectBoardScreen: the board number and its saved state, either the number of
 * pegs and "not solved yet", or a trophy with the best round count and best time. Every page
 * reuses the same tiles, renumbered by setDisplayNumber. A click starts or resumes the board.
 */
public class BoardEntry extends Group {

    private final AppContext game;
    /**
     * Zero-based slot on the page.
     */
    private final int index;
    private final Image trophy;
    private final Label stateLabel;
    private final Label timeLabel;

    public int boardNum;
    public final Label numberLabel;

    /**
     * The size is fixed, so the board table can measure its rows while it is filled: at 480x800
     * five rows of 105 plus padding fill the 70% the screen stops at.
     */
    public BoardEntry(final AppContext game, float uiScale, int index) {
        this.game = game;
        this.index = index;
        setSize(100f * uiScale, 105f * uiScale);

        Image square = new Image(game.assets.selectLevelBoardSquare);
        square.setSize(getWidth(), getHeight());
        addActor(square);

        numberLabel = new Label("", new Label.LabelStyle(game.assets.signikaBoardNumberFont, Color.WHITE));
        numberLabel.setSize(getWidth() * 0.6f, getHeight() * 0.42f);
        numberLabel.setPosition(getWidth() * 0.5f, getHeight() * 0.66f, Align.center);
        numberLabel.setAlignment(Align.center);
        numberLabel.setTouchable(Touchable.disabled);
        addActor(numberLabel);

        // A badge in the top right corner, and the spot the highlight of a just finished board
        // lands on.
        trophy = new Image(game.assets.trophySmall);
        trophy.setSize(getHeight() * 0.24f / TextUtils.aspectRatio(game.assets.trophySmall), getHeight() * 0.24f);
        trophy.setPosition(getWidth() * 0.95f - trophy.getWidth(), getHeight() * 0.95f - trophy.getHeight());
        trophy.setTouchable(Touchable.disabled);
        addActor(trophy);

        stateLabel = new Label("", new Label.LabelStyle(game.assets.font, Color.WHITE));
        stateLabel.setSize(getWidth() * 0.84f, getHeight() * 0.15f);
        stateLabel.setPosition(getWidth() * 0.08f, getHeight() * 0.24f);
        stateLabel.setAlignment(Align.center);
        stateLabel.setTouchable(Touchable.disabled);
        addActor(stateLabel);

        timeLabel = new Label("", new Label.LabelStyle(game.assets.font, Color.WHITE));
        timeLabel.setSize(stateLabel.getWidth(), stateLabel.getHeight());
        timeLabel.setPosition(stateLabel.getX(), getHeight() * 0.08f);
        timeLabel.setAlignment(Align.center);
        timeLabel.setTouchable(Touchable.disabled);
        addActor(timeLabel);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sounds.playClick();
                game.matchLoader.startOrResumeMatch(true, boardNum, game.difficulty);
            }
        });
    }

    /**
     * Shows board firstBoardOfPage + index, or hides the tile when the difficulty has no such
     * board. The number is fitted to its box here; the screen then evens out the visible numbers.
     */
    public void setDisplayNumber(int firstBoardOfPage) {
        boardNum = firstBoardOfPage + index;
        final boolean exists = boardNum <= game.boardCount;
        setVisible(exists);
        numberLabel.setVisible(exists);
        if (!exists) return;

        numberLabel.setText(String.valueOf(boardNum));
        TextUtils.fitFontScale(numberLabel);

        // whiteCount holds the best round count and blackCount the best time, both 0 until solved.
        final MatchSave save = game.matches.getMatch(boardNum, game.difficulty);
        final boolean solved = save.whiteCount > 0;
        trophy.setVisible(solved);
        if (solved) {
            stateLabel.setText(game.strings.getBestRoundsText(save.whiteCount));
            timeLabel.setText(TextUtils.formatDuration(save.blackCount));
        } else {
            final MatchConfig config = game.matchConfigs.getBoard(boardNum, game.difficulty);
            stateLabel.setText(config == null ? "" : game.strings.getCountOfPegsText(config.palette.length));
            timeLabel.setText(game.strings.getUnsolvedToast());
        }
        TextUtils.fitFontScale(stateLabel);
        TextUtils.fitFontScale(timeLabel);
    }

    /**
     * Hides the trophy while the highlight flies onto it.
     */
    public void prepareHighlight() {
        trophy.setVisible(false);
    }

    public void finishHighlight() {
        trophy.setVisible(true);
    }

    /**
     * The trophy's center on the stage: x when horizontal, otherwise y measured from the top of
     * the stage (the caller flips it back).
     */
    public float getAnchor(boolean horizontal) {
        final Vector2 center = trophy.localToStageCoordinates(new Vector2(trophy.getWidth() / 2f, trophy.getHeight() / 2f));
        return horizontal ? center.x : getStage().getHeight() - center.y;
    }

    public float getHighlightWidth() {
        return trophy.getWidth();
    }

    public float getHighlightHeight() {
        return trophy.getHeight();
    }
}
