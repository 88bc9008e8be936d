package app.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.game.PegColor;
import app.main.AppContext;
import app.screen.MatchScreen;

/**
 * One peg of the tray, sitting in its tray slot until it is picked up, dragged, put into a column
 * of the current row or sent back. It takes no touches itself: MatchScreen hit-tests the tray
 * (slotAt, slotAtPoint), moves the held peg with the pointer and calls the methods below.
 */
public class SlotButton extends Actor {

    /**
     * Seconds for a flight to a cell or back to the tray.
     */
    private static final float MOVE_TIME = 0.15f;

    public final PegColor color;
    /**
     * -1 for a tray pickup, otherwise the column of the current row the peg was lifted from.
     */
    public int sourceColumn = -1;

    private final AppContext game;
    private final MatchScreen screen;
    private final int trayIndex;

    public SlotButton(AppContext game, MatchScreen screen, PegColor color, int trayIndex) {
        this.game = game;
        this.screen = screen;
        this.color = color;
        this.trayIndex = trayIndex;
        setSize(screen.cellSize, screen.cellSize);
        setPosition(screen.getColumnX(trayIndex), screen.getPegRowY());
        setTouchable(Touchable.disabled);
    }

    /**
     * Drawn with the screen's peg sprite, so colour-blind symbols follow the setting. The actor
     * alpha dims the tray while the opponent plays.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        final Sprite sprite = screen.getPegSprite(color);
        sprite.setBounds(getX(), getY(), getWidth(), getHeight());
        sprite.draw(batch, getColor().a * parentAlpha);
    }

    /**
     * A peg lifted from the row empties its column, so a drop elsewhere moves it rather than
     * copies it, and a drop outside the row removes it.
     */
    public void pickUp(int column) {
        sourceColumn = column;
        if (column >= 0) game.board.setPeg(column, PegColor.EMPTY);
        game.sounds.playPickPin();
    }

    /**
     * Also lets go of the peg if it is the held one, so the screen stops moving it with the
     * pointer.
     */
    public void returnToTray() {
        if (screen.selectedSlot == this) screen.selectedSlot = null;
        sourceColumn = -1;
        addAction(Actions.moveTo(screen.getColumnX(trayIndex), screen.getPegRowY(), MOVE_TIME));
    }

    /**
     * Flies onto the column's cell of the current row, puts the colour there and is back in the
     * tray at once, as the board draws the peg from then on. Flights are never cut short, so a
     * colour sent to two columns lands in both.
     */
    public void moveToColumn(final int column) {
        // The cell's centre in board units, projected to the window (y up), then into the stage.
        final float half = game.board.getRowHeight() / 2f;
        final Vector3 cell = screen.cameraController.project(
                new Vector3(screen.getCurrentCellX(column) + half, screen.getCurrentRowY() + half, 0f));
        final Vector2 target = screen.stage.screenToStageCoordinates(new Vector2(cell.x, Gdx.graphics.getHeight() - cell.y));
        addAction(Actions.sequence(
                Actions.moveTo(target.x - getWidth() / 2f, target.y - getHeight() / 2f, MOVE_TIME),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.board.setPeg(column, color);
                        game.sounds.playSetPin();
                        setPosition(screen.getColumnX(trayIndex), screen.getPegRowY());
                    }
                })
        ));
    }

    public boolean isAnimating() {
        return hasActions();
    }

    /**
     * Puts a displaced peg straight back in its tray slot, unless it is still flying. Returns
     * true if it moved.
     */
    public boolean resetIfMoved() {
        if (hasActions()) return false;
        final float x = screen.getColumnX(trayIndex);
        final float y = screen.getPegRowY();
        if (getX() == x && getY() == y) return false;
        setPosition(x, y);
        return true;
    }
}
