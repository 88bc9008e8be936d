package app;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

import app.main.AppContext;
import app.screen.BaseScreen;

/**
 * Runs the real game on libGDX's headless backend, in a 480x800 window that draws nothing, with its
 * save folder under a fresh user.home.
 */
public final class GameHarness {

    public final File home;
    public final AppContext game;
    private final HeadlessApplication application;

    public GameHarness() throws Exception {
        this(Files.createTempDirectory("home").toFile());
    }

    public GameHarness(File home) {
        this.home = home;
        System.setProperty("user.home", home.getAbsolutePath());
        game = new AppContext() {
            @Override
            public void create() {
                Gdx.graphics = new MockGraphics() {
                    @Override public int getWidth() { return 480; }
                    @Override public int getHeight() { return 800; }
                    @Override public int getBackBufferWidth() { return 480; }
                    @Override public int getBackBufferHeight() { return 800; }
                };
                Gdx.input = new MockInput() {
                    private InputProcessor processor;
                    @Override public void setInputProcessor(InputProcessor p) { processor = p; }
                    @Override public InputProcessor getInputProcessor() { return processor; }
                };
                Gdx.gl = Gdx.gl20 = silentGl();
                ShaderProgram.pedantic = false;
                super.create();
            }

            @Override
            public void render() {
                // The headless loop times its own graphics only: frames of the replacement take time too.
                ((MockGraphics) Gdx.graphics).updateTime();
                super.render();
            }
        };
        application = new HeadlessApplication(game, new HeadlessApplicationConfiguration());
    }

    /** A GL that accepts every call: shaders compile and link, everything else answers zero. */
    private static GL20 silentGl() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, method, args) -> {
            String name = method.getName();
            Class<?> type = method.getReturnType();
            if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                int pname = (Integer) args[1];
                ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
            }
            if (type == int.class) return name.equals("glGetError") ? 0 : 1;
            if (type == boolean.class) return false;
            if (type == String.class) return "";
            return null;
        });
    }

    /** Runs work on the render thread and returns its result. */
    public <T> T call(Callable<T> work) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                failure.set(e);
            }
            done.countDown();
        });
        if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("render thread did not answer");
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    public void run(Runnable work) throws Exception {
        call(() -> {
            work.run();
            return null;
        });
    }

    /** Waits, frame by frame, until the condition holds on the render thread. */
    public void waitUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!call(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** The label of the current screen that shows this text, or null. */
    public Label label(String text) throws Exception {
        return call(() -> find(((BaseScreen) game.getScreen()).stage.getRoot(), text));
    }

    private static Label find(Group group, String text) {
        for (Actor child : group.getChildren()) {
            if (child instanceof Label && child.isVisible() && text.contentEquals(((Label) child).getText())) return (Label) child;
            if (child instanceof Group && child.isVisible()) {
                Label found = find((Group) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the centre of the actor through the installed input processor, as a finger would. */
    public void tap(Actor actor) throws Exception {
        Vector2 point = call(() -> actor.getStage().stageToScreenCoordinates(
                actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2))));
        tap((int) point.x, (int) point.y);
    }

    /** Taps the screen point (y down) through the installed input processor. */
    public void tap(int x, int y) throws Exception {
        run(() -> {
            Gdx.input.getInputProcessor().touchDown(x, y, 0, 0);
            Gdx.input.getInputProcessor().touchUp(x, y, 0, 0);
        });
    }

    /** Presses a key (for example Back or Escape) through the installed input processor. */
    public boolean key(int keycode) throws Exception {
        return call(() -> Gdx.input.getInputProcessor().keyDown(keycode));
    }

    public void stop() throws Exception {
        // The toast text is static: a toast still on screen would come back on the next run's splash.
        run(() -> ((BaseScreen) game.getScreen()).hideToast());
        run(Gdx.app::exit);
        Thread.sleep(100);
    }
}
