/*
 * Runs a match of a code-guessing board game: a scene2d stage holds the header, the secret row
 * with its sliding cover, the submit button and a color tray, while guess and feedback rows are
 * drawn through a second camera over a scrolling board world 10000 units wide. buildUi builds
 * everything in a fixed order, and each frame renderStage runs updateFrame, then drawBoard, then
 * the stage. onTouch records pointer positions, and tryTouchDown, tryTouchDragged and tryTouchUp
 * pick up, drop or tap pegs, scroll, or copy from earlier rows. Submits go to submitLocal or
 * submitRemote. game.match, game.board and selectedSlot carry the shared state.
 */
package app.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.Locale;
import java.util.Random;

import app.board.MatchHud;
import app.board.SlotButton;
import app.core.ErrorLogger;
import app.core.MatchState;
import app.game.Difficulty;
import app.game.FeedbackColor;
import app.game.PegColor;
import app.game.Screen;
import app.game.TouchEvent;
import app.game.UiEvent;
import app.help.HelpSource;
import app.help.HelpTopic;
import app.main.AppContext;
import app.main.Language;
import app.mastermind.MatchConfig;
import app.mastermind.RoundGuess;
import app.mastermind.Winner;
import app.popup.PromptDialog;
import app.util.FeatureFlags;
import app.util.LanguageData;
import app.util.TextUtils;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class MatchScreen extends BaseScreen {

    /**
     * Color of the row number labels; drawRowLabels halves its alpha for rows other than the
     * current one while a peg is being dragged.
     */
    private static final Color ROW_LABEL_COLOR = new Color(0xe8b500ff);

    /**
     * drawBoard uses this batch for the full-screen background in stage coordinates and for every
     * board pass in cameraController coordinates, so each pass sets its own projection matrix
     * first.
     */
    public final SpriteBatch batch = new SpriteBatch();
    /**
     * Scratch vectors reused by slotAtPoint, slotAt and computeUnitScale, so hit tests and
     * unprojection allocate nothing per call; they hold no state between calls.
     */
    private final Vector2 tempVec2A = new Vector2();
    private final Vector2 tempVec2B = new Vector2();
    private final Vector3 tempVec3 = new Vector3();
    /**
     * Board camera with y growing upward. resetCamera centers it at x 5000 and sets its zoom so
     * the 10000-unit board width fills the screen; scrolling changes position.y.
     */
    public OrthographicCamera cameraController;
    /**
     * True while a vertical drag scrolls the board; beginDragScroll sets it, and both tryTouchDown
     * and tryTouchUp clear it.
     */
    private boolean scrolling;
    /**
     * Touch-down time in milliseconds; it drives the 100 ms, 150 ms and 200 ms tap windows in
     * trySubmitGuess, tryAutoActions, tryTapSlot and updateSelectionState.
     */
    private long touchDownTime = 0L;
    private long lastInputTime = 0L;
    private long touchUpTime = 0L;
    /**
     * Stage coordinates of the latest touch; positionDraggedSlot centers the held slot on them.
     */
    public float touchStageX;
    public float touchStageY;
    /**
     * Raw coordinates of the latest touch as passed to onTouch; columnAt, rowAt and columnInRow
     * compare them directly with getRowY and cellX, which are board world coordinates.
     */
    private float pointerX;
    private float pointerY;
    private float touchDownX;
    private float touchDownY;
    private float touchDownRawX;
    private float touchDownRawY;
    /**
     * Column of the current row under the touch-down point, or -1; trySubmitGuess compares it with
     * the held slot's source column to decide on a swap.
     */
    private int touchDownIndex;
    private PegColor touchDownCell;
    private float touchUpX;
    private float touchUpY;
    private float touchUpRawX;
    private float touchUpRawY;
    private int touchUpIndex;
    private PegColor touchUpCell;
    /**
     * Swap in progress after a drop onto an occupied column: the displaced peg moves from
     * pendingFromIndex to pendingToIndex. animatePendingMove draws it and commitPendingMove writes
     * it to the board.
     */
    private int pendingFromIndex;
    private int pendingToIndex;
    private PegColor pendingCell;
    private long pendingMoveTime;
    /**
     * Set once the banner has been requested, so updateProgress calls showBanner a single time per
     * screen.
     */
    private boolean progressStarted = false;
    /**
     * True when a slot has been held for more than 200 ms; while it is set, rows other than the
     * current one and their labels are drawn at half alpha.
     */
    private boolean dragActive = false;

    /**
     * Faint strip drawn for rows from two past the last round upward; it is 10000 units wide so it
     * spans the whole board width.
     */
    private Sprite emptyRowSprite;
    /**
     * One sprite per PegColor ordinal, eleven in all, filled by loadPegSprites. The sprites are
     * shared, so every draw sets the bounds again and any alpha change is undone after drawing.
     */
    public Sprite[] pegSprites = new Sprite[11];
    /**
     * Indexed by FeedbackColor ordinal and filled in buildUi: slot 0 from the first peg region,
     * then the black and white hint pins.
     */
    private Sprite[] feedbackSprites = new Sprite[3];

    private Sprite holeSprite;

    /**
     * Tray slot currently held by the player, or null; flushPendingState and placeCell clear it,
     * and positionDraggedSlot moves it with the finger.
     */
    public SlotButton selectedSlot = null;
    private MatchHud hud;
    private Image clockBackground;
    private Image statusBackground;
    private Image awardImage;
    private Button exitButton;
    /**
     * Start time of the 200 ms slide-in of a new current row, read by getOffset.
     */
    private long rowFlashStart;
    private Image topBar;
    /**
     * cellSize is a size in stage pixels for tray holes and secret pegs; pegSize is the same size
     * converted into board units through unitScaleX.
     */
    public float cellSize;
    public float pegSize;
    private Label statusLabel;
    private Label timerLabel;
    /**
     * revealing runs the staggered feedback slide of getEaseOffset and hides the newest round in
     * getRowCount; newRowPending then starts the slide-in of that new row.
     */
    private boolean revealing;
    private long revealStartTime;
    private boolean newRowPending;
    /**
     * Board world units per screen pixel, measured by computeUnitScale.
     */
    private float unitScaleX;
    private float unitScaleY;
    /**
     * Scroll range and target for the board camera's y. animateScroll eases position.y toward
     * targetScroll, and viewHeight is the board height visible between header and footer.
     */
    private float scrollMin;
    private float scrollMax;
    private float viewHeight;
    private float targetScroll;
    private float dragStartX;
    private float dragStartY;
    private Table secretTable;
    private Table coverTable;

    private Image[] secretImages;
    private Image slideImage;
    private Image[] coverImages;
    private SlotButton[] slotButtons;
    private Image[] slotImages;
    /**
     * Cache of two-digit row labels, grown on demand by getRowLabel.
     */
    private String[] rowLabels;
    /**
     * Non-null from showHelp until renderStage finds it hidden or onBack closes it; in single
     * player the clock is paused meanwhile.
     */
    private HelpSource helpOverlay;
    private final Color normalColor;
    /**
     * Millisecond times for the one-second submit guard and the 600 ms countdown beep; they start
     * negative so the first event passes.
     */
    private long lastSubmitTime;
    private long lastWarningTime;
    private final Difficulty difficultyHolder; // difficulty
    private float rowHeight;
    private Image headerBar;
    private Image footerBar;
    private LabeledButton2 submitButton;
    private LabeledButton2 waitingButton;
    private long lastTrackTime;
    /**
     * Fraction of a second carried between frames by tickTimer.
     */
    private float tickAccumulator;
    private Table boardTable;
    /**
     * updateProgress runs at most once a second and re-lays out the header only when the banner
     * height changes.
     */
    private long lastProgressUpdate;
    private float lastProgressValue;

    /**
     * Only sizes arrays and copies settings from the match config; widgets, sprites and cameras
     * are created later in buildUi. lastSubmitTime and lastWarningTime start far in the past so
     * their guards let the first event through.
     */
    public MatchScreen(AppContext game) {
        super(game, Screen.MATCH);
        MatchConfig cfg = game.match.config;
        secretImages = new Image[cfg.palette.length];
        coverImages = new Image[cfg.palette.length];
        revealing = false;
        newRowPending = false;
        rowLabels = new String[0];
        lastSubmitTime = -9999L;
        this.difficultyHolder = cfg.mode;
        lastWarningTime = -99999L;
        normalColor = new Color(0xdda900ff);
        this.rowHeight = game.board.getRowHeight();
    }

    /**
     * Aims the scroll back at the newest rows: the target becomes scrollMax, or scrollMin when
     * that is larger, the same clamp scrollBy uses. Nothing changes while isRowVisible is false.
     */
    private void resetTargetScroll() {
        if (!isRowVisible()) return;
        targetScroll = Math.max(scrollMin, scrollMax);
    }

    /**
     * In single player, shows the difficulty intro the first time for this difficulty as stored in
     * preferences, or every time when the help flag forces it, and records that it was seen. With
     * EASY, startByDifficulty(false) shows nothing.
     */
    private void tryStartRound() {
        if (this.game.match.multiplayer) return;
        if (this.game.prefs.hasSelectedDifficulty(difficultyHolder)) {
            if (!FeatureFlags.isHelpAlwaysShown()) return;
        }
        this.game.prefs.setHasSelectedDifficulty(difficultyHolder);
        startByDifficulty(false);
    }

    /**
     * resetCamera must run first because updateCameraBounds unprojects through the zoom it sets.
     */
    private void setupCameras() {
        resetCamera();
        updateCameraBounds();
    }

    /**
     * Lays out the stage widgets from the top down, each placed relative to the one before, so the
     * order of the blocks matters. Example: screen width 1080, EASY and a palette of four give
     * cellSize 1080 x 0.42 / 4 = 113.4 pixels, before the cap against the header height below.
     */
    private void buildWidgets() {
        if (difficultyHolder == Difficulty.EASY) {
            cellSize = getScreenWidth() * 0.42f / (game.match.config.palette.length);
        } else if (difficultyHolder == Difficulty.MEDIUM) {
            cellSize = getScreenWidth() * 0.48f / (game.match.config.palette.length);
        } else {
            cellSize = getScreenWidth() * 0.55f / (game.match.config.palette.length);
        }
        emptyRowSprite = new Sprite(
                game.assets.emptyRound
        );
        // Height matches one board row; drawGrid moves it to each faded row's y.
        emptyRowSprite.setSize(10000f, game.board.getRowHeight());
        emptyRowSprite.setAlpha(0.2f);
        emptyRowSprite.setPosition(0.0f, 0.0f);
        // updateProgress hides topBar until a banner is shown, and layoutHeader restacks
        // everything below it when its height changes.
        float topBarHeight = uiScale * 60F;
        topBar = new Image(
                game.assets.matchTopBar
        );
        topBar.setSize(getScreenWidth(), topBarHeight);
        topBar.setY(getScreenHeight() - topBar.getHeight());
        stage.addActor(topBar);

        headerBar = new Image(
                game.assets.headerRegion
        );
        headerBar.setSize(getScreenWidth(), uiScale * 130f);
        headerBar.setPosition(0f, topBar.getY() - headerBar.getHeight());
        stage.addActor(headerBar);

        // Keeps tray and secret pegs inside the header: with uiScale 1 the cap is 130 x 0.4 = 52
        // pixels.
        if (cellSize > headerBar.getHeight() * 0.4f) {
            cellSize = headerBar.getHeight() * 0.4f;
        }

        clockBackground = new Image(
                game.assets.matchTopTimer
        );
        clockBackground.setSize(uiScale * 160F, uiScale * 36F);
        clockBackground.setPosition(headerBar.getWidth() * 0.02f, headerBar.getTop() - clockBackground.getHeight() - headerBar.getHeight() * 0.05f);
        stage.addActor(clockBackground);

        statusBackground = new Image(
                game.assets.matchTopBoardTitle
        );
        statusBackground.setSize(
                headerBar.getWidth() * 0.4f,
                clockBackground.getHeight()
        );
        statusBackground.setPosition(
                clockBackground.getRight() + headerBar.getWidth() * 0.04f,
                clockBackground.getY()
        );
        stage.addActor(statusBackground);

        Array<TextureAtlas.AtlasRegion> exitRegions = getExitButtonRegions();
        // Keeps the region's aspect ratio at 75% of the title height, and centers the button in
        // the space right of the title and vertically on it.
        exitButton = new Button(new TextureRegionDrawable(exitRegions.get(0)), new TextureRegionDrawable(exitRegions.get(1)));
        exitButton.setSize(statusBackground.getHeight() * 0.75f / TextUtils.aspectRatio(exitRegions.get(0)), statusBackground.getHeight() * 0.75f);
        exitButton.setPosition(statusBackground.getRight() + (getScreenWidth() - statusBackground.getRight() - exitButton.getWidth()) / 2, statusBackground.getY() + (statusBackground.getHeight() - exitButton.getHeight()) / 2f);
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Ignores clicks once the end-of-match sequence has set ended.
                if (game.match == null) return;
                if (game.match.ended) return;
                game.logEvent(UiEvent.MATCH_BTN_EXIT);
                game.sounds.playClick();
                exitMatch();
            }
        });
        stage.addActor(exitButton);

        String titleText = game.strings.getDifficultyAndBoardText(difficultyHolder, game.match.config.codeLength);
        // In multiplayer the title is left blank because refreshStatusLabel fills it with whose
        // turn it is.
        if (game.match.multiplayer) titleText = "";
        BitmapFont titleFont = game.assets.font;
        // Languages other than English use the signika font.
        if (game.prefs.getLanguage() != Language.EN) {
            titleFont = game.assets.signikaFont;
        }
        statusLabel = new Label(titleText, new Label.LabelStyle(titleFont, Color.WHITE));
        statusLabel.setSize(statusBackground.getWidth(), statusBackground.getHeight());
        statusLabel.setPosition(statusBackground.getX(), statusBackground.getY() + (uiScale * 2F));
        statusLabel.setAlignment(Align.center);
        statusLabel.setColor(normalColor);
        TextUtils.scaleFontScale(statusLabel, 0.7f);
        stage.addActor(statusLabel);

        timerLabel = new Label(TextUtils.formatTime(123), new Label.LabelStyle(game.assets.font, Color.WHITE));
        timerLabel.setSize(clockBackground.getWidth() * 0.78f, clockBackground.getHeight());
        timerLabel.setFontScale(LanguageData.scale * 2F);
        TextUtils.scaleFontScale(timerLabel, 0.8F);
        timerLabel.setPosition(clockBackground.getX() + clockBackground.getWidth() * 0.22f, clockBackground.getY() + (uiScale * 3F));
        timerLabel.setAlignment(Align.center);
        timerLabel.setColor(normalColor);
        // Tapping the clock toggles its alpha between 0 and 1; refreshTimerLabel keeps the alpha
        // when it recolors, so the choice survives each tick.
        timerLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (timerLabel.getColor().a > 0f) {
                    game.logEvent(UiEvent.MATCH_HIDE_CLOCK);
                    timerLabel.getColor().a = 0f;
                } else {
                    game.logEvent(UiEvent.MATCH_SHOW_CLOCK);
                    timerLabel.getColor().a = 1f;
                }
            }
        });
        stage.addActor(timerLabel);
        // Sets the text and color from the match state right away.
        refreshTimerLabel();

        secretTable = new Table();
        secretTable.setSize(getScreenWidth() * 0.775f, uiScale * 57f);
        secretTable.setPosition(
                (getScreenWidth() - secretTable.getWidth()) / 2f,
                headerBar.getY() + (uiScale * 14f)
        );
        stage.addActor(secretTable);

        // Same bounds as secretTable; it holds the shuffling random pegs of the intro and is
        // hidden when the intro ends or when the match resumes past its first round.
        coverTable = new Table();
        coverTable.setSize(getScreenWidth() * 0.775f, uiScale * 57f);
        coverTable.setPosition(
                (getScreenWidth() - secretTable.getWidth()) / 2f,
                headerBar.getY() + (uiScale * 14f)
        );
        stage.addActor(coverTable);

        // Needs cellSize and both tables in place, since it sizes cells from cellSize and
        // positions the cover from secretTable.
        buildSecretRows();

        footerBar = new Image(game.assets.bottomPanelBackground);
        footerBar.setSize(getScreenWidth(), getScreenWidth() * 0.33f);
        footerBar.setPosition(0, 0 - footerBar.getHeight() * 0.06f);
        stage.addActor(footerBar);

        // Submit uses regions 0 and 1 for up and down; the waiting button uses region 2 for both
        // and replaces submit when it is not the player's turn.
        TextureRegionDrawable d1 = new TextureRegionDrawable(game.assets.submitButtonRegions.get(0));
        TextureRegionDrawable d2 = new TextureRegionDrawable(game.assets.submitButtonRegions.get(1));
        TextButton.TextButtonStyle ts = new TextButton.TextButtonStyle(d1, d2, null, game.assets.signikaFont);

        submitButton = new LabeledButton2(game.strings.getFinishButton().toUpperCase(Locale.ROOT), ts, 0.8f, 0.8f);
        submitButton.setSize(this.footerBar.getWidth() * 0.50f, this.footerBar.getWidth() * 0.50f * 0.225f);
        submitButton.setPosition((getScreenWidth() - submitButton.getWidth()) / 2, footerBar.getY() + this.footerBar.getHeight() * 0.02f);
        submitButton.addClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.logEvent(UiEvent.MATCH_BTN_FINISHROUND);
                submitAction();
            }
        });
        stage.addActor(submitButton);

        TextureRegionDrawable d1b = new TextureRegionDrawable(game.assets.submitButtonRegions.get(2));
        TextButton.TextButtonStyle tsb = new TextButton.TextButtonStyle(d1b, d1b, null, game.assets.signikaFont);

        waitingButton = new LabeledButton2(game.strings.getFinishButton().toUpperCase(Locale.ROOT), tsb, 0.8f, 0.8f);
        waitingButton.setSize(submitButton.getWidth(), submitButton.getHeight());
        waitingButton.setPosition(submitButton.getX(), submitButton.getY());
        waitingButton.setVisible(false);
        stage.addActor(waitingButton);

        // The tray band is centered in the footer space between the top of the submit button and
        // the top of the footer.
        boardTable = new Table();
        boardTable.setSize(getScreenWidth(), uiScale * 50f);
        boardTable.setPosition(
                0,
                submitButton.getTop() + (this.footerBar.getTop() - submitButton.getTop() - boardTable.getHeight()) / 2f
        );
        stage.addActor(boardTable);

        Image img = new Image(game.assets.bottomSlotHoriz);
        img.setSize(getScreenWidth(), boardTable.getHeight() * 0.26f);
        img.setPosition(0, boardTable.getY() + (boardTable.getHeight() * 0.39f));
        stage.addActor(img);

        // One hole image and one SlotButton per tray color, each hole centered in an equal share
        // of the width: width 1080, six colors and cellSize 90 give x = (180 - 90) / 2 + 180 x i,
        // so 45, 225, 405 and so on.
        slotImages = new Image[difficultyHolder.colorCount];
        slotButtons = new SlotButton[difficultyHolder.colorCount];
        for (int i = 0; i < difficultyHolder.colorCount; i++) {
            slotImages[i] = new Image(game.assets.holeRegion);
            slotImages[i].setSize(cellSize, cellSize);
            slotImages[i].setPosition(
                    (boardTable.getWidth() / (difficultyHolder.colorCount) - cellSize) / 2f + i * boardTable.getWidth() / difficultyHolder.colorCount,
                    boardTable.getY() + (boardTable.getHeight() - cellSize) / 2f
            );
            stage.addActor(slotImages[i]);

            // Each slot takes its color from config.answer at the same index, so answer needs at
            // least colorCount entries.
            PegColor cell = game.match.config.answer[i];
            slotButtons[i] = new SlotButton(game, this, cell, i);
            stage.addActor(slotButtons[i]);
        }

        // Hidden and fully transparent until finishRoundWithDelay fades it in.
        awardImage = new Image(game.assets.trophyBig);
        awardImage.setSize(uiScale * 300f, uiScale * 300F);
        awardImage.setPosition(
                (getScreenWidth() - awardImage.getWidth()) / 2,
                (getScreenHeight() - awardImage.getHeight()) / 2
        );

        awardImage.setVisible(false);
        awardImage.setColor(1, 1, 1, 0);
        stage.addActor(awardImage);

        Button helpButton = new Button(new TextureRegionDrawable(game.assets.helpButton));
        helpButton.setSize(submitButton.getHeight() / TextUtils.aspectRatio(game.assets.helpButton), submitButton.getHeight());
        helpButton.setX(getScreenWidth() - helpButton.getWidth());
        helpButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.logEvent(UiEvent.MATCH_BTN_HELP);
                game.sounds.playClick();
                // Forcing help here makes EASY show the how-to-play overlay too, not only the
                // dialogs of the harder levels.
                startByDifficulty(true);
            }
        });
        stage.addActor(helpButton);

        Image imgH = new Image(game.assets.questionIcon);
        imgH.setSize(helpButton.getWidth() * 1f, helpButton.getHeight() * 1f);
        imgH.setPosition(helpButton.getX() + helpButton.getWidth() * 0.5f, helpButton.getY() + helpButton.getHeight() * 0.5f, Align.center);
        // Not touchable, so clicks on the icon reach the help button beneath it.
        imgH.setTouchable(Touchable.disabled);
        stage.addActor(imgH);

        // Starts a multiplayer sync right away and sets the turn text; both return early in single
        // player.
        pollRemoteState();
        refreshStatusLabel();
    }

    /**
     * Moves the camera by delta and clamps it to the scroll range; targetScroll follows so
     * animateScroll does not pull the board back after a drag. If scrollMax is below scrollMin the
     * range collapses to scrollMin.
     */
    private void scrollBy(float delta) {
        cameraController.position.y += delta;
        cameraController.position.y = MathUtils.clamp(cameraController.position.y, scrollMin, Math.max(scrollMin, scrollMax));
        cameraController.update();
        targetScroll = cameraController.position.y;
    }

    /**
     * Fills two rows with one image per palette entry: secret pegs, drawn as holes where the entry
     * is EMPTY, and cover pegs picked at random from the first nine peg regions. The slide image
     * over the secret starts off the right edge when there is a single round, so
     * showAnimationOnCover can slide it in, and sits over the secret otherwise.
     */
    private void buildSecretRows() {
        Random random = new Random();
        for (int i = 0; i < game.match.config.palette.length; i++) {
            secretImages[i] = new Image(game.assets.holeRegion);
            int randomIndex = random.nextInt(9);
            coverImages[i] = new Image(game.assets.pegRegions.get(randomIndex));
            coverImages[i].setSize(cellSize, cellSize);
            if (game.match.config.palette[i] == PegColor.EMPTY) {
                secretImages[i].setSize(cellSize, cellSize);
            } else {
                secretImages[i].setSize(cellSize, cellSize);
                secretImages[i].setDrawable(
                        new TextureRegionDrawable(
                                game.assets.pegRegions.get(game.match.config.palette[i].ordinal())
                        )
                );
            }
            secretTable.add(secretImages[i]).expand().size(secretImages[i].getWidth(), secretImages[i].getHeight());
            coverTable.add(coverImages[i]).expand().size(coverImages[i].getWidth(), coverImages[i].getHeight());
        }

        slideImage = new Image(game.assets.answerCover);
        slideImage.setSize(secretTable.getWidth(), secretTable.getHeight());
        slideImage.setPosition(
                secretTable.getX(),
                secretTable.getY() + 2f
        );
        stage.addActor(slideImage);
        if (game.match.rounds.size() == 1) {
            slideImage.setX(getScreenWidth());
        }
    }

    /**
     * Keeps local rounds in line with the server: if the turn counts differ, every round is
     * rebuilt; otherwise, while the opponent plays, their in-progress last guess replaces the
     * local one when the two codes differ.
     */
    private void checkRemoteGuess() {
        if (game.match == null || !game.match.multiplayer) return;
        if (game.multiplayer.matchState == null) return;
        if (game.multiplayer.matchState.previousTurns.size() != game.match.rounds.size()) {
            rebuildFromRemote();
            return;
        }
        boolean guessDiffers = false;

        if (!game.multiplayer.isMyTurn()) {
            String localStringCode = game.match.rounds.get(game.match.rounds.size() - 1).guess;
            String opponentStringCode = game.multiplayer.matchState.previousTurns.get(game.match.rounds.size() - 1);

            if (!localStringCode.equals(opponentStringCode)) {
                guessDiffers = true;
            }
        }

        if (guessDiffers) {
            applyRemoteLastGuess();
        }
    }

    /**
     * Copies an earlier row into the current one, but only while every position of the current
     * guess holds the EMPTY code. Each non-empty peg is moved by its tray slot into the same
     * column through SlotButton.moveToColumn rather than written to the board. Returns true when
     * the copy was started.
     */
    private boolean fillRowFromGuess(int rowIndex) {
        boolean empty = true;
        for (int i = 0; i < game.match.config.palette.length; i++) {
            if (!(game.match.getCurrentRound().guess.charAt(i) == PegColor.EMPTY.code)) {
                empty = false;
                break;
            }
        }
        if (!empty) return false; // fill only when empty

        RoundGuess item = game.match.rounds.get(rowIndex);
        String code = item.guess;

        for (int i = 0; i < game.match.config.palette.length; i++) {
            PegColor cell = PegColor.fromCode(code.charAt(i));
            if (cell == PegColor.EMPTY) continue;
            SlotButton s = findSlot(cell);
            s.moveToColumn(i);
        }

        return true;
    }

    private void applyRemoteLastGuess() {
        // The dirty flag makes the next flushPendingState drop any held slot and reset moved tray
        // slots.
        game.match.dirty = true;
        game.match.rounds.get(game.match.rounds.size() - 1).guess = game.multiplayer.matchState.previousTurns.get(game.match.rounds.size() - 1);
    }

    // slides the peg displaced by a drop back to the column the dragged peg came from
    private void animatePendingMove() {
        // The swap animation lasts 100 ms. After that it is committed through commitPendingMove
        // and nothing more is drawn.
        if (pendingMoveTime <= 0) return;
        if (pendingMoveTime + 100 < System.currentTimeMillis()) {
            commitPendingMove();
            return;
        }
        // Linear progress from 0 to 1 over the 100 ms: 40 ms after the drop, progress is 0.4 and
        // the peg is drawn 40% of the way from the drop column to the column the dragged peg came
        // from.
        float progress = (System.currentTimeMillis() - pendingMoveTime) / 100f;

        int row = game.match.getCurrentRound().index;
        // Cell centers: each cell is rowHeight wide, so half of it is added to cellX.
        float xFrom = cellX(pendingFromIndex, row) + rowHeight / 2f;
        float x = xFrom + (cellX(pendingToIndex, row) + rowHeight / 2f - xFrom) * progress;
        float y = getRowY(game.match.getCurrentRound().index) + rowHeight / 2f;
        // The peg sprite is shared, so drawGuesses later in the same frame sets its bounds again.
        pegSprites[pendingCell.ordinal()].setBounds(
                x - pegSize / 2,
                y - pegSize / 2,
                pegSize,
                pegSize
        );
        pegSprites[pendingCell.ordinal()].draw(batch);
    }

    /**
     * Replaces all rounds with the server's turn list; every turn but the last is marked
     * submitted, leaving the last one as the editable current row.
     */
    private void rebuildFromRemote() {
        game.match.dirty = true;
        game.match.rounds.clear();
        MatchState data = game.multiplayer.matchState;
        for (int i = 0; i < data.previousTurns.size(); i++) {
            String code = data.previousTurns.get(i);
            RoundGuess g = RoundGuess.restore(i, game.match.config.paletteString.length(), code);
            game.match.rounds.add(g);
            g.submitted = i < data.previousTurns.size() - 1;
        }
        game.match.refreshRounds();
    }

    /**
     * Draws row backgrounds for real rows and a faint strip up to twenty rows ahead. With three
     * rounds, rows 0 to 2 get backgrounds, row 3 gets nothing, and rows 4 to 22 get the strip.
     * currentOnly selects the last round alone, otherwise all earlier rows, so the two passes
     * never draw the same row.
     */
    private void drawGrid(boolean currentOnly) {
        for (int i = 0; i < game.match.rounds.size() + 20; i++) {
            float y = getRowY(i);
            boolean current = i == game.match.rounds.size() - 1;

            if (i >= game.match.rounds.size() + 1) {
                emptyRowSprite.setY(y);
                emptyRowSprite.draw(batch);
                continue;
            }

            // While revealing, getRowCount leaves out the newest round, so its background waits
            // until the reveal ends.
            if (i >= getRowCount()) continue;

            boolean skip = (currentOnly && !current) || (!currentOnly && current);
            if (skip) continue;

            // Each row is 7500 units of guess area from offset 1 plus 2500 units of feedback area
            // from offset 2 at x 7500, together the full 10000-unit board width.
            batch.draw(game.assets.roundSlotBackground, getOffset(1, i), y, 7500f, rowHeight);
            batch.draw(game.assets.roundSlotHint, getOffset(2, i), y, 2500f, rowHeight);
        }
    }

    private void loadPegSprites() {
        // The colorblind preference is read when the sprites are built in buildUi.
        boolean symbols = game.prefs.isColorblindModeOn();
        for (int i = 0; i < pegSprites.length; i++) {
            if (symbols) {
                pegSprites[i] = new Sprite(
                        game.assets.colorBlindPins.get(i)
                );
            } else {
                pegSprites[i] = new Sprite(
                        game.assets.pegRegions.get(i)
                );
            }
        }
    }

    /**
     * While a peg is dragged, draws the earlier rows at half alpha in their own batch pass;
     * drawBoard then skips its full-alpha pass for them and resets the batch color.
     */
    private void drawSelection() {
        if (!dragActive) return;
        batch.setProjectionMatrix(cameraController.combined);
        batch.begin();
        batch.setColor(1, 1, 1, 0.5f);
        drawGrid(false);
        batch.end();
    }

    /**
     * When the secret-visible flag is on, the cover slide image is hidden so the secret stays in
     * view.
     */
    private void hideSlideIfDone() {
        if (!FeatureFlags.isSecretVisible()) return;
        slideImage.setVisible(false);
    }

    /**
     * Lays the feedback pegs of each row in pairs across the 2500-unit feedback area. With four
     * positions: pairCount = 3 / 2 + 1 = 2 by integer division, size = 2500 / 4 = 625, pairWidth =
     * 1050 and no odd shift. With five: pairCount 3, size 500, pairWidth 700 and an odd shift of
     * 500 / 4 = 125.
     */
    private void drawPegs() {
        int length = game.match.config.palette.length;
        int lastColumn = length - 1;
        float pairCount = lastColumn / 2 + 1;
        float size = 2500f / (pairCount + 2f);
        float laneOffset = rowHeight / 4f;
        float pairWidth = 2100f / pairCount;
        float oddShift = length % 2;

        for (int row = 0; row < getRowCount(); row++) {
            float startX = getOffset(2, row) + 150F;
            float centerY = getRowY(row) + rowHeight / 2f;
            RoundGuess guess = game.match.rounds.get(row);

            for (int i = 0; i < length; i++) {
                FeedbackColor color = FeedbackColor.fromCode(guess.feedback.charAt(i));

                // feedback pegs are laid out in pairs: even index on the lower lane, odd index above and shifted right
                int pairIndex = i / 2;
                int lane = i % 2;
                float x = startX + size / 4f * oddShift + pairIndex * pairWidth;
                // Lane 0 is centered at centerY + rowHeight / 4 and lane 1 at centerY - rowHeight
                // / 4; the 0.1 x size nudges below move both lanes toward the row center.
                float laneY = (0 - lane) * laneOffset + centerY - (lane - 1) * laneOffset;
                float y;
                if (lane == 0) {
                    y = laneY - 0.1f * size;
                } else {
                    y = laneY + 0.1f * size;
                    x += pairWidth * 0.5f;
                }
                float easeX;
                // Since row is always below getRowCount, the second clause holds, and only the
                // last drawn row gets the reveal offset.
                if (row != getRowCount() - 1 && (row != getRowCount() || !game.match.finished)) {
                    easeX = 0f;
                } else {
                    // Passing true for the last position lets getEaseOffset end the reveal when
                    // that peg arrives.
                    easeX = getEaseOffset(i, i == lastColumn);
                }
                float half = size / 2f;
                // The peg slides in from the right by easeX while its hole stays at x; an empty
                // result is drawn at the hole.
                float pegX = x + half + easeX - half;
                float holeX = pegX - easeX;
                if (color == FeedbackColor.EMPTY) {
                    pegX = holeX;
                }

                float pegY = y - half;
                // Rows other than the current round are dimmed during a drag; the alpha is
                // restored after each draw because the sprites are shared.
                boolean t = row != game.match.rounds.size() - 1;
                if (dragActive && t) {
                    holeSprite.getColor().a = 0.5f;
                }
                holeSprite.setBounds(holeX, pegY, size, size);
                holeSprite.draw(batch);
                if (dragActive && t) {
                    holeSprite.getColor().a = 1f;
                }
                Sprite spr = feedbackSprites[color.ordinal()];
                if (dragActive && t) {
                    spr.getColor().a = 0.5f;
                }
                spr.setBounds(pegX, pegY, size, size);
                spr.draw(batch);
                if (dragActive && t) {
                    spr.getColor().a = 1f;
                }
            }
        }
    }

    /**
     * Counts how many rows fit between header and footer: the free stage height times unitScaleY,
     * divided by rowHeight and rounded up. Example: 800 free pixels, unitScaleY 10 and rowHeight
     * 1000 give ceil(8.0) = 8, so the board counts as full from the eighth round.
     */
    private boolean isBoardFull() {
        int maxRows = (int) Math.ceil((getScreenHeight() - headerBar.getHeight() - topBar.getHeight() - footerBar.getHeight()) * unitScaleY / rowHeight);
        return game.match.rounds.size() >= maxRows;
    }

    private void drawRowLabels() {
        BitmapFont font = game.assets.signikaBoardNumberFont;
        font.setColor(ROW_LABEL_COLOR);
        // A scale of 8 suits board units; the font is shared, so color and scale are reset after
        // the loop.
        font.getData().setScale(8F);
        for (int i = 0; i < getRowCount(); i++) {
            float x = getOffset(0, i);
            float y = getRowY(i);
            int index = game.match.rounds.get(i).index;
            // Labels come from the round's own index, not the loop position.
            String text = getRowLabel(index);
            boolean current = i == game.match.rounds.size() - 1;
            if (dragActive && !current) {
                font.setColor(ROW_LABEL_COLOR.r, ROW_LABEL_COLOR.g, ROW_LABEL_COLOR.b, 0.5f);
            }
            font.draw(batch, text, x, y + rowHeight / 2f + font.getXHeight() / 2f);
            if (dragActive && !current) {
                font.setColor(ROW_LABEL_COLOR.r, ROW_LABEL_COLOR.g, ROW_LABEL_COLOR.b, 1f);
            }
        }
        font.setColor(Color.WHITE);
        font.getData().setScale(1F);
    }

    /**
     * EASY shows the how-to-play overlay only when forced, while MEDIUM shows its dialog and both
     * HARD and INSANE show the hard dialog whenever they are reached.
     */
    private void startByDifficulty(boolean forceShowHelp) {
        switch (difficultyHolder) {
            case EASY -> {
                if (forceShowHelp) {
                    game.logEvent(UiEvent.MATCH_SHOW_HOWTOPLAY);
                    showHelp();
                }
            }
            case MEDIUM -> {
                showMediumDialog();
            }
            case HARD -> {
                showHardDialog();
            }
            case INSANE -> {
                showHardDialog();
            }
        }
    }

    /**
     * Draws a hole and then the guessed peg for every position of every drawn row. While a slot is
     * held, the peg under the pointer in the last drawn row is enlarged by 20% to mark where a
     * drop would land.
     */
    private void drawGuesses() {
        for (int row = 0; row < getRowCount(); row++) {
            float rowY = getRowY(row);
            String code = game.match.rounds.get(row).guess;
            for (int i = 0; i < game.match.config.palette.length; i++) {
                PegColor color = PegColor.fromCode(code.charAt(i));
                // Recomputed for every peg from the latest pointer position.
                int hoverColumn = columnAt(pointerX, pointerY);
                float size = pegSize * (
                        (selectedSlot != null && i == hoverColumn && row == getRowCount() - 1)
                                ? 1.2f : 1f
                );
                float cellX = cellX(i, row);
                float x = cellX + (
                        rowHeight / 2f
                ) - size / 2f;
                float y = rowHeight / 2f + rowY - size / 2f;
                boolean t = row != game.match.rounds.size() - 1;
                if (dragActive && t) {
                    holeSprite.getColor().a = 0.5f;
                }
                holeSprite.setBounds(x, y, size, size);
                holeSprite.draw(batch);
                if (dragActive && t) {
                    holeSprite.getColor().a = 1f;
                }
                // Alpha is lowered and then restored on the shared sprite so other rows and later
                // passes draw at full opacity.
                if (dragActive && t)
                    pegSprites[color.ordinal()].setColor(pegSprites[color.ordinal()].getColor().r, pegSprites[color.ordinal()].getColor().g, pegSprites[color.ordinal()].getColor().b, 0.5f);
                pegSprites[color.ordinal()].setBounds(x, y, size, size);
                pegSprites[color.ordinal()].draw(batch);
                if (dragActive && t)
                    pegSprites[color.ordinal()].setColor(pegSprites[color.ordinal()].getColor().r, pegSprites[color.ordinal()].getColor().g, pegSprites[color.ordinal()].getColor().b, 1f);
            }
        }
    }

    private void showHardDialog() {
        // Closes any open popup first so only one dialog is on the stage.
        dismissPopup();
        game.logEvent(UiEvent.MATCH_DIALOG_HARD);
        popup = new PromptDialog(
                this.game,
                game.strings.getHardDiffTitle(),
                game.strings.getHardDiffBody()
        )
                .addButton(game.strings.getOkButton(), new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        game.sounds.playClick();
                        dismissPopup();
                    }
                })
                .showOn(this.stage);
    }

    /**
     * Draws back to front: background in stage coordinates, the faded earlier rows during a drag,
     * then with the board camera the grid, row labels, a pending swap, the guessed pegs and the
     * feedback pegs; renderStage draws the stage afterwards.
     */
    private void drawBoard(float delta) {
        batch.setProjectionMatrix(stage.getViewport().getCamera().combined);
        batch.begin();
        batch.draw(game.assets.matchWoodenBackground, 0, 0, getScreenWidth(), getScreenHeight());
        batch.end();

        // selection

        drawSelection();

        batch.setProjectionMatrix(cameraController.combined);
        batch.begin();
        // drawSelection may have left the batch at half alpha, so full color is restored before
        // the main pass.
        batch.setColor(1, 1, 1, 1);
        if (!dragActive) {
            drawGrid(false);
        }
        drawGrid(true);

        drawRowLabels();

        animatePendingMove();

        drawGuesses();
        drawPegs();

        batch.end();
    }

    private void showMediumDialog() {
        dismissPopup();
        game.logEvent(UiEvent.MATCH_DIALOG_MEDIUM);
        popup = new PromptDialog(
                this.game,
                game.strings.getMediumDiffTitle(),
                game.strings.getMediumDiffBody()
        )
                .addButton(game.strings.getOkButton(), new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        game.sounds.playClick();
                        dismissPopup();
                    }
                })
                .showOn(this.stage);
    }

    /**
     * A tap in the tray places that color into the current row's first empty column. It counts as
     * a tap only when released within 200 ms of touch down, within 20 x uiScale pixels of the
     * touch-down point on each axis, and inside the tray band.
     */
    private boolean tryTapSlot() {
        if (game.match == null) return false;
        if (game.match.ended) return false;
        if (game.match.multiplayer) {
            if (!game.multiplayer.isMyTurn()) return false;
        }
        if (touchDownTime + 200 <= System.currentTimeMillis()) return false;
        if (Math.abs(touchDownX - touchUpX) > uiScale * 20F) return false;
        if (Math.abs(touchDownY - touchUpY) > uiScale * 20F) return false;

        if (touchUpY > boardTable.getY() && touchUpY < boardTable.getTop()) {
            PegColor cell = slotAt(touchUpX, touchUpY);
            if (cell == null) return false;

            placeCell(cell);

            return true;
        }

        return false;
    }

    private void showHelp() {
        // The overlay's presence pauses the single-player clock in tickTimer until renderStage
        // finds it hidden.
        helpOverlay = new HelpSource(game, this, HelpTopic.HOWTOPLAY);
        stage.addActor(helpOverlay);
        helpOverlay.open();
    }

    /**
     * Handles releasing a held slot over the board; callers ensure selectedSlot is set. A release
     * within 100 ms of touch down, outside the current row, or over the INSANE limit sends the
     * slot back to the tray. Dropping on an occupied column when the slot was lifted from the
     * touched-down column starts a swap, moving the displaced peg there.
     */
    private boolean trySubmitGuess() {
        if (game.match == null) return false;
        if (game.match.ended) return false;
        if (game.match.multiplayer) {
            if (!game.multiplayer.isMyTurn()) return false;
        }
        boolean isTap = touchDownTime + 100 >= System.currentTimeMillis();
        if (isTap) {
            selectedSlot.returnToTray();
            return false;
        }

        int column = columnAt(pointerX, pointerY);
        if (column < 0) {
            selectedSlot.returnToTray();
            return false;
        }

        if (hasTripleColor(selectedSlot.color)) {
            game.showMessage(game.strings.getMaxColorRepetitionToast());
            selectedSlot.returnToTray();
            return false;
        }

        PegColor sourceCell = game.board.getPeg(column);
        boolean cellLifted = sourceCell != PegColor.EMPTY;

        if (cellLifted & selectedSlot != null) {
            // sourceColumn is negative for slots taken from the tray, so only pegs lifted from the
            // row produce a swap.
            if (selectedSlot.sourceColumn >= 0 && touchDownIndex == selectedSlot.sourceColumn) {
                startPendingMove(sourceCell, column, touchDownIndex);
            }
        }

        game.sounds.playSetPin();

        // The dirty flag lets the next flushPendingState clear the selection and reset moved
        // slots.
        game.board.setPeg(column, selectedSlot.color);
        game.match.dirty = true;
        return true;
    }

    /**
     * Returns true when the current guess must not be submitted, after showing the matching
     * message; NOT_FINISHABLE_TOO_SOON is refused with no message, and any other status allows the
     * submit.
     */
    private boolean handleUnfinishable() {
        switch (game.board.getFinishableStatus()) {
            case NOT_FINISHABLE_GUESS_NOT_SET: {
                game.showMessage(game.strings.getPutAllPegsFirstToast(game.match.config.palette.length));
                return true;
            }
            case NOT_FINISHABLE_EXCEED_GUESS_NOT_SET: {
                game.showMessage(game.strings.getOnlyOnePegEmptyToast());
                return true;
            }
            case NOT_FINISHABLE_TOO_SOON: {
                return true;
            }
            case NOT_FINISHABLE_REPEATED_GUESS: {
                game.showMessage(game.strings.getRepeatedGuessToast());
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Called on touch down. It marks the match dirty and flushes at once, so any held slot is
     * dropped and moved tray slots are reset, then looks for a tray slot within an 8 x uiScale
     * margin. A visible slot is picked up with -1 as source. Returns true whenever a slot is under
     * the touch, even a hidden one, so tryTouchDown then skips picking a peg from the row.
     */
    private boolean beginSlotTouch() {
        if (game.match.multiplayer) {
            if (!game.multiplayer.isMyTurn()) return false;
        }
        game.match.dirty = true;
        flushPendingState();
        SlotButton slot = slotAtPoint(touchDownX, touchDownY);
        if (slot == null) return false;
        if (slot.isVisible()) {
            selectedSlot = slot;
            slot.pickUp(-1);
        }
        return true;
    }

    /**
     * This commits the swap. The displaced peg is written into the column the
     * dragged peg came from, then the pending state is cleared. A pendingMoveTime of 0 means
     * nothing is pending.
     */
    private void commitPendingMove() {
        if (pendingMoveTime <= 0) return;
        game.board.setPeg(pendingToIndex, pendingCell);

        pendingFromIndex = -1;
        pendingToIndex = -1;
        pendingCell = null;
        pendingMoveTime = 0L;
    }

    /**
     * Touching a peg in the current row picks up the tray slot of the same color, with the touched
     * column as its source; returns false outside the row or when no tray slot has that color.
     */
    private boolean selectSlotAtTouch() {
        if (game.match.multiplayer) {
            if (!game.multiplayer.isMyTurn()) return false;
        }
        int column = columnAt(pointerX, pointerY);
        if (column < 0) {
            return false;
        }
        PegColor cell = game.board.getPeg(column);
        selectedSlot = findSlot(cell);
        if (selectedSlot == null) return false;
        selectedSlot.pickUp(column);
        return true;
    }

    /**
     * A tap inside the tray is tried before a drop on the board.
     */
    private boolean tryTapOrSubmit() {
        if (tryTapSlot()) return true;
        if (trySubmitGuess()) return true;
        return false;
    }

    /**
     * Starts scrolling only after the raw pointer has moved more than 500 units vertically from
     * touch down and the touch began at or above the top of the tray.
     */
    private boolean beginDragScroll() {
        if (Math.abs(pointerY - touchDownRawY) <= 500F) return false;

        if (touchDownY < boardTable.getTop()) return false;

        scrolling = true;
        dragStartX = pointerX;
        dragStartY = pointerY;
        return true;
    }

    /**
     * Centers the board camera between header and footer and derives the scroll limits. The first
     * projection pair gives the visible world y range, minY to maxY; the band's midpoint in stage
     * y is turned into a fraction of the screen height and mapped into that range.
     */
    private void updateCameraBounds() {
        Vector3 p1 = new Vector3(0, getScreenHeight(), 0);
        Vector3 p2 = new Vector3(getScreenWidth(), 0, 0);
        stage.getCamera().project(p1);
        stage.getCamera().project(p2);
        cameraController.unproject(p1);
        cameraController.unproject(p2);
        float minY = p1.y;
        float maxY = p2.y;
        float height = maxY - minY;

        // center the board between the header and the footer
        float desiredScreenPos = (headerBar.getY() + footerBar.getTop()) / 2f;
        float fraction = desiredScreenPos / getScreenHeight();
        float desiredWorldY = minY + (1f - fraction) * height;

        cameraController.position.x = 5000F;
        cameraController.position.y = desiredWorldY;
        cameraController.update();

        Vector3 top = new Vector3(0, footerBar.getTop(), 0);
        Vector3 bottom = new Vector3(0, headerBar.getY(), 0);
        stage.getCamera().project(top);
        stage.getCamera().project(bottom);

        // project returns y measured from the bottom of the window while unproject expects it from
        // the top, so y is flipped before converting into board units.
        top.y = getScreenHeight() - top.y;
        bottom.y = getScreenHeight() - bottom.y;

        cameraController.unproject(top);
        cameraController.unproject(bottom);
        float visibleTop = top.y;
        float visibleBottom = bottom.y;
        // scrollMin and viewHeight follow from the world positions of the footer's top and the
        // header's bottom at the centered camera.
        scrollMin = desiredWorldY - visibleTop;
        viewHeight = Math.abs(visibleBottom - visibleTop);
    }

    /**
     * Fits the board's 10000-unit width to the screen: at zoom 1 the screen width is measured in
     * board units, and zoom becomes 10000 divided by it, so a span of 1080 units gives zoom about
     * 9.26. x 5000 is the middle of the board.
     */
    private void resetCamera() {
        cameraController.position.x = 5000F;
        cameraController.position.y = 5000F;
        cameraController.zoom = 1f;
        cameraController.update();

        Vector3 p1 = new Vector3(0, footerBar.getTop(), 0);
        Vector3 p2 = new Vector3(getScreenWidth(), headerBar.getY(), 0);

        stage.getCamera().project(p1);
        stage.getCamera().project(p2);
        p1.y = getScreenHeight() - p1.y;
        p2.y = getScreenHeight() - p2.y;
        cameraController.unproject(p1);
        cameraController.unproject(p2);

        float width = Math.abs(p2.x - p1.x);
        cameraController.zoom = 10000f / width;

        cameraController.position.x = 5000F;
        cameraController.position.y = 5000F;
        cameraController.update();
    }

    /**
     * Order matters: pollRemoteState may end the match, flushPendingState clears the selection
     * before positionDraggedSlot moves it, and updateSelectionState sees the result.
     */
    private void updateFrame(float delta) {
        pollRemoteState();
        if (game.match == null) {
            return; // the match was left (server lost): the next screen takes over
        }
        updateProgress();
        tickTimer(delta);
        trackMatch();
        flushPendingState();
        positionDraggedSlot();
        updateSelectionState();
        animateScroll(delta);
    }

    /**
     * Returns the first tray slot with this color, or null when none has it.
     */
    private SlotButton findSlot(PegColor cell) {
        for (SlotButton s : slotButtons) {
            if (s.color == cell) return s;
        }
        return null;
    }

    /**
     * Places a color into the current row's first empty column through its tray slot. Each refusal
     * sends the slot back: the INSANE count limit, a full row, or the triple-color check.
     * selectedSlot is cleared only after the first two checks, so canPlaceColor still counts a
     * held slot of the same color.
     */
    private void placeCell(PegColor cell) {
        SlotButton slot = findSlot(cell);
        if (slot == null) return;

        if (!canPlaceColor(cell, false)) {
            slot.returnToTray();
            return;
        }

        if (game.board.countEmptySlots() <= 0) {
            slot.returnToTray();
            return;
        }

        selectedSlot = null;

        if (hasTripleColor(slot.color)) {
            game.showMessage(game.strings.getMaxColorRepetitionToast());
            slot.returnToTray();
            return;
        }

        slot.moveToColumn(game.board.indexOfFirstEmptySlot());
    }

    /**
     * Hit test in stage coordinates: both corners of each slot are converted and ordered with min
     * and max, and the box is grown by 8 x uiScale on each side to make slots easier to hit.
     * Returns the first match or null.
     */
    private SlotButton slotAtPoint(float x, float y) {
        for (int i = 0; i < slotButtons.length; i++) {
            tempVec2A.x = 0;
            tempVec2A.y = 0;
            slotButtons[i].localToStageCoordinates(tempVec2A);
            tempVec2B.x = slotButtons[i].getWidth();
            tempVec2B.y = slotButtons[i].getHeight();
            slotButtons[i].localToStageCoordinates(tempVec2B);
            if (x < Math.min(tempVec2A.x, tempVec2B.x) - (8 * uiScale)) continue;
            if (x > Math.max(tempVec2A.x, tempVec2B.x) + (8 * uiScale)) continue;
            if (y < Math.min(tempVec2A.y, tempVec2B.y) - (8 * uiScale)) continue;
            if (y > Math.max(tempVec2A.y, tempVec2B.y) + (8 * uiScale)) continue;
            return slotButtons[i];
        }
        return null;

    }

    /**
     * Checked at most once a second. The top bar stays hidden until match.score, which tickTimer
     * advances each second, passes 4 and the app has been launched at least twice; then the banner
     * is requested once and the bar takes its height as a percent of the screen: 8 on a 1920-pixel
     * screen gives 153.6 pixels.
     */
    private void updateProgress() {
        if (this.lastProgressUpdate + 1000 > System.currentTimeMillis()) return;
        this.lastProgressUpdate = System.currentTimeMillis();
        if (game.match.score <= 4) {
            topBar.setVisible(false);
            return;
        }
        if (game.prefs.getLaunchCount() < 2) {
            topBar.setVisible(false);
            return;
        }
        if (!progressStarted) {
            progressStarted = true;
            game.callbacks.showBanner();
        }
        float newValue = game.callbacks.getBannerHeight();
        if (newValue == lastProgressValue) return;
        lastProgressValue = newValue;

        topBar.setVisible(newValue >= 1);

        if (newValue >= 1) topBar.setHeight((getScreenHeight() * newValue) / 100F);

        layoutHeader();
    }

    /**
     * Eases the camera toward targetScroll at 4000 units per second, sped up 4, 8 or 16 times when
     * the target is at least 3000, 6000 or 12000 units above. At 60 fps a step is about 66.7
     * units, or 533 at a distance of 7000. Math.min stops an upward overshoot, and a target below
     * is reached in one step because the negative difference is smaller.
     */
    private void animateScroll(float delta) {
        if (cameraController.position.y == targetScroll) return;

        float diff = targetScroll - cameraController.position.y;

        float scrollSpeed = 4000;
        scrollSpeed *= delta;

        if (diff >= 12000) scrollSpeed *= 16;
        else if (diff >= 6000) scrollSpeed *= 8;

        else if (diff >= 3000) scrollSpeed *= 4;

        float moveAmount = Math.min(diff, scrollSpeed);
        cameraController.position.y += moveAmount;

        cameraController.update();
    }

    /**
     * Camera y for scrolling furthest up: half the visible band height below row rounds.size() +
     * 5. With rowHeight 1000, three rounds and viewHeight 6000 this gives 8000 - 3000 = 5000.
     */
    private void updateMaxScroll() {
        scrollMax = getRowY(game.match.rounds.size() + 5) - viewHeight / 2f;
    }

    /**
     * Finds the column under a board point in the current round's row only, or -1 when the point
     * is outside that row.
     */
    private int columnAt(float mx, float my) {
        int row = game.match.getCurrentRound().index;
        float ry = getRowY(row);
        if (my < ry) return -1;
        if (my > ry + rowHeight) return -1;
        return columnInRow(mx, row);
    }

    /**
     * Advances match.score by whole seconds. A frame that brings the carry to 2 seconds or more
     * resets it without ticking, so long stalls are dropped rather than caught up; a carry of 0.7
     * plus a 0.4-second frame gives 1.1, one tick and a carry of 0.1. In single player the clock
     * stops while the help overlay exists.
     */
    private void tickTimer(float delta) {
        if (game.match == null) return;
        if (game.match.ended) return;
        if (tickAccumulator == 0f && game.match.score == 0) refreshTimerLabel();
        if (!game.match.multiplayer && helpOverlay != null) return;
        tickAccumulator += delta;
        if (tickAccumulator < 0f) tickAccumulator = 0f;

        if (tickAccumulator >= 2f) {
            tickAccumulator = 0f;
        }

        if (tickAccumulator < 1f) return;
        tickAccumulator -= 1f;

        game.match.score++;
        refreshTimerLabel();
    }

    /**
     * Shows match.score unless a multiplayer match state is present; then it shows the server's
     * turn time, clamped at zero and red at 5 seconds or less, with a warning sound at most every
     * 600 ms.
     */
    private void refreshTimerLabel() {
        int seconds = game.match.score;
        Color color = normalColor;
        if (game.match.multiplayer) {

            if (game.multiplayer.matchState != null) {

                seconds = game.multiplayer.matchState.turnTimeLeft;

                if (seconds < 0) seconds = 0;
                if (seconds <= 5) {
                    color = Color.RED;
                    if (lastWarningTime + 600 < System.currentTimeMillis()) {
                        lastWarningTime = System.currentTimeMillis();
                        game.sounds.playPickPinAlt();
                    }
                }
            }
        }
        // Only RGB changes, keeping the alpha set by tapping the clock.
        timerLabel.setColor(color.r, color.g, color.b, timerLabel.getColor().a);
        timerLabel.setText(
                TextUtils.formatTime(seconds)
        );
    }

    /**
     * Keeps the held slot centered under the finger, except while its own animation runs.
     */
    private void positionDraggedSlot() {
        if (selectedSlot == null) return;
        if (selectedSlot.isAnimating()) return;
        selectedSlot.setPosition(
                touchStageX - selectedSlot.getWidth() / 2f,
                touchStageY - selectedSlot.getHeight() / 2f
        );
    }

    /**
     * Picks the localized exit button art; any language other than the three handled throws.
     */
    private Array<TextureAtlas.AtlasRegion> getExitButtonRegions() {
        switch (game.prefs.getLanguage()) {
            case EN -> {
                return game.assets.exitButtonEn;
            }
            case ES -> {
                return game.assets.exitButtonEs;
            }
            case PT -> {
                return game.assets.exitButtonPt;
            }
        }
        throw new RuntimeException("Language not supported: " + game.prefs.getLanguage());
    }

    /**
     * The 200 ms threshold matches the tap window of tryTapSlot, so rows dim only once a release
     * would no longer count as a tap.
     */
    private void updateSelectionState() {
        if (selectedSlot == null) {
            dragActive = false;
        } else {
            if (touchDownTime + 200 >= System.currentTimeMillis()) {
                dragActive = false;
            } else {
                dragActive = true;
            }
        }
    }

    /**
     * Same hit test as slotAtPoint but with no margin, and it returns the slot's color.
     */
    private PegColor slotAt(float mx, float my) {
        for (int i = 0; i < slotButtons.length; i++) {
            tempVec2A.x = 0;
            tempVec2A.y = 0;
            slotButtons[i].localToStageCoordinates(tempVec2A);
            tempVec2B.x = slotButtons[i].getWidth();
            tempVec2B.y = slotButtons[i].getHeight();
            slotButtons[i].localToStageCoordinates(tempVec2B);
            if (mx < Math.min(tempVec2A.x, tempVec2B.x)) continue;
            if (mx > Math.max(tempVec2A.x, tempVec2B.x)) continue;
            if (my < Math.min(tempVec2A.y, tempVec2B.y)) continue;
            if (my > Math.max(tempVec2A.y, tempVec2B.y)) continue;
            return slotButtons[i].color;
        }
        return null;
    }

    /**
     * Restacks the header widgets under the top bar after its height changes. The cover slide is
     * left alone once the match has ended, because finishRound is then animating it away.
     */
    private void layoutHeader() {
        topBar.setPosition(0, getScreenHeight() - topBar.getHeight());
        headerBar.setPosition(0, topBar.getY() - headerBar.getHeight());
        clockBackground.setPosition(headerBar.getWidth() * 0.02f, headerBar.getTop() - clockBackground.getHeight() - headerBar.getHeight() * 0.05f);
        statusBackground.setPosition(
                clockBackground.getRight() + headerBar.getWidth() * 0.04f,
                clockBackground.getY()
        );
        exitButton.setPosition(statusBackground.getRight() + (getScreenWidth() - statusBackground.getRight() - exitButton.getWidth()) / 2, statusBackground.getY() + (statusBackground.getHeight() - exitButton.getHeight()) / 2f);
        statusLabel.setPosition(statusBackground.getX(), statusBackground.getY() + (uiScale * 2F));
        timerLabel.setPosition(clockBackground.getX() + clockBackground.getWidth() * 0.22f, clockBackground.getY() + (uiScale * 3F));
        secretTable.setPosition(
                (getScreenWidth() - secretTable.getWidth()) / 2f,
                headerBar.getY() + (uiScale * 14f)
        );
        coverTable.setPosition(
                (getScreenWidth() - secretTable.getWidth()) / 2f,
                headerBar.getY() + (uiScale * 14f)
        );
        if (game.match.ended) {
            return;
        }
        slideImage.setPosition(
                secretTable.getX(),
                secretTable.getY() + 2f
        );
    }

    /**
     * x offset of a row part: 70 for the label (type 0), 0 for the guess area (type 1) and 7500
     * for the feedback area (type 2). A pending new current row slides in from +10000 over 200 ms:
     * 50 ms in, a = 0.25 and 7500 is added. Reaching a = 1 clears newRowPending, so this draw-time
     * call also ends the animation.
     */
    private float getOffset(int type, int row) {
        float typedOffset = 0F;
        if (type == 0) typedOffset = 70F;
        if (type == 2) typedOffset = 7500F;

        // A finished match shows every row at rest.
        if (game.match.finished) {
            return typedOffset;
        }

        float easeOffset = 0F;
        if (newRowPending && row == game.match.rounds.size() - 1) {
            float a = (System.currentTimeMillis() - rowFlashStart) / 200f;
            easeOffset = (1 - a) * 10000F;
            if (a >= 1) newRowPending = false;
        }
        return typedOffset + easeOffset;
    }

    /**
     * Logs the screen to the tracker at most every three minutes; a failure is logged and the
     * frame goes on.
     */
    private void trackMatch() {
        if (lastTrackTime + (3 /* minutes */ * 60000) > System.currentTimeMillis()) return;

        lastTrackTime = System.currentTimeMillis();
        try {
            game.tracker.logScreen(("Match_" + game.match.config.mode));
        } catch (Exception e) {
            ErrorLogger.logCodeException("MATCH_TRACK_EXCEPT", e);
        }
    }

    /**
     * Horizontal offset of a feedback peg during the reveal: column c reaches its place after (c +
     * 1) x 100 ms, falling linearly from 2000 units, so column 2 at 150 ms has progress 0.5 and
     * offset 1000. When the last column arrives, the reveal ends and the slide-in of the new row
     * begins.
     */
    private float getEaseOffset(int column, boolean wrap) {
        if (!revealing) return 0F;
        float elapsed = System.currentTimeMillis() - revealStartTime;
        float partialPercent = elapsed / ((column + 1) * 100);


        if (partialPercent > 1) {
            if (wrap) {
                revealing = false;
                newRowPending = true;
                rowFlashStart = System.currentTimeMillis();
            }
            partialPercent = 1;
        }
        return ((1 - partialPercent) * 2000);
    }

    /**
     * Multiplayer only: shows whose turn it is and refits the font to the label.
     */
    private void refreshStatusLabel() {
        if (!game.match.multiplayer) return;
        if (game.multiplayer.isMyTurn()) {
            statusLabel.setText(game.strings.getYourTurnText());
        } else {
            statusLabel.setText(game.strings.getOpponentTurnText());
        }
        TextUtils.scaleFontScale(statusLabel, 0.8f);
    }

    /**
     * Returns the first drawn row whose vertical span holds my, or -1.
     */
    private int rowAt(float mx, float my) {
        for (int i = 0; i < getRowCount(); i++) {
            float y = getRowY(i);
            if (my < y) continue;
            if (my > y + rowHeight) continue;
            return i;
        }
        return -1;
    }


    /**
     * At most one sync a second, timed by the multiplayer object's lastSendTime; its callback runs
     * onRemoteUpdate.
     */
    private void pollRemoteState() {
        if (!game.match.multiplayer) return;

        if (game.multiplayer.lastSendTime + 1000 >= System.currentTimeMillis()) return;

        game.multiplayer.lastSendTime = System.currentTimeMillis();

        game.multiplayer.syncMatch(new Runnable() {
            @Override
            public void run() {
                onRemoteUpdate();
            }
        });
    }

    /**
     * Grows the cache to y + 20 entries when needed, keeping existing labels. Numbers are
     * one-based and padded to two digits: index 0 gives "01", 9 gives "10" and 99 gives "100".
     */
    private String getRowLabel(int y) {

        // extend rowLabels if not enough
        if (y >= rowLabels.length) {
            String[] nextLabels = new String[y + 20];
            for (int i = 0; i < rowLabels.length; i++) {
                nextLabels[i] = rowLabels[i];
            }
            for (int i = rowLabels.length; i < nextLabels.length; i++) {
                String result = String.valueOf((i + 1));
                if (result.length() == 1) result = "0" + result;
                nextLabels[i] = result;
            }
            rowLabels = nextLabels;
        }

        return rowLabels[y];
    }

    /**
     * Applies the effects of match.dirty once and clears it: recomputes scrollMax, drops any held
     * slot and puts back moved tray slots. When either happened, the scroll target returns to the
     * newest rows.
     */
    private void flushPendingState() {
        if (!game.match.dirty) return;

        updateMaxScroll();

        game.match.dirty = false;
        boolean needsScrollReset = false;
        if (selectedSlot != null) {
            selectedSlot = null;
            needsScrollReset = true;
        }

        for (int i = 0; i < slotButtons.length; i++) {
            if (slotButtons[i].resetIfMoved()) {
                needsScrollReset = true;
            }
        }
        if (needsScrollReset) {
            resetTargetScroll();
        }
    }

    /**
     * Cells are square, rowHeight wide and starting at cellX; returns the first that contains mx,
     * or -1.
     */
    private int columnInRow(float mx, int row) {
        for (int i = 0; i < game.match.config.palette.length; i++) {
            float cellX = cellX(i, row);
            if (mx < cellX) continue;
            if (mx > cellX + (rowHeight)) continue;
            return i;
        }
        return -1;
    }

    /**
     * Measures board units per screen pixel by unprojecting two screen points one pixel apart on
     * each axis. Screen y grows downward, so the 999 point is one pixel higher and unitScaleY is
     * the board change for one pixel up.
     */
    private void computeUnitScale() {

        tempVec3.x = 1000f;
        tempVec3.y = 1000f;
        cameraController.unproject(tempVec3);

        float x0 = tempVec3.x;
        float y0 = tempVec3.y;

        tempVec3.x = 1001f;
        tempVec3.y = 999f;
        cameraController.unproject(tempVec3);

        unitScaleX = tempVec3.x - x0;
        unitScaleY = tempVec3.y - y0;
    }

    /**
     * Guess cells start 600 units into the row: rowHeight 1000 and column 2 give 600 + 2000 =
     * 2600, plus any slide-in offset.
     */
    private float cellX(int column, int row) {
        return getOffset(1, row) + ((column) * rowHeight) + 600f;
    }

    /**
     * Row 0 sits at y 0 and later rows stack upward.
     */
    private float getRowY(int row) {
        return rowHeight * (row);
    }

    /**
     * While revealing, the newest round is left out of the board.
     */
    private int getRowCount() {
        if (game.match.finished) return game.match.rounds.size();
        else if (revealing) return game.match.rounds.size() - 1;
        else return game.match.rounds.size();
    }

    /**
     * A quick tap on a peg of an earlier row places that color into the current row through
     * placeCell and its checks. The touch must begin at or above the tray top, and the current row
     * itself is excluded.
     */
    private boolean tryAutoFill() {
        if (game.match.multiplayer) {
            if (!game.multiplayer.isMyTurn()) return false;
        }
        if (touchDownY < boardTable.getTop()) return false;

        int row = rowAt(pointerX, pointerY);
        if (row < 0) return false;

        if (row >= game.match.rounds.size() - 1) return false;

        int column = columnInRow(pointerX, row);
        if (column < 0) return false;

        PegColor cell = PegColor.fromCode(game.match.rounds.get(row).guess.charAt(column));
        if (cell == null || cell == PegColor.EMPTY) return false;

        placeCell(cell);
        return true;
    }

    /**
     * A quick tap on an earlier row left of its first cell copies the whole row through
     * fillRowFromGuess. Within a second of the last finish check it returns true and copies
     * nothing, so the tap is still consumed.
     */
    private boolean tryHintFill() {
        if (game.match.multiplayer) {
            if (!game.multiplayer.isMyTurn()) return false;
        }
        int row = rowAt(pointerX, pointerY);
        if (row < 0) return false;

        if (row >= game.match.rounds.size() - 1) return false;

        int column = columnInRow(pointerX, row);
        if (column >= 0) return false;

        if (pointerX >= cellX(0, row)) return false;

        if (game.board.lastFinishCheckTime + 1000 > System.currentTimeMillis()) return true;

        return fillRowFromGuess(row);
    }

    /**
     * Runs only for releases within 150 ms of touch down that did not start on a tray slot and
     * with no popup showing; a single peg is tried before a whole row.
     */
    private void tryAutoActions() {
        if (touchDownTime + 150 < System.currentTimeMillis()) return;
        if (popup != null && popup.isVisible()) return;
        SlotButton slot = slotAtPoint(touchDownX, touchDownY);
        if (slot != null) return;
        if (tryAutoFill()) return;
        tryHintFill();
    }

    /**
     * Ignores presses once the match is over and any press within a second of the previous one.
     */
    private void submitAction() {
        if (game.match == null || game.match.ended || game.match.finished) return;
        if (lastSubmitTime + 1000 > System.currentTimeMillis()) return;
        lastSubmitTime = System.currentTimeMillis();
        game.sounds.playClick();
        if (game.match.multiplayer) {
            submitRemote();
        } else {
            submitLocal();
        }
    }

    /**
     * Validates and sends the turn to the server; the dirty flag clears any local drag state. When
     * the board is already full, the target moves one extra row up to show the next row.
     */
    private void submitRemote() {
        if (!game.multiplayer.isMyTurn()) return;
        if (handleUnfinishable()) return;

        resetTargetScroll();

        if (isBoardFull()) {
            targetScroll += rowHeight;
        }
        game.multiplayer.sendTurn(true);
        game.match.dirty = true;

        // From the fifth round on, the match's palette string is stored in preferences.
        if (game.match.rounds.size() >= 5) {
            game.prefs.setMultiplayerLastMatch(game.match.config.paletteString);
        }
    }

    /**
     * A first press on an empty current row copies the previous guess through fillPreviousRow
     * instead of submitting. Otherwise the guess is checked, tryFinishMatch decides, and the
     * screen either ends the match or starts the feedback reveal.
     */
    private void submitLocal() {
        if (fillPreviousRow()) return;
        if (handleUnfinishable()) return;

        resetTargetScroll();

        boolean success = game.board.tryFinishMatch();
        if (!success) return;

        // As in submitRemote, a full board scrolls one row further to show the next row.
        if (isBoardFull()) {
            targetScroll += rowHeight;
        }

        if (game.match.finished) {
            finishRound();
        } else {
            startReveal();
        }
    }

    /**
     * Runs when a sync returns and stops early if this screen is no longer shown or the match
     * ended. It updates rounds, labels, button visibility and tray alpha, and ends the match once
     * when the server reports it finished, defaulting the winner to DRAW.
     */
    private void onRemoteUpdate() {
        if (game.getScreen() != this) return;
        if (game.match == null) return;
        if (game.match.ended) return;
        if (!game.match.multiplayer) return;

        if (game.multiplayer.matchState == null) return;

        if (game.multiplayer.matchState.previousTurns.size() == 0) return;

        checkRemoteGuess();

        if (!game.multiplayer.isMyTurn()) {
            game.match.dirty = true;
        }
        refreshStatusLabel();
        refreshTimerLabel();

        submitButton.setVisible(game.multiplayer.isMyTurn());
        waitingButton.setVisible(!submitButton.isVisible());
        for (int i = 0; i < slotButtons.length; i++) {
            // While the opponent plays, tray slots and holes are drawn at 40% alpha.
            slotButtons[i].getColor().a = waitingButton.isVisible() ? 0.4f : 1f;
            slotImages[i].getColor().a = slotButtons[i].getColor().a;
        }

        if (game.multiplayer.matchState.matchFinished) {
            if (!game.match.finished) {
                game.match.finished = true;
                if (game.match.winner == null) game.match.winner = Winner.DRAW;
                switch (game.match.winner) {
                    case LOCAL_PLAYER -> showToast(
                            game.strings.getYouWinText()
                    );
                    case OPPONENT -> showToast(
                            game.strings.getYouLoseText()
                    );
                    case DRAW -> showToast(
                            game.strings.getMatchTiedText()
                    );
                }
                finishRound();
                return;
            }
        }
    }

    /**
     * True when the current row's y is above the board position of the header's bottom edge,
     * converted with the same flip as updateCameraBounds.
     */
    private boolean isRowVisible() {
        float ty = getRowY(game.match.getCurrentRound().index);
        Vector3 p1 = new Vector3(0, footerBar.getTop(), 0);
        Vector3 p2 = new Vector3(0, headerBar.getY(), 0);
        stage.getCamera().project(p1);
        stage.getCamera().project(p2);
        p1.y = getScreenHeight() - p1.y;
        p2.y = getScreenHeight() - p2.y;
        cameraController.unproject(p1);
        cameraController.unproject(p2);
        return ty > p2.y;
    }

    /**
     * INSANE only: true once the current guess already holds three pegs of this color. For a guess
     * holding it at positions 0, 1 and 3, the count reaches 3 at position 3.
     */
    private boolean hasTripleColor(PegColor color) {
        if (game.match.config.mode != Difficulty.INSANE) return false;
        String guess = game.match.getCurrentRound().guess;
        int count = 0;
        for (int i = 0; i < guess.length(); i++) {
            if (guess.charAt(i) == color.code) {
                count++;
            }
            if (count >= 3) return true;
        }
        return false;
    }

    /**
     * getEaseOffset measures each column's progress from revealStartTime, and getRowCount hides
     * the newest round meanwhile.
     */
    private void startReveal() {
        revealStartTime = System.currentTimeMillis();
        revealing = true;
        newRowPending = false;
    }

    /**
     * Any swap still running is committed first, so two never overlap.
     */
    private void startPendingMove(PegColor cell, int fromIndex, int toIndex) {
        commitPendingMove();

        pendingFromIndex = fromIndex;
        pendingToIndex = toIndex;
        pendingCell = cell;
        pendingMoveTime = System.currentTimeMillis();
    }

    /**
     * Needs at least two rounds and does nothing within a second of the last finish check;
     * fillRowFromGuess then copies only into an empty current row.
     */
    public boolean fillPreviousRow() {
        if (game.board.lastFinishCheckTime + 1000 > System.currentTimeMillis()) return false;
        int lastIndex = game.match.rounds.size() - 2;
        if (lastIndex < 0) return false;
        return fillRowFromGuess(lastIndex);
    }

    /**
     * Multiplayer leaves the match and returns to setup. Single player records an abandon only
     * when at least one round exists before the current one. Any exception is logged instead of
     * thrown.
     */
    public void exitMatch() {
        try {
            if (game.match.multiplayer) {
                game.multiplayer.leaveMatch();
                game.showScreen(Screen.MULTIPLAYER_SETUP);
                return;
            }
            if (game.match.rounds.size() > 1) {
                game.tracker.recordAbandon();
            }
            game.showScreen(Screen.SELECT_BOARD);
        } catch (Exception e) {
            ErrorLogger.logCodeException("EXIT_ONGOING_MATCH_EXCEPT", e);
        }
    }

    /**
     * Marks the match ended, which blocks input, then slides the cover right by its own width over
     * one second to show the secret. After a pause of one second, or two in multiplayer, single
     * player and multiplayer wins go to finishRoundWithDelay, while other multiplayer results
     * return straight to setup.
     */
    public void finishRound() {
        game.match.refreshRounds();
        game.match.ended = true;

        float f = 1f;
        if (game.match.multiplayer) {
            game.prefs.setMultiplayerLastMatch(game.match.config.paletteString);
            f = 2f;
        } else {
            f = 1f;
        }

        slideImage.addAction(Actions.sequence(
                Actions.moveTo(slideImage.getRight(), slideImage.getY(), 1f),
                Actions.delay(f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (game.match.multiplayer) {
                            if (game.match.winner == Winner.LOCAL_PLAYER) {
                                finishRoundWithDelay(); // showaward
                            } else {
                                game.showScreen(Screen.MULTIPLAYER_SETUP);
                            }
                        } else {
                            finishRoundWithDelay(); // showaward
                        }
                    }
                })
        ));
    }

    /**
     * Same formula as the slot images in buildWidgets.
     */
    public float getColumnX(int i) {
        // Left x of tray column i in stage pixels: tray width 720, four colors and cellSize 100
        // give (180 - 100) / 2 + 180 x i = 40 + 180 x i.
        return (boardTable.getWidth() / (difficultyHolder.colorCount) - cellSize) / 2f + i * boardTable.getWidth() / difficultyHolder.colorCount;
    }

    /**
     * Bottom y of a tray hole, centered in the tray band.
     */
    public float getPegRowY() {
        return boardTable.getY() + (boardTable.getHeight() - cellSize) / 2f;
    }

    /**
     * Board-unit coordinates of a cell and of the row of the current round.
     */
    public float getCurrentCellX(int column) {
        return cellX(column, game.match.getCurrentRound().index);
    }

    public float getCurrentRowY() {
        return getRowY(game.match.getCurrentRound().index);
    }

    public Sprite getPegSprite(PegColor color) {
        return pegSprites[color.ordinal()];
    }

    /**
     * Records every touch event; touch down and touch up also snapshot the current-row column
     * under the pointer and its peg. The try methods read these fields afterwards.
     */
    public void onTouch(float rawX, float rawY, float stageX, float stageY, TouchEvent event) {
        if (game.match == null) return;
        lastInputTime = System.currentTimeMillis();
        touchStageX = stageX;
        touchStageY = stageY;
        pointerX = rawX;
        pointerY = rawY;
        if (event == TouchEvent.TOUCH_DOWN) {
            touchDownTime = System.currentTimeMillis();
            touchDownX = stageX;
            touchDownY = stageY;
            touchDownRawX = rawX;
            touchDownRawY = rawY;
            touchDownIndex = columnAt(rawX, rawY);
            touchDownCell = game.board.getPeg(touchDownIndex);
        }
        if (event == TouchEvent.TOUCH_UP) {
            touchUpTime = System.currentTimeMillis();
            touchUpX = stageX;
            touchUpY = stageY;
            touchUpRawX = rawX;
            touchUpRawY = rawY;
            touchUpIndex = columnAt(rawX, rawY);
            touchUpCell = game.board.getPeg(touchUpIndex);
        }
    }

    /**
     * Frees the stage and the batch this screen created.
     */
    @Override
    public void dispose() {
        stage.dispose();
        batch.dispose();
    }

    /**
     * Back closes a popup first, then the help overlay, and otherwise exits the match; the event
     * is always consumed.
     */
    @Override
    public boolean onBack() {
        if (dismissPopup()) return true;
        if (helpOverlay != null && helpOverlay.isVisible()) {
            helpOverlay.close();
            helpOverlay = null;
            return true;
        }
        game.logEvent(UiEvent.MATCH_EXIT_VIA_BACK);
        exitMatch();
        return true;
    }

    /**
     * Runs the cover intro before any difficulty dialog, then bumps the app's screen counter and
     * notifies it.
     */
    @Override
    public void onFirstShow() {
        showAnimationOnCover();
        tryStartRound();
        game.screenShowCount++;
        game.onMatchScreenShown();
    }

    /**
     * updateFrame can end the match through a remote sync, so match is checked again before
     * drawing. The board is drawn first and the stage on top; a hidden help overlay is dropped so
     * the single-player clock resumes.
     */
    @Override
    public void renderStage(float delta) {
        if (game.match == null) {
            return;
        }
        updateFrame(delta);
        if (game.match == null) {
            return;
        }
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        drawBoard(delta);

        stage.act(delta);
        stage.draw();
        if (helpOverlay != null) {
            if (!helpOverlay.isVisible()) helpOverlay = null;
        }
    }

    @Override
    public void buildUi() {
        // setToOrtho(false) makes board y grow upward, which getRowY and the scroll math rely on.
        cameraController = new OrthographicCamera();
        cameraController.setToOrtho(false);
        cameraController.update();
        holeSprite = new Sprite(
                game.assets.holeRegion
        );
        loadPegSprites();
        feedbackSprites[0] = new Sprite(
                game.assets.pegRegions.get(0)
        );
        feedbackSprites[1] = new Sprite(
                game.assets.hintPinBlack
        );
        feedbackSprites[2] = new Sprite(
                game.assets.hintPinWhite
        );
        buildWidgets();
        hideSlideIfDone();

        hud = new MatchHud(game, this);

        // Processors get events in this order: the app's own processor, hud gestures, the stage,
        // then hud.
        InputMultiplexer mux = new InputMultiplexer();
        mux.addProcessor(game.inputProcessor);
        mux.addProcessor(hud.gestureProcessor);
        mux.addProcessor(stage);
        mux.addProcessor(hud);
        Gdx.input.setInputProcessor(mux);

        lastInputTime = System.currentTimeMillis();
        tickAccumulator = 0f;

        // Order matters. setupCameras needs the header and footer from buildWidgets, computeUnitScale
        // needs the fitted camera, pegSize needs unitScaleX, and updateMaxScroll needs viewHeight.
        setupCameras();
        computeUnitScale();
        pegSize = cellSize * unitScaleX;

        updateMaxScroll();
        // Starts on the newest rows, like resetTargetScroll but without its visibility check.
        targetScroll = Math.max(scrollMin, scrollMax);
    }

    /**
     * While scrolling, scrollBy receives the negated vertical distance between pointerY and
     * dragStartY. Otherwise, with nothing held and no popup showing, it may start a scroll.
     */
    public boolean tryTouchDragged() {
        if (game.match == null) return false;
        if (game.match.ended) return false;
        if (popup != null && popup.isVisible()) return false;
        if (scrolling) {
            float deltaY = pointerY - dragStartY;
            dragStartX = pointerX;
            dragStartY = pointerY - deltaY;
            scrollBy(-deltaY);
            return true;
        }
        if (selectedSlot != null) return false;
        boolean started = beginDragScroll();
        if (started) return true;
        return false;
    }

    /**
     * A touch on a tray slot returns false so the stage handles it; otherwise scrolling stops and
     * a peg in the current row may be picked up.
     */
    public boolean tryTouchDown() {
        if (game.match == null) return false;
        if (game.match.ended) return false;
        if (popup != null && popup.isVisible()) return false;
        boolean slotPressed = beginSlotTouch();
        if (slotPressed) return false;
        scrolling = false;
        boolean slotSelected = selectSlotAtTouch();
        if (slotSelected) return true;
        return false;
    }

    /**
     * Releasing a held slot places it by tap or drop; otherwise a quick tap may copy from earlier
     * rows.
     */
    public boolean tryTouchUp() {
        if (game.match == null) return false;
        if (game.match.ended) return false;
        scrolling = false;
        if (selectedSlot != null) return tryTapOrSubmit();
        tryAutoActions();
        return false;
    }

    public boolean shouldCancelTouch() {
        return false;
    }

    /**
     * INSANE only: allows at most three of a color in the current row, counting one incoming peg
     * when fromSlots is true or when the held slot has this color. Two on the row plus one held
     * make 3 and are allowed; three plus one are refused.
     */
    public boolean canPlaceColor(PegColor color, boolean fromSlots) {
        if (game.match.config.mode != Difficulty.INSANE) return true;
        RoundGuess row = game.match.getCurrentRound();
        int countOnRow = 0;
        if (row != null) {
            for (int i = 0; i < row.guess.length(); i++) {
                if (row.guess.charAt(i) == color.code) countOnRow++;
            }
        }
        int countSelected = fromSlots
                ? 1
                : (selectedSlot != null && selectedSlot.color == color ? 1 : 0);
        return countOnRow + countSelected <= 3;
    }

    /**
     * Plays only when at most one round exists; later it just hides the cover. The slide image
     * moves onto the secret over 1.5 s while the cover pegs are reshuffled ten times at 0.15 s
     * intervals, also 1.5 s. introPlaying stays set until the slide ends and the cover is hidden.
     */
    public void showAnimationOnCover() {
        if (game.match.rounds.size() > 1) {
            coverTable.setVisible(false);
            return;
        }
        game.match.introPlaying = true;
        slideImage.addAction(Actions.sequence(
                Actions.moveTo(secretTable.getX(), slideImage.getY(), 1.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.match.introPlaying = false;
                        coverTable.setVisible(false);
                    }
                })
        ));

        secretTable.addAction(
                Actions.repeat(10,
                        Actions.sequence(
                                Actions.delay(0.15f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        Random random = new Random();
                                        for (int i = 0; i < coverImages.length; i++) {
                                            int randomIndex = random.nextInt(9);
                                            coverImages[i].setDrawable(
                                                    new TextureRegionDrawable(game.assets.pegRegions.get(randomIndex))
                                            );
                                        }
                                    }
                                })
                        )
                )
        );
    }

    /**
     * Plays the win sound and fades in the trophy over one second, then waits one second, or two
     * in multiplayer, before leaving for setup or board selection; ended is set back to false just
     * before leaving.
     */
    public void finishRoundWithDelay() {
        game.sounds.playWinGame();
        game.match.ended = true;
        game.match.lastUpdated = System.currentTimeMillis();
        float f = game.match.multiplayer ? 2f : 1f;
        awardImage.setColor(1, 1, 1, 0f);
        awardImage.setVisible(true);
        awardImage.addAction(Actions.sequence(
                Actions.fadeIn(1f),
                Actions.delay(f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.match.ended = false;
                        if (game.match.multiplayer) {
                            game.multiplayer.leaveMatch();
                            game.showScreen(Screen.MULTIPLAYER_SETUP);
                        } else {
                            game.showScreen(Screen.SELECT_BOARD);
                        }
                    }
                })
        ));
    }
}
