package app.screen;

import static org.junit.Assert.*;
import org.junit.Test;
import com.badlogic.gdx.Gdx;
import app.GameHarness;
import app.game.Difficulty;

public class MatchTest {
    @Test
    public void probe() throws Exception {
        GameHarness h = new GameHarness();
        try {
            h.waitUntil(() -> h.game.strings != null && h.game.strings.strings.size() > 0);
            String agree = h.call(() -> h.game.strings.getAgreeButton());
            for (int i = 0; i < 500 && h.label(agree) == null; i++) Thread.sleep(20);
            h.tap(h.label(agree));
            h.waitUntil(() -> h.game.getScreen() instanceof MainMenuScreen);
            h.run(() -> { h.game.setDifficulty(Difficulty.EASY); h.game.matchLoader.startOrResumeMatch(true, 1, Difficulty.EASY); });
            h.waitUntil(() -> h.game.getScreen() instanceof MatchScreen);
            Thread.sleep(1500);
            System.out.println("delta=" + h.call(() -> Gdx.graphics.getDeltaTime()) + " score=" + h.call(() -> h.game.match.score));
        } finally { h.stop(); }
    }
}
