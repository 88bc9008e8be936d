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

/** Job 7: multiplayer setup, joining, cancel, a match against the server's other player, over the fake and over HTTP. */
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

    private Label await(String text) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        Label l;
        while ((l = h.label(text)) == null) {
            assertTrue("no label " + text, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        return l;
    }

    private Screen screen() throws Exception {
        return h.call(() -> ((BaseScreen) h.game.getScreen()).screenId);
    }

    private void openSetup() throws Exception {
        h = new GameHarness();
        h.waitUntil(() -> h.game.getScreen() != null && ((BaseScreen) h.game.getScreen()).popup != null); // privacy prompt
        h.tap(await(h.game.strings.getAgreeButton()));
        h.tap(await(h.game.strings.getMultiplayerTitle().toUpperCase(Locale.ROOT)));
        h.waitUntil(() -> ((BaseScreen) h.game.getScreen()).screenId == Screen.MULTIPLAYER_SETUP);
    }

    private Label playButton() throws Exception {
        return h.label(h.game.strings.getPlayButton().toUpperCase(Locale.ROOT));
    }

    /** Taps the room code field and types into it through the input processor. */
    private void type(String digits) throws Exception {
        Actor field = h.call(() -> {
            for (Actor a : ((BaseScreen) h.game.getScreen()).stage.getActors()) if (a instanceof TextField) return a;
            return null;
        });
        if (h.call(() -> field.getStage().getKeyboardFocus() != field)) h.tap(field);
        h.run(() -> { for (char c : digits.toCharArray()) Gdx.input.getInputProcessor().keyTyped(c); });
    }

    @Test public void privateRoomCodeIsCheckedThenAMatchIsPlayedToTheEnd() throws Exception {
        openSetup();
        h.tap(h.label(h.game.strings.getPrivateMatchText()));
        type("999");
        h.tap(playButton());
        assertNotNull(h.label(h.game.strings.getRoomCodeTooShortText()));
        assertNull("nothing sent", h.call(() -> h.game.multiplayer.matchState));
        assertEquals(Screen.MULTIPLAYER_SETUP, screen());

        type("9");
        h.tap(playButton());
        h.waitUntil(() -> ((BaseScreen) h.game.getScreen()).screenId == Screen.MULTIPLAYER_JOINING_MATCH);
        h.waitUntil(() -> ((BaseScreen) h.game.getScreen()).screenId == Screen.MATCH);
        assertTrue(h.call(() -> h.game.match.multiplayer));
        assertEquals(9999, (int) h.call(() -> h.game.prefs.getLastUsedRoomCode()));

        // The screen polls the server; the local player submits each of its turns as MatchScreen's submit does.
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
        assertNotNull(h.label(winner == Winner.LOCAL_PLAYER ? h.game.strings.getYouWinText()
                : winner == Winner.OPPONENT ? h.game.strings.getYouLoseText() : h.game.strings.getMatchTiedText()));
        assertEquals(1, (int) h.call(() -> h.game.prefs.getMultiplayerMatches()));
        assertEquals(winner == Winner.LOCAL_PLAYER ? 1 : 0, (int) h.call(() -> h.game.prefs.getMultiplayerWins()));
        h.waitUntil(() -> ((BaseScreen) h.game.getScreen()).screenId == Screen.MULTIPLAYER_SETUP);
        assertNotNull(h.label(h.game.strings.getNumMatchesText(1)));
    }

    @Test public void backOnTheJoiningScreenCancelsTheSearch() throws Exception {
        openSetup();
        Label l = playButton();
        Vector2 play = h.call(() -> l.localToScreenCoordinates(new Vector2(l.getWidth() / 2, l.getHeight() / 2)));
        AtomicReference<Screen> backOn = new AtomicReference<>();
        // Join, then press Back on the joining screen in the frame it appears, before a match can be found.
        h.run(() -> {
            Gdx.input.getInputProcessor().touchDown((int) play.x, (int) play.y, 0, 0);
            Gdx.input.getInputProcessor().touchUp((int) play.x, (int) play.y, 0, 0);
            Gdx.app.postRunnable(() -> {
                backOn.set(((BaseScreen) h.game.getScreen()).screenId);
                Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK);
            });
        });
        h.waitUntil(() -> ((BaseScreen) h.game.getScreen()).screenId != Screen.MULTIPLAYER_JOINING_MATCH);
        assertEquals(Screen.MULTIPLAYER_JOINING_MATCH, backOn.get());
        assertEquals(Screen.MULTIPLAYER_SETUP, screen());
        assertNull(h.call(() -> h.game.match));
    }

    @Test public void joinsAMatchOverHttp() throws Exception {
        int port = freePort();
        server = app.host.MastermindHttpServer.start(port);
        System.setProperty("codebreaker.serverUrl", "http://127.0.0.1:" + port + "/");
        openSetup();
        h.tap(playButton());
        h.waitUntil(() -> ((BaseScreen) h.game.getScreen()).screenId == Screen.MATCH);
        assertTrue(h.call(() -> h.game.match.multiplayer));
    }

    @Test public void joinFailsWhenTheServerIsDownOrAnswersAnError() throws Exception {
        int port = freePort();
        System.setProperty("codebreaker.serverUrl", "http://127.0.0.1:" + port + "/");
        openSetup();
        String failed = h.game.strings.joinFailedText();
        h.tap(playButton());
        await(failed);
        assertEquals(Screen.MULTIPLAYER_SETUP, screen());

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", x -> { x.sendResponseHeaders(500, -1); x.close(); });
        server.start();
        Thread render = h.call(Thread::currentThread);
        AtomicReference<Thread> failedOn = new AtomicReference<>();
        Log.sink = (tag, message) -> { if (message.startsWith("Failed to join")) failedOn.set(Thread.currentThread()); };
        h.run(() -> ((BaseScreen) h.game.getScreen()).hideToast());
        h.tap(playButton());
        await(failed);
        assertSame("join failure handled on the render thread", render, failedOn.get());
        assertEquals(Screen.MULTIPLAYER_SETUP, screen());
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }
}
