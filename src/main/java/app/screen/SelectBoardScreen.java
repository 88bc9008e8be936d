/*
 * Shows a paged grid of board entries for the current difficulty, with header titles, sound
 * toggles, a back button and page arrows. buildUi creates entries until the table fills about 70%
 * of the screen height, so the entry count becomes the page size. refreshPage renumbers every
 * entry from pageIndex and sets which arrows show, and pageIndex starts at the page holding the
 * saved board. On first show, a pending board number from game makes a highlight image fly to that
 * entry, after which the rate dialog or an interstitial follows. onFirstShow relies on buildUi
 * having run, since the buttons, entries and highlight image it uses are created there.
 */
package app.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Gdx;
import app.core.ErrorLogger;
import app.util.TextUtils;
import app.util.FeatureFlags;
import app.util.LanguageData;
import app.game.Screen;
import app.game.UiEvent;
import app.popup.AnimatedPromptDialog;
import app.main.AppContext;

public class SelectBoardScreen extends BaseScreen {
    private Label titleLabel;
    private Button prevPageButton;
    private Button nextPageButton;

    private Button soundOffButton;
    private Button soundOnButton;
    /**
     * Overlay image that animateHighlight moves and resizes onto the pending board's entry; it is
     * created last in buildUi so it draws above the other actors.
     */
    private Image highlightImage;
    private Table boardTable;
    /**
     * Filled anew in each buildUi. Its size is the page size and drives all page arithmetic, so it must
     * not be empty when a page is refreshed.
     */
    private final List<BoardEntry> boardEntries = new ArrayList<>(50);
    /**
     * Zero-based page number; page p starts at board p * boardEntries.size() + 1. It keeps its
     * value between builds unless a saved board number overrides it.
     */
    private int pageIndex = 0;


    public SelectBoardScreen(AppContext g) {
        super(g, Screen.SELECT_BOARD);
    }

    /**
     * Scans from the end, so the result is the visible entry with the highest position on the
     * page. It returns null when every entry is hidden.
     */
    private BoardEntry findLastVisibleEntry() {
        for (int i = boardEntries.size()-1; i>=0; i--) {
            final BoardEntry be = boardEntries.get(i);
            if (be.isVisible())
                return be;
        }
        return null;
    }

    /**
     * Linear search over the current page only; it returns null when the board is on another page,
     * which animateHighlight handles by skipping the animation.
     */
    private BoardEntry findEntryById(int id) {
        for (BoardEntry boardEntry : boardEntries) {
            if (boardEntry.boardNum == id)
                return boardEntry;
        }
        return null;
    }

    /**
     * A next page exists when the board after the last visible entry is still within
     * game.boardCount. Example: last visible 24 with 30 boards gives 25 <= 30, so true.
     * A page with no visible entry has none.
     */
    private boolean canGoNextPage() {
        final BoardEntry lastEntry = findLastVisibleEntry();
        return lastEntry != null && (lastEntry.boardNum+1) <= game.boardCount;
    }

    /**
     * Page 0 is the first page, so a previous page exists from index 1 on.
     */
    private boolean canGoPrevPage() {
        return pageIndex >= 1;
    }

    /**
     * Premium or debug mode always allows the dialog. Otherwise it is blocked once rating is
     * finished, or while fewer than 4 matches are finished. Past those checks, the dialog waits
     * until the remind-later time plus the required delay has passed.
     */
    private boolean shouldShowRateDialog() {
        // Unless premium or debug mode is on, only show after enough matches and the remind-later delay
        if (!FeatureFlags.isPremium() && !FeatureFlags.isDebug()) {
            if (game.prefs.isAppRateFinished()) {
                return false;
            } else if (game.prefs.getMatchesFinished() < 4) {
                return false;
            } else {
                final int remindCount = game.prefs.getRemindLaterCount();
                // The remind count is capped at 3, so the wait stops growing after three declines.
                final int extra = remindCount > 3 ? 3 : remindCount;
                // Example: with 0 declines the wait is 1 × 356400000 ms; with 5 declines extra is
                // 3, giving 4 × 356400000 = 1425600000 ms after the last remind-later time.
                final long requiredSleepTime = (extra + 1) * 356400000L;
                final long remindLaterTime = game.prefs.getRemindMeLaterTime();
                if ((remindLaterTime + requiredSleepTime) > System.currentTimeMillis())
                    return false;
            }
        }
        return true;
    }

    private void refreshPage() {
        // Example: pageIndex 2 with 20 entries gives 2 * 20 + 1 = 41 as the first board number,
        // and every entry receives that same value.
        final int firstEntryBoardNum = pageIndex * boardEntries.size() + 1;
        // Hidden entries leave their slot null, so only visible numbers are scaled together.
        Label[] labels = new Label[boardEntries.size()];
        for (int i=0; i<boardEntries.size(); i++) {
            final BoardEntry entry = boardEntries.get(i);

            entry.setDisplayNumber(firstEntryBoardNum);

            // Only visible labels take part in equalizing the font scale
            if (entry.numberLabel.isVisible())
                labels[i] = entry.numberLabel;
        }
        TextUtils.equalizeFontScales(labels);

        // Arrow visibility is set after the renumbering loop because canGoNextPage reads the
        // entries' visibility and board numbers as they stand after setDisplayNumber.
        prevPageButton.setVisible(canGoPrevPage());
        nextPageButton.setVisible(canGoNextPage());
    }


    /**
     * Both buttons sit at the same spot and only one is visible at a time. The off button shows
     * while sound is on, so the visible button names the action a tap will take.
     */
    private void refreshSoundButtons() {
        final boolean soundEnabled = game.prefs.isSoundEffectsOn();
        soundOffButton.setVisible(soundEnabled);
        soundOnButton.setVisible(!soundEnabled);
    }

    /**
     * The rate dialog takes precedence; the interstitial is requested only when showRateDialog
     * returns false.
     */
    private void proceedToNext() {
        // Show AppRate if appropriate
        final boolean showingRateDialog = showRateDialog();
        if (showingRateDialog)
            return;

        // Otherwise show an interstitial
        game.callbacks.showInterstitial();
    }

    // ------- Rate Dialog ---------------------------------------------------

    public void openStore() {
        try {
            // Rating is marked finished before the store is opened, so it stays finished even if
            // opening the store throws and only the error message is shown.
            game.prefs.markAppRateFinished();
            game.platform.openStorePage();
        } catch (Exception e) {
            game.showMessage("Error launching Store!");
        }
    }

    /**
     * Stores the decline time and raises the remind count, and both lengthen the next wait checked
     * in shouldShowRateDialog.
     */
    public void onRateDeclined() {
        game.prefs.setRemindMeLaterTime();
        game.prefs.incrementRemindLaterCount();
    }

    // ------- Boilerplate -------------------------------------------------

    @Override
    public void dispose() {
        stage.dispose();
    }

    @Override
    public boolean onBack() {
        // A first back press only closes an open popup; the press is consumed in both branches.
        if (dismissPopup())
            return true;

        game.showScreen(Screen.MAIN_MENU);
        return true;
    }

    // ------- First Show -------------------------------------------------

    @Override
    public void onFirstShow() {
        refreshPage();
        refreshSoundButtons();

        // Move on a page if the first entry is hidden
        if (!boardEntries.get(0).isVisible()) {
            changePage(true);
            refreshPage();
        }

        // Runs after any page change, so findEntryById searches the page that is actually on
        // screen.
        animateHighlight();
    }

    private void changePage(boolean isForward) {
        // Moves one page with no bounds check and renumbers the entries at once.
        pageIndex += isForward ? 1 : -1;
        refreshPage();
    }

    private void animateHighlight() {
        // The pending number is consumed here, so the animation runs at most once per pending
        // board; 0 or less means nothing is pending.
        final int targetBoardNum = game.pendingBoardNum;
        game.pendingBoardNum = 0;
        if (targetBoardNum <= 0)
            return;

        // The image is reset to a centred 300 × uiScale square each time, because a previous
        // animation leaves it at the entry's size and position.
        highlightImage.setSize(uiScale * 300, uiScale * 300);
        highlightImage.setPosition((getScreenWidth()-highlightImage.getWidth())/2f, (getScreenHeight()-highlightImage.getHeight())/2f);
        highlightImage.setVisible(false);

        // Highlight the entry
        final BoardEntry entry = findEntryById(targetBoardNum);
        if (entry == null) {
            // A pending board that is not on the current page gets no animation, but the rate
            // dialog or interstitial still follows.
            proceedToNext();
            return;
        }

        entry.prepareHighlight();
        final float endX = entry.getAnchor(true);
        // The entry's vertical anchor is subtracted from the screen height, so it is measured from
        // the top while the stage's y grows upward.
        final float endY = getScreenHeight()-entry.getAnchor(false);
        final float endW = entry.getHighlightWidth();
        final float endH = entry.getHighlightHeight();

        highlightImage.setVisible(true);
        // The image waits 0.3 s, then moves and resizes over 1 s so that its centre ends on the
        // entry's anchor; the target position subtracts half of the final size for this.
        highlightImage.addAction(Actions.sequence(
                Actions.delay(0.3f),
                Actions.parallel(
                    Actions.moveTo(
                            endX - endW / 2f,
                            endY - endH / 2f,
                                1f),
                    Actions.sizeTo(endW, endH, 1f)
                ),
                Actions.run(new Runnable() { @Override public void run() {
                    // Runs when the animation ends, so the follow-up dialog or ad appears only
                    // after the highlight has landed.
                    entry.finishHighlight();
                    highlightImage.setVisible(false);
                    proceedToNext();
                }})
        ));

    }

    // ------- Build UI -------------------------------------------------
    private boolean showRateDialog() {
        // Returns true only when the dialog was actually created and shown, which lets
        // proceedToNext skip the interstitial.
        if (!shouldShowRateDialog())
            return false;

        // Any popup already open is dismissed first, so the rate dialog replaces it.
        dismissPopup();
        game.logEvent(UiEvent.SHOW_RATE_GAME_DIALOG);

        popup = AnimatedPromptDialog.create(
                game,
                // Yes
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        game.logEvent(UiEvent.RATE_YES);
                        game.sounds.playClick();
                        dismissPopup();

                        // The store launch is handed to the platform's main thread rather than run
                        // in the UI click handler.
                        game.platform.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                openStore();
                            }
                        });
                    }
                },
                // No
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        game.logEvent(UiEvent.RATE_NO);
                        game.sounds.playClick();
                        dismissPopup();

                        // Recording the decline also goes through the main thread, like the Yes
                        // path.
                        game.platform.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                onRateDeclined();
                            }
                        });
                    }
                }
                ).showOn(stage);

        return true;
    }

    @Override
    public void buildUi() {
        game.callbacks.hideBanner();
        // Everything is rebuilt from scratch; clearing the stage and entries keeps old actors and
        // a stale page size from surviving a rebuild.
        stage.clear();
        boardEntries.clear();

        final InputMultiplexer multiplexer = new InputMultiplexer();
        // InputMultiplexer offers each event to its processors in order, so game.inputProcessor
        // sees events before the stage's widgets.
        multiplexer.addProcessor(game.inputProcessor);
        multiplexer.addProcessor(stage);
        Gdx.input.setInputProcessor(multiplexer);

        // Background
        final Image background = new Image(game.assets.background);
        background.setSize(getScreenWidth(), getScreenHeight());
        background.setPosition(0, 0);
        stage.addActor(background);

        // Footer image
        final Image footer = new Image(game.assets.selectLevelBottomBar);
        footer.setSize(getScreenWidth(), getScreenWidth() * 0.26f);
        footer.setPosition(0 , 0);
        stage.addActor(footer);

        // Header image
        final Image header = new Image(game.assets.newTopPanel);
        header.setSize(getScreenWidth(), getScreenWidth() * 0.18f);
        header.setPosition(0, getScreenHeight() - header.getHeight());
        stage.addActor(header);


        final Label leftTitle = new Label(
                game.strings.getEmptyPinsText().toUpperCase(Locale.ROOT),
                new Label.LabelStyle(game.assets.font, Color.WHITE)
        );
        leftTitle.setFontScale(LanguageData.scale );
        leftTitle.setAlignment(Align.center);
        leftTitle.setSize(header.getWidth() * 0.25f, header.getHeight() * 0.25f);
        leftTitle.setPosition(header.getWidth() * 0.28f, header.getY() + header.getHeight() * 0.31f, Align.center);
        TextUtils.fitFontScale(leftTitle);
        stage.addActor(leftTitle);

        final Label rightTitle = new Label(
                game.strings.getDuplicatePinsText().toUpperCase(Locale.ROOT),
                new Label.LabelStyle(game.assets.font, Color.WHITE)
        );
        rightTitle.setFontScale(LanguageData.scale );
        rightTitle.setAlignment(Align.center);
        rightTitle.setSize(header.getWidth() * 0.28f, header.getHeight() * 0.25f);
        rightTitle.setPosition(header.getWidth() * 0.66f, header.getY() + header.getHeight() * 0.31f, Align.center);
        TextUtils.fitFontScale(rightTitle);
        stage.addActor(rightTitle);

        // Both titles end up at the smaller of their fitted scales, so the two header labels match
        // in size.
        leftTitle.setFontScale(Math.min(leftTitle.getFontScaleX(), rightTitle.getFontScaleX()));
        rightTitle.setFontScale(leftTitle.getFontScaleX());

        // Sound on/off buttons
        soundOffButton = new Button(new TextureRegionDrawable(game.assets.soundOffButton));
        soundOffButton.setSize(header.getHeight() * 0.35f, header.getHeight() * 0.35f);
        soundOffButton.setPosition(
                header.getWidth() * 0.96f - soundOffButton.getWidth(),
                header.getY() + header.getHeight() * 0.535f
        );
        soundOffButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.logEvent(UiEvent.SET_SOUND_OFF);
                game.prefs.setSoundEffects(false);
                refreshSoundButtons();
                // In premium mode, toggling sound can open the rate dialog directly, since
                // shouldShowRateDialog always allows it then.
                if (FeatureFlags.isPremium())
                    showRateDialog();
            }
        });
        stage.addActor(soundOffButton);

        soundOnButton = new Button(new TextureRegionDrawable(game.assets.soundOnButton));
        soundOnButton.setSize(header.getHeight() * 0.35f, header.getHeight() * 0.35f);
        soundOnButton.setPosition(
                header.getWidth() * 0.96f - soundOnButton.getWidth(),
                header.getY() + header.getHeight() * 0.535f
        );
        soundOnButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.logEvent(UiEvent.SET_SOUND_ON);
                game.prefs.setSoundEffects(true);
                refreshSoundButtons();
                if (FeatureFlags.isPremium())
                    showRateDialog();
            }
        });
        stage.addActor(soundOnButton);

        // Back button
        final Button backButton = new Button(
                new TextureRegionDrawable(game.assets.leftArrowIcons.get(0)),
                new TextureRegionDrawable(game.assets.leftArrowIcons.get(1))
                );
        // The back arrow uses the sound button's height with a 1.14 width-to-height ratio.
        backButton.setSize(soundOffButton.getHeight() * 1.14f, soundOffButton.getHeight());
        backButton.setPosition(header.getWidth() * 0.035f, soundOffButton.getY());
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sounds.playClick();
                game.showScreen(Screen.MAIN_MENU);
            }
        });
        stage.addActor(backButton);

        // Main Title
        final Label.LabelStyle style = new Label.LabelStyle(game.assets.font, new Color(0xf2f2f2ff));
        titleLabel = new Label(game.strings.difficultyName(game.difficulty).toUpperCase(Locale.ROOT), style);
        titleLabel.setFontScale(LanguageData.scale );
        titleLabel.setAlignment(Align.center);
        titleLabel.setSize(header.getWidth() * 0.7f, backButton.getHeight());
        titleLabel.setPosition((getScreenWidth()-titleLabel.getWidth())/2f, backButton.getY());
        stage.addActor(titleLabel);


        // Setting Icons
        final TextureAtlas.AtlasRegion repeatCheckIcon = game.difficulty.allowRepeats ? game.assets.topCheckYes : game.assets.topCheckNo;
        final TextureAtlas.AtlasRegion blanksCheckIcon = game.difficulty.allowBlanks ? game.assets.topCheckYes : game.assets.topCheckNo;
        final float settingIconSize = header.getHeight() * 0.18f;

        final Image allowRepeatsImage = new Image(repeatCheckIcon);
        allowRepeatsImage.setSize( settingIconSize, settingIconSize);
        allowRepeatsImage.setPosition(getScreenWidth() * 0.825f, header.getY() + header.getHeight() * 0.20f);
        stage.addActor(allowRepeatsImage);

        final Image allowBlanksImage = new Image(blanksCheckIcon);
        allowBlanksImage.setSize( settingIconSize, settingIconSize);
        allowBlanksImage.setPosition(header.getWidth() * 0.415f, allowRepeatsImage.getY());
        stage.addActor(allowBlanksImage);

        // Board Table
        boardTable = new Table();
        boardTable.setSize(getScreenWidth() * 0.95f, getScreenHeight() * 0.8f);
        boardTable.setPosition(getScreenWidth() * 0.5f, getScreenHeight() * 0.54f, Align.center);
        stage.addActor(boardTable);
        // Entries are added in rows of 4, and the height check runs only after a full row. The
        // page size is therefore always a multiple of 4 and at least 4, e.g. 5 rows give 20
        // entries.
        for (int i=0; ; i++) {
            final BoardEntry boardEntry = new BoardEntry(
                    game,
                    uiScale,
                    i
            );
            boardEntries.add(boardEntry);
            boardTable.add(boardEntry).pad(5 * uiScale);
            if (i % 4 == 3) {
                boardTable.row();
                // pack recomputes the table's preferred size so getHeight reflects the rows added
                // so far.
                boardTable.pack(); // ensure table height is correct

                // Stop adding entries if we're out of space!
                if (boardTable.getHeight() >= getScreenHeight() * 0.7f)
                    break;
            }
        }

        // Go to next page button
        nextPageButton = new Button(
                new TextureRegionDrawable(game.assets.arrowRightButtons.get(0)),
                new TextureRegionDrawable(game.assets.arrowRightButtons.get(1)));
        nextPageButton.setSize(footer.getHeight() * 0.30f * 1.14f, footer.getHeight() * 0.30f);
        nextPageButton.setPosition(footer.getWidth() * 0.88f, footer.getHeight() * 0.10f);
        nextPageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.logEvent(UiEvent.SELBOARD_CHANGE_PAGE_NEXT);
                game.sounds.playClick();
                changePage(true);
                refreshPage();
            }
        });
        stage.addActor(nextPageButton);

        // Go to prev page button
        prevPageButton = new Button(
                new TextureRegionDrawable(game.assets.leftArrowIcons.get(0)),
                new TextureRegionDrawable(game.assets.leftArrowIcons.get(1)));
        prevPageButton.setSize(nextPageButton.getWidth(), nextPageButton.getHeight());
        prevPageButton.setPosition(footer.getWidth() * 0.035f, nextPageButton.getY());
        prevPageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.logEvent(UiEvent.SELBOARD_CHANGE_PAGE_PREV);
                game.sounds.playClick();
                changePage(false);
                refreshPage();
            }
        });
        stage.addActor(prevPageButton);

        // Go to page for previously selected board
        final int prevBoardNum = game.prefs.getSelectedBoardNum(game.difficulty);
        if (prevBoardNum > 0) {
            // Example: saved board 45 with 20 entries per page gives (45 - 1) / 20 = 2, the page
            // showing boards 41 to 60.
            pageIndex = (prevBoardNum - 1) / boardEntries.size();
        }

        refreshPage();

        // Move on a page if the first entry is hidden
        if (!boardEntries.get(0).isVisible()) {
            // Needs the refresh at 475 to have run first, because the first entry's visibility is
            // decided by the renumbering.
            changePage(true);
            refreshPage();
        }

        // Track screen in analytics
        try {
            game.tracker.logScreen("SelectBoard");
        } catch (Exception e) {
            // A tracking failure is only logged, so the highlight image below is still created.
            ErrorLogger.logCodeException("SELBOARD_TRACK_EXCEPT", e);
        }

        // Highlight overlay, visible only when a board is pending
        highlightImage = new Image(game.assets.trophySmall);
        highlightImage.setSize(300*uiScale, 300*uiScale);

        highlightImage.setPosition((getScreenWidth()-highlightImage.getWidth())/2f, (getScreenHeight()-highlightImage.getHeight())/2f);
        // The image is hidden when nothing is pending; animateHighlight shows it again only when a
        // target entry is found.
        highlightImage.setVisible(game.pendingBoardNum > 0);
        stage.addActor(highlightImage);
    }
}
