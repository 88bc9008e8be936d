package app.screen;

import static org.junit.Assert.*;

import java.util.Locale;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Test;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.GameHarness;
import app.help.HelpSource;

public class MenuTest {
    private GameHarness h;

    @After public void stop() throws Exception { if (h != null) h.stop(); }

    private Label await(Callable<String> text) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        Label l = null;
        while (l == null) {
            String t = h.call(() -> { try { return text.call(); } catch (RuntimeException e) { return null; } });
            if (t != null) l = h.label(t);
            if (l != null) break;
            if (System.currentTimeMillis() > end) throw new AssertionError("no label " + text);
            Thread.sleep(20);
        }
        return l;
    }

    @Test public void helpPages() throws Exception {
        h = new GameHarness();
        h.tap(await(() -> h.game.strings.getAgreeButton()));
        h.tap(await(() -> h.game.strings.getHowToPlayButton().toUpperCase(Locale.ROOT)));
        await(() -> "Break the secret code");
        for (int i = 0; i < 20; i++) { System.out.println("DELTA " + h.call(() -> Gdx.graphics.getDeltaTime())); Thread.sleep(50); }
    }
}
