/*
 * Full-screen overlay that dims everything behind a centred image and fades the whole group in and
 * out. Each act call runs child actions and then updateFade, which moves alpha by frame time and
 * settles FADE_IN into SHOWING_IMAGE or FADE_OUT into AFTER_FADE_OUT. fadeIn and fadeOut take
 * their duration from the PopupKind, set the start and end alpha and then call the subclass hook;
 * tapping the dimmer starts a fade-out.
 */
package app.popup;

import app.main.AppContext;
import app.screen.BaseScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public abstract class FadeOverlay extends Group {
    public final AppContext game;
    public final BaseScreen style;
    public final PopupKind timing;
    public final Image dimmer;
    public final Image content;

    public float elapsed = 0f;
    public float duration;
    public float fromAlpha = 0f;
    public float   toAlpha = 1f;
    /**
     * Starts hidden and in AFTER_FADE_OUT, so fadeOut does nothing until fadeIn has run.
     */
    public FadeState state = FadeState.AFTER_FADE_OUT;

    public FadeOverlay(AppContext game, BaseScreen style, TextureAtlas.AtlasRegion inner, float widthPct, float heightPct, PopupKind timing) {
        this.game = game;
        this.style = style;
        this.timing = timing;

        final float width = style.getScreenWidth();
        final float height = style.getScreenHeight();
        setSize(width, height);

        // 1) hidden until faded in
        setVisible(false);
        // 2) semi-transparent fullscreen background
        dimmer = new Image(game.assets.whiteBackground);
        dimmer.setFillParent(true);
        dimmer.setColor(0, 0, 0, 0.85f);
        dimmer.addListener(new ClickListener() {
            @Override public void clicked(InputEvent e, float a, float b) {
                // tapping the background closes the overlay
                fadeOut();
            }
        });
        addActor(dimmer);

        // 3) foreground content (the image)
        content = new Image(inner);
        // Content is sized as fractions of the screen-sized group and centred in it; for example,
        // widthPct 0.8 on an 800-wide screen gives 640.
        content.setSize(getWidth() * widthPct, getHeight() * heightPct);
        content.setPosition(
            getWidth()*0.5f,
            getHeight()*0.5f,
            Align.center);
        addActor(content);
    }

    /** Called when fading out starts. */
    protected abstract void onFadeOut();
    /** Called when fading in starts. */
    protected abstract void onFadeIn();

    public boolean isFading(){
        return state == FadeState.FADE_IN
            || state == FadeState.FADE_OUT;
    }

    public void updateFade(){
        if(     state != FadeState.FADE_IN
            &&  state != FadeState.FADE_OUT) {
            return;
        }
        // Time comes from Gdx.graphics, not from the delta passed to act.
        final float delta = Gdx.graphics.getDeltaTime();
        elapsed += delta;
        // Alpha moves linearly with time: with a 0.35 duration, 0.1 elapsed gives progress 0.286,
        // and while fading in alpha is 0.286. The clamp holds alpha at the end value when a long
        // frame overshoots.
        float progress = MathUtils.clamp(elapsed / duration, 0f, 1f);
        this.getColor().a = MathUtils.lerp(fromAlpha, toAlpha, progress);

        // Once the duration has passed, the state settles, and elapsed, duration and both alphas
        // are reset to the final value.
        if( elapsed < duration ) return;

        // choose advance logic
        if( state == FadeState.FADE_IN ) {
            this.elapsed = 0.0f;
            this.state = FadeState.SHOWING_IMAGE;
            this.fromAlpha = toAlpha = 1.0f;
            this.duration = 0.0f;
        } else if( state == FadeState.FADE_OUT) {
            this.elapsed = 0.0f;
            this.state = FadeState.AFTER_FADE_OUT;
            this.fromAlpha = toAlpha = 0.0f;
            this.duration = 0.0f;
            // A finished fade-out hides the group, so it is no longer drawn.
            this.setVisible(false);
        }
    }

    public final void fadeIn(){
        // Ignored only while a fade is running; called from SHOWING_IMAGE, it starts again from
        // alpha 0.
        if( isFading() ) return;
        setVisible(true);
        duration = this.timing.fadeInTime;
        state = FadeState.FADE_IN;
        fromAlpha = 0.0f;
        toAlpha = 1.0f;
        elapsed = 0;
        onFadeIn();
    }

    public final void fadeOut(){
        // Only a visible overlay that is neither already faded out nor mid-fade starts fading, so
        // repeated taps on the dimmer start a single fade.
        if( ! isVisible() ) return;
        if( this.state == FadeState.AFTER_FADE_OUT ) return;
        if( isFading() ) return;

        duration = this.timing.fadeOutTime;
        state = FadeState.FADE_OUT;
        fromAlpha = 1.0f;
        toAlpha = 0.0f;
        elapsed = 0;
        onFadeOut();
    }


    @Override
    public void act(float delta){
        super.act(delta);
        updateFade();
    }
}
