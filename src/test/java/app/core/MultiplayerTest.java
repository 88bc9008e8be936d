/*
 * Drives the headless game through the multiplayer setup screen by tapping visible labels and
 * typing into the room-code field. It plays against the built-in fake server or, when
 * codebreaker.serverUrl is set before start, against an HTTP server on a free loopback port. Tests
 * wait on screen ids and on game state read on the render thread. After tears down the harness,
 * any server, the property and the log sink.
 */
package app.core;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.sun.net.httpserver.HttpServer;

import app.GameHarness;
import app.game.Screen;
import app.logging.Log;
import app.logging.LogSink;
import app.mastermind.Winner;
import app.screen.BaseScreen;

/** Job 7: multiplayer setup, joining, cancel, matches against the server's other player, over the fake and over HTTP. */
public class MultiplayerTest {
    private GameHarness h;
    private HttpServer server;
    private final LogSink sink = Log.sink;

    @After public void stop() throws Exception {
        if (h != null) h.stop();
        if (server != null) server.stop(0);
        System.clearProperty("codebreaker.serverUrl");
        Log.sink = sink;
    }

    private void waitFor(Screen s) throws Exception {
        h.waitUntil(() -> ((BaseScreen) h.game.getScreen()).screenId == s);
    }

    /**
     * Agreeing to the privacy popup leads to the main menu. Menu labels are matched in upper case,
     * and Locale.ROOT keeps that casing independent of the default locale.
     */
    private void openSetup() throws Exception {
        h = new GameHarness();
        h.waitUntil(() -> h.game.getScreen() != null && ((BaseScreen) h.game.getScreen()).popup != null); // privacy prompt
        h.tap(h.label(h.game.strings.getAgreeButton()));
        waitFor(Screen.MAIN_MENU);
        h.tap(h.label(h.game.strings.getMultiplayerTitle().toUpperCase(Locale.ROOT)));
        waitFor(Screen.MULTIPLAYER_SETUP);
    }

    private Label play() throws Exception {
        return h.label(h.game.strings.getPlayButton().toUpperCase(Locale.ROOT));
    }

    /**
     * Takes the first TextField among the stage's top-level actors and taps it only when it lacks
     * keyboard focus. It then feeds each character as keyTyped, so the stage routes it to the
     * focused field.
     */
    private void type(String digits) throws Exception {
        Actor field = h.call(() -> {
            for (Actor a : ((BaseScreen) h.game.getScreen()).stage.getActors()) if (a instanceof TextField) return a;
            return null;
        });
        if (h.call(() -> field.getStage().getKeyboardFocus() != field)) h.tap(field);
        h.run(() -> { for (char c : digits.toCharArray()) Gdx.input.getInputProcessor().keyTyped(c); });
    }

    @Test public void privateRoomCodeIsCheckedThenMatchesArePlayedToTheEnd() throws Exception {
        openSetup();
        h.tap(h.label(h.game.strings.getPrivateMatchText()));
        type("999");
        h.tap(play());
        assertNotNull(h.label(h.game.strings.getRoomCodeTooShortText()));
        // A null matchState shows the too-short code was refused before any join request.
        assertNull("nothing sent", h.call(() -> h.game.multiplayer.matchState));

        type("9"); // 9999: accepted
        int wins = 0;
        for (int match = 1; match <= 2; match++) {
            h.tap(play());
            waitFor(Screen.MULTIPLAYER_JOINING_MATCH);
            waitFor(Screen.MATCH);
            // MatchScreen polls the server; the local player submits each of its turns as MatchScreen's submit does
            int[] sent = {0};
            long end = System.currentTimeMillis() + 40000;
            while (!h.call(() -> h.game.match.ended)) {
                assertTrue("match did not end", System.currentTimeMillis() < end);
                h.run(() -> {
                    int turn = h.game.multiplayer.matchState.previousTurns.size();
                    if (turn > sent[0] && h.game.multiplayer.isMyTurn()) {
                        sent[0] = turn;
                        h.game.multiplayer.sendTurn(true);
                    }
                });
                Thread.sleep(50);
            }
            Winner winner = h.call(() -> h.game.match.winner);
            if (winner == Winner.LOCAL_PLAYER) wins++;
            // The result label is picked from the winner: win, loss, or otherwise the tie text.
            assertNotNull(h.label(winner == Winner.LOCAL_PLAYER ? h.game.strings.getYouWinText()
                    : winner == Winner.OPPONENT ? h.game.strings.getYouLoseText() : h.game.strings.getMatchTiedText()));
            waitFor(Screen.MULTIPLAYER_SETUP);
            assertNotNull("matches counted", h.label(h.game.strings.getNumMatchesText(match)));
            assertNotNull("wins counted", h.label(h.game.strings.getNumWinsText(wins)));
        }
    }

    @Test public void backOnTheJoiningScreenCancelsTheSearch() throws Exception {
        openSetup();
        Label l = play();
        Vector2 p = h.call(() -> l.localToScreenCoordinates(new Vector2(l.getWidth() / 2, l.getHeight() / 2)));
        AtomicReference<Screen> backOn = new AtomicReference<>();
        // join, then press Back on the joining screen in the frame it appears, before any poll
        h.run(() -> {
            Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, 0);
            Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, 0);
            // Posted from inside a runnable, this runs on the following frame: after the tap's
            // screen change and before any poll. backOn records which screen received Back.
            Gdx.app.postRunnable(() -> {
                backOn.set(((BaseScreen) h.game.getScreen()).screenId);
                Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK);
            });
        });
        h.waitUntil(() -> ((BaseScreen) h.game.getScreen()).screenId != Screen.MULTIPLAYER_JOINING_MATCH);
        assertEquals(Screen.MULTIPLAYER_JOINING_MATCH, backOn.get());
        assertEquals(Screen.MULTIPLAYER_SETUP, h.call(() -> ((BaseScreen) h.game.getScreen()).screenId));

        // join again, then press Back once the start reply has arrived, before the screen moves on
        h.tap(play());
        waitFor(Screen.MULTIPLAYER_JOINING_MATCH);
        // Back is pressed from inside the condition. Short-circuiting means it fires only once a
        // match exists and the joining screen is still up. The wait ends when keyDown reports it
        // handled.
        h.waitUntil(() -> h.game.match != null
                && ((BaseScreen) h.game.getScreen()).screenId == Screen.MULTIPLAYER_JOINING_MATCH && Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK));
        waitFor(Screen.MULTIPLAYER_SETUP);
        // A second's grace lets any late reply arrive, to show it neither reopens a match nor
        // leaves the setup screen.
        Thread.sleep(1000);
        assertEquals(Screen.MULTIPLAYER_SETUP, h.call(() -> ((BaseScreen) h.game.getScreen()).screenId));
        assertNull("no match started", h.call(() -> h.game.match));
    }

    @Test public void joinsAMatchOverHttpAndLeavesItWhenTheServerIsLost() throws Exception {
        // serverUrl() sets the property before openSetup builds the game, so this run talks HTTP
        // to the started server.
        server = app.host.MastermindHttpServer.start(serverUrl());
        openSetup();
        h.tap(play());
        waitFor(Screen.MATCH);
        assertTrue(h.call(() -> h.game.match.multiplayer));

        // the server goes away mid-match: the 20th failed poll ends on the main menu with the message
        server.stop(0);
        server = null;
        // Starting the count at 19 makes the next failed poll the twentieth without waiting
        // through the others.
        h.run(() -> h.game.multiplayer.matchState.failedRequestCount = 19);
        waitFor(Screen.MAIN_MENU);
        assertNull(h.call(() -> h.game.match));
        assertNotNull(h.label(h.game.strings.matchErrorText()));
    }

    @Test public void joinFailsWhenTheServerIsDownOrAnswersAnError() throws Exception {
        // The port is reserved but nothing listens yet, so the first join fails to connect.
        int port = serverUrl();
        openSetup();
        h.tap(play());
        h.waitUntil(() -> h.game.multiplayer.connectionLost);
        assertNotNull(h.label(h.game.strings.joinFailedText()));

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Every request gets status 500 with no body; -1 tells HttpServer there is none.
        server.createContext("/", x -> { x.sendResponseHeaders(500, -1); x.close(); });
        server.start();
        Thread render = h.call(Thread::currentThread);
        AtomicReference<Thread> failedOn = new AtomicReference<>();
        // The sink notes the thread that logs the join failure, to compare with the render thread
        // fetched just above.
        Log.sink = (tag, message) -> { if (message.startsWith("Failed to join")) failedOn.set(Thread.currentThread()); };
        // Clearing the first failure's toast makes the next label lookup prove that a second one
        // appeared.
        h.run(() -> ((BaseScreen) h.game.getScreen()).hideToast());
        h.tap(play());
        h.waitUntil(() -> failedOn.get() != null);
        assertSame("join failure handled on the render thread", render, failedOn.get());
        assertNotNull(h.label(h.game.strings.joinFailedText()));
        waitFor(Screen.MULTIPLAYER_SETUP);
    }

    /** A free loopback port, set as the server URL (before the game starts). */
    private static int serverUrl() throws Exception {
        // Port 0 lets the OS pick a free port; the socket closes on leaving the try, so the server
        // can bind it later.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("codebreaker.serverUrl", "http://127.0.0.1:" + s.getLocalPort() + "/");
            return s.getLocalPort();
        }
    }
}
