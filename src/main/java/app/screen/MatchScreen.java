package app.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.j_2;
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
import m1.g_2;
import m1.m_2;
import m1.n_2;

public class MatchScreen extends BaseScreen {

    private static final Color ROW_LABEL_COLOR = new Color(0xe8b500ff);

    public final j_2 batch = new j_2();
    private final m_2 tempVec2A = new m_2();
    private final m_2 tempVec2B = new m_2();
    private final n_2 tempVec3 = new n_2();
    public y0.i_2 cameraController;
    private boolean scrolling;
    private long touchDownTime = 0L;
    private long lastInputTime = 0L;
    private long touchUpTime = 0L;
    public float touchStageX;
    public float touchStageY;
    private float pointerX;
    private float pointerY;
    private float touchDownX;
    private float touchDownY;
    private float touchDownRawX;
    private float touchDownRawY;
    private int touchDownIndex;
    private PegColor touchDownCell;
    private float touchUpX;
    private float touchUpY;
    private float touchUpRawX;
    private float touchUpRawY;
    private int touchUpIndex;
    private PegColor touchUpCell;
    private int pendingFromIndex;
    private int pendingToIndex;
    private PegColor pendingCell;
    private long pendingMoveTime;
    private boolean progressStarted = false;
    private boolean dragActive = false;

    private com.badlogic.gdx.graphics.g2d.i_2 emptyRowSprite;
    /**
     * Indexed by PegColor.ordinal(), so PegColor can have at most 11 values.
     */
    public com.badlogic.gdx.graphics.g2d.i_2[] pegSprites = new com.badlogic.gdx.graphics.g2d.i_2[11];
    /**
     * Indexed by FeedbackColor.ordinal(), so FeedbackColor can have at most 3 values.
     */
    private com.badlogic.gdx.graphics.g2d.i_2[] colorSprites = new com.badlogic.gdx.graphics.g2d.i_2[3];

    private com.badlogic.gdx.graphics.g2d.i_2 cellSprite;

    public SlotButton selectedSlot = null;
    private MatchHud hud;
    private Image clockBackground;
    private Image statusBackground;
    private Image awardImage;
    private com.badlogic.gdx.scenes.scene2d.ui.Button exitButton;
    private long rowFlashStart;
    private Image topBar;
    public float cellSize;
    public float pegSize;
    private Label statusLabel;
    private Label timerLabel;
    private boolean revealing;
    private long revealStartTime;
    private boolean newRowPending;
    private float unitScaleX;
    private float unitScaleY;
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
    private String[] rowLabels;
    private HelpSource helpOverlay;
    private final Color normalColor;
    private long lastSubmitTime;
    private long lastWarningTime;
    private final Difficulty difficultyHolder; // difficulty
    private float rowHeight;
    private Image headerBar;
    private Image footerBar;
    private LabeledButton2 submitButton;
    private LabeledButton2 waitingButton;
    private long lastTrackTime;
    private float tickAccumulator;
    private Table boardTable;
    private long lastProgressUpdate;
    private float lastProgressValue;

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
     * Only acts when isRowVisible() is true, meaning the current row's y lies beyond the header's
     * bottom edge mapped into world space. The target is then the end of the scroll range.
     */
    private void resetTargetScroll() {
        if (!isRowVisible()) return;
        targetScroll = Math.max(scrollMin, scrollMax);
    }

    /**
     * Never runs in multiplayer. The difficulty intro shows once per difficulty unless the help
     * flag forces it, and it is marked shown before showing.
     */
    private void tryStartRound() {
        if (this.game.match.multiplayer) return;
        if (this.game.settings.isIntroShown(difficultyHolder)) {
            if (!FeatureFlags.isHelpAlwaysShown()) return;
        }
        this.game.settings.setIntroShown(difficultyHolder);
        startByDifficulty(false);
    }

    private void setupCameras() {
        resetCamera();
        updateCameraBounds();
    }

    /**
     * Each difficulty gives the code a share of screen width: 0.42, 0.48, or 0.55 for the rest. On
     * a 1080-wide screen, MEDIUM with 4 pegs gives 1080 * 0.48 / 4 = 129.6.
     */
    private void buildUi2() {
        if (difficultyHolder == Difficulty.EASY) {
            cellSize = getScreenWidth() * 0.42f / (game.match.config.palette.length);
        } else if (difficultyHolder == Difficulty.MEDIUM) {
            cellSize = getScreenWidth() * 0.48f / (game.match.config.palette.length);
        } else {
            cellSize = getScreenWidth() * 0.55f / (game.match.config.palette.length);
        }
        emptyRowSprite = new com.badlogic.gdx.graphics.g2d.i_2(
                game.assets.emptyRowRegion
        );
        emptyRowSprite.J(10000f, game.board.getRowHeight());
        emptyRowSprite.z(0.2f);
        emptyRowSprite.F(0.0f, 0.0f);
        float topBarHeight = uiScale * 60F;
        topBar = new Image(
                game.assets.topBarRegion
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

        // Capped at 40% of the header height so the secret row fits. With uiScale 1 the header is
        // 130 and the cap is 52.
        if (cellSize > headerBar.getHeight() * 0.4f) {
            cellSize = headerBar.getHeight() * 0.4f;
        }

        clockBackground = new Image(
                game.assets.clockBackgroundRegion
        );
        clockBackground.setSize(uiScale * 160F, uiScale * 36F);
        clockBackground.setPosition(headerBar.getWidth() * 0.02f, headerBar.getTop() - clockBackground.getHeight() - headerBar.getHeight() * 0.05f);
        stage.addActor(clockBackground);

        statusBackground = new Image(
                game.assets.statusBackgroundRegion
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

        p1.b_2<com.badlogic.gdx.graphics.g2d.k_2.a_2> exitRegions = getButtonTextures();
        exitButton = new Button(new TextureRegionDrawable(exitRegions.get(0)), new TextureRegionDrawable(exitRegions.get(1)));
        exitButton.setSize(statusBackground.getHeight() * 0.75f / TextUtils.aspectRatio(exitRegions.get(0)), statusBackground.getHeight() * 0.75f);
        exitButton.setPosition(statusBackground.getRight() + (getScreenWidth() - statusBackground.getRight() - exitButton.getWidth()) / 2, statusBackground.getY() + (statusBackground.getHeight() - exitButton.getHeight()) / 2f);
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (game.match == null) return;
                if (game.match.ended) return;
                game.logEvent(UiEvent.MATCH_BTN_EXIT);
                game.sounds.playClick();
                exitMatch();
            }
        });
        stage.addActor(exitButton);

        String s2 = game.texts.getMatchTitle(difficultyHolder, game.match.config.codeLength);
        // Multiplayer shows no title; refreshStatusLabel fills in the turn text instead.
        if (game.match.multiplayer) s2 = "";
        BitmapFont f2 = game.assets.mainFont;
        if (game.settings.getLanguage() != Language.EN) {
            f2 = game.assets.textFont;
        }
        statusLabel = new Label(s2, new Label.LabelStyle(f2, Color.WHITE));
        statusLabel.setSize(statusBackground.getWidth(), statusBackground.getHeight());
        statusLabel.setPosition(statusBackground.getX(), statusBackground.getY() + (uiScale * 2F));
        statusLabel.setAlignment(1); // center
        statusLabel.setColor(normalColor);
        TextUtils.fitLabel(statusLabel, 0.7f);
        stage.addActor(statusLabel);

        timerLabel = new Label(TextUtils.formatTime(123), new Label.LabelStyle(game.assets.mainFont, Color.WHITE));
        timerLabel.setSize(clockBackground.getWidth() * 0.78f, clockBackground.getHeight());
        timerLabel.setFontScale(LanguageData.fontScale * 2F);
        TextUtils.fitLabel(timerLabel, 0.8F);
        timerLabel.setPosition(clockBackground.getX() + clockBackground.getWidth() * 0.22f, clockBackground.getY() + (uiScale * 3F));
        timerLabel.setAlignment(1); // center
        timerLabel.setColor(normalColor);
        timerLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Tapping the clock toggles its alpha between 0 and 1, and refreshTimerLabel keeps
                // that alpha.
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
        refreshTimerLabel();

        secretTable = new Table();
        secretTable.setSize(getScreenWidth() * 0.775f, uiScale * 57f);
        secretTable.setPosition(
                (getScreenWidth() - secretTable.getWidth()) / 2f,
                headerBar.getY() + (uiScale * 14f)
        );
        stage.addActor(secretTable);

        coverTable = new Table();
        coverTable.setSize(getScreenWidth() * 0.775f, uiScale * 57f);
        coverTable.setPosition(
                (getScreenWidth() - secretTable.getWidth()) / 2f,
                headerBar.getY() + (uiScale * 14f)
        );
        stage.addActor(coverTable);

        buildSecretRows();

        footerBar = new Image(game.assets.footerRegion);
        footerBar.setSize(getScreenWidth(), getScreenWidth() * 0.33f);
        footerBar.setPosition(0, 0 - footerBar.getHeight() * 0.06f);
        stage.addActor(footerBar);

        TextureRegionDrawable d1 = new TextureRegionDrawable(game.assets.submitButtonRegions.get(0));
        TextureRegionDrawable d2 = new TextureRegionDrawable(game.assets.submitButtonRegions.get(1));
        TextButton.TextButtonStyle ts = new TextButton.TextButtonStyle(d1, d2, null, game.assets.textFont);

        submitButton = new LabeledButton2(game.texts.getFinishRound().toUpperCase(Locale.ROOT), ts, 0.8f, 0.8f);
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
        TextButton.TextButtonStyle tsb = new TextButton.TextButtonStyle(d1b, d1b, null, game.assets.textFont);

        waitingButton = new LabeledButton2(game.texts.getFinishRound().toUpperCase(Locale.ROOT), tsb, 0.8f, 0.8f);
        waitingButton.setSize(submitButton.getWidth(), submitButton.getHeight());
        waitingButton.setPosition(submitButton.getX(), submitButton.getY());
        // waitingButton sits exactly over submitButton and replaces it while it is the opponent's
        // turn.
        waitingButton.setVisible(false);
        stage.addActor(waitingButton);

        boardTable = new Table();
        boardTable.setSize(getScreenWidth(), uiScale * 50f);
        boardTable.setPosition(
                0,
                submitButton.getTop() + (this.footerBar.getTop() - submitButton.getTop() - boardTable.getHeight()) / 2f
        );
        stage.addActor(boardTable);

        Image img = new Image(game.assets.trayRegion);
        img.setSize(getScreenWidth(), boardTable.getHeight() * 0.26f);
        img.setPosition(0, boardTable.getY() + (boardTable.getHeight() * 0.39f));
        stage.addActor(img);

        // Tray slots split boardTable into colorCount equal columns with the peg centered. At 1080
        // wide with 6 colors and cellSize 100, columns are 180 wide and x = 40 + 180 * i.
        // getColumnX repeats this formula and must stay in step.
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

            // Slot i shows availableColors[i]. The loop runs over colorCount, so availableColors
            // needs at least that many entries.
            PegColor cell = game.match.config.availableColors[i];
            slotButtons[i] = new SlotButton(game, this, cell, i);
            stage.addActor(slotButtons[i]);
        }

        awardImage = new Image(game.assets.awardRegion);
        awardImage.setSize(uiScale * 300f, uiScale * 300F);
        awardImage.setPosition(
                (getScreenWidth() - awardImage.getWidth()) / 2,
                (getScreenHeight() - awardImage.getHeight()) / 2
        );

        awardImage.setVisible(false);
        awardImage.setColor(1, 1, 1, 0);
        stage.addActor(awardImage);

        com.badlogic.gdx.scenes.scene2d.ui.Button helpButton = new Button(new TextureRegionDrawable(game.assets.helpButtonRegion));
        helpButton.setSize(submitButton.getHeight() / TextUtils.aspectRatio(game.assets.helpButtonRegion), submitButton.getHeight());
        helpButton.setX(getScreenWidth() - helpButton.getWidth());
        helpButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.logEvent(UiEvent.MATCH_BTN_HELP);
                game.sounds.playClick();
                startByDifficulty(true);
            }
        });
        stage.addActor(helpButton);

        Image imgH = new Image(game.assets.helpIconRegion);
        imgH.setSize(helpButton.getWidth() * 1f, helpButton.getHeight() * 1f);
        imgH.setPosition(helpButton.getX() + helpButton.getWidth() * 0.5f, helpButton.getY() + helpButton.getHeight() * 0.5f, 1); // centered
        // Touches pass through the icon to helpButton beneath it.
        imgH.setTouchable(Touchable.disabled);
        stage.addActor(imgH);

        pollRemoteState();
        refreshStatusLabel();
    }

    private void scrollBy(float delta) {
        cameraController.a.n = cameraController.a.n += delta;
        // The upper bound is raised to scrollMin when scrollMax is lower, so a short board never
        // gets an inverted range.
        cameraController.a.n = g_2.b(cameraController.a.n, scrollMin, Math.max(scrollMin, scrollMax));
        cameraController.e();
        // targetScroll follows the manual scroll so animateScroll does not pull it back.
        targetScroll = cameraController.a.n;
    }

    /**
     * The secret comes from palette. EMPTY positions keep the bare hole; others use the peg region
     * at the color's ordinal. Each cover image starts on one of the first nine peg regions.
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

        slideImage = new Image(game.assets.secretCoverRegion);
        slideImage.setSize(secretTable.getWidth(), secretTable.getHeight());
        slideImage.setPosition(
                secretTable.getX(),
                secretTable.getY() + 2f
        );
        stage.addActor(slideImage);
        // On the first round the slide starts past the right screen edge so showAnimationOnCover
        // can move it in over the secret.
        if (game.match.rounds.size() == 1) {
            slideImage.setX(getScreenWidth());
        }
    }

    /**
     * A differing round count rebuilds the list from the remote guesses. Otherwise, during the
     * opponent's turn, the last row takes the opponent's code when it differs.
     */
    private void checkRemoteGuess() {
        if (game.match == null || !game.match.multiplayer) return;
        if (game.multiplayer.state == null) return;
        if (game.multiplayer.state.guesses.size() != game.match.rounds.size()) {
            rebuildFromRemote();
            return;
        }
        boolean b = false;

        if (!game.multiplayer.isMyTurn()) {
            String followStringCode = game.match.rounds.get(game.match.rounds.size() - 1).code;
            String opponentStringCode = game.multiplayer.state.guesses.get(game.match.rounds.size() - 1);

            if (!followStringCode.equals(opponentStringCode)) {
                b = true;
            }
        }

        if (b) {
            applyRemoteLastGuess();
        }
    }

    /**
     * Copies only into an all-empty current row, moving each non-empty color's tray slot into its
     * column; EMPTY positions stay empty. Returns false if the current row holds any peg.
     */
    private boolean fillRowFromGuess(int rowIndex) {
        boolean empty = true;
        for (int i = 0; i < game.match.config.palette.length; i++) {
            if (!(game.match.getCurrentRound().code.charAt(i) == PegColor.EMPTY.symbol)) {
                empty = false;
                break;
            }
        }
        if (!empty) return false; // fill only when empty

        RoundGuess item = game.match.rounds.get(rowIndex);
        String code = item.code;

        for (int i = 0; i < game.match.config.palette.length; i++) {
            PegColor cell = PegColor.fromSymbol(code.charAt(i));
            if (cell == PegColor.EMPTY) continue;
            SlotButton s = findSlot(cell);
            s.moveToColumn(i);
        }

        return true;
    }

    private void applyRemoteLastGuess() {
        game.match.dirty = true;
        game.match.rounds.get(game.match.rounds.size() - 1).code = game.multiplayer.state.guesses.get(game.match.rounds.size() - 1);
    }

    // slides the peg displaced by a drop back to the column the dragged peg came from
    private void animatePendingMove() {
        // The swap animation lasts 100 ms. After that it is committed through cancelPendingMove
        // and nothing more is drawn.
        if (pendingMoveTime <= 0) return;
        if (pendingMoveTime + 100 < System.currentTimeMillis()) {
            cancelPendingMove();
            return;
        }
        // progress runs from 0 to 1 over the 100 ms. For example, 50 ms in, the peg is drawn
        // halfway between the two columns.
        float progress = (System.currentTimeMillis() - pendingMoveTime) / 100f;

        int row = game.match.getCurrentRound().index;
        float xFrom = cellX(pendingFromIndex, row) + rowHeight / 2f;
        float x = xFrom + (cellX(pendingToIndex, row) + rowHeight / 2f - xFrom) * progress;
        float y = getRowY(game.match.getCurrentRound().index) + rowHeight / 2f;
        // This draws into the batch pass opened in drawBoard, so it must only be called between
        // that pass's batch calls.
        pegSprites[pendingCell.ordinal()].A(
                x - cellSize / 2,
                y - cellSize / 2,
                pegSize,
                pegSize
        );
        pegSprites[pendingCell.ordinal()].o(batch);
    }

    /**
     * Every rebuilt round except the last is marked completed.
     */
    private void rebuildFromRemote() {
        game.match.dirty = true;
        game.match.rounds.clear();
        MatchState data = game.multiplayer.state;
        for (int i = 0; i < data.guesses.size(); i++) {
            String code = data.guesses.get(i);
            RoundGuess g = RoundGuess.create(i, game.match.config.paletteString.length(), code);
            game.match.rounds.add(g);
            g.completed = i < data.guesses.size() - 1;
        }
        game.match.recalculate();
    }

    /**
     * Draws 20 rows past the last round. Rows from size + 1 on get the empty-row sprite, row index
     * size gets nothing, and rows below getRowCount get the row and feedback areas. currentOnly
     * draws only the last round; otherwise every other row is drawn, so drawBoard can dim them
     * separately.
     */
    private void drawGrid(boolean currentOnly) {
        for (int i = 0; i < game.match.rounds.size() + 20; i++) {
            float y = getRowY(i);
            boolean current = i == game.match.rounds.size() - 1;

            if (i >= game.match.rounds.size() + 1) {
                emptyRowSprite.K(y);
                emptyRowSprite.o(batch);
                continue;
            }

            if (i >= getRowCount()) continue;

            boolean skip = (currentOnly && !current) || (!currentOnly && current);
            if (skip) continue;

            // The row area and feedback area together span 7500 + 2500 = 10000 units, the figure
            // resetCamera divides by the screen width.
            batch.z(game.assets.rowRegion, getOffset(1, i), y, 7500f, rowHeight);
            batch.z(game.assets.feedbackAreaRegion, getOffset(2, i), y, 2500f, rowHeight);
        }
    }

    private void loadPegSprites() {
        boolean symbols = game.settings.useSymbolPegs();
        for (int i = 0; i < pegSprites.length; i++) {
            if (symbols) {
                pegSprites[i] = new com.badlogic.gdx.graphics.g2d.i_2(
                        game.assets.symbolPegRegions.get(i)
                );
            } else {
                pegSprites[i] = new com.badlogic.gdx.graphics.g2d.i_2(
                        game.assets.pegRegions.get(i)
                );
            }
        }
    }

    private void drawSelection() {
        if (!dragActive) return;
        batch.C(cameraController.f);
        batch.w();
        batch.setColor(1, 1, 1, 0.5f);
        drawGrid(false);
        batch.e();
    }

    private void hideSlideIfDone() {
        if (!FeatureFlags.isSecretVisible()) return;
        slideImage.setVisible(false);
    }

    private void drawPegs() {
        int length = game.match.config.palette.length;
        int lastColumn = length - 1;
        // lastColumn / 2 is integer division. For 5 pegs: pairCount 3, size 2500 / 5 = 500,
        // pairWidth 2100 / 3 = 700, oddShift 1. For 4 pegs: pairCount 2, size 625, pairWidth 1050,
        // oddShift 0.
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
                FeedbackColor color = FeedbackColor.fromSymbol(guess.feedback.charAt(i));

                // feedback pegs are laid out in pairs: even index on the lower lane, odd index above and shifted right
                int pairIndex = i / 2;
                int lane = i % 2;
                float x = startX + size / 4f * oddShift + pairIndex * pairWidth;
                // Lane 0 resolves to centerY + rowHeight / 4, and lane 1 to centerY - rowHeight /
                // 4.
                float laneY = (0 - lane) * laneOffset + centerY - (lane - 1) * laneOffset;
                float y;
                if (lane == 0) {
                    y = laneY - 0.1f * size;
                } else {
                    y = laneY + 0.1f * size;
                    x += pairWidth * 0.5f;
                }
                float easeX;
                if (row != getRowCount() - 1 && (row != getRowCount() || !game.match.finished)) {
                    easeX = 0f;
                } else {
                    easeX = getEaseOffset(i, i == lastColumn);
                }
                float half = size / 2f;
                float pegX = x + half + easeX - half;
                float holeX = pegX - easeX;
                // An empty feedback slot never takes the reveal slide; it stays on its hole.
                if (color == FeedbackColor.EMPTY) {
                    pegX = holeX;
                }

                float pegY = y - half;
                // While a peg is dragged, every row other than the current one is drawn with 0.5
                // set on the sprite. The value goes back to 1 right after because one sprite
                // object is reused for every cell of every row.
                boolean t = row != game.match.rounds.size() - 1;
                if (dragActive && t) {
                    cellSprite.p().a = 0.5f;
                }
                cellSprite.A(holeX, pegY, size, size);
                cellSprite.o(batch);
                if (dragActive && t) {
                    cellSprite.p().a = 1f;
                }
                com.badlogic.gdx.graphics.g2d.i_2 spr = colorSprites[color.ordinal()];
                if (dragActive && t) {
                    spr.p().a = 0.5f;
                }
                spr.A(pegX, pegY, size, size);
                spr.o(batch);
                if (dragActive && t) {
                    spr.p().a = 1f;
                }
            }
        }
    }

    private boolean isBoardFull() {
        // Counts the rows that fit between header and footer, rounded up: visible pixels times
        // unitScaleY over rowHeight. Once reached, a submit scrolls one row further.
        int maxRows = (int) Math.ceil((getScreenHeight() - headerBar.getHeight() - topBar.getHeight() - footerBar.getHeight()) * unitScaleY / rowHeight);
        return game.match.rounds.size() >= maxRows;
    }

    /**
     * rowNumberFont comes from shared assets, so its color and the m setting are put back after
     * drawing. Labels are centered on the row through xHeight.
     */
    private void drawRowLabels() {
        BitmapFont font = game.assets.rowNumberFont;
        font.setColor(ROW_LABEL_COLOR);
        font.getData().m(8F);
        for (int i = 0; i < getRowCount(); i++) {
            float x = getOffset(0, i);
            float y = getRowY(i);
            int index = game.match.rounds.get(i).index;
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
        font.getData().m(1F);
    }

    /**
     * EASY shows help only when forced by the help button. HARD and INSANE share the hard dialog.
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
     * While a peg is held, the hovered column of the current row is drawn 1.2 times larger and
     * recentered: 100 becomes 120, shifted back by 10.
     */
    private void drawGuesses() {
        for (int row = 0; row < getRowCount(); row++) {
            float rowY = getRowY(row);
            String code = game.match.rounds.get(row).code;
            for (int i = 0; i < game.match.config.palette.length; i++) {
                PegColor color = PegColor.fromSymbol(code.charAt(i));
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
                    cellSprite.p().a = 0.5f;
                }
                cellSprite.A(x, y, size, size);
                cellSprite.o(batch);
                if (dragActive && t) {
                    cellSprite.p().a = 1f;
                }
                if (dragActive && t)
                    pegSprites[color.ordinal()].B(pegSprites[color.ordinal()].p().r, pegSprites[color.ordinal()].p().g, pegSprites[color.ordinal()].p().b, 0.5f);
                pegSprites[color.ordinal()].A(x, y, size, size);
                pegSprites[color.ordinal()].o(batch);
                if (dragActive && t)
                    pegSprites[color.ordinal()].B(pegSprites[color.ordinal()].p().r, pegSprites[color.ordinal()].p().g, pegSprites[color.ordinal()].p().b, 1f);
            }
        }
    }

    /**
     * Any open popup is closed first so only one is shown.
     */
    private void showHardDialog() {
        dismissPopup();
        game.logEvent(UiEvent.MATCH_DIALOG_HARD);
        popup = new PromptDialog(
                this.game,
                game.texts.getHardTitle(),
                game.texts.getHardMessage()
        )
                .addButton(game.texts.getOk(), new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        game.sounds.playClick();
                        dismissPopup();
                    }
                })
                .showOn(this.stage);
    }

    /**
     * Order: the background in the stage viewport, then the dimmed rows (only while dragging),
     * then the board in the controller's camera. Labels come before guesses and feedback pegs so
     * the pegs draw on top.
     */
    private void drawBoard(float delta) {
        batch.C(stage.getViewport().c().f);
        batch.w();
        batch.z(game.assets.backgroundRegion, 0, 0, getScreenWidth(), getScreenHeight());
        batch.e();

        // selection

        drawSelection();

        batch.C(cameraController.f);
        batch.w();
        batch.setColor(1, 1, 1, 1);
        // While dragging, the non-current rows were already drawn dimmed by drawSelection, so only
        // the current row is drawn here.
        if (!dragActive) {
            drawGrid(false);
        }
        drawGrid(true);

        drawRowLabels();

        animatePendingMove();

        drawGuesses();
        drawPegs();

        batch.e();
    }

    private void showMediumDialog() {
        dismissPopup();
        game.logEvent(UiEvent.MATCH_DIALOG_MEDIUM);
        popup = new PromptDialog(
                this.game,
                game.texts.getMediumTitle(),
                game.texts.getMediumMessage()
        )
                .addButton(game.texts.getOk(), new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        game.sounds.playClick();
                        dismissPopup();
                    }
                })
                .showOn(this.stage);
    }

    /**
     * A tap is a release within 200 ms, moved at most 20 * uiScale on each axis, inside the tray
     * strip. It places that slot's color in the first empty column.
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
        helpOverlay = new HelpSource(game, this, HelpTopic.HOWTOPLAY);
        stage.addActor(helpOverlay);
        helpOverlay.show();
    }

    private boolean trySubmitGuess() {
        if (game.match == null) return false;
        if (game.match.ended) return false;
        if (game.match.multiplayer) {
            if (!game.multiplayer.isMyTurn()) return false;
        }
        // A release within 100 ms of touch-down counts as a tap rather than a drop, and the held
        // peg goes back to the tray.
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
            game.showMessage(game.texts.getTooManySameColor());
            selectedSlot.returnToTray();
            return false;
        }

        PegColor sourceCell = game.board.getPeg(column);
        boolean cellLifted = sourceCell != PegColor.EMPTY;

        if (cellLifted & selectedSlot != null) {
            // A drop onto an occupied column becomes a swap only when the peg was lifted from this
            // row and the touch began on that same column. Tray pickups carry sourceColumn -1. The
            // displaced peg then slides to touchDownIndex.
            if (selectedSlot.sourceColumn >= 0 && touchDownIndex == selectedSlot.sourceColumn) {
                startPendingMove(sourceCell, column, touchDownIndex);
            }
        }

        game.sounds.playDrop();

        // The dropped color overwrites the column even during a swap. The displaced color is
        // written to the other column when the pending move commits.
        game.board.setPeg(column, selectedSlot.color);
        game.match.dirty = true;
        return true;
    }

    private boolean handleUnfinishable() {
        switch (game.board.checkFinishable()) {
            case NOT_FINISHABLE_GUESS_NOT_SET: {
                game.showMessage(game.texts.getGuessNotSet(game.match.config.palette.length));
                return true;
            }
            case NOT_FINISHABLE_EXCEED_GUESS_NOT_SET: {
                game.showMessage(game.texts.getExceedGuessNotSet());
                return true;
            }
            case NOT_FINISHABLE_TOO_SOON: {
                return true;
            }
            case NOT_FINISHABLE_REPEATED_GUESS: {
                game.showMessage(game.texts.getRepeatedGuess());
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Flushes first, which clears any selection, then looks for a tray slot within 8 * uiScale of
     * the touch. pickUp(-1) marks a tray pickup. Returns true even when the slot is hidden.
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
     * This commits the swap despite its name. The displaced peg is written into the column the
     * dragged peg came from, then the pending state is cleared. A pendingMoveTime of 0 means
     * nothing is pending.
     */
    private void cancelPendingMove() {
        if (pendingMoveTime <= 0) return;
        game.board.setPeg(pendingToIndex, pendingCell);

        pendingFromIndex = -1;
        pendingToIndex = -1;
        pendingCell = null;
        pendingMoveTime = 0L;
    }

    /**
     * Lifts the peg in the touched column of the current row. pickUp receives that column so a
     * later drop can become a swap.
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

    private boolean tryTapOrSubmit() {
        if (tryTapSlot()) return true;
        if (trySubmitGuess()) return true;
        return false;
    }

    /**
     * Scrolling starts only after the raw pointer moves more than 500 vertically from touch-down,
     * and only for touches that began above the tray.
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
     * scrollMin and viewHeight are set here. updateMaxScroll reads viewHeight, so this must run
     * before it, as buildUi does.
     */
    private void updateCameraBounds() {
        n_2 p1 = new n_2(0, getScreenHeight(), 0);
        n_2 p2 = new n_2(getScreenWidth(), 0, 0);
        stage.getCamera().a(p1);
        stage.getCamera().a(p2);
        cameraController.c(p1);
        cameraController.c(p2);
        float minY = p1.n;
        float maxY = p2.n;
        float height = maxY - minY;

        // center the board between the header and the footer
        float desiredScreenPos = (headerBar.getY() + footerBar.getTop()) / 2f;
        float fraction = desiredScreenPos / getScreenHeight();
        float desiredWorldY = minY + (1f - fraction) * height;

        cameraController.a.m = 5000F;
        cameraController.a.n = desiredWorldY;
        cameraController.e();

        n_2 top = new n_2(0, footerBar.getTop(), 0);
        n_2 bottom = new n_2(0, headerBar.getY(), 0);
        stage.getCamera().a(top);
        stage.getCamera().a(bottom);

        // The y values are flipped against screen height between the two conversions.
        top.n = getScreenHeight() - top.n;
        bottom.n = getScreenHeight() - bottom.n;

        cameraController.c(top);
        cameraController.c(bottom);
        float visibleTop = top.n;
        float visibleBottom = bottom.n;
        scrollMin = desiredWorldY - visibleTop;
        viewHeight = Math.abs(visibleBottom - visibleTop);
    }

    private void resetCamera() {
        cameraController.a.m = 5000F;
        cameraController.a.n = 5000F;
        cameraController.o = 1f;
        cameraController.e();

        n_2 p1 = new n_2(0, footerBar.getTop(), 0);
        n_2 p2 = new n_2(getScreenWidth(), headerBar.getY(), 0);
        n_2 p0 = new n_2((p1.m + p2.m) / 2F, (p1.n + p2.n) / 2F, 0f);

        stage.getCamera().a(p1);
        stage.getCamera().a(p2);
        stage.getCamera().a(p0);
        p1.n = getScreenHeight() - p1.n;
        p2.n = getScreenHeight() - p2.n;
        p0.n = getScreenHeight() - p0.n;
        cameraController.c(p1);
        cameraController.c(p2);
        cameraController.c(p0);

        float width = Math.abs(p2.m - p1.m);
        // 10000 is divided by the width between the two corners after both conversions. It matches
        // the 7500 + 2500 a row and its feedback area take in drawGrid.
        cameraController.o = 10000f / width;

        cameraController.a.m = 5000F;
        cameraController.a.n = 5000F;
        cameraController.e();
    }

    private void updateFrame(float delta) {
        pollRemoteState();
        updateProgress();
        tickTimer(delta);
        trackMatch();
        flushPendingState();
        positionDraggedSlot();
        updateSelectionState();
        animateScroll(delta);
    }

    private SlotButton findSlot(PegColor cell) {
        for (SlotButton s : slotButtons) {
            if (s.color == cell) return s;
        }
        return null;
    }

    /**
     * Returns the peg to the tray when the INSANE color limit would be passed or the row has no
     * empty column. selectedSlot is cleared before the move.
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
            game.showMessage(game.texts.getTooManySameColor());
            slot.returnToTray();
            return;
        }

        slot.moveToColumn(game.board.firstEmptySlot());
    }

    /**
     * Both corners are converted and compared through min and max, so the test holds however the
     * conversion orients the axes. This pads by 8 * uiScale, while slotAt uses exact bounds. Both
     * reuse tempVec2A and tempVec2B.
     */
    private SlotButton slotAtPoint(float x, float y) {
        for (int i = 0; i < slotButtons.length; i++) {
            tempVec2A.m = 0;
            tempVec2A.n = 0;
            slotButtons[i].localToStageCoordinates(tempVec2A);
            tempVec2B.m = slotButtons[i].getWidth();
            tempVec2B.n = slotButtons[i].getHeight();
            slotButtons[i].localToStageCoordinates(tempVec2B);
            if (x < Math.min(tempVec2A.m, tempVec2B.m) - (8 * uiScale)) continue;
            if (x > Math.max(tempVec2A.m, tempVec2B.m) + (8 * uiScale)) continue;
            if (y < Math.min(tempVec2A.n, tempVec2B.n) - (8 * uiScale)) continue;
            if (y > Math.max(tempVec2A.n, tempVec2B.n) + (8 * uiScale)) continue;
            return slotButtons[i];
        }
        return null;

    }

    /**
     * Runs at most once a second. The top bar stays hidden for the first 4 seconds of a match and
     * until the app has been launched twice. Progress is started only once.
     */
    private void updateProgress() {
        if (this.lastProgressUpdate + 1000 > System.currentTimeMillis()) return;
        this.lastProgressUpdate = System.currentTimeMillis();
        if (game.match.seconds <= 4) {
            topBar.setVisible(false);
            return;
        }
        if (game.settings.getLaunchCount() < 2) {
            topBar.setVisible(false);
            return;
        }
        if (!progressStarted) {
            progressStarted = true;
            game.progress.start();
        }
        float newValue = game.progress.getValue();
        if (newValue == lastProgressValue) return;
        lastProgressValue = newValue;

        topBar.setVisible(newValue >= 1);

        // The value is a percent of screen height: 5 on a 1920-high screen gives 96. Values below
        // 1 hide the bar.
        if (newValue >= 1) topBar.setHeight((getScreenHeight() * newValue) / 100F);

        // Everything in the header stacks under topBar, so its height change must be carried down.
        layoutHeader();
    }

    /**
     * The controller value moves toward targetScroll at 4000 units/s, times 4 from 3000 away,
     * times 8 from 6000 and times 16 from 12000. At 60 fps a 7000 gap moves about 4000 / 60 * 8 ≈
     * 533 per frame. A negative gap is covered in one frame, since Math.min then picks diff.
     */
    private void animateScroll(float delta) {
        if (cameraController.a.n == targetScroll) return;

        float diff = targetScroll - cameraController.a.n;

        float scrollSpeed = 4000;
        scrollSpeed *= delta;

        if (diff >= 12000) scrollSpeed *= 16;
        else if (diff >= 6000) scrollSpeed *= 8;

        else if (diff >= 3000) scrollSpeed *= 4;

        float moveAmount = Math.min(diff, scrollSpeed);
        cameraController.a.n += moveAmount;

        cameraController.e();
    }

    /**
     * Lets the view scroll until five rows past the last round sit at mid-view. With 3 rounds the
     * limit is getRowY(8) - viewHeight / 2.
     */
    private void updateMaxScroll() {
        scrollMax = getRowY(game.match.rounds.size() + 5) - viewHeight / 2f;
    }

    /**
     * Only the current round's row is hit-tested, with square cells rowHeight wide starting at
     * cellX. Returns -1 outside them.
     */
    private int columnAt(float mx, float my) {
        int row = game.match.getCurrentRound().index;
        float ry = getRowY(row);
        if (my < ry) return -1;
        if (my > ry + rowHeight) return -1;
        return columnInRow(mx, row);
    }

    /**
     * Counts whole seconds from frame deltas, adding at most one second per frame. A gap of 2 s or
     * more drops the accumulated time, so a long stall adds no seconds instead of several.
     */
    private void tickTimer(float delta) {
        if (game.match == null) return;
        if (game.match.ended) return;
        // Shows 0 before the first tick.
        if (tickAccumulator == 0f && game.match.seconds == 0) refreshTimerLabel();
        // Single-player time stops while the help overlay exists; in multiplayer it keeps running.
        if (!game.match.multiplayer && helpOverlay != null) return;
        tickAccumulator += delta;
        if (tickAccumulator < 0f) tickAccumulator = 0f;

        if (tickAccumulator >= 2f) {
            tickAccumulator = 0f;
        }

        if (tickAccumulator < 1f) return;
        tickAccumulator -= 1f;

        game.match.seconds++;
        refreshTimerLabel();
    }

    /**
     * Single player counts match.seconds up. Multiplayer shows the state's secondsLeft clamped at
     * 0, turning red at 5 or less and ticking at most once per 600 ms.
     */
    private void refreshTimerLabel() {
        int seconds = game.match.seconds;
        Color color = normalColor;
        if (game.match.multiplayer) {

            if (game.multiplayer.state != null) {

                seconds = game.multiplayer.state.secondsLeft;

                if (seconds < 0) seconds = 0;
                if (seconds <= 5) {
                    color = Color.RED;
                    if (lastWarningTime + 600 < System.currentTimeMillis()) {
                        lastWarningTime = System.currentTimeMillis();
                        game.sounds.playTick();
                    }
                }
            }
        }
        // Only the RGB changes. Alpha is kept, so a clock hidden by tapping stays hidden.
        timerLabel.setColor(color.r, color.g, color.b, timerLabel.getColor().a);
        timerLabel.setText(
                TextUtils.formatTime(seconds)
        );
    }

    /**
     * The held slot is centered on the touch, but left alone while it animates.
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
     * Only EN, ES and PT have exit textures; any other language throws.
     */
    private p1.b_2<com.badlogic.gdx.graphics.g2d.k_2.a_2> getButtonTextures() {
        switch (game.settings.getLanguage()) {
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
        throw new RuntimeException("Language not supported: " + game.settings.getLanguage());
    }

    /**
     * A held peg counts as dragged only after 200 ms; that is what dims the other rows.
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

    private PegColor slotAt(float mx, float my) {
        for (int i = 0; i < slotButtons.length; i++) {
            tempVec2A.m = 0;
            tempVec2A.n = 0;
            slotButtons[i].localToStageCoordinates(tempVec2A);
            tempVec2B.m = slotButtons[i].getWidth();
            tempVec2B.n = slotButtons[i].getHeight();
            slotButtons[i].localToStageCoordinates(tempVec2B);
            if (mx < Math.min(tempVec2A.m, tempVec2B.m)) continue;
            if (mx > Math.max(tempVec2A.m, tempVec2B.m)) continue;
            if (my < Math.min(tempVec2A.n, tempVec2B.n)) continue;
            if (my > Math.max(tempVec2A.n, tempVec2B.n)) continue;
            return slotButtons[i].color;
        }
        return null;
    }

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
        // Once the match has ended, the slide is left where finishRound's animation moves it.
        if (game.match.ended) {
            return;
        }
        slideImage.setPosition(
                secretTable.getX(),
                secretTable.getY() + 2f
        );
    }

    /**
     * Type 0 is used for row labels (70), type 1 for guess cells (0), and type 2 for the feedback
     * area (7500). Any other type gets 0.
     */
    private float getOffset(int type, int row) {
        float typedOffset = 0F;
        if (type == 0) typedOffset = 70F;
        if (type == 2) typedOffset = 7500F;

        if (game.match.finished) {
            return typedOffset;
        }

        float easeOffset = 0F;
        // While newRowPending is set, the newest row slides from 10000 units out back to 0 over
        // 200 ms. For example, 50 ms in, a is 0.25 and the offset is 7500. The flag clears itself
        // here once a reaches 1, so this getter has a side effect.
        if (newRowPending && row == game.match.rounds.size() - 1) {
            float a = (System.currentTimeMillis() - rowFlashStart) / 200f;
            easeOffset = (1 - a) * 10000F;
            if (a >= 1) newRowPending = false;
        }
        return typedOffset + easeOffset;
    }

    /**
     * The first call logs at once because lastTrackTime starts at 0; after that, at most every
     * 180000 ms. Failures are logged and the frame continues.
     */
    private void trackMatch() {
        if (lastTrackTime + (3 /* minutes */ * 60000) > System.currentTimeMillis()) return;

        lastTrackTime = System.currentTimeMillis();
        try {
            game.analytics.logScreen(("Match_" + game.match.config.mode));
        } catch (Exception e) {
            ErrorLogger.log("MATCH_TRACK_EXCEPT", e);
        }
    }

    /**
     * Feedback pegs of the newest row slide in one after another. Column c finishes after (c + 1)
     * * 100 ms, starting 2000 units along x. At 250 ms, column 4 is at 250 / 500 = 0.5, which
     * gives an offset of 1000.
     */
    private float getEaseOffset(int column, boolean wrap) {
        if (!revealing) return 0F;
        float elapsed = System.currentTimeMillis() - revealStartTime;
        float partialPercent = elapsed / (long) ((column + 1) * 100);


        if (partialPercent > 1) {
            // Only the last column ends the reveal. It hands over to the new row's slide-in in
            // getOffset, so the two animations run in sequence.
            if (wrap) {
                revealing = false;
                newRowPending = true;
                rowFlashStart = System.currentTimeMillis();
            }
            partialPercent = 1;
        }
        return ((1 - partialPercent) * 2000);
    }

    private void refreshStatusLabel() {
        if (!game.match.multiplayer) return;
        if (game.multiplayer.isMyTurn()) {
            statusLabel.setText(game.texts.getYourTurn());
        } else {
            statusLabel.setText(game.texts.getOpponentTurn());
        }
        TextUtils.fitLabel(statusLabel, 0.8f);
    }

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
     * Polls at most once a second; the timestamp lives on game.multiplayer.
     */
    private void pollRemoteState() {
        if (!game.match.multiplayer) return;

        if (game.multiplayer.lastPollTime + 1000 >= System.currentTimeMillis()) return;

        game.multiplayer.lastPollTime = System.currentTimeMillis();

        game.multiplayer.refresh(new Runnable() {
            @Override
            public void run() {
                onRemoteUpdate();
            }
        });
    }

    /**
     * Labels are 1-based and padded to two digits: index 0 is "01", 9 is "10" and 99 is "100". The
     * cache grows to y + 20 entries when y is past its end, so the first call with y 0 builds "01"
     * to "20".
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
     * Runs only when match.dirty is set. It recomputes scrollMax, drops the held peg, and resets
     * moved tray slots, then scrolls back if either of the last two happened. Called every frame
     * and on each tray touch-down.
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
     * Passes two probes one pixel apart on each axis through the controller; the differences give
     * unitScaleX and unitScaleY. The y probe steps by -1 (1000 to 999). This must run after
     * setupCameras.
     */
    private void computeUnitScale() {

        tempVec3.m = 1000f;
        tempVec3.n = 1000f;
        cameraController.c(tempVec3);

        float x0 = tempVec3.m;
        float y0 = tempVec3.n;

        tempVec3.m = 1001f;
        tempVec3.n = 999f;
        cameraController.c(tempVec3);

        unitScaleX = tempVec3.m - x0;
        unitScaleY = tempVec3.n - y0;
    }

    /**
     * Column 2 is at offset + 2 * rowHeight + 600, where the offset includes the row's slide-in.
     */
    private float cellX(int column, int row) {
        return getOffset(1, row) + ((column) * rowHeight) + 600f;
    }

    /**
     * Row 0 is at y 0, and each row adds rowHeight.
     */
    private float getRowY(int row) {
        return rowHeight * (row);
    }

    /**
     * While feedback is being revealed, the last row is left out, so it only appears with its
     * slide-in.
     */
    private int getRowCount() {
        if (game.match.finished) return game.match.rounds.size();
        else if (revealing) return game.match.rounds.size() - 1;
        else return game.match.rounds.size();
    }

    /**
     * A tap on a peg in a past row puts that color into the first empty column of the current row.
     * The touch must start above the tray, and the last round is excluded.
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

        PegColor cell = PegColor.fromSymbol(game.match.rounds.get(row).code.charAt(column));
        if (cell == null || cell == PegColor.EMPTY) return false;

        placeCell(cell);
        return true;
    }

    /**
     * Handles a tap on a past row, left of its first cell, which copies the whole row. Within a
     * second of the last guess the tap is consumed but nothing is copied.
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

        if (game.board.lastGuessTime + 1000 > System.currentTimeMillis()) return true;

        boolean filled = fillRowFromGuess(row);
        return filled;
    }

    /**
     * Only for a quick tap, released within 150 ms, with no popup showing and not on a tray slot.
     * Auto fill is tried before hint fill.
     */
    private void tryAutoActions() {
        if (touchDownTime + 150 < System.currentTimeMillis()) return;
        if (popup != null && popup.isVisible()) return;
        SlotButton slot = slotAtPoint(touchDownX, touchDownY);
        if (slot != null) return;
        boolean d = tryAutoFill();
        if (d) return;
        tryHintFill();
    }

    /**
     * Submits are limited to one per second. lastSubmitTime starts at -9999 so the first one
     * passes.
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

    private void submitRemote() {
        if (!game.multiplayer.isMyTurn()) return;
        if (handleUnfinishable()) return;

        resetTargetScroll();

        if (isBoardFull()) {
            targetScroll += rowHeight;
        }
        game.multiplayer.sendTurn(true);
        game.match.dirty = true;

        // The board is recorded as played once five rounds exist.
        if (game.match.rounds.size() >= 5) {
            game.settings.addPlayedBoard(game.match.config.paletteString);
        }
    }

    private void submitLocal() {
        // Submitting an empty row copies the previous guess into it instead of submitting, once a
        // second has passed since the last guess.
        if (fillPreviousRow()) return;
        if (handleUnfinishable()) return;

        resetTargetScroll();

        boolean success = game.board.submitGuess();
        if (!success) return;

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
     * The refresh callback can arrive after this screen was left or the match ended, hence the
     * guards.
     */
    private void onRemoteUpdate() {
        if (game.getCurrentScreen() != this) return;
        if (game.match == null) return;
        if (game.match.ended) return;
        if (!game.match.multiplayer) return;

        if (game.multiplayer.state == null) return;

        if (game.multiplayer.state.guesses.size() == 0) return;

        checkRemoteGuess();

        if (!game.multiplayer.isMyTurn()) {
            game.match.dirty = true;
        }
        refreshStatusLabel();
        refreshTimerLabel();

        submitButton.setVisible(game.multiplayer.isMyTurn());
        waitingButton.setVisible(!submitButton.isVisible());
        for (int i = 0; i < slotButtons.length; i++) {
            // Tray slots and their holes fade to 0.4 while waiting for the opponent.
            slotButtons[i].getColor().a = waitingButton.isVisible() ? 0.4f : 1f;
            slotImages[i].getColor().a = slotButtons[i].getColor().a;
        }

        if (game.multiplayer.state.finished) {
            if (!game.match.finished) {
                game.match.finished = true;
                // A finished remote match without a winner counts as a draw.
                if (game.match.winner == null) game.match.winner = Winner.DRAW;
                switch (game.match.winner) {
                    case LOCAL_PLAYER -> showToast(
                            game.texts.getYouWon()
                    );
                    case OPPONENT -> showToast(
                            game.texts.getYouLost()
                    );
                    case DRAW -> showToast(
                            game.texts.getDraw()
                    );
                }
                finishRound();
                return;
            }
        }
    }

    private boolean isRowVisible() {
        float ty = getRowY(game.match.getCurrentRound().index);
        n_2 p1 = new n_2(0, footerBar.getTop(), 0);
        n_2 p2 = new n_2(0, headerBar.getY(), 0);
        stage.getCamera().a(p1);
        stage.getCamera().a(p2);
        p1.n = getScreenHeight() - p1.n;
        p2.n = getScreenHeight() - p2.n;
        cameraController.c(p1);
        cameraController.c(p2);
        return ty > p2.n;
    }

    /**
     * INSANE only. Returns true once the current row already holds three of the color.
     */
    private boolean hasTripleColor(PegColor color) {
        if (game.match.config.mode != Difficulty.INSANE) return false;
        String guess = game.match.getCurrentRound().code;
        int count = 0;
        for (int i = 0; i < guess.length(); i++) {
            if (guess.charAt(i) == color.symbol) {
                count++;
            }
            if (count >= 3) return true;
        }
        return false;
    }

    private void startReveal() {
        revealStartTime = System.currentTimeMillis();
        revealing = true;
        newRowPending = false;
    }

    /**
     * Starting a new pending swap first commits any one still running, so a quick second drop
     * cannot lose the peg displaced by the first.
     */
    private void startPendingMove(PegColor cell, int fromIndex, int toIndex) {
        cancelPendingMove();

        pendingFromIndex = fromIndex;
        pendingToIndex = toIndex;
        pendingCell = cell;
        pendingMoveTime = System.currentTimeMillis();
    }

    /**
     * Needs at least two rounds: the current row and one before it.
     */
    public boolean fillPreviousRow() {
        if (game.board.lastGuessTime + 1000 > System.currentTimeMillis()) return false;
        int lastIndex = game.match.rounds.size() - 2;
        if (lastIndex < 0) return false;
        return fillRowFromGuess(lastIndex);
    }

    /**
     * An abandon is counted only when the match has more than one round.
     */
    public void exitMatch() {
        try {
            if (game.match.multiplayer) {
                game.multiplayer.leave();
                game.setScreen(Screen.MULTIPLAYER_SETUP);
                return;
            }
            if (game.match.rounds.size() > 1) {
                game.stats.recordAbandon();
            }
            game.setScreen(Screen.SELECT_BOARD);
        } catch (Exception e) {
            ErrorLogger.log("EXIT_ONGOING_MATCH_EXCEPT", e);
        }
    }

    /**
     * ended is set first, which stops the input handlers and the timer. The slide moves right by
     * its own width to uncover the secret, then waits 2 s in multiplayer or 1 s otherwise. A
     * multiplayer result other than a win returns to setup without the award.
     */
    public void finishRound() {
        game.match.recalculate();
        game.match.ended = true;

        float f = 1f;
        if (game.match.multiplayer) {
            game.settings.addPlayedBoard(game.match.config.paletteString);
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
                                game.setScreen(Screen.MULTIPLAYER_SETUP);
                            }
                        } else {
                            finishRoundWithDelay(); // showaward
                        }
                    }
                })
        ));
    }

    /**
     * Same formula as the slot images in buildUi2.
     */
    public float getColumnX(int i) {
        return (boardTable.getWidth() / (difficultyHolder.colorCount) - cellSize) / 2f + i * boardTable.getWidth() / difficultyHolder.colorCount;
    }

    public float getPegRowY() {
        return boardTable.getY() + (boardTable.getHeight() - cellSize) / 2f;
    }

    public float getCurrentCellX(int column) {
        return cellX(column, game.match.getCurrentRound().index);
    }

    public float getCurrentRowY() {
        return getRowY(game.match.getCurrentRound().index);
    }

    public com.badlogic.gdx.graphics.g2d.i_2 getPegSprite(PegColor color) {
        return pegSprites[color.ordinal()];
    }

    /**
     * Only touch-down and touch-up record their positions; other events just update the pointer.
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

    @Override
    public void dispose() {
        stage.dispose();
    }

    /**
     * Back closes a popup first, then the help overlay, and only then leaves the match. It is
     * always consumed.
     */
    @Override
    public boolean onBack() {
        if (dismissPopup()) return true;
        if (helpOverlay != null && helpOverlay.isVisible()) {
            helpOverlay.hide();
            helpOverlay = null;
            return true;
        }
        game.logEvent(UiEvent.MATCH_EXIT_VIA_BACK);
        exitMatch();
        return true;
    }

    @Override
    public void onFirstShow() {
        showAnimationOnCover();
        tryStartRound();
        game.screenShowCount++;
        game.onMatchScreenShown();
    }

    @Override
    public void renderStage(float delta) {
        if (game.match == null) {
            return;
        }
        updateFrame(delta);
        q0.i_2.g.d(0, 0, 0, 1);
        q0.i_2.g.b0(16384); // color buffer bit

        drawBoard(delta);

        stage.act(delta);
        stage.draw();
        if (helpOverlay != null) {
            if (!helpOverlay.isVisible()) helpOverlay = null;
        }
    }

    @Override
    public void buildUi() {
        cameraController = new y0.i_2();
        cameraController.f(false);
        cameraController.e();
        cellSprite = new com.badlogic.gdx.graphics.g2d.i_2(
                game.assets.holeRegion
        );
        loadPegSprites();
        colorSprites[0] = new com.badlogic.gdx.graphics.g2d.i_2(
                game.assets.pegRegions.get(0)
        );
        colorSprites[1] = new com.badlogic.gdx.graphics.g2d.i_2(
                game.assets.feedbackHitRegion
        );
        colorSprites[2] = new com.badlogic.gdx.graphics.g2d.i_2(
                game.assets.feedbackNearRegion
        );
        buildUi2();
        hideSlideIfDone();

        hud = new MatchHud(game, this);

        q0.m_2 mux = new q0.m_2();
        mux.a(game.globalInput);
        mux.a(hud.gestureProcessor);
        mux.a(stage);
        mux.a(hud);
        q0.i_2.d.f(mux);

        lastInputTime = System.currentTimeMillis();
        tickAccumulator = 0f;

        // Order matters. setupCameras needs the header and footer from buildUi2, computeUnitScale
        // needs the fitted camera, pegSize needs unitScaleX, and updateMaxScroll needs viewHeight.
        setupCameras();
        computeUnitScale();
        // pegSize is cellSize scaled into board units.
        pegSize = cellSize * unitScaleX;

        updateMaxScroll();
        // Opens at the end of the scroll range, the same target resetTargetScroll uses.
        targetScroll = Math.max(scrollMin, scrollMax);
    }

    public boolean tryTouchDownHandled() {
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
     * A tray touch returns false even when it picks up a slot. Only lifting a peg from the row
     * returns true.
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
     * Release clears scrolling. With a peg held it tries a tap, then a drop; otherwise it tries
     * the tap shortcuts.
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
     * INSANE allows a color at most three times per row: two on the row plus one held is allowed,
     * three plus one is not. fromSlots counts the color as held regardless of selectedSlot.
     */
    public boolean canPlaceColor(PegColor color, boolean fromSlots) {
        if (game.match.config.mode != Difficulty.INSANE) return true;
        RoundGuess row = game.match.getCurrentRound();
        int countOnRow = 0;
        if (row != null) {
            for (int i = 0; i < row.code.length(); i++) {
                if (row.code.charAt(i) == color.symbol) countOnRow++;
            }
        }
        int countSelected = fromSlots
                ? 1
                : (selectedSlot != null && selectedSlot.color == color ? 1 : 0);
        return countOnRow + countSelected <= 3;
    }

    /**
     * Only a match with a single round plays the intro, and a resumed match hides the cover at
     * once. The slide moves over 1.5 s while the cover pegs reshuffle 10 times at 0.15 s
     * intervals, also 1.5 s. introPlaying is true in between.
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
     * The award fades in over 1 s and waits 2 s in multiplayer or 1 s otherwise before leaving.
     */
    public void finishRoundWithDelay() {
        game.sounds.playVictory();
        game.match.ended = true;
        game.match.endTime = System.currentTimeMillis();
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
                            game.multiplayer.leave();
                            game.setScreen(Screen.MULTIPLAYER_SETUP);
                        } else {
                            game.setScreen(Screen.SELECT_BOARD);
                        }
                    }
                })
        ));
    }
}
