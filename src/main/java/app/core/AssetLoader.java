/*
 * Loads texture atlases and bitmap fonts through a libGDX AssetManager and, as each one finishes,
 * copies its regions or font into public fields that other code reads. Each queue method registers
 * a loadedCallback that runs the matching load method. That method fetches the asset by the same
 * path, turns on linear filtering and looks up named regions. As a result, a field stays null
 * until its asset has loaded. The splash atlas is loaded directly from an internal file, outside
 * the manager, and is disposed through its own method.
 */
package app.core;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.main.AppContext;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;

public class AssetLoader {

    /**
     * The manager owns every queued asset. The atlas, font and region fields here are only
     * references into what it has loaded.
     */
    public final AssetManager assetManager;
    private final AppContext app;

    // atlases
    private TextureAtlas commonAtlas;
    /**
     * Unlike the other atlases, this one is created directly rather than through the manager, so
     * disposeSplashAtlas releases it.
     */
    private TextureAtlas splashAtlas;
    private TextureAtlas howToPlayAtlas;
    private TextureAtlas mainMenuAtlas;
    private TextureAtlas matchAtlas;

    // fonts
    public BitmapFont font;
    public BitmapFont gothamRoundedSmallFont;
    public BitmapFont signikaFont;
    public BitmapFont signikaBoardNumberFont;

    // common textures
    public TextureAtlas.AtlasRegion tempBackground;
    public TextureAtlas.AtlasRegion background;
    public TextureAtlas.AtlasRegion logo;
    public TextureAtlas.AtlasRegion emptyPinHole;
    public Array<TextureAtlas.AtlasRegion> pegRegions;
    public Array<TextureAtlas.AtlasRegion> colorBlindPins;
    public Array<TextureAtlas.AtlasRegion> closeButtons;
    public Array<TextureAtlas.AtlasRegion> leftArrowIcons;
    public Array<TextureAtlas.AtlasRegion> arrowRightButtons;
    public TextureAtlas.AtlasRegion trophyBig;
    public TextureAtlas.AtlasRegion trophySmall;
    public TextureAtlas.AtlasRegion dialogBackground;
    public TextureAtlas.AtlasRegion toastBackground;
    public TextureAtlas.AtlasRegion panel;
    public Array<TextureAtlas.AtlasRegion> buttonTextures;
    public Array<TextureAtlas.AtlasRegion> redButtons;
    public TextureAtlas.AtlasRegion questionIcon;
    public TextureAtlas.AtlasRegion whiteBackground;
    public TextureAtlas.AtlasRegion starEmpty;
    public TextureAtlas.AtlasRegion starFilled;

    // how to play textures
    public TextureAtlas.AtlasRegion howToPlayBackground;
    public Array<TextureAtlas.AtlasRegion> nextPageButtons;
    public Array<TextureAtlas.AtlasRegion> prevPageButtons;
    public TextureAtlas.AtlasRegion howToPlayPinHole;
    public TextureAtlas.AtlasRegion whitePin;

    // main menu textures
    public TextureAtlas.AtlasRegion selectLevelBottomBar;
    public TextureAtlas.AtlasRegion soundOnButton, soundOffButton;
    public TextureAtlas.AtlasRegion selectLevelBoardSquare;
    public TextureAtlas.AtlasRegion topCheckNo, topCheckYes;
    public TextureAtlas.AtlasRegion newTopPanel;
    public Array<TextureAtlas.AtlasRegion> diffButtonFrames;
    public Array<TextureAtlas.AtlasRegion> primaryButtonRegions;
    public Array<TextureAtlas.AtlasRegion> multiplayerButtonFrames;

    // match textures
    public TextureAtlas.AtlasRegion matchWoodenBackground;
    public Array<TextureAtlas.AtlasRegion> exitButtonEn, exitButtonPt, exitButtonEs;
    public TextureAtlas.AtlasRegion answerCover;
    public TextureAtlas.AtlasRegion bottomPanelBackground;
    public Array<TextureAtlas.AtlasRegion> submitButtonRegions;
    public TextureAtlas.AtlasRegion holeRegion, bottomSlotHoriz;
    public TextureAtlas.AtlasRegion emptyRound;
    public TextureAtlas.AtlasRegion hintPinBlack, hintPinWhite;
    public TextureAtlas.AtlasRegion roundSlotBackground, roundSlotHint;
    public TextureAtlas.AtlasRegion matchTopBar, matchTopBoardTitle, matchTopTimer;
    public TextureAtlas.AtlasRegion helpButton;
    public TextureAtlas.AtlasRegion headerRegion;

    public AssetLoader(AppContext app) {

        this.app = app;

        assetManager = new AssetManager();
        // With a listener set, the manager reports a failed load here instead of throwing from
        // update. The failed path is unloaded if it is registered, so it can be queued again.
        assetManager.setErrorListener(new AssetErrorListener() {
            @Override
            public void error(AssetDescriptor asset, Throwable throwable) {
                Gdx.app
                        .error(getClass().getSimpleName(), "Error loading asset, will unload: " + asset.fileName, throwable);
                if (assetManager.contains(asset.fileName)) {
                    assetManager.unload(asset.fileName);
                }
            }
        });
    }

    // nudges two coordinates of every glyph down by 0.001, once the font has loaded
    private void adjustGlyphOffsets(BitmapFont font) {
        // The glyph table is a two-level array of pages. Pages and entries for characters the font
        // lacks are null, which is why both levels are checked.
        for (BitmapFont.Glyph[] row : font.getData().glyphs) {
            if (row != null) {
                for (BitmapFont.Glyph glyph : row) {
                    if (glyph != null) {
                        // u2 and v2 are texture coordinates from 0 to 1. Subtracting 0.001 moves
                        // each glyph's right and bottom edges in by about half a pixel on a
                        // 512-pixel page.
                        glyph.u2 -= 1f / 1000;
                        glyph.v2 -= 1f / 1000;

                    }
                }
            }
        }
    }

    // runs the task once the atlas has loaded
    private static void runAfterAtlasLoad(Runnable task, AssetManager manager, String fileName, Class type) {
        // The task runs at once, inside the manager's loadedCallback, which fires during an
        // assetManager.update() call on the thread making that call.
        task.run();
    }

    // runs the task once the font has loaded
    private static void runAfterFontLoad(Runnable task, AssetManager manager, String fileName, Class type) {
        task.run();
    }

    /**
     * Must run only after the common atlas has loaded, because get fetches the loaded asset by path.
     * The path must match the one in queueCommonAtlas exactly.
     */
    private void loadCommonAtlas() {
        commonAtlas = assetManager.get("gfx/packs/common.atlas");
        // use linear filtering on every page texture
        for (Texture t : commonAtlas.getTextures()) {
            t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        // Region names must match entries packed in the atlas file. findRegion returns one region and
        // findRegions a list, used for multi-frame buttons and pins.
        background = commonAtlas.findRegion("common_bkg_wooden");
        logo = commonAtlas.findRegion("common_logo");
        emptyPinHole = commonAtlas.findRegion("common_empty_pin_hole");
        // findRegions returns every region packed under that name, ordered by index, and an empty
        // array if there is none. findRegion returns null for an unknown name.
        pegRegions = commonAtlas.findRegions("common_pin");
        colorBlindPins = commonAtlas.findRegions("common_colorblindpin");
        closeButtons = commonAtlas.findRegions("common_btn_close");
        leftArrowIcons = commonAtlas.findRegions("common_btn_arrowleft");
        arrowRightButtons = commonAtlas.findRegions("common_btn_arrowright");
        trophyBig = commonAtlas.findRegion("common_trophy_big");
        trophySmall = commonAtlas.findRegion("common_trophy_small");
        dialogBackground = commonAtlas.findRegion("common_bkg_dialog");
        toastBackground = commonAtlas.findRegion("common_bkg_toast");
        panel = commonAtlas.findRegion("common_bkg_dark");
        buttonTextures = commonAtlas.findRegions("common_greenbtn");
        redButtons = commonAtlas.findRegions("common_redbtn");
        questionIcon = commonAtlas.findRegion("common_question_icon");
        whiteBackground = commonAtlas.findRegion("commonwhitebkg");
        starEmpty = commonAtlas.findRegion("newstarempty");
        starFilled = commonAtlas.findRegion("newstarfilled");
    }

    private void loadGothamRoundedFont() {
        // The path must match the one passed to queueFont in queueFonts, or get fails because no
        // asset is loaded under it.
        font = assetManager.get("font/gothamrounded_final.fnt");
        // Linear filtering is set on the font's page texture before the glyph coordinates are
        // adjusted.
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        adjustGlyphOffsets(font);
    }

    private void loadGothamRoundedSmallFont() {
        gothamRoundedSmallFont = assetManager.get("font/font_gothamrounded_sm.fnt");
        gothamRoundedSmallFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        adjustGlyphOffsets(gothamRoundedSmallFont);
    }

    private void loadSignikaFont() {
        signikaFont = assetManager.get("font/font_signika.fnt");
        signikaFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        adjustGlyphOffsets(signikaFont);
    }

    private void loadSignikaBoardNumberFont() {
        signikaBoardNumberFont = assetManager.get("font/font_signika_board_number.fnt");
        signikaBoardNumberFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        adjustGlyphOffsets(signikaBoardNumberFont);
    }

    private void loadHowToPlayAtlas() {
        howToPlayAtlas = assetManager.get("gfx/packs/howtoplay.atlas");
        // use linear filtering on every page texture
        for (Texture t : howToPlayAtlas.getTextures()) {
            t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        howToPlayBackground = howToPlayAtlas.findRegion("bkg_howtoplay");
        nextPageButtons = howToPlayAtlas.findRegions("nextpgbtn");
        prevPageButtons = howToPlayAtlas.findRegions("prevpgbtn");
        howToPlayPinHole = howToPlayAtlas.findRegion("pinhole");
        whitePin = howToPlayAtlas.findRegion("whitepin");
    }

    private void loadMainMenuAtlas() {
        mainMenuAtlas = assetManager.get("gfx/packs/mainmenu.atlas");
        // use linear filtering on every page texture
        for (Texture t : mainMenuAtlas.getTextures()) {
            t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        selectLevelBottomBar = mainMenuAtlas.findRegion("selectlevel_bottom_bar");
        soundOnButton = mainMenuAtlas.findRegion("selectlevel_btn_sound_on");
        soundOffButton = mainMenuAtlas.findRegion("selectlevel_btn_sound_off");
        selectLevelBoardSquare = mainMenuAtlas.findRegion("selectlevel_board_square");
        topCheckNo = mainMenuAtlas.findRegion("selectlevel_top_check_no");
        topCheckYes = mainMenuAtlas.findRegion("selectlevel_top_check_yes");
        newTopPanel = mainMenuAtlas.findRegion("new_toppanel");
        diffButtonFrames = mainMenuAtlas.findRegions("new_diffbtn");
        primaryButtonRegions = mainMenuAtlas.findRegions("new_howtoplaybtn");
        multiplayerButtonFrames = mainMenuAtlas.findRegions("new_multiplayerbtn");
    }

    private void loadMatchAtlas() {
        matchAtlas = assetManager.get("gfx/packs/match.atlas");
        // use linear filtering on every page texture
        for (Texture t : matchAtlas.getTextures()) {
            t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        matchWoodenBackground = matchAtlas.findRegion("bkg_match_wooden");
        exitButtonEn = matchAtlas.findRegions("btn_matchexit_en");
        exitButtonEs = matchAtlas.findRegions("btn_matchexit_es");
        exitButtonPt = matchAtlas.findRegions("btn_matchexit_pt");

        answerCover = matchAtlas.findRegion("match_answer_cover");

        bottomPanelBackground = matchAtlas.findRegion("match_bottom_panel_bkg");

        submitButtonRegions = matchAtlas.findRegions("new_finishbtn");

        holeRegion = matchAtlas.findRegion("match_bottom_slot_circle");
        bottomSlotHoriz = matchAtlas.findRegion("match_bottom_slot_horiz");

        emptyRound = matchAtlas.findRegion("match_empty_round");

        hintPinBlack = matchAtlas.findRegion("match_hint_pin_black");
        hintPinWhite = matchAtlas.findRegion("match_hint_pin_white");

        roundSlotBackground = matchAtlas.findRegion("match_round_slot_bkg");
        roundSlotHint = matchAtlas.findRegion("match_round_slot_hint");

        matchTopBar = matchAtlas.findRegion("match_top_bar");
        // headerRegion and matchTopBar point to the same region object, so a change made through
        // one shows through the other.
        headerRegion = matchTopBar;

        matchTopBoardTitle = matchAtlas.findRegion("match_top_board_title");
        matchTopTimer = matchAtlas.findRegion("match_top_timer");

        helpButton = matchAtlas.findRegion("match_helpbtn");
    }

    private void queueAtlas(String fileName, Runnable onLoad) {
        // Each asset type takes its own loader parameter class. The shared loadedCallback field is
        // what ties a finished load back to the runnable given here.
        AssetLoaderParameters parameters = new TextureAtlasLoader.TextureAtlasParameter();
        parameters.loadedCallback = (manager, assetPath, type) -> {
            runAfterAtlasLoad(onLoad, manager, assetPath, type);
        };
        // This only queues the atlas. Loading and the callback happen during later
        // assetManager.update() calls.
        assetManager.load(fileName, TextureAtlas.class, parameters);
    }

    private void queueFont(String fileName, Runnable onLoad) {
        AssetLoaderParameters parameters = new BitmapFontLoader.BitmapFontParameter();
        parameters.loadedCallback = (manager, assetPath, type) -> {
            runAfterFontLoad(onLoad, manager, assetPath, type);
        };

        assetManager.load(fileName, BitmapFont.class, parameters);
    }

    public void queueHowToPlayAtlas() {
        queueAtlas("gfx/packs/howtoplay.atlas", () -> {
            loadHowToPlayAtlas();
        });
    }

    public void queueMainMenuAtlas() {
        queueAtlas("gfx/packs/mainmenu.atlas", () -> {
            loadMainMenuAtlas();
        });
    }

    public void queueMatchAtlas() {
        queueAtlas("gfx/packs/match.atlas", () -> {
            loadMatchAtlas();
        });
    }

    /**
     * Loaded synchronously and outside the manager, so its background region can be drawn right
     * away, before any queued asset exists.
     */
    public void loadSplashAtlas() {
        splashAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/splashtemp.atlas"));
        // use linear filtering on every page texture
        for (Texture t : splashAtlas.getTextures()) {
            t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        tempBackground = splashAtlas.findRegion("tempbkg");
    }

    /**
     * Makes a single update call, which advances queued loading by one step without blocking. The
     * done flag it returns is dropped, so callers must keep calling this and check progress on
     * assetManager.
     */
    public void finishLoading() {
        assetManager.update();
    }

    /**
     * Must follow loadSplashAtlas, because a null splashAtlas makes dispose throw. Afterwards the
     * atlas and its region read as null.
     */
    public void disposeSplashAtlas() {
        splashAtlas.dispose();
        splashAtlas = null;
        tempBackground = null;
    }

    /**
     * Requires the how-to-play atlas to have finished loading, since the field is null until then.
     * An unknown name gives null.
     */
    public TextureAtlas.AtlasRegion getHowToPlayRegion(String name) {
        return howToPlayAtlas.findRegion(name);
    }

    // queue the common atlas
    public void queueCommonAtlas() {
        // This path must be the same string that loadCommonAtlas passes to get.
        queueAtlas("gfx/packs/common.atlas", () -> {
            loadCommonAtlas();
        });
    }

    /**
     * Each of the four fonts is queued separately, so their fields may be filled in any order as
     * updates complete.
     */
    public void queueFonts() {
        queueFont("font/gothamrounded_final.fnt", () -> {
            loadGothamRoundedFont();
        });
        queueFont("font/font_gothamrounded_sm.fnt", () -> {
            loadGothamRoundedSmallFont();
        });
        queueFont("font/font_signika.fnt", () -> {
            loadSignikaFont();
        });
        queueFont("font/font_signika_board_number.fnt", () -> {
            loadSignikaBoardNumberFont();
        });
    }
}
