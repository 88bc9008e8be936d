package app.board;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import app.game.TouchEvent;
import app.main.AppContext;
import app.screen.MatchScreen;

/**
 * The match board's input. Each event of the first pointer is turned into board units (through
 * the screen's camera) and stage coordinates, handed to MatchScreen.onTouch, and answered with the
 * screen's tryTouch* result. It comes after the stage in the multiplexer, so touches on buttons
 * never reach it.
 */
public class MatchHud extends InputAdapter {

    /**
     * Comes before the stage in the multiplexer and swallows a touch only when the screen asks to
     * cancel it.
     */
    public final GestureDetector gestureProcessor;

    private final MatchScreen screen;
    private final Vector3 boardPoint = new Vector3();
    private final Vector2 stagePoint = new Vector2();

    public MatchHud(AppContext game, final MatchScreen screen) {
        this.screen = screen;
        gestureProcessor = new GestureDetector(new GestureDetector.GestureAdapter() {
            @Override
            public boolean touchDown(float x, float y, int pointer, int button) {
                return screen.shouldCancelTouch();
            }
        });
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (pointer != 0) return false;
        send(screenX, screenY, TouchEvent.TOUCH_DOWN);
        return screen.tryTouchDown();
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (pointer != 0) return false;
        send(screenX, screenY, TouchEvent.TOUCH_MOVE);
        return screen.tryTouchDragged();
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (pointer != 0) return false;
        send(screenX, screenY, TouchEvent.TOUCH_UP);
        return screen.tryTouchUp();
    }

    private void send(int screenX, int screenY, TouchEvent event) {
        boardPoint.set(screenX, screenY, 0f);
        screen.cameraController.unproject(boardPoint);
        stagePoint.set(screenX, screenY);
        screen.stage.screenToStageCoordinates(stagePoint);
        screen.onTouch(boardPoint.x, boardPoint.y, stagePoint.x, stagePoint.y, event);
    }
}
