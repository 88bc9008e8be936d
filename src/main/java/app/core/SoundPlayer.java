/*
 * Loads sound effects through an AssetManager and plays them when the sound preference is on. load
 * queues four files, and onLoaded must run once the manager has finished loading them, because it
 * fills five fields with assetManager.get. A play call before onLoaded passes null and is only
 * logged. Every named play method goes through playSound and then playSoundWithVolume.
 */
package app.core;

import app.main.AppContext;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;

public class SoundPlayer {

    private final AppContext context;

    private Sound setPinSound;
    private Sound pickPinSound;
    private Sound pickPinAltSound;
    private Sound buttonPressSound;
    private Sound winGameSound;
    public final AssetManager assetManager;

    public SoundPlayer(AppContext context) {
        this.context = context;
        this.assetManager = new AssetManager();
    }

    /**
     * The volume goes straight to Sound.play, where libGDX expects a value from 0 to 1.
     */
    private static void play(Sound sound, float volume) {
        sound.play(volume);
    }

    public void onLoaded() {
        // Each field holds what assetManager.get returns for its path. pickPinAltSound uses the same
        // file as pickPinSound.
        this.buttonPressSound = assetManager.get("sfx/button_press.mp3", Sound.class);
        this.setPinSound = assetManager.get("sfx/set_pin.mp3", Sound.class);
        this.pickPinSound = assetManager.get("sfx/pick_pin.mp3", Sound.class);
        this.winGameSound = assetManager.get("sfx/win_game.mp3", Sound.class);
        this.pickPinAltSound = assetManager.get("sfx/pick_pin.mp3", Sound.class);
    }

    public void load() {
        // Each path is queued once, including the pick-pin file shared by two fields.
        assetManager.load("sfx/button_press.mp3", Sound.class);
        assetManager.load("sfx/set_pin.mp3", Sound.class);
        assetManager.load("sfx/pick_pin.mp3", Sound.class);
        assetManager.load("sfx/win_game.mp3", Sound.class);
    }

    public void playClick() {
        playSound(this.buttonPressSound);
    }

    public void playPickPinAlt() {
        playSound(this.pickPinAltSound);
    }

    public void playPickPin() {
        playSound(this.pickPinSound);
    }

    public void playSetPin() {
        playSound(this.setPinSound);
    }

    /**
     * Plays at full volume; this is the only path into playSoundWithVolume within the class.
     */
    public void playSound(Sound sound) {
        playSoundWithVolume(sound, 1.0f);
    }

    /**
     * A null sound is logged and skipped. With sound disabled nothing happens. Otherwise play
     * runs later through Gdx.app.postRunnable.
     */
    public void playSoundWithVolume(final Sound sound, final float volume) {
        if (sound == null) {
            Gdx.app.log(getClass().getName(), "playSoundWithVolume: Sound null??");
        } else if (!this.context.prefs.isSoundEffectsOn()) {
        } else {
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    SoundPlayer.play(sound, volume);
                }
            });
        }
    }

    public void playWinGame() {
        playSound(this.winGameSound);
    }

    public void disposeAssets() {
        assetManager.update();
    }
}
