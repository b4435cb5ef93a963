/*
 * Runs a falling-block game on a 128x128 area that sits inside the physical screen at
 * PlatformJ.offsetX and PlatformJ.offsetY. mainProgram loops once per frame of about 50 ms: it
 * applies any pending screen change, calls the update routine picked by mode, then repaints, and
 * paintAll calls the draw routine for the same mode. Each screen keeps its progress in step,
 * counter and paintStep, which enterMode zeroes. pushMode and popMode save one screen so the close
 * dialog can return to it. Board rules live in work and board drawing in view, both driven by the
 * gameStep machine in runGame. Options, key layout, rankings and lifetime totals live in fields
 * and are stored as one record by saveRecords and read back by loadRecords, whose field order must
 * match.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Input comes from the inherited lastKey, currentKey and keyState fields, read through super, and
 * clearKey drops them when a screen changes. Fixed tables such as PIECE_SHAPES, MENU_LABELS and
 * KEY_CONFIG_LINES are read through Tetris2002Data.
 */
class Tetris2002Main extends GmodeSystemJC implements Tetris2002Data {

    /**
     * Filled in order by loadImages from one resource. Index 5 is the large font sheet, 6 the
     * small font and digit sheet, 12 the record icons cut into 9 px columns, and 13 the title
     * picture.
     */
    static Image[] images = new Image[14];
    /**
     * The screen whose update and draw routines run now. Values are multiples of 10: 0 loading, 10
     * intro, 20 title, 30 menu, 40 game, 50 result, 60 options, 70 records, 80 help, 90 close.
     */
    private static int mode;
    /**
     * The requested screen. The main loop calls enterMode when it differs from mode, so a request
     * takes effect at the start of the next frame and the current update finishes first.
     */
    private static int nextMode;

    /**
     * Per-screen progress for the update routine, zeroed on every screen change and restored by
     * popMode.
     */
    private static int step;
    /**
     * Per-screen frame count used for timeouts such as the intro's 60 frames.
     */
    private static int counter;

    /**
     * Per-screen drawing stage. 0 means the next paint draws the whole screen, and higher values
     * repaint only what changes or blinks.
     */
    private static int paintStep;
    /**
     * Counts loop iterations since the last screen change or full redraw. Blinking uses (frame &
     * 8), which flips every 8 frames, about 0.4 s at 20 frames per second.
     */
    private static int frame;

    /**
     * When set, the next paintAll restarts paintStep and frame at 0, so the current screen is
     * drawn in full.
     */
    private static boolean needRedraw;
    /**
     * True only while repaintAll waits in serviceRepaints, so paint requests from the system at
     * other times draw nothing.
     */
    private static boolean painting = false;

    /**
     * 0 or 1, taken from the menu row. It selects the scoring routine in runGame and indexes the
     * record arrays.
     */
    static int gameMode;

    /**
     * Starting level for game rows 0 and 1 of the menu, each kept in 0 to 14.
     */
    private static int levels[] = new int[3];
    /**
     * Highest chain level and largest single clear in the current game. Only gameMode 1 raises
     * them, and updateResult compares them with bestChain and bestLines.
     */
    private static int maxChain;
    private static int maxLines;
    /**
     * Per-game counts of four-line clears, T-spins and extras. startGame zeroes them, and
     * updateResult adds them to the lifetime totals.
     */
    private static int sessionTetris;
    private static int sessionTspin;
    private static int sessionExtra;

    /**
     * Game rules and board state. Created in mainProgram after the images load.
     */
    static Tetris2002Work work;
    /**
     * Draws the board and side panels. Created in mainProgram right after work.
     */
    static Tetris2002View view;

    /**
     * Sequences handed to sound.init by playSound. Each is played once per call.
     */
    private static final byte[] soundIntro =
            { 6, 5, 4, 21, -127, 0, 0, 2, 74, 58, 97, 101, -67, -43, -56, -127,
              -55, -91, -72, 4, 0, 31, 32, -94, -80, 33, 2, -79, 33, 2, -79, 33,
              2, -48, 33, 2, -47, 33, 2, -48, 32, -61, 4, 0 };
    private static final byte[] soundBonus =
            { 6, 5, 4, 21, -127, 0, 0, 2, 74, 58, 97, 101, -67, -43, -56, -127,
              -55, -91, -72, 4, 0, 25, 28, -109, 20, 81, 26, 24, -94, 76, 81,
              69, 40, 98, -122, -24, 0 };
    private static final byte[] soundCursor =
            { 6, 5, 4, 21, -127, 0, 0, 2, 74, 58, 97, 101, -67, -43, -56, -127,
              -55, -91, -72, 4, 0, 7, 30, -93, 16, 0 };
    private static final byte[] soundCancel =
            { 6, 5, 4, 21, -127, 0, 0, 2, 74, 58, 97, 101, -67, -43, -56, -127,
              -55, -91, -72, 4, 0, 11, 30, -126, 116, 33, 2, 116, 0 };
    private static final byte[] soundSelect =
            { 6, 5, 4, 21, -127, 0, 0, 2, 74, 58, 97, 101, -67, -43, -56, -127,
              -55, -91, -72, 4, 0, 19, 30, -110, 52, 45, 67, 20, 45, 67, 20, 81,
              26, 0, 0 };
    private static final byte[] soundHold =
            { 6, 5, 4, 21, -127, 0, 0, 2, 74, 58, 97, 101, -67, -43, -56, -127,
              -55, -91, -72, 4, 0, 9, 30, -94, 84, 54, -64, 0 };
    private static final byte[] soundLock =
            { 6, 5, 4, 21, -127, 0, 0, 2, 74, 58, 97, 101, -67, -43, -56, -127,
              -55, -91, -72, 4, 0, 9, 30, -126, 48, 35, 0, 0 };
    private static final byte[] soundLine =
            { 6, 5, 4, 21, -127, 0, 0, 2, 74, 58, 97, 101, -67, -43, -56, -127,
              -55, -91, -72, 4, 0, 13, 28, -94, -44, 49, 67, 84, 55, 64, 0 };
    private static final byte[] soundSpare =
            { 6, 5, 4, 21, -127, 0, 0, 2, 74, 58, 97, 101, -67, -43, -56, -127,
              -55, -91, -72, 4, 0, 15, 30, -110, 52, 35, 66, 52, 81, 26, 0, 0 };
    private static final byte[] soundGameOver =
            { 6, 5, 4, 21, -127, 0, 0, 2, 74, 58, 97, 101, -67, -43, -56, -127,
              -55, -91, -72, 4, 0, 27, 32, -94, 44, 73, -90, 40, -117, 9, -79,
              39, 24, -94, 108, 34, -128, 0 };
    private static final byte[] soundRank =
            { 6, 5, 4, 21, -127, 0, 0, 2, 74, 58, 97, 101, -67, -43, -56, -127,
              -55, -91, -72, 4, 0, 31, 32, -94, 49, 33, 2, 49, 33, 2, 48, 33, 2,
              113, 33, 2, 113, 33, 2, 112, 33, 2, -92, 0 };

    /**
     * Set when the help page must be painted. drawHelp clears it after drawing, so help is redrawn
     * only after a change.
     */
    static boolean showHelp = false;

    static GmodeHelp helper;

    /**
     * Used to end the application through quit.
     */
    static Tetris2002 midlet = null;

    /**
     * keyConfig as it was when a key-layout page opened, so cancelling can put it back.
     */
    static int savedKeyConfig;

    /**
     * pushPending asks the next enterMode to save the current screen. hasSaved marks that one is
     * stored, and popPending asks the main loop to restore it at the start of the next frame.
     */
    static boolean pushPending = false;
    static boolean hasSaved = false;
    static boolean popPending = false;
    /**
     * The screen saved by pushMode: its mode, step and counter. Only one level is kept, so a
     * second push before a pop replaces it.
     */
    static int savedMode;
    static int savedStep;
    static int savedCounter;

    /**
     * Close dialog cursor: 0 for Yes and 1 for No, following yesNo.
     */
    static int choice;

    /**
     * Which box drawSub lays over the screen: 0 none, 1 the default-settings question, 2 the
     * records submenu, 3 the reset-all question.
     */
    static int subDialog;

    /**
     * Selected row, 0 to 3, in the records submenu. Its entries follow subMenuItems.
     */
    static int subCursor;

    /**
     * First visible row of a scrolled list. The options list shows 5 rows and the pause list 6.
     * Each screen resets it on entry.
     */
    static int scrollTop;

    /**
     * Records submenu rows in the order the subCursor cases in updateRecords act on them.
     */
    static final String subMenuItems[] = {
      "Close", "Reset all", "Back", "Exit"
    };

    /**
     * Number of entries in options and of booleans written to the stored record, so changing it
     * changes the record layout. It is set before the constructor body runs, which sizes options
     * from it.
     */
    int optionCount = 8;

    /**
     * The 10 pause menu rows, indexed by pauseCursor. Rows 2 to 4 show the ghost, sound and
     * vibration settings.
     */
    static final String pauseLabels[] = {
      "CONTINUE", "RETIRE", "GHOST", "SOUND", "VIBRATION", "KEY CONFIG",
      "DEFAULT SETTINGS", "INSTRUCTIONS", "TITLE", "EXIT"
    };

    static final String pauseHints[] = {
      "Continue", "Retire", "Ghost Setting", "Sound Setting",
      "Vibration Setting", "Key Config", "Default Settings", "Instructions",
      "Title", "Closing Application"
    };

    /**
     * The 8 options screen rows. Only rows 0 to 2 show an ON or OFF value, from options[0] to
     * options[2].
     */
    static final String optionLabels[] = {
      "GHOST", "SOUND", "VIBRATION", "KEY CONFIG", "DEFAULT SETTINGS",
      "INSTRUCTIONS", "TITLE", "EXIT"
    };

    /**
     * Hint shown under the options list while options[optionCursor] is true. hintsOff is used
     * otherwise, and rows 3 to 7 read the same in both.
     */
    static final String hintsOn[] = {
      "Ghost (ON)", "Sound (ON)", "Vibration (ON)", "Key Config",
      "Default Settings", "Instructions", "Title", "Closing Application"
    };

    static final String hintsOff[] = {
      "Ghost (OFF)", "Sound (OFF)", "Vibration (OFF)", "Key Config",
      "Default Settings", "Instructions", "Title", "Closing Application"
    };



    private final int imageCount;
    /**
     * Count of images read so far. drawLoading shows it against imageCount as progress.
     */
    private int imagesLoaded;
    /**
     * Scratch space passed to readImage, dropped once every image has loaded.
     */
    private byte[] loadBuffer;
    private int menuCursor;
    /**
     * Mode numbers for the loading, intro, title, menu and game screens. Other screens use literal
     * mode numbers.
     */
    private final int loadScreen;
    private final int introScreen;
    private final int titleScreen;
    private final int menuScreen;
    private final int gameScreen;
    private int optionCursor;
    private final String[] onOff;
    private final int altScreenA;
    private final int altScreenB;
    private final int altScreenC;
    /**
     * Records page, 0 to 3. Pages 0 and 2 show rankings, and pages 1 and 3 show totals.
     */
    private int recordTab;
    /**
     * State of the current piece cycle in runGame, set to 0 by startGame.
     */
    private int gameStep;
    /**
     * Rows filled so far by the grey fill at game end.
     */
    private int fallRow;
    private int accumulator;
    /**
     * Auto-repeat counters for held right and left keys. At most one of them is counting at any
     * time.
     */
    private int rightRepeat;
    private int leftRepeat;
    private int spareCounter;
    /**
     * Set during the gameMode 1 fall-down steps when any frame reported more falling. The board is
     * then split into groups again before the next piece.
     */
    private boolean pendingCheck;
    /**
     * Set when the falling piece moved, turned or locked, so the next paint erases and redraws it
     * and its ghost.
     */
    private boolean boardDirty;
    /**
     * False once a piece is locked, so drawGame stops drawing a piece until the next cycle starts.
     */
    private boolean pieceVisible;
    /**
     * When true, updateGame and drawGame run the pause menu in place of play.
     */
    private boolean paused;
    /**
     * Pause menu state: 0 entry, 1 list, 2 resume, 3 default-settings question, 4 key layout page.
     */
    private int pauseStep;
    private int pauseCursor;
    /**
     * Text such as "RANK 2" for the result screen, set only when the score entered the ranking.
     */
    private String rankText;
    private boolean scoreRanked;
    private boolean newChainRecord;
    private boolean newLinesRecord;
    /**
     * One player for every effect. playSound sets it up again on each call, so a new effect
     * replaces the one playing.
     */
    static Sound sound = new Sound(0, 1L);

    /**
     * Three ranks are shown and saved. Slot 3 holds the finished game while updateRecord sorts it
     * in.
     */
    private final int rankSlots;

    /**
     * Indexed [gameMode][rank] and kept in step: the same rank index in all four arrays describes
     * one game, and updateRecord swaps them together.
     */
    private int[][] scores;
    private int[][] lineCounts;
    private int[][] levelCounts;
    private int[][] timeRecords;
    /**
     * Lifetime play seconds per game mode. The records pages read entries 0 and 1.
     */
    private int[] totalPlayTime;
    private int totalTetris;
    private int totalTspin;
    private int bestChain;
    private int bestLines;
    private int totalExtra;
    /**
     * Index 0 is the ghost, 1 sound and 2 vibration. resetRecords sets 3 false and leaves 4 to 7
     * as they are. All 8 entries are stored.
     */
    private boolean[] options;
    /**
     * Control layout, 0 to 3, used by runGame to map keys to turns, hold and hard drop.
     */
    private int keyConfig;
    /**
     * The two text lines of the close dialog.
     */
    static final String[] quitMessage = {
      "Do you end ", "application ?"
    };
    static final String[] yesNo = {
      "Yes", "No"
    };

    /**
     * The record arrays are sized from rankSlots, so it must be assigned before them. options uses
     * optionCount, whose initializer has already run.
     */
    Tetris2002Main(MIDlet app)
    {
        imageCount = 14;
        loadBuffer = new byte[4096];
        loadScreen = 0;
        introScreen = 10;
        titleScreen = 20;
        menuScreen = 30;
        gameScreen = 40;
        onOff = new String[] {
          "ON", "OFF"
        };
        altScreenA = 0;
        altScreenB = 10;
        altScreenC = 20;
        accumulator = 0;
        rankSlots = 4;
        scores = new int[3][rankSlots];
        lineCounts = new int[3][rankSlots];
        levelCounts = new int[3][rankSlots];
        timeRecords = new int[3][rankSlots];
        totalPlayTime = new int[3];
        options = new boolean[optionCount];
        midlet = (Tetris2002)app;
    }

    void interruptApp()
    {
    }

    /**
     * Forces a full repaint of the current screen on the next paint.
     */
    void restartApp()
    {
        needRedraw = true;
    }

    /**
     * Pauses the main loop through Canvas.paused and the game through paused with pauseStep 0, so
     * on return the pause menu opens at its first row. paused is set in any mode: the menu clears
     * it before a game starts, and only updateGame and drawGame read it.
     */
    protected void hideNotify()
    {
        // The host also sends a hide when the canvas is set current again while it shows.
        if(isShown())
            return;
        Canvas.paused = true;
        paused = true;
        pauseStep = 0;
    }

    /**
     * Resumes the main loop and forces a full repaint. paused stays set, so an interrupted game
     * waits in its pause menu.
     */
    protected void showNotify()
    {
        if(Canvas.paused)
            Canvas.paused = false;
        needRedraw = true;
    }

    /**
     * Defers the change to the next frame's check in mainProgram. mode, step and the rest of the
     * current frame are unchanged.
     */
    void requestMode(int screen)
    {
        nextMode = screen;
    }

    /**
     * When pushMode asked for it, the outgoing screen's mode, step and counter are saved first so
     * popMode can resume it. Then every per-screen value restarts at 0. clearKey makes sure the
     * key that caused the switch is not also seen by the new screen.
     */
    private void enterMode(int screen)
    {
        if(pushPending)
        {
            savedMode = mode;
            savedStep = step;
            savedCounter = counter;
            pushPending = false;
            hasSaved = true;
        }
        nextMode = screen;
        mode = screen;
        step = 0;
        counter = 0;
        paintStep = 0;
        frame = 0;
        clearKey();
    }

    /**
     * Like requestMode, but the screen being left is saved when enterMode runs next frame.
     * updateTitle uses this to open the close dialog.
     */
    protected void pushMode(int screen)
    {
        nextMode = screen;
        pushPending = true;
    }

    /**
     * Returns to the saved screen with its step and counter, so it carries on where it was.
     * paintStep 0 makes it redraw in full. Does nothing when no screen is saved.
     */
    protected void popMode()
    {
        if(hasSaved)
        {
            nextMode = savedMode;
            mode = savedMode;
            step = savedStep;
            counter = savedCounter;
            paintStep = 0;
            frame = 0;
            clearKey();
            hasSaved = false;
        }
    }

    /**
     * Order matters here. Records load first so the sound setting is known. The loading screen is
     * entered before loadImages so each repaint there shows progress, and work and view are built
     * only after the images exist.
     */
    public void mainProgram()
    {
        setBackLight(100);
        loadRecords();
        enterMode(loadScreen);
        loadImages();
        enterMode(introScreen);
        applyOption(1);
        work = new Tetris2002Work(this);
        view = new Tetris2002View(this);
        GmodeHelp.setBaseColor(255);
        GmodeHelp.setFontColor(0xeeeeee, 0xffff00, 0xff00, 0xff);
        // Help text is read once here for a 128x128 area. Later screens only call GmodeHelp.reset,
        // main and draw.
        GmodeHelp.loadHelp(this, "help.txt", Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), 128, 128, 4, 0);
        long lastGc = 0L;
        while (true)
        {
            // While Canvas.paused is set, no update or paint runs and the loop only polls every 100
            // ms. hideNotify sets the flag and showNotify clears it.
            if(!Canvas.paused)
            {
                if(popPending)
                {
                    popMode();
                    popPending = false;
                }
                if(mode != nextMode)
                    enterMode(nextMode);
                long currentTimeMillis = System.currentTimeMillis();
                // Runs before every update, whatever screen is active.
                setKeyState(5, 0);
                updateScreen();
                repaintAll();
                doNothing();
                // Forces garbage collection at most once every 5 seconds.
                if(System.currentTimeMillis() - lastGc > 5000L)
                {
                    System.gc();
                    lastGc = System.currentTimeMillis();
                }
                // Sleeps out the rest of a 50 ms frame. If update and paint took 20 ms, the sleep
                // is 30 ms. If they took 60 ms the value is negative and the next frame starts at
                // once. The cap at 50 covers a clock that moved backwards.
                long sleep = (currentTimeMillis + 50L) - System.currentTimeMillis();
                if(sleep > 0L)
                {
                    if(sleep > 50L)
                        sleep = 50L;
                    try
                    {
                        Thread.sleep(sleep);
                    }
                    catch(Exception e) { }
                }
                // Counts up by one per active frame, and paintAll resets it on a full redraw.
                frame++;
                continue;
            }
            try
            {
                Thread.sleep(100L);
            }
            catch(Exception e) { }
        }
    }

    void updateHelp()
    {
        // lastKey value 19 leaves help. The target comes from the cursors left by the screen that
        // opened it. Options row 5 returns to mode 60, pause row 7 to the paused game in mode 40,
        // and anything else to the menu. Both returns assign mode directly, so that screen's step
        // is kept.
        if(super.lastKey == 19)
        {
            playSound(soundCancel, 1);
            if(optionCursor == 5)
            {
                mode = 60;
                nextMode = 60;
                return;
            }
            if(pauseCursor == 7)
            {
                mode = gameScreen;
                nextMode = gameScreen;
                needRedraw = true;
            } else
            {
                requestMode(menuScreen);
            }
            return;
        }
        // A result of 1 sets showHelp, so drawHelp paints the help page again on the next paint.
        switch(GmodeHelp.main(super.lastKey))
        {
        case 1: // '\001'
            showHelp = true;
            break;
        }
    }

    /**
     * Paints only while repaintAll is waiting, so system repaints at other times leave the screen
     * as it is. A full-redraw request is applied here, at paint time, so it affects whichever
     * screen paints next.
     */
    public void paintAll(Graphics g)
    {
        if(!painting)
            return;
        // All screens draw in a 128x128 area shifted by PlatformJ.offsetX and PlatformJ.offsetY.
        g.translate(PlatformJ.offsetX, PlatformJ.offsetY);
        g.setClip(0, 0, 128, 128);
        if(needRedraw)
        {
            needRedraw = false;
            paintStep = 0;
            frame = 0;
        }
        paintScreen(g);
    }

    private void updateScreen()
    {
        // Mode 0, the loading screen, has no update routine. Its progress comes from loadImages.
        switch(mode)
        {
        default:
            break;

        case 10: // '\n'
            updateIntro();
            break;

        case 20: // '\024'
            updateTitle();
            break;

        case 30: // '\036'
            updateMenu();
            break;

        case 40: // '('
            updateGame();
            break;

        case 50: // '2'
            updateResult();
            break;

        case 60: // '<'
            updateOptions();
            break;

        case 70: // 'F'
            updateRecords();
            break;

        case 80: // 'P'
            updateHelp();
            break;

        case 90: // 'Z'
            updateClose();
            break;
        }
    }

    private void paintScreen(Graphics g)
    {
        // The loading screen is only drawn, by drawLoading during loadImages.
        switch(mode)
        {
        default:
            break;

        case 0: // '\0'
            drawLoading(g);
            break;

        case 10: // '\n'
            drawIntro(g);
            break;

        case 20: // '\024'
            drawTitle(g);
            break;

        case 30: // '\036'
            drawMenu(g);
            break;

        case 40: // '('
            drawGame(g);
            break;

        case 50: // '2'
            drawResult(g);
            break;

        case 60: // '<'
            drawOptions(g);
            break;

        case 70: // 'F'
            drawRecords(g);
            break;

        case 80: // 'P'
            drawHelp(g);
            break;

        case 90: // 'Z'
            drawClose(g);
            break;
        }
    }

    /**
     * serviceRepaints blocks until the paint has finished, so painting is true exactly for that
     * one paint.
     */
    private void repaintAll()
    {
        painting = true;
        repaint2();
        serviceRepaints();
        painting = false;
    }

    /**
     * Removes the current translation and clip to fill the whole physical screen, borders
     * included. Afterwards the translation is exactly the screen offset and the clip is the
     * 128x128 area, whatever they were before.
     */
    void clearScreen(Graphics g, int fillColor)
    {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, PlatformJ.screenWidth, PlatformJ.screenHeight);
        g.setColor(fillColor);
        g.fillRect(0, 0, PlatformJ.screenWidth, PlatformJ.screenHeight);
        g.translate(PlatformJ.offsetX, PlatformJ.offsetY);
        g.setClip(0, 0, 128, 128);
    }

    /**
     * Each large glyph is 6 px wide, so half a string is 3 px per character. "- TYPE A -" has 10
     * characters and starts at x = 64 - 30 = 34.
     */
    void drawCenteredText(Graphics g, String text, int centerX, int y, int fontRow)
    {
        drawText(g, text, centerX - (3 * text.length()), y, fontRow);
    }

    /**
     * Advances 6 px per byte of the string in the platform default encoding.
     */
    void drawText(Graphics g, String text, int startX, int startY, int fontRow)
    {
        byte ascii[] = text.getBytes();
        for(int k = 0; k < ascii.length; k++)
        {
            drawLargeChar(g, ascii[k], startX, startY, fontRow);
            startX += 6;
        }

    }

    /**
     * Glyph indices: digits 0 to 9, letters 10 to 35 with case ignored, punctuation 36 to 44,
     * anything else 45. fontRow picks the 11 px row of the sheet in images[5].
     */
    void drawLargeChar(Graphics g, int ch, int x, int y, int fontRow)
    {
        int idx;
        if((48 <= ch) && (ch <= 57))
            idx = ch - 48;
        else
        if((65 <= ch) && (ch <= 90))
            idx = 10 + (ch - 65);
        else
        if((97 <= ch) && (ch <= 122))
            idx = 10 + (ch - 97);
        else
        switch(ch)
        {
        default:
            idx = 45;
            break;

        case 33: // '!'
            idx = 41;
            break;

        case 46: // '.'
            idx = 38;
            break;

        case 44: // ','
            idx = 37;
            break;

        case 63: // '?'
            idx = 42;
            break;

        case 58: // ':'
            idx = 36;
            break;

        case 47: // '/'
            idx = 40;
            break;

        case 45: // '-'
            idx = 44;
            break;

        case 65381:
            idx = 39;
            break;

        case 43: // '+'
            idx = 43;
            break;
        }
        // The sheet holds one 6 px column per glyph. 'A' has index 10, so the sheet is drawn 60 px
        // left of x, and fontRow 1 moves it up 11 px.
        int sx = 6 * idx;
        int sy = 11 * fontRow;
        // Clips to one 6x11 cell and draws the whole sheet shifted left by 6 * idx, so only that
        // glyph shows. The clip then returns to the full 128x128 area.
        g.setClip(x, y, 6, 11);
        g.drawImage(images[5], x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 128, 128);
    }

    /**
     * Draws the title, then four 4x4 squares at x,y pairs read from PIECE_SHAPES[pieceType][0], 5
     * px per unit from (10, 9). A pair (1, 2) lands at (15, 19). The array needs at least 8
     * values. Types 6 and 7 shift left by 3 px, and 6 also shifts up by 3 px.
     */
    private void drawKeyTitle(Graphics g, String title, int pieceType)
    {
        drawText(g, title, 28, 3, 0);
        byte[] dotPositions = Tetris2002Data.PIECE_SHAPES[pieceType][0];
        int p = 0;
        for(int k = 0; k < 4; k++)
        {
            int x = 10 + 5 * dotPositions[p++];
            int y = 9 + 5 * dotPositions[p++];
            if(pieceType == 6)
            {
                x -= 3;
                y -= 3;
            }
            if(pieceType == 7)
                x -= 3;
            // Draws a grey square 1 px to the right, then the blue square over it, which leaves a
            // 1 px grey edge on its right.
            g.setColor(0xc0c0c0);
            g.fillRect(x + 1, y, 4, 4);
            g.setColor(0x3600cf);
            g.fillRect(x, y, 4, 4);
        }

    }

    /**
     * x is the right edge of the seconds. Minutes end 15 px left of it and hours 30 px left, and
     * each colon sits just right of the group before it. 3725 s shows 01:02:05. Hours keep only
     * two digits, so 100 hours shows 00.
     */
    void drawTime(Graphics g, int seconds, int x, int y)
    {
        int h = seconds / 3600;
        int m = (seconds / 60) % 60;
        int s = seconds % 60;
        drawSmallChar(g, ':', x - 30, y);
        drawSmallChar(g, ':', x - 15, y);
        drawNumber(g, x - 30, y, h, 2, false);
        drawNumber(g, x - 15, y, m, 2, false);
        drawNumber(g, x, y, s, 2, false);
    }

    /**
     * x is the right edge, and digits are drawn right to left, 5 px each, from images[6]. With
     * dropZeros true the loop stops after the highest nonzero digit, so 7 in width 8 draws "7" and
     * 0 draws "0". With false it pads: 7 in width 2 draws "07". Only the lowest width digits show:
     * 123 in width 2 draws "23".
     */
    void drawNumber(Graphics g, int x, int y, int value, int width, boolean dropZeros)
    {
        for(int i = 0; i < width; i++)
        {
            int digit = value % 10;
            value /= 10;
            x -= 5;
            g.setClip(x, y, 5, 8);
            g.drawImage(images[6], x - 5 * digit, y, Graphics.TOP | Graphics.LEFT);
            if(dropZeros && value == 0)
                break;
        }

        g.setClip(0, 0, 128, 128);
    }

    /**
     * Same as drawText but with the 5 px glyphs from images[6].
     */
    void drawSmallText(Graphics g, String text, int x, int y)
    {
        byte ascii[] = text.getBytes();
        for(int k = 0; k < ascii.length; k++)
        {
            drawSmallChar(g, ascii[k], x, y);
            x += 5;
        }

    }

    /**
     * Uses the same glyph numbering as drawLargeChar on the one-row sheet in images[6], 5x8 px per
     * glyph. Digits 0 to 9 come first, which is why drawNumber can offset by 5 * digit on the same
     * sheet.
     */
    void drawSmallChar(Graphics g, int ch, int x, int y)
    {
        int idx;
        if((48 <= ch) && (ch <= 57))
            idx = ch - 48;
        else
        if((65 <= ch) && (ch <= 90))
            idx = 10 + (ch - 65);
        else
        if((97 <= ch) && (ch <= 122))
            idx = 10 + (ch - 97);
        else
        switch(ch)
        {
        default:
            idx = 45;
            break;

        case 33: // '!'
            idx = 41;
            break;

        case 46: // '.'
            idx = 38;
            break;

        case 44: // ','
            idx = 37;
            break;

        case 63: // '?'
            idx = 42;
            break;

        case 58: // ':'
            idx = 36;
            break;

        case 47: // '/'
            idx = 40;
            break;

        case 45: // '-'
            idx = 44;
            break;

        case 65381:
            idx = 39;
            break;

        case 43: // '+'
            idx = 43;
            break;
        }
        int sx = 5 * idx;
        g.setClip(x, y, 5, 8);
        g.drawImage(images[6], x - sx, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 128, 128);
    }

    /**
     * Draws a small triangle with its point at (cx, cy). Direction 0 widens to the right, giving a
     * 1 px tip, then 3 px, then a 5 px column at cx + 2, so it points left. Direction 1 is its
     * mirror and points right. Any other value draws nothing.
     */
    private void drawArrow(Graphics g, int cx, int cy, int direction)
    {
        switch(direction)
        {
        case 0: // '\0'
            for(int r = 0; r < 3; r++)
                g.drawLine(cx + r, cy - r, cx + r, cy + r);

            break;

        case 1: // '\001'
            for(int r = 0; r < 3; r++)
                g.drawLine(cx - r, cy - r, cx - r, cy + r);

            break;
        }
    }

    /**
     * Draws a light line at y and a dark line width px lower, framing a band of the list.
     */
    private void drawRule(Graphics g, int y, int width)
    {
        g.setColor(0x3f93ff);
        g.drawLine(0, y, 127, y);
        g.setColor(0x3600cf);
        g.drawLine(0, y + width, 127, y + width);
    }

    /**
     * Reads all 14 images one after another from a single resource. A repaint after each one moves
     * the loading bar. Any exception ends loading early, leaving later images null and loadBuffer
     * still allocated.
     */
    private void loadImages()
    {
        imagesLoaded = 0;
        try
        {
            InputStream src = getClass().getResourceAsStream("Tetris2002.jah");
            for(int i = 0; i < imageCount; i++)
            {
                images[i] = readImage(src, loadBuffer);
                imagesLoaded++;
                repaintAll();
                System.gc();
            }

            src.close();
            loadBuffer = null;
            System.gc();
        }
        catch(Exception e) { }
    }

    private void drawLoading(Graphics g)
    {
        GmodeLogo2Midp.draw(g, imagesLoaded, imageCount);
    }

    /**
     * Step 0 falls into step 1 in the same frame. Step 2 only requests the title, so the intro
     * still runs for one more frame.
     */
    private void updateIntro()
    {
        switch(step)
        {
        case 0: // '\0'
            counter = 0;
            step++;
            // fall through

        case 1: // '\001'
            // Leaves after more than 60 frames, about 3 s, or at once on any of the listed lastKey
            // values.
            if(++counter > 60 || super.lastKey == 13 || super.lastKey == 6 || super.lastKey == 18 || super.lastKey == 2)
            {
                counter = 0;
                step++;
            }
            break;

        case 2: // '\002'
            requestMode(titleScreen);
            break;
        }
    }

    /**
     * paintStep stays at 1, so the intro text is drawn again on every frame. The logo is cleared
     * only once.
     */
    private void drawIntro(Graphics g)
    {
        switch(paintStep)
        {
        case 0: // '\0'
            GmodeLogo2Midp.clear(g);
            paintStep++;
            // fall through

        case 1: // '\001'
            // The medium font restored below is the one later screens expect.
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            clearScreen(g, 0x1c5bfe);
            for(int i = 0; i < Tetris2002Data.INTRO_LINES.length; i++)
            {
                g.setColor(0xffffff);
                // Each line is centred on x = 64, 12 px apart.
                g.drawString(Tetris2002Data.INTRO_LINES[i], 64, 2 + 12 * i, Graphics.TOP | Graphics.HCENTER);
            }

            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            break;
        }
    }

    /**
     * The intro tune plays once, when the title screen is entered. Keys 4 and 19 push the close
     * dialog. The title is saved with step 1, so closing the dialog returns here without replaying
     * the tune from step 0; updateClose plays it instead.
     */
    private void updateTitle()
    {
        switch(step)
        {
        case 0: // '\0'
            playSound(soundIntro, 1);
            step++;
            // fall through

        case 1: // '\001'
            switch(super.lastKey)
            {
            case 2: // '\002'
            case 6: // '\006'
            case 13: // '\r'
            case 18: // '\022'
                playSound(soundBonus, 1);
                step++;
                break;

            case 4: // '\004'
            case 19: // '\023'
                playSound(soundBonus, 1);
                pushMode(90);
                break;
            }
            break;

        // A cursor on the options row or below is moved back to row 0. A game row stays selected,
        // so the last played mode comes up first.
        case 2: // '\002'
            if(menuCursor >= 2)
                menuCursor = 0;
            requestMode(menuScreen);
            break;
        }
    }

    /**
     * The title picture is drawn once. The bottom band is cleared and drawn again each frame, so
     * the prompt shows for 8 frames and hides for 8.
     */
    private void drawTitle(Graphics g)
    {
        switch(paintStep)
        {
        case 0: // '\0'
            clearScreen(g, 0xffffff);
            g.drawImage(images[13], 0, 8, Graphics.TOP | Graphics.LEFT);
            paintStep++;
            // fall through

        case 1: // '\001'
            g.setColor(0xffffff);
            g.fillRect(0, 102, 128, 24);
            if((frame & 8) == 0)
            {
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.setColor(0x0000ff);
                g.drawString("Press 5 to Start", 64, 114, Graphics.TOP | Graphics.HCENTER);
            }
            drawCenteredText(g, "- TYPE A -", 64, 96, 0);
            break;
        }
    }

    private void updateMenu()
    {
        switch(step)
        {
        case 0: // '\0'
            // The whole menu is drawn once on entry; after that only a change redraws it, and
            // frame runs on so that the cursor blinks.
            needRedraw = true;
            step++;
            // fall through

        case 1: // '\001'
            // Arrow keys are read from currentKey. Confirm and back, read from lastKey, are
            // checked only when no arrow key is held.
            switch(super.currentKey)
            {
            case 3: // '\003'
            case 16: // '\020'
                // Wraps around the 6 rows. Up from row 0 gives (0 + 5) % 6 = 5.
                menuCursor = (menuCursor + 6 - 1) % 6;
                playSound(soundCursor, 1);
                needRedraw = true;
                break;

            case 5: // '\005'
            case 14: // '\016'
                // Levels exist only for rows 0 and 1 and stay within 0 to 14. LEVEL_LABELS is
                // indexed by them, so it needs 15 entries.
                if(menuCursor < 2 && levels[menuCursor] > 0)
                {
                    levels[menuCursor]--;
                    playSound(soundCursor, 1);
                    needRedraw = true;
                }
                break;

            case 7: // '\007'
            case 15: // '\017'
                if(menuCursor < 2 && levels[menuCursor] + 1 < 15)
                {
                    levels[menuCursor]++;
                    playSound(soundCursor, 1);
                    needRedraw = true;
                }
                break;

            case 9: // '\t'
            case 17: // '\021'
                menuCursor = (menuCursor + 1) % 6;
                playSound(soundCursor, 1);
                needRedraw = true;
                break;

            default:
                switch(super.lastKey)
                {
                case 2: // '\002'
                case 6: // '\006'
                case 13: // '\r'
                case 18: // '\022'
                    playSound(soundSelect, 1);
                    step++;
                    break;

                case 4: // '\004'
                case 19: // '\023'
                    requestMode(titleScreen);
                    break;
                }
                break;
            }
            break;

        // Step 2 acts on the chosen row one frame after the select sound.
        case 2: // '\002'
            switch(menuCursor)
            {
            // Game rows clear paused, so a hide that happened outside a game does not open the new
            // game in its pause menu.
            case 0: // '\0'
                paused = false;
                gameMode = 0;
                requestMode(gameScreen);
                break;

            case 1: // '\001'
                paused = false;
                gameMode = 1;
                requestMode(gameScreen);
                break;

            case 2: // '\002'
                requestMode(60);
                break;

            case 3: // '\003'
                requestMode(70);
                break;

            case 4: // '\004'
                // Clears the cursors that updateHelp reads, so back returns to this menu.
                optionCursor = 0;
                pauseCursor = 0;
                GmodeHelp.reset();
                showHelp = true;
                requestMode(80);
                break;

            case 5: // '\005'
                midlet.quit();
                break;
            }
            break;
        }
    }

    /**
     * Row squares sit 14 px apart, and rows from 2 on sit 5 px lower for the separator: row 3 is
     * at y = 23 + 42 + 5 = 70. MENU_LABELS and MENU_HINTS need 6 entries. The blinking cursor
     * after the switch is drawn on every paint.
     */
    private void drawMenu(Graphics g)
    {
        switch(paintStep)
        {
        default:
            return;

        case 0: // '\0'
            // Rows 0 and 1 also show the level, 51 px right of the label. The arrows either side
            // of the level are white while it can still move that way and dark at 0 or 14.
            drawHeader(g, 0);
            clearScreen(g, 0xffffff);
            g.setColor(0x1c5bfe);
            g.fillRect(0, 18, 128, 110);
            g.drawLine(0, 16, 127, 16);
            g.setColor(0x3600cf);
            g.drawLine(0, 18, 127, 18);
            drawKeyTitle(g, "MENU", 1);
            for(int i = 0; i < 6; i++)
            {
                int x = 10;
                int y = 23 + 14 * i;
                if(i >= 2)
                    y += 5;
                g.setColor(0x3600cf);
                g.fillRect(x, y + 3, 5, 5);
                x += 14;
                drawText(g, Tetris2002Data.MENU_LABELS[i], x, y, 1);
                if(i < 2)
                {
                    drawText(g, Tetris2002Data.LEVEL_LABELS[levels[i]], x + 51, y, 1);
                    if(i == menuCursor)
                    {
                        g.setColor(levels[menuCursor] > 0 ? 0xffffff : 0x3600cf);
                        drawArrow(g, x + 44, y + 5, 0);
                        g.setColor(levels[menuCursor] < 14 ? 0xffffff : 0x3600cf);
                        drawArrow(g, x + 100, y + 5, 1);
                    }
                }
            }

            drawRule(g, 21, 30);
            drawRule(g, 54, 57);
            g.setColor(0xffffff);
            g.drawString(Tetris2002Data.MENU_HINTS[menuCursor], 64, 126, Graphics.BOTTOM | Graphics.HCENTER);
            paintStep++;
            // fall through

        case 1: // '\001'
            break;
        }
        // The selected row's square is painted on every call, red or dark as frame bit 3 changes,
        // so the cursor blinks without a full redraw.
        g.setColor((frame & 8) != 0 ? 0x3600cf : 0xff0000);
        int x = 10;
        int y = 23 + 14 * menuCursor;
        if(menuCursor >= 2)
            y += 5;
        g.fillRect(x, y + 3, 5, 5);
    }

    /**
     * Only index 2 has a visible effect here: with vibration on it pulses for 150 ms, so switching
     * vibration on is felt at once.
     */
    private void applyOption(int index)
    {
        switch(index)
        {
        case 1: // '\001'
            if(options[1]);
            break;

        case 2: // '\002'
            if(options[2])
                startVibration(150L);
            break;
        }
    }

    private void updateOptions()
    {
        switch(step)
        {
        // Step 0 moves straight to step 10 and falls into it in the same frame. Steps 20, 30 and
        // 40 are the key layout page, save-and-leave, and the default-settings question.
        case 0: // '\0'
            optionCursor = 0;
            step = 10;
            scrollTop = 0;
            // fall through

        case 10: // '\n'
            switch(super.currentKey)
            {
            case 3: // '\003'
            case 16: // '\020'
                // The list shows rows scrollTop to scrollTop + 4. Moving above the top row scrolls
                // up one, and row 0 always shows from the top. From row 3 with scrollTop 3, moving
                // up gives cursor 2 and scrollTop 2.
                optionCursor--;
                optionCursor = Math.max(optionCursor, 0);
                playSound(soundCursor, 1);
                needRedraw = true;
                clearKey();
                if(optionCursor < scrollTop)
                    scrollTop--;
                if(optionCursor == 0)
                    scrollTop = 0;
                break;

            // Left sets options[optionCursor] false for whichever row is selected, then lets
            // applyOption react. The sound and redraw happen only when the value changed.
            case 5: // '\005'
            case 14: // '\016'
                if(options[optionCursor])
                {
                    options[optionCursor] = false;
                    applyOption(optionCursor);
                    playSound(soundCursor, 1);
                    needRedraw = true;
                }
                clearKey();
                break;

            case 7: // '\007'
            case 15: // '\017'
                if(!options[optionCursor])
                {
                    options[optionCursor] = true;
                    applyOption(optionCursor);
                    playSound(soundCursor, 1);
                    needRedraw = true;
                }
                clearKey();
                break;

            // Down stops at row 7 and scrolls once the cursor reaches 5 rows below the top. From
            // cursor 4 and scrollTop 0, moving to 5 gives scrollTop 1. At row 7 scrollTop is 3, so
            // rows 3 to 7 show.
            case 9: // '\t'
            case 17: // '\021'
                optionCursor++;
                optionCursor = Math.min(optionCursor, 7);
                playSound(soundCursor, 1);
                needRedraw = true;
                clearKey();
                if(optionCursor >= scrollTop + 5)
                    scrollTop++;
                if(optionCursor == 7)
                    scrollTop = 3;
                break;

            default:
                switch(super.lastKey)
                {
                case 2: // '\002'
                case 6: // '\006'
                case 13: // '\r'
                case 18: // '\022'
                    // Rows 5, 6 and 7 save the settings before leaving. Row 5 sets mode directly,
                    // so step stays 10 and optionCursor stays 5, which updateHelp uses to come
                    // back here.
                    switch(optionCursor)
                    {
                    case 5: // '\005'
                        playSound(soundSelect, 1);
                        saveRecords();
                        GmodeHelp.reset();
                        showHelp = true;
                        mode = 80;
                        nextMode = 80;
                        break;

                    case 6: // '\006'
                        playSound(soundSelect, 1);
                        saveRecords();
                        requestMode(titleScreen);
                        break;

                    case 7: // '\007'
                        playSound(soundSelect, 1);
                        saveRecords();
                        midlet.quit();
                        break;

                    case 3: // '\003'
                        playSound(soundSelect, 1);
                        savedKeyConfig = keyConfig;
                        step = 20;
                        break;

                    case 4: // '\004'
                        playSound(soundSelect, 1);
                        // Step 40 is the default-settings dialog. Only lastKey value 18 confirms and 19
                        // cancels.
                        step = 40;
                        subDialog = 1;
                        break;

                    // Rows 0 to 2 flip their setting on confirm as well as with left and right.
                    default:
                        playSound(soundCursor, 1);
                        options[optionCursor] = !options[optionCursor];
                        applyOption(optionCursor);
                        break;
                    }
                    needRedraw = true;
                    break;

                case 4: // '\004'
                case 19: // '\023'
                    playSound(soundCancel, 1);
                    // Step 30 saves and returns to the menu on the next frame.
                    step = 30;
                    break;
                }
                break;
            }
            break;

        case 20: // '\024'
            switch(super.currentKey)
            {
            // The layout index stays in 0 to 3. Confirm keeps the new layout, and cancel puts back
            // savedKeyConfig.
            case 5: // '\005'
            case 14: // '\016'
                if(keyConfig > 0)
                {
                    keyConfig--;
                    playSound(soundCursor, 1);
                    needRedraw = true;
                }
                clearKey();
                break;

            case 7: // '\007'
            case 15: // '\017'
                if(keyConfig + 1 < 4)
                {
                    keyConfig++;
                    playSound(soundCursor, 1);
                    needRedraw = true;
                }
                clearKey();
                break;

            default:
                switch(super.lastKey)
                {
                case 2: // '\002'
                case 6: // '\006'
                case 13: // '\r'
                case 18: // '\022'
                    playSound(soundSelect, 1);
                    step = 10;
                    needRedraw = true;
                    break;

                case 4: // '\004'
                case 19: // '\023'
                    playSound(soundCancel, 1);
                    keyConfig = savedKeyConfig;
                    step = 10;
                    needRedraw = true;
                    break;
                }
                break;
            }
            break;

        case 30: // '\036'
            saveRecords();
            requestMode(menuScreen);
            break;

        case 40: // '('
            switch(super.lastKey)
            {
            // Besides the options, resetRecords clears the key layout, rankings and totals. All of
            // it is saved at once.
            case 18: // '\022'
                playSound(soundSelect, 1);
                step = 10;
                needRedraw = true;
                resetRecords();
                saveRecords();
                subDialog = 0;
                break;

            case 19: // '\023'
                playSound(soundCancel, 1);
                step = 10;
                needRedraw = true;
                subDialog = 0;
                break;
            }
            break;
        }
    }

    private void drawOptions(Graphics g)
    {
        // The page is chosen when a full redraw starts: 20 for the key layout page, otherwise the
        // list. During the step 40 question the list stays underneath and drawSub paints the box.
        if(paintStep == 0)
        {
            if(step == 20)
                paintStep = 20;
            else
                paintStep = 10;
            clearScreen(g, 0xffffff);
            g.setColor(0x1c5bfe);
            g.fillRect(0, 18, 128, 110);
            g.drawLine(0, 16, 127, 16);
            g.setColor(0x3600cf);
            g.drawLine(0, 18, 127, 18);
        }
        switch(paintStep)
        {
        case 10: // '\n'
            drawKeyTitle(g, "OPTIONS", 7);
            // Five rows are drawn from scrollTop. Rows from 1 on and rows from 3 on each gain 5
            // px, splitting the list into groups. Row 3 drawn first, with scrollTop 3, lands at y
            // = 25 + 5 + 5 = 35.
            for(int i = 0; i < 5; i++)
            {
                int x = 8;
                int y = 25 + 14 * i;
                if(i + scrollTop >= 1)
                    y += 5;
                if(i + scrollTop >= 3)
                    y += 5;
                g.setColor(0x3600cf);
                g.fillRect(x, y + 3, 5, 5);
                x += 12;
                drawText(g, optionLabels[i + scrollTop], x, y, 1);
                // Separator lines follow each row's place in the full list, not its place on
                // screen, so they move with scrolling.
                switch(i + scrollTop)
                {
                case 1: // '\001'
                    g.setColor(0x3f93ff);
                    g.drawLine(0, y - 2, 127, y - 2);
                    break;

                case 2: // '\002'
                    g.setColor(0x3600cf);
                    g.drawLine(0, y + 14, 127, y + 14);
                    break;

                case 0: // '\0'
                    g.setColor(0x3f93ff);
                    g.drawLine(0, y - 2, 127, y - 2);
                    g.setColor(0x3600cf);
                    g.drawLine(0, y + 14, 127, y + 14);
                    break;

                case 3: // '\003'
                    g.setColor(0x3f93ff);
                    g.drawLine(0, y - 2, 127, y - 2);
                    break;

                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                default:
                    break;

                case 7: // '\007'
                    g.setColor(0x3600cf);
                    g.drawLine(0, y + 14, 127, y + 14);
                    break;
                }
                // Only rows 0 to 2 show ON or OFF. When a row is selected, the arrow that can
                // change its value is white and the other is dark: ON brightens the left arrow and
                // OFF the right.
                if(i + scrollTop < 3)
                    if(options[i + scrollTop])
                    {
                        drawText(g, onOff[0], x + 75, y, 1);
                        if(i + scrollTop == optionCursor)
                        {
                            g.setColor(0xffffff);
                            drawArrow(g, x + 66, y + 5, 0);
                            g.setColor(0x3600cf);
                            drawArrow(g, x + 94, y + 5, 1);
                        }
                    } else
                    {
                        drawText(g, onOff[1], x + 72, y, 1);
                        if(i + scrollTop == optionCursor)
                        {
                            g.setColor(0x3600cf);
                            drawArrow(g, x + 66, y + 5, 0);
                            g.setColor(0xffffff);
                            drawArrow(g, x + 94, y + 5, 1);
                        }
                    }
            }

            if(options[optionCursor])
            {
                g.setColor(0xffffff);
                g.drawString(hintsOn[optionCursor], 64, 109, Graphics.TOP | Graphics.HCENTER);
            } else
            {
                g.setColor(0xffffff);
                g.drawString(hintsOff[optionCursor], 64, 109, Graphics.TOP | Graphics.HCENTER);
            }
            paintStep++;
            // fall through

        case 11: // '\013'
            // Drawn on every paint so the cursor blinks. With cursor 7 and scrollTop 3, y = 25 +
            // 56 + 5 + 5 = 91.
            g.setColor((frame & 8) != 0 ? 0x3600cf : 0xff0000);
            int x = 8;
            int y = 25 + 14 * (optionCursor - scrollTop);
            if(optionCursor >= 1)
                y += 5;
            if(optionCursor >= 3)
                y += 5;
            g.fillRect(x, y + 3, 5, 5);
            drawScrBar(g, 19, 109, optionCount, optionCursor);
            break;

        case 20: // '\024'
            // Small font for the layout description, then medium again before the layout name, for
            // the screens that follow.
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            drawKeyTitle(g, "KEY CONFIG", 6);
            g.setColor(0x3f93ff);
            g.drawLine(0, 20, 127, 20);
            g.setColor(0xffffff);
            // KEY_CONFIG_LINES and KEY_CONFIG_NAMES need one entry per layout, four in all.
            for(int i = 0; i < Tetris2002Data.KEY_CONFIG_LINES[keyConfig].length; i++)
                g.drawString(Tetris2002Data.KEY_CONFIG_LINES[keyConfig][i], 1, 23 + 13 * i, Graphics.TOP | Graphics.LEFT);

            g.setColor(keyConfig > 0 ? 0xffffff : 0x3600cf);
            drawArrow(g, 60, 130, 0);
            g.setColor(keyConfig < 3 ? 0xffffff : 0x3600cf);
            drawArrow(g, 111, 130, 1);
            paintStep++;
            // fall through

        case 21: // '\025'
            // One square per layout, 10 px apart. The selected layout blinks and the others stay
            // dark.
            for(int i = 0; i < 4; i++)
            {
                x = 69 + 10 * i;
                y = 128;
                if(i == keyConfig)
                    g.setColor(((frame & 8) == 0 ? 0xff0000 : 0x3600cf));
                else
                    g.setColor(0x3600cf);
                g.fillRect(x, y, 5, 5);
            }

            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            g.setColor(0xffffff);
            g.drawString(Tetris2002Data.KEY_CONFIG_NAMES[keyConfig], 10, 113, Graphics.TOP | Graphics.LEFT);
            break;
        }
        drawSub(g);
    }

    /**
     * Lays the box for subDialog over what the screen already drew, on every paint. Value 0 draws
     * nothing. Box 2 marks subCursor with a red bar and draws that item again in yellow.
     */
    void drawSub(Graphics g)
    {
        switch(subDialog)
        {
        case 1: // '\001'
        {
            int boxY = 46;
            g.setColor(0xff7f00);
            g.drawRect(0, boxY - 3, 127, 69);
            g.setColor(0xff);
            g.fillRect(1, boxY - 2, 126, 68);
            g.setColor(0xffffff);
            g.drawString("Default settings?", 64, boxY, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xffffff);
            g.fillRect(0, 112, 128, 16);
            g.setColor(0);
            g.drawString("Yes ", 0, 112, Graphics.TOP | Graphics.LEFT);
            g.drawString("No ", 128, 112, Graphics.TOP | Graphics.RIGHT);
            break;
        }

        case 2: // '\002'
        {
            int boxY = 46;
            g.setColor(0xff7f00);
            g.drawRect(0, boxY - 3, 127, 69);
            g.setColor(0xff);
            g.fillRect(1, boxY - 2, 126, 68);
            g.setColor(0xff0000);
            g.fillRect(2, boxY + subCursor * 16, 124, 16);
            g.setColor(0xffffff);
            for(int k = 0; k < 4; k++)
                g.drawString(subMenuItems[k], 2, boxY + 16 * k, Graphics.TOP | Graphics.LEFT);

            g.setColor(0xffff00);
            g.drawString(subMenuItems[subCursor], 2, boxY + 16 * subCursor, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xffffff);
            g.fillRect(0, 112, 128, 16);
            g.setColor(0);
            g.drawString("Select", 0, 112, Graphics.TOP | Graphics.LEFT);
            g.drawString("Cancel", 128, 112, Graphics.TOP | Graphics.RIGHT);
            break;
        }

        case 3: // '\003'
        {
            int boxY = 46;
            g.setColor(0xff7f00);
            g.drawRect(0, boxY - 3, 127, 69);
            g.setColor(0xff);
            g.fillRect(1, boxY - 2, 126, 68);
            g.setColor(0xffffff);
            g.drawString("Reset all?", 64, boxY, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xffffff);
            g.fillRect(0, 112, 128, 16);
            g.setColor(0);
            g.drawString("Yes ", 0, 112, Graphics.TOP | Graphics.LEFT);
            g.drawString("No ", 128, 112, Graphics.TOP | Graphics.RIGHT);
            break;
        }
        }
    }

    /**
     * Step 1 browses tabs 0 to 3. currentKey value 18 opens the submenu in step 3, and step 4 confirms
     * Reset all.
     */
    private void updateRecords()
    {
        switch(step)
        {
        case 0: // '\0'
            // Each visit to the records screen starts on page 0.
            recordTab = 0;
            step++;
            // fall through

        case 1: // '\001'
            switch(super.currentKey)
            {
            case 5: // '\005'
            case 14: // '\016'
                if(recordTab > 0)
                {
                    recordTab--;
                    playSound(soundCursor, 1);
                    needRedraw = true;
                }
                clearKey();
                break;

            case 7: // '\007'
            case 15: // '\017'
                if(recordTab + 1 < 4)
                {
                    recordTab++;
                    playSound(soundCursor, 1);
                    needRedraw = true;
                }
                clearKey();
                break;

            case 18: // '\022'
                playSound(soundSelect, 1);
                step = 3;
                subCursor = 0;
                subDialog = 2;
                clearKey();
                break;

            // Any of these keys leaves through step 2, which returns to the menu on the next
            // frame.
            default:
                switch(super.lastKey)
                {
                case 13: // '\r'
                case 19: // '\023'
                case 6: // '\006'
                    playSound(soundCancel, 1);
                    step++;
                    break;
                }
                break;
            }
            break;

        case 2: // '\002'
            requestMode(menuScreen);
            break;

        case 3: // '\003'
            switch(super.currentKey)
            {
            case 3: // '\003'
            case 16: // '\020'
                // Wraps around the 4 submenu rows. Up from 0 gives (0 + 3) % 4 = 3.
                subCursor = (subCursor + 4 - 1) % 4;
                clearKey();
                playSound(soundCursor, 1);
                break;

            case 6: // '\006'
            case 13: // '\r'
            case 18: // '\022'
                playSound(soundSelect, 1);
                clearKey();
                subDialog = 0;
                needRedraw = true;
                // subCursor follows subMenuItems: 0 closes the box, 1 asks to confirm a full reset
                // in step 4, 2 returns to the menu, and 3 quits.
                switch(subCursor)
                {
                case 1: // '\001'
                    subDialog = 3;
                    step++;
                    break;

                case 0: // '\0'
                    step = 1;
                    break;

                case 2: // '\002'
                    requestMode(menuScreen);
                    break;

                case 3: // '\003'
                    midlet.quit();
                    break;
                }
                break;

            case 9: // '\t'
            case 17: // '\021'
                subCursor = (subCursor + 1) % 4;
                clearKey();
                playSound(soundCursor, 1);
                break;

            case 19: // '\023'
                playSound(soundCancel, 1);
                clearKey();
                step = 1;
                subDialog = 0;
                needRedraw = true;
                break;
            }
            break;

        case 4: // '\004'
            switch(super.lastKey)
            {
            case 6: // '\006'
            case 13: // '\r'
            case 18: // '\022'
                playSound(soundSelect, 1);
                clearKey();
                step = 1;
                subDialog = 0;
                needRedraw = true;
                resetRecords();
                saveRecords();
                break;

            // Cancelling the reset question goes back to the submenu, not to the record pages.
            case 19: // '\023'
                playSound(soundCancel, 1);
                clearKey();
                step = 3;
                subDialog = 2;
                needRedraw = true;
                break;
            }
            break;
        }
    }

    /**
     * The page is drawn only at paintStep 0, and later paints only repaint the box. Closing a box
     * sets needRedraw so the page is drawn again without it.
     */
    private void drawRecords(Graphics g)
    {
        switch(paintStep)
        {
        case 0: // '\0'
            clearScreen(g, 0xffffff);
            g.setColor(0x1c5bfe);
            g.fillRect(0, 18, 128, 110);
            g.drawLine(0, 16, 127, 16);
            g.setColor(0x3600cf);
            g.drawLine(0, 18, 127, 18);
            drawKeyTitle(g, "RECORDS", 4);
            drawCenteredText(g, Tetris2002Data.RECORD_TABS[recordTab], 64, 21, 1);
            g.setColor(recordTab > 0 ? 0xffffff : 0x3600cf);
            drawArrow(g, 106, 27, 0);
            g.setColor(recordTab < 3 ? 0xffffff : 0x3600cf);
            drawArrow(g, 115, 27, 1);
            // Pages 0 and 1 read game mode 0 and pages 2 and 3 read mode 1, since 1 / 2 = 0 and 3
            // / 2 = 1.
            int m = recordTab / 2;
            switch(recordTab)
            {
            case 1: // '\001'
                drawRule(g, 40, 48);
                drawSmallText(g, "TOTAL PLAY TIME", 12, 49);
                drawTime(g, totalPlayTime[m], 108, 49);
                drawSmallText(g, "TETRIS", 12, 61);
                drawNumber(g, 108, 61, totalTetris, 8, true);
                drawSmallText(g, "T-SPIN", 12, 73);
                drawNumber(g, 108, 73, totalTspin, 8, true);
                break;

            case 0: // '\0'
            case 2: // '\002'
                // Ranks 0 to 2 sit 31 px apart, and each icon is the 9x15 px column 9 * r of
                // images[12]. The clip is set back to the full area after the loop.
                for(int r = 0; r < 3; r++)
                {
                    int dx = 9 * r;
                    int dy = 0;
                    int x = 4;
                    int y = 42 + 31 * r;
                    g.setClip(x, y, 9, 15);
                    g.drawImage(images[12], x - dx, y - dy, Graphics.TOP | Graphics.LEFT);
                    drawSmallText(g, "SCORE", 18, y - 1);
                    drawNumber(g, 86, y - 1, scores[m][r], 8, true);
                    drawSmallText(g, "LINE", 18, y + 8);
                    drawNumber(g, 86, y + 8, lineCounts[m][r], 8, true);
                    drawSmallText(g, "LEVEL", 90, y + 3);
                    drawNumber(g, 126, y + 3, levelCounts[m][r], 2, true);
                }

                g.setClip(0, 0, 128, 128);
                drawRule(g, 35, 27);
                drawRule(g, 66, 27);
                drawRule(g, 97, 27);
                break;

            case 3: // '\003'
                drawRule(g, 40, 48);
                drawSmallText(g, "TOTAL PLAY TIME", 12, 49);
                drawTime(g, totalPlayTime[m], 108, 49);
                drawSmallText(g, "MAX CHAIN", 12, 61);
                // A best chain of 1 shows as 0, the same rule the result screen uses for maxChain.
                drawNumber(g, 108, 61, bestChain > 1 ? bestChain : 0, 8, true);
                drawSmallText(g, "MAX LINES", 12, 73);
                drawNumber(g, 108, 73, bestLines, 8, true);
                break;
            }
            paintStep++;
            break;
        }
        drawSub(g);
    }

    void drawHelp(Graphics g)
    {
        if(showHelp)
        {
            showHelp = false;
            GmodeHelp.draw(g);
        }
    }

    void startGame()
    {
        // Both modes start work with first argument 0 and the level chosen on their menu row.
        switch(gameMode)
        {
        case 0: // '\0'
            work.init(0, levels[0]);
            break;

        case 1: // '\001'
            work.init(0, levels[1]);
            break;
        }
        view.init();
        sessionTspin = 0;
        sessionTetris = 0;
        maxChain = 0;
        maxLines = 0;
        sessionExtra = 0;
        gameStep = 0;
    }

    private void updateGame()
    {
        switch(step)
        {
        // Step 0 falls through, so the first frame of the game already runs a game step.
        case 0: // '\0'
            startGame();
            step++;
            // fall through

        case 1: // '\001'
            if(paused)
                updatePause();
            else
                runGame();
            break;
        }
    }

    /**
     * gameStep drives one piece cycle. 0 starts a piece and 10 handles control; 20 follows a
     * hold and 30 a drop. 40 checks lines, 50/51 score and wait for the display, and 60/61
     * follow a clear. 70/71 repeat the checks in gameMode 1, and 80 brings the next piece. 90/91
     * fill the board and 100 to 102 wait before the result.
     */
    private void runGame()
    {
        // Below 90, the per-frame work call and the view time update run, and lastKey value 18 opens
        // the pause menu. Once the ending starts, neither happens.
        if(gameStep < 90)
        {
            // The frame length, 50 ms, is passed on each running frame. Paused frames skip it.
            work.advance(50);
            view.updateTime(work.getPlaySeconds(), false);
            if(super.lastKey == 18)
            {
                paused = true;
                pauseStep = 0;
                pauseCursor = 0;
                scrollTop = 0;
                needRedraw = true;
                return;
            }
        }
        switch(gameStep)
        {
        case 0: // '\0'
            pieceVisible = true;
            boardDirty = true;
            leftRepeat = 0;
            rightRepeat = 0;
            // A held keyState direction carries over to a new piece. Presetting its counter to 3 lets
            // the first increment in step 10 reach 4 and move at once.
            if(leftRepeat == 0 && ((super.keyState & 0x4000) != 0 || (super.keyState & 0x40) != 0))
                rightRepeat = 3;
            if(rightRepeat == 0 && ((super.keyState & 0x2000) != 0 || (super.keyState & 0x10) != 0))
                leftRepeat = 3;
            gameStep = 10;
            break;

        case 10: // '\n'
            boolean turnLeft;
            boolean turnRight;
            boolean hold;
            boolean hardDrop;
            // Each key layout (keyConfig 0 to 3) maps lastKey values to the four actions. Layout 3 and
            // any out-of-range value use the default branch.
            switch(keyConfig)
            {
            default:
                turnLeft = super.lastKey == 3 || super.lastKey == 13;
                turnRight = super.lastKey == 6 || super.lastKey == 16;
                hold = super.lastKey == 1 || super.lastKey == 2 || super.lastKey == 11 || super.lastKey == 19;
                hardDrop = super.lastKey == 4 || super.lastKey == 12;
                break;

            case 2: // '\002'
                turnLeft = super.lastKey == 1 || super.lastKey == 2 || super.lastKey == 11 || super.lastKey == 13;
                turnRight = super.lastKey == 6 || super.lastKey == 16;
                hold = super.lastKey == 4 || super.lastKey == 12 || super.lastKey == 19;
                hardDrop = super.lastKey == 3;
                break;

            case 0: // '\0'
                turnLeft = super.lastKey == 2 || super.lastKey == 10 || super.lastKey == 11 || super.lastKey == 13;
                turnRight = super.lastKey == 6 || super.lastKey == 4 || super.lastKey == 8 || super.lastKey == 12 || super.lastKey == 16;
                hold = super.lastKey == 1 || super.lastKey == 19;
                hardDrop = super.lastKey == 3;
                break;

            case 1: // '\001'
                turnLeft = super.lastKey == 3 || super.lastKey == 13;
                turnRight = super.lastKey == 6 || super.lastKey == 4 || super.lastKey == 8 || super.lastKey == 12 || super.lastKey == 16;
                hold = super.lastKey == 1 || super.lastKey == 19;
                hardDrop = super.lastKey == 2 || super.lastKey == 10 || super.lastKey == 11;
                break;
            }
            // Soft drop happens only on even frames, so a held down key moves the piece at most
            // every 100 ms.
            boolean softDrop = frame % 2 == 0 && ((super.keyState & 0x8000) != 0 || (super.keyState & 0x100) != 0);
            // A successful hold ends this frame's handling, and gameStep 20 continues next
            // frame.
            if(hold && work.canHold())
            {
                playSound(soundHold, 1);
                gameStep = 20;
                break;
            }
            // Left turn wins over right turn. A turn in this frame skips all sideways handling,
            // and the repeat counters keep their values.
            if(turnLeft)
            {
                if(work.turn(-1))
                    boardDirty = true;
            } else
            if(turnRight)
            {
                if(work.turn(1))
                    boardDirty = true;
            } else
            {
                // This is auto-repeat. A counter grows each frame its keyState bits stay set; at 4 it
                // moves the piece and restarts at 1, so a held direction repeats every 3 frames
                // (150 ms at full speed). leftRepeat only counts while rightRepeat is 0, so
                // the right side wins when both are held.
                if(leftRepeat == 0 && ((super.keyState & 0x4000) != 0 || (super.keyState & 0x40) != 0))
                    rightRepeat++;
                else
                    rightRepeat = 0;
                if(rightRepeat == 0 && ((super.keyState & 0x2000) != 0 || (super.keyState & 0x10) != 0))
                    leftRepeat++;
                else
                    leftRepeat = 0;
                // lastKey values 7/15 and 5/14 move at once. The counter reset to 1 then times the
                // first repeat, 3 frames later.
                if(super.lastKey == 7 || super.lastKey == 15 || rightRepeat >= 4)
                {
                    if(work.move(1, 0))
                        boardDirty = true;
                    rightRepeat = 1;
                } else
                if(super.lastKey == 5 || super.lastKey == 14 || leftRepeat >= 4)
                {
                    if(work.move(-1, 0))
                        boardDirty = true;
                    leftRepeat = 1;
                }
            }
            // After a hard drop the piece locks in step 30 on the next frame. The vibration is 100
            // ms here and 50 ms for a normal lock.
            if(hardDrop)
            {
                work.hardDrop();
                playSound(soundLock, 1);
                if(options[2])
                    startVibration(100L);
                gameStep = 30;
                boardDirty = true;
                view.setScore(work.getScore(), false);
            } else
            if(work.isLanded())
            {
                if(work.isLockDue() || super.lastKey == 17 || super.lastKey == 9)
                {
                    playSound(soundLock, 1);
                    if(options[2])
                        startVibration(50L);
                    gameStep = 30;
                }
            } else
            {
                // Restarting the lock timer on every airborne frame means the lock delay counts
                // only while the piece rests.
                work.restartLockTimer();
                if(softDrop || work.isFallDue())
                {
                    work.fall(softDrop);
                    // The value from work.getExtraFallRows() is used as a count of extra fall calls
                    // this frame. The loop stops early at the first false.
                    int extraRows = work.getExtraFallRows();
                    for(int n = 0; n < extraRows && work.fall(softDrop); n++);
                    boardDirty = true;
                    view.setScore(work.getScore(), false);
                    if(work.isLanded())
                    {
                        playSound(soundLock, 1);
                        if(options[2])
                            startVibration(50L);
                    }
                }
            }
            break;

        case 20: // '\024'
            // When work.hold() returns false the game ends. Otherwise the display is refreshed and
            // a new cycle starts at gameStep 0.
            if(!work.hold())
            {
                gameStep = 90;
            } else
            {
                work.markHoldUsed();
                view.setHold(work.getHoldType(), work.getHoldColors(), true);
                view.setNext(work.getNextTypes(), work.getNextColors(), false);
                gameStep = 0;
            }
            break;

        // T-spin checks happen right after the lock and before line counting. They count and
        // update the panels only in gameMode 0.
        case 30: // '\036'
            pieceVisible = false;
            work.lockPiece();
            work.checkTSpin();
            if(gameMode == 0 && work.isTSpin())
            {
                view.addPopup(0, 0);
                if(work.isLevelUp())
                {
                    view.setLevel(work.getLevel(), true);
                    view.addPopup(3, 0);
                }
                view.setGoal(work.getGoal(), false);
                view.setAward(work.getAward(), true);
                view.setScore(work.getScore(), false);
                sessionTspin++;
            }
            gameStep = 40;
            break;

        case 40: // '('
            // Full rows are counted here but removed in step 61. Only gameMode 0 counts four-line
            // clears in sessionTetris, while both modes play the bonus sound for four or more.
            int cleared = work.countFullRows();
            if(cleared > 0)
            {
                if(gameMode == 0 && cleared == 4)
                    sessionTetris++;
                if(gameMode == 1)
                    maxLines = Math.max(cleared, maxLines);
                if(cleared >= 4)
                {
                    view.addPopup(2, 0);
                    playSound(soundBonus, 1);
                } else
                {
                    playSound(soundLine, 1);
                }
                gameStep = 50;
            } else
            {
                gameStep = 80;
            }
            break;

        case 50: // '2'
            // Adds a chain step before scoring, so the mode's scoring routine sees the current
            // chain. Points show on the top full row at x 77.
            work.addChain();
            switch(gameMode)
            {
            case 0: // '\0'
                work.updateScoreMarathon();
                break;

            case 1: // '\001'
                work.updateScoreCascade();
                break;
            }
            if(work.getPoints() > 0)
                view.setRowScore(work.getPoints(), 77, work.getTopFullRow());
            int award = work.getAward();
            if(award > 0)
                view.setAward(award, true);
            if(work.isLevelUp())
            {
                view.setLevel(work.getLevel(), true);
                view.setAward(award, true);
                view.addPopup(3, 0);
            }
            view.setGoal(work.getGoal(), false);
            view.setLines(work.getLines(), false);
            view.setScore(work.getScore(), false);
            // The line effect starts here, and step 51 waits for it to end.
            view.startLineEffect();
            gameStep++;
            // fall through

        case 51: // '3'
            // Stays on 51 until view.isLineEffect() returns false, so the score display finishes before play
            // goes on.
            if(!view.isLineEffect())
            {
                if(view.isRowScoreShown())
                    view.hideRowScore();
                gameStep = 60;
            }
            break;

        case 60: // '<'
            gameStep++;
            // fall through

        case 61: // '='
            // work.removeFullRow() is called until it returns false, all within one frame.
            while(work.removeFullRow())
                ;
            // gameMode 1 splits the board into groups so that steps 70 and 71 can drop them.
            // gameMode 0 goes on to the next piece.
            if(gameMode != 0)
                work.splitGroups();
            view.markDirty();
            playSound(soundLock, 1);
            if(options[2])
                startVibration(100L);
            if(gameMode == 0)
                gameStep = 80;
            else
                gameStep = 70;
            break;

        case 70: // 'F'
            pendingCheck = false;
            gameStep++;
            // fall through

        case 71: // 'G'
            // Bit 1 of the flags keeps this step running next frame; bit 2 only adds sound and
            // vibration. Once bit 1 is clear, a new clear loops back to 50 with chain level
            // work.getChain() + 1. gameMode 1 therefore repeats 50 to 71 until nothing clears.
            int flags = work.fallCascade();
            if((flags & 2) != 0)
            {
                playSound(soundLock, 1);
                if(options[2])
                    startVibration(50L);
            }
            if((flags & 1) != 0)
            {
                pendingCheck = true;
                view.markDirty();
            } else
            {
                view.markDirty();
                cleared = work.countFullRows();
                if(cleared > 0)
                {
                    int chainLevel = 0;
                    if(gameMode == 1)
                    {
                        chainLevel = work.getChain() + 1;
                        maxChain = Math.max(chainLevel, maxChain);
                        maxLines = Math.max(cleared, maxLines);
                    }
                    if(chainLevel > 1)
                        view.addPopup(1, chainLevel);
                    if(cleared >= 4)
                    {
                        view.addPopup(2, 0);
                        playSound(soundBonus, 1);
                    } else
                    {
                        playSound(soundLine, 1);
                    }
                    gameStep = 50;
                } else
                {
                    if(pendingCheck)
                        work.splitGroups();
                    gameStep = 80;
                }
            }
            break;

        // When work cannot place a new piece, the game ends through step 90.
        case 80: // 'P'
            if(!work.nextPiece())
            {
                gameStep = 90;
            } else
            {
                gameStep = 0;
                view.setNext(work.getNextTypes(), work.getNextColors(), false);
            }
            break;

        // Locks any piece still in play and refreshes the next-piece panel before the grey fill
        // starts.
        case 90: // 'Z'
            pieceVisible = false;
            work.lockPiece();
            view.markDirty();
            view.setNext(work.getNextTypes(), work.getNextColors(), false);
            fallRow = 0;
            gameStep++;
            // fall through

        case 91: // '['
            // Rows fill one per frame from 23 downward until the row falls below
            // work.getTopBlockRow(). Frame 1 fills row 23, frame 2 row 22.
            int row = 23 - fallRow;
            // With getTopBlockRow 20, frames 1 to 4 fill rows 23 to 20. Frame 5 computes row 19
            // and moves to step 100.
            fallRow++;
            if(row < work.getTopBlockRow())
            {
                gameStep = 100;
            } else
            {
                work.fillGrey(row);
                view.markDirty(2, row, 10, 1);
                playSound(soundLock, 1);
            }
            break;

        // Shows game over and plays its sound once, then falls into step 101 in the same frame
        // with counter at 0.
        case 100: // 'd'
            view.showGameOver();
            playSound(soundGameOver, 1);
            gameStep++;
            counter = 0;
            // fall through

        case 101: // 'e'
            // Keeps the game screen fully repainted while game over shows.
            needRedraw = true;
            switch(super.lastKey)
            {
            case 2: // '\002'
            case 13: // '\r'
            case 6: // '\006'
            case 19: // '\023'
            case 4: // '\004'
            case 18: // '\022'
                playSound(soundSelect, 1);
                gameStep++;
                break;
            }
            // The result screen follows one of the listed lastKey values or 30 frames, about 1.5 s.
            if(++counter > 30)
            {
                counter = 0;
                playSound(soundSelect, 1);
                gameStep++;
            }
            break;

        // Hands over to the result screen, mode 50.
        case 102: // 'f'
            needRedraw = true;
            requestMode(50);
            break;
        }
    }

    private void drawGame(Graphics g)
    {
        // While paused the pause menu replaces the game picture. needRedraw on resume brings the
        // board back.
        if(paused)
        {
            drawPause(g);
            return;
        }
        switch(paintStep)
        {
        // A full redraw draws the frame and whole field, the ghost before the piece so the piece
        // covers it, and fills every panel value in view from work.
        case 0: // '\0'
            view.drawFrame(g);
            view.markDirty();
            view.drawField(g);
            if(pieceVisible)
            {
                if(options[0])
                    view.drawGhost(g);
                view.drawPiece(g);
            }
            boardDirty = false;
            view.setNext(work.getNextTypes(), work.getNextColors(), false);
            view.setHold(work.getHoldType(), work.getHoldColors(), false);
            view.setLevel(work.getLevel(), false);
            view.setGoal(work.getGoal(), false);
            view.setLines(work.getLines(), false);
            view.updateTime(work.getPlaySeconds());
            view.setScore(work.getScore(), false);
            paintStep++;
            // fall through

        case 1: // '\001'
            view.drawField(g);
            // Erases the old piece before the ghost is erased and redrawn, then draws the piece
            // last, so the piece stays on top where the two overlap.
            if(boardDirty)
            {
                boardDirty = false;
                if(pieceVisible)
                {
                    view.erasePiece(g);
                    if(options[0])
                    {
                        view.eraseGhost(g);
                        view.drawGhost(g);
                    }
                    view.drawPiece(g);
                }
            }
            view.drawLineEffect(g);
            view.drawRowScore(g);
            view.drawGameOver(g);
            view.drawNext(g);
            view.drawHold(g);
            view.drawLevel(g);
            view.drawGoal(g);
            view.drawAward(g);
            view.drawLines(g);
            view.drawTime(g);
            view.drawScore(g);
            view.drawPopup(g);
            break;
        }
    }

    private void updatePause()
    {
        // Steps: 0 entry, 1 list, 2 resume, 3 default-settings question, 4 key layout page.
        switch(pauseStep)
        {
        case 0: // '\0'
            // A hide enters here too, with the cursor and scrollTop another screen left.
            pauseCursor = 0;
            scrollTop = 0;
            pauseStep++;
            // fall through

        case 1: // '\001'
            switch(super.currentKey)
            {
            case 3: // '\003'
            case 16: // '\020'
                // The pause list shows 6 rows. Moving above the top row scrolls up one, and row 0
                // shows from the top.
                pauseCursor--;
                pauseCursor = Math.max(pauseCursor, 0);
                playSound(soundCursor, 1);
                needRedraw = true;
                clearKey();
                if(pauseCursor < scrollTop)
                    scrollTop--;
                if(pauseCursor == 0)
                    scrollTop = 0;
                break;

            // Left turns off sound on row 3, vibration on row 4 and the ghost on row 2. The cursor
            // sound plays on every row, even where nothing changes.
            case 5: // '\005'
            case 14: // '\016'
                if(pauseCursor == 3)
                {
                    if(options[1])
                    {
                        options[1] = false;
                        applyOption(1);
                        needRedraw = true;
                    }
                } else
                if(pauseCursor == 4)
                {
                    if(options[2])
                    {
                        options[2] = false;
                        applyOption(2);
                        needRedraw = true;
                    }
                } else
                if(pauseCursor == 2 && options[0])
                {
                    options[0] = false;
                    needRedraw = true;
                }
                playSound(soundCursor, 1);
                clearKey();
                break;

            case 7: // '\007'
            case 15: // '\017'
                if(pauseCursor == 3)
                {
                    if(!options[1])
                    {
                        options[1] = true;
                        applyOption(1);
                        needRedraw = true;
                    }
                } else
                if(pauseCursor == 4)
                {
                    if(!options[2])
                    {
                        options[2] = true;
                        applyOption(2);
                        needRedraw = true;
                    }
                } else
                if(pauseCursor == 2 && !options[0])
                {
                    options[0] = true;
                    needRedraw = true;
                }
                playSound(soundCursor, 1);
                clearKey();
                break;

            case 9: // '\t'
            case 17: // '\021'
                // Down stops at row 9 and scrolls once the cursor reaches 6 rows below the top. At
                // row 9 scrollTop is 4, so rows 4 to 9 show.
                pauseCursor++;
                pauseCursor = Math.min(pauseCursor, 9);
                playSound(soundCursor, 1);
                needRedraw = true;
                clearKey();
                if(pauseCursor >= scrollTop + 6)
                    scrollTop++;
                if(pauseCursor == 9)
                    scrollTop = 4;
                break;

            default:
                switch(super.lastKey)
                {
                case 2: // '\002'
                case 6: // '\006'
                case 13: // '\r'
                case 18: // '\022'
                    // Rows 2 to 4 flip their setting. Row 0 resumes through step 2. Row 1 sets
                    // gameStep 90 and resumes, so the grey fill starts on the next game frame.
                    if(pauseCursor == 3)
                    {
                        options[1] = !options[1];
                        applyOption(1);
                        playSound(soundCursor, 1);
                        needRedraw = true;
                        break;
                    }
                    if(pauseCursor == 4)
                    {
                        options[2] = !options[2];
                        applyOption(2);
                        playSound(soundCursor, 1);
                        needRedraw = true;
                        break;
                    }
                    if(pauseCursor == 2)
                    {
                        options[0] = !options[0];
                        playSound(soundCursor, 1);
                        needRedraw = true;
                        break;
                    }
                    if(pauseCursor == 0)
                    {
                        playSound(soundSelect, 1);
                        pauseStep++;
                        break;
                    }
                    if(pauseCursor == 1)
                    {
                        gameStep = 90;
                        playSound(soundSelect, 1);
                        pauseStep++;
                        break;
                    }
                    if(pauseCursor == 5)
                    {
                        savedKeyConfig = keyConfig;
                        playSound(soundSelect, 1);
                        pauseStep = 4;
                        needRedraw = true;
                        break;
                    }
                    if(pauseCursor == 6)
                    {
                        playSound(soundSelect, 1);
                        pauseStep = 3;
                        subDialog = 1;
                        needRedraw = true;
                        break;
                    }
                    if(pauseCursor == 7)
                    {
                        // mode and nextMode are set directly, bypassing enterMode. step and
                        // gameStep therefore stay, and updateHelp can return straight to the
                        // paused game. optionCursor may still be 5 from the options screen.
                        optionCursor = 0;
                        playSound(soundSelect, 1);
                        GmodeHelp.reset();
                        showHelp = true;
                        mode = 80;
                        nextMode = 80;
                        break;
                    }
                    if(pauseCursor == 8)
                    {
                        // Clears paused so the game screen does not open in its pause menu next
                        // time.
                        playSound(soundSelect, 1);
                        paused = false;
                        requestMode(titleScreen);
                        break;
                    }
                    if(pauseCursor == 9)
                    {
                        playSound(soundSelect, 1);
                        midlet.quit();
                    }
                    break;

                // Back resumes play through step 2, the same as row 0.
                case 4: // '\004'
                case 19: // '\023'
                    playSound(soundCancel, 1);
                    pauseStep++;
                    break;
                }
                break;
            }
            break;

        // Saves settings changed in the menu, then resumes. needRedraw makes drawGame repaint the
        // board in full.
        case 2: // '\002'
            saveRecords();
            paused = false;
            needRedraw = true;
            break;

        case 3: // '\003'
            switch(super.lastKey)
            {
            default:
                break;

            // A full reset here also clears the rankings and totals, not only the options, and
            // saves them.
            case 18: // '\022'
                playSound(soundSelect, 1);
                clearKey();
                pauseStep = 1;
                subDialog = 0;
                needRedraw = true;
                resetRecords();
                saveRecords();
                break;

            case 19: // '\023'
                playSound(soundCancel, 1);
                clearKey();
                pauseStep = 1;
                subDialog = 0;
                needRedraw = true;
                break;
            }
            break;

        // Same layout choice as options step 20. Confirm and cancel return to the pause list
        // rather than to play.
        case 4: // '\004'
            switch(super.currentKey)
            {
            case 5: // '\005'
            case 14: // '\016'
                if(keyConfig > 0)
                {
                    keyConfig--;
                    playSound(soundCursor, 1);
                    needRedraw = true;
                }
                clearKey();
                break;

            case 7: // '\007'
            case 15: // '\017'
                if(keyConfig + 1 < 4)
                {
                    keyConfig++;
                    playSound(soundCursor, 1);
                    needRedraw = true;
                }
                clearKey();
                break;

            default:
                switch(super.lastKey)
                {
                case 2: // '\002'
                case 6: // '\006'
                case 13: // '\r'
                case 18: // '\022'
                    playSound(soundSelect, 1);
                    pauseStep = 1;
                    needRedraw = true;
                    break;

                case 4: // '\004'
                case 19: // '\023'
                    playSound(soundCancel, 1);
                    keyConfig = savedKeyConfig;
                    pauseStep = 1;
                    needRedraw = true;
                    break;
                }
                break;
            }
            break;
        }
    }

    private void drawPause(Graphics g)
    {
        // While the key layout page is open it is repainted in full on every frame.
        if(pauseStep == 4)
            paintStep = 2;
        switch(paintStep)
        {
        case 0: // '\0'
            drawHeader(g, 0);
            clearScreen(g, 0xffffff);
            g.setColor(0x1c5bfe);
            g.fillRect(0, 18, 128, 110);
            g.drawLine(0, 16, 127, 16);
            g.setColor(0x3600cf);
            g.drawLine(0, 18, 127, 18);
            drawKeyTitle(g, "OPTIONS", 7);
            // Six rows from scrollTop. Rows from 2 on and from 5 on each gain 2 px. With cursor 9
            // and scrollTop 4 the cursor square sits at y = 23 + 70 + 2 + 2 = 97.
            for(int i = 0; i < 6; i++)
            {
                int x = 10;
                int y = 23 + 14 * i;
                if(i + scrollTop >= 2)
                    y += 2;
                if(i + scrollTop >= 5)
                    y += 2;
                g.setColor(0x3600cf);
                g.fillRect(x, y + 3, 5, 5);
                x += 14;
                drawText(g, pauseLabels[i + scrollTop], x, y, 1);
                if(i + scrollTop == 3 || i + scrollTop == 4 || i + scrollTop == 2)
                {
                    boolean enabled = false;
                    if(i + scrollTop == 3)
                        enabled = options[1];
                    else
                    if(i + scrollTop == 4)
                        enabled = options[2];
                    else
                    if(i + scrollTop == 2)
                        enabled = options[0];
                    if(enabled)
                    {
                        drawText(g, onOff[0], x + 71, y, 1);
                        if(i + scrollTop == pauseCursor)
                        {
                            g.setColor(0xffffff);
                            drawArrow(g, x + 62, y + 5, 0);
                            g.setColor(0x3600cf);
                            drawArrow(g, x + 90, y + 5, 1);
                        }
                    } else
                    {
                        drawText(g, onOff[1], x + 68, y, 1);
                        if(i + scrollTop == pauseCursor)
                        {
                            g.setColor(0x3600cf);
                            drawArrow(g, x + 62, y + 5, 0);
                            g.setColor(0xffffff);
                            drawArrow(g, x + 90, y + 5, 1);
                        }
                    }
                }
                switch(i + scrollTop)
                {
                case 1: // '\001'
                    g.setColor(0x3600cf);
                    g.drawLine(0, y + 12, 127, y + 12);
                    break;

                case 2: // '\002'
                    g.setColor(0x3f93ff);
                    g.drawLine(0, y - 2, 127, y - 2);
                    break;

                case 0: // '\0'
                    g.setColor(0x3f93ff);
                    g.drawLine(0, y - 2, 127, y - 2);
                    break;

                case 4: // '\004'
                    g.setColor(0x3600cf);
                    g.drawLine(0, y + 12, 127, y + 12);
                    break;

                case 5: // '\005'
                    g.setColor(0x3f93ff);
                    g.drawLine(0, y - 2, 127, y - 2);
                    break;

                case 3: // '\003'
                default:
                    break;

                case 9: // '\t'
                    g.setColor(0x3600cf);
                    g.drawLine(0, y + 12, 127, y + 12);
                    break;
                }
            }

            g.setColor(0xffffff);
            g.drawString(pauseHints[pauseCursor], 64, 111, Graphics.TOP | Graphics.HCENTER);
            paintStep++;
            // fall through

        case 1: // '\001'
            g.setColor((frame & 8) != 0 ? 0x3600cf : 0xff0000);
            int x = 10;
            int y = 23 + 14 * (pauseCursor - scrollTop);
            if(pauseCursor >= 2)
                y += 2;
            if(pauseCursor >= 5)
                y += 2;
            g.fillRect(x, y + 3, 5, 5);
            // The pause list has 10 rows, so the thumb covers a tenth of the bar.
            drawScrBar(g, 19, 109, 10, pauseCursor);
            break;

        case 2: // '\002'
            clearScreen(g, 0xffffff);
            g.setColor(0x1c5bfe);
            g.fillRect(0, 18, 128, 110);
            g.drawLine(0, 16, 127, 16);
            g.setColor(0x3600cf);
            g.drawLine(0, 18, 127, 18);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            drawKeyTitle(g, "KEY CONFIG", 6);
            g.setColor(0x3f93ff);
            g.drawLine(0, 20, 127, 20);
            g.setColor(0xffffff);
            for(int i = 0; i < Tetris2002Data.KEY_CONFIG_LINES[keyConfig].length; i++)
                g.drawString(Tetris2002Data.KEY_CONFIG_LINES[keyConfig][i], 1, 23 + 13 * i, Graphics.TOP | Graphics.LEFT);

            g.setColor(keyConfig > 0 ? 0xffffff : 0x3600cf);
            drawArrow(g, 60, 130, 0);
            g.setColor(keyConfig < 3 ? 0xffffff : 0x3600cf);
            drawArrow(g, 111, 130, 1);
            for(int i = 0; i < 4; i++)
            {
                x = 69 + 10 * i;
                y = 128;
                if(i == keyConfig)
                    g.setColor(((frame & 8) == 0 ? 0xff0000 : 0x3600cf));
                else
                    g.setColor(0x3600cf);
                g.fillRect(x, y, 5, 5);
            }

            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            g.setColor(0xffffff);
            g.drawString(Tetris2002Data.KEY_CONFIG_NAMES[keyConfig], 10, 113, Graphics.TOP | Graphics.LEFT);
            break;
        }
        drawSub(g);
    }

    private void updateResult()
    {
        switch(step)
        {
        // Step 0 runs once when the result screen opens. A chain becomes a record only above 1.
        // maxChain and maxLines change only in gameMode 1, so the blinking records appear only
        // after those games.
        case 0: // '\0'
            newChainRecord = false;
            if(bestChain < maxChain && maxChain > 1)
            {
                bestChain = maxChain;
                newChainRecord = true;
            }
            newLinesRecord = false;
            if(bestLines < maxLines)
            {
                bestLines = maxLines;
                newLinesRecord = true;
            }
            totalTetris += sessionTetris;
            totalTspin += sessionTspin;
            totalExtra += sessionExtra;
            // Ranks and saves before the result screen is drawn. The rank shown is the first slot
            // whose score equals this game's, which updateRecord places ahead of equal older
            // scores.
            scoreRanked = updateRecord(gameMode);
            saveRecords();
            rankText = null;
            if(scoreRanked)
            {
                for(int i = 0; i < 3; i++)
                {
                    if(scores[gameMode][i] != work.getScore())
                        continue;
                    rankText = "RANK " + (i + 1);
                    break;
                }

                playSound(soundRank, 1);
            }
            step++;
            // fall through

        case 1: // '\001'
            switch(super.lastKey)
            {
            case 2: // '\002'
            case 13: // '\r'
            case 6: // '\006'
            case 19: // '\023'
            case 4: // '\004'
            case 18: // '\022'
                playSound(soundSelect, 1);
                step++;
                break;
            }
            break;

        // Returns to the intro screen, which leads on to the title.
        case 2: // '\002'
            requestMode(introScreen);
            break;
        }
    }

    private void drawResult(Graphics g)
    {
        // The figures are drawn once. Only the rank box and any new-record values blink
        // afterwards.
        switch(paintStep)
        {
        case 0: // '\0'
            clearScreen(g, 0xffffff);
            g.setColor(0x1c5bfe);
            g.fillRect(0, 18, 128, 110);
            g.drawLine(0, 16, 127, 16);
            g.setColor(0x3600cf);
            g.drawLine(0, 18, 127, 18);
            drawKeyTitle(g, "RESULT", 5);
            drawRule(g, 28, 34);
            drawSmallText(g, "SCORE", 12, 32);
            drawNumber(g, 108, 32, work.getScore(), 8, true);
            drawSmallText(g, "LINE", 12, 42);
            drawNumber(g, 108, 42, work.getLines(), 8, true);
            drawSmallText(g, "LEVEL", 12, 52);
            drawNumber(g, 108, 52, work.getLevel(), 2, true);
            switch(gameMode)
            {
            default:
                break;

            case 0: // '\0'
                drawRule(g, 78, 34);
                drawSmallText(g, "TOTAL PLAY TIME", 12, 82);
                drawTime(g, work.getPlaySeconds(), 108, 82);
                drawSmallText(g, "TETRIS", 12, 92);
                drawNumber(g, 108, 92, sessionTetris, 8, true);
                drawSmallText(g, "T-SPIN", 12, 102);
                drawNumber(g, 108, 102, sessionTspin, 8, true);
                break;

            case 1: // '\001'
                drawRule(g, 78, 34);
                drawSmallText(g, "TOTAL PLAY TIME", 12, 82);
                drawTime(g, work.getPlaySeconds(), 108, 82);
                drawSmallText(g, "MAX CHAIN", 12, 92);
                drawNumber(g, 108, 92, maxChain > 1 ? maxChain : 0, 8, true);
                drawSmallText(g, "MAX LINES", 12, 102);
                drawNumber(g, 108, 102, maxLines, 8, true);
                break;
            }
            paintStep++;
            // fall through

        case 1: // '\001'
            if(scoreRanked)
            {
                g.setColor(0x1c5bfe);
                g.fillRect(38, 64, 52, 13);
                if((frame & 8) == 0)
                {
                    g.setColor(0xffffff);
                    g.drawRect(39, 65, 49, 10);
                    drawSmallText(g, rankText, 46, 67);
                }
            }
            // The new value is cleared and drawn again every 8 frames, so only the record value
            // blinks.
            if(newChainRecord)
            {
                g.setColor(0x1c5bfe);
                g.fillRect(68, 92, 40, 8);
                if((frame & 8) == 0)
                    drawNumber(g, 108, 92, maxChain, 8, true);
            }
            if(newLinesRecord)
            {
                g.setColor(0x1c5bfe);
                g.fillRect(68, 102, 40, 8);
                if((frame & 8) == 0)
                    drawNumber(g, 108, 102, maxLines, 8, true);
            }
            break;
        }
    }

    private void updateClose()
    {
        switch(step)
        {
        // Each opening of the dialog starts on Yes.
        case 0: // '\0'
            choice = 0;
            step++;
            break;

        case 1: // '\001'
            switch(super.lastKey)
            {
            case 2: // '\002'
            case 6: // '\006'
            case 13: // '\r'
            case 18: // '\022'
                // Yes quits. No, like back, goes to step 2, which hands back to the saved screen.
                if(choice == 0)
                {
                    midlet.quit();
                } else
                {
                    step++;
                } break;

            case 19: // '\023'
            case 4: // '\004'
                step++;
                break;

            case 3: // '\003'
            case 16: // '\020'
                playSound(soundCursor, 1);
                // Adding yesNo.length before the modulo keeps the result non-negative: from 0, (0
                // - 1 + 2) % 2 = 1.
                choice = (choice - 1 + yesNo.length) % yesNo.length;
                needRedraw = true;
                break;

            case 17: // '\021'
            case 9: // '\t'
                playSound(soundCursor, 1);
                choice = (choice + 1) % yesNo.length;
                needRedraw = true;
                break;
            }
            break;

        default:
            // Runs once, because the main loop restores the saved screen at the start of the next
            // frame. The title's tune plays again since the title resumes past its own step 0.
            popPending = true;
            if(savedMode == titleScreen)
                playSound(soundIntro, 1);
            break;
        }
    }

    protected void drawClose(Graphics g)
    {
        // Step 0 draws the whole dialog. Every later call draws only the blinking cursor.
        switch(paintStep)
        {
        default:
            drawDialog(g, "CLOSE", 2, quitMessage, yesNo, choice, paintStep);
            break;

        case 0: // '\0'
            drawDialog(g, "CLOSE", 2, quitMessage, yesNo, choice, paintStep);
            paintStep++;
            break;
        }
    }

    /**
     * Clears the screen, then fills blue from top + 2 down, with a light line at top and a dark
     * one at top + 2.
     */
    protected void drawHeader(Graphics g, int top)
    {
        clearScreen(g, 0xffffff);
        g.setColor(0x1c5bfe);
        g.fillRect(0, top + 2, 128, 128 - (top + 2));
        g.drawLine(0, top, 127, top);
        g.setColor(0x3600cf);
        g.drawLine(0, top + 2, 127, top + 2);
    }

    /**
     * Lays out a title, an optional text block and an optional list of choices. The cursor
     * position is worked out again after the switch with the same spacing. With a 12 px font and
     * two lines, a call with drawStep above 0 gets topY = 21 + 35 + 3 = 59, and choice 0 then puts
     * the cursor at 62, the y of the first item.
     */
    protected void drawDialog(Graphics g, String title, int pieceType, String lines[], String items[], int choice, int drawStep)
    {
        int lineHeight = g.getFont().getHeight() + 1;
        int lineGap = 14;
        int mark = 3;
        int indent = 10;
        int topY = 21;
        switch(drawStep)
        {
        case 0: // '\0'
            drawHeader(g, 16);
            drawKeyTitle(g, title, pieceType);
            if(lines != null && lines.length > 0)
            {
                drawRule(g, topY, lineHeight * lines.length + lineHeight / 2 + 3);
                topY += 3;
                g.setColor(0xffffff);
                for(int k = 0; k < lines.length; k++)
                {
                    g.drawString(lines[k], indent, topY, Graphics.TOP | Graphics.LEFT);
                    topY += lineHeight;
                }

                topY += lineHeight / 2;
                topY += 3;
            }
            if(items != null && items.length > 0)
            {
                drawRule(g, topY, lineGap * items.length + 2);
                topY += 3;
                for(int k = 0; k < items.length; k++)
                {
                    g.setColor(0x3600cf);
                    g.fillRect(indent, topY + mark, 5, 5);
                    g.setColor(0xffffff);
                    drawText(g, items[k], indent + 14, topY, 1);
                    topY += lineGap;
                }

            }
            break;
        }
        if(lines != null && lines.length > 0)
        {
            topY += lineHeight * lines.length + lineHeight / 2 + 3;
            topY += 3;
        }
        topY += lineGap * choice + 3;
        g.setColor((frame & 8) != 0 ? 0x3600cf : 0xff0000);
        g.fillRect(indent, topY + mark, 5, 5);
    }

    /**
     * The thumb covers one count-th of height at position. Example: height 109, count 8, position
     * 2 gives y = 27 and h = 40, a 13 px thumb at top + 27. A count of 0 returns early, before any
     * division.
     */
    void drawScrBar(Graphics g, int top, int height, int count, int position)
    {
        if(count == 0)
            return;
        int y = height * Math.min(position, Math.max(count - 1, 0)) / count;
        int h = height * Math.min(position + 1, count) / count;
        g.setColor(255);
        g.fillRect(122, top, 6, height);
        g.setColor(0xffffff);
        g.fillRect(123, top + y, 4, h - y);
    }

    private void doNothing()
    {
    }

    private void accumulate(int amount)
    {
        accumulator += amount;
    }

    /**
     * With sound off, anything still playing stops and nothing new starts. Errors from the player
     * are ignored, so a sound failure never stops play.
     */
    private void playSound(byte[] queue, int repeat)
    {
        if(!options[1])
        {
            stopSound();
            return;
        }
        sound.init(queue, 1);
        sound.setGain(50);
        try
        {
            sound.play(repeat);
        }
        catch(Exception e) { }
    }

    private void stopSound()
    {
        try
        {
            sound.stop();
            sound.release();
        }
        catch(Exception e) { }
    }

    /**
     * Adds the game's time to the mode's total, stores the game in slot 3, then sorts the four
     * slots by score from high to low, swapping all four arrays together. Because swaps also
     * happen on equal scores, a new game goes ahead of an equal old one. With 300, 200, 100 and a
     * new 200, the result is 300, 200 (new), 200, 100, and it returns true.
     */
    private boolean updateRecord(int player)
    {
        boolean awarded = false;
        totalPlayTime[player] += work.getPlaySeconds();
        scores[player][3] = work.getScore();
        lineCounts[player][3] = work.getLines();
        levelCounts[player][3] = work.getLevel();
        timeRecords[player][3] = work.getPlaySeconds();
        for(int i = 0; i <= 2; i++)
        {
            for(int j = i + 1; j <= 3; j++)
            {
                if(scores[player][i] > scores[player][j])
                    continue;
                // A swap with slot 3 means the entry in slot 3 moved up, so the game is reported
                // as ranked.
                if(j == 3)
                    awarded = true;
                int tmp;
                tmp = scores[player][i];
                scores[player][i] = scores[player][j];
                scores[player][j] = tmp;
                tmp = lineCounts[player][i];
                lineCounts[player][i] = lineCounts[player][j];
                lineCounts[player][j] = tmp;
                tmp = levelCounts[player][i];
                levelCounts[player][i] = levelCounts[player][j];
                levelCounts[player][j] = tmp;
                tmp = timeRecords[player][i];
                timeRecords[player][i] = timeRecords[player][j];
                timeRecords[player][j] = tmp;
            }

        }

        return awarded;
    }

    /**
     * Restores defaults: ghost, sound and vibration on, layout 0, and for each mode scores 300,
     * 200, 100 and 0 with line count 0, level 1 and time 60. Totals go to 0.
     */
    void resetRecords()
    {
        options[0] = true;
        options[1] = true;
        options[2] = true;
        options[3] = false;
        keyConfig = 0;
        for(int mode = 0; mode < 3; mode++)
        {
            for(int rank = 0; rank < rankSlots; rank++)
            {
                scores[mode][rank] = 300 - 100 * rank;
                lineCounts[mode][rank] = 0;
                levelCounts[mode][rank] = 1;
                timeRecords[mode][rank] = 60;
            }

            totalPlayTime[mode] = 0;
        }

        totalTetris = 0;
        totalTspin = 0;
        bestChain = 0;
        bestLines = 0;
        totalExtra = 0;
    }

    /**
     * Defaults come first, so a missing store leaves them in place. A short or unreadable record
     * sets the defaults again. The read order must match saveRecords exactly: 8 booleans,
     * keyConfig, then per mode 16 ints and a play time, then 5 ints, 236 bytes in all.
     */
    void loadRecords()
    {
        resetRecords();
        RecordStore store = null;
        try
        {
            // Opened without creating, so the first run keeps the defaults.
            store = RecordStore.openRecordStore("Tetris2002", false);
        }
        catch(Exception e)
        {
            return;
        }
        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream dis = new DataInputStream(bais);
            for(int i = 0; i < optionCount; i++)
                options[i] = dis.readBoolean();

            keyConfig = dis.readInt();
            for(int mode = 0; mode < 3; mode++)
            {
                for(int rank = 0; rank < rankSlots; rank++)
                {
                    scores[mode][rank] = dis.readInt();
                    lineCounts[mode][rank] = dis.readInt();
                    levelCounts[mode][rank] = dis.readInt();
                    timeRecords[mode][rank] = dis.readInt();
                }

                totalPlayTime[mode] = dis.readInt();
            }

            totalTetris = dis.readInt();
            totalTspin = dis.readInt();
            bestChain = dis.readInt();
            bestLines = dis.readInt();
            totalExtra = dis.readInt();
            dis.close();
            bais.close();
        }
        catch(Exception e)
        {
            resetRecords();
        }
        finally
        {
            try
            {
                store.closeRecordStore();
            }
            catch(Exception e) { }
        }
    }

    /**
     * Writes every setting and record into one byte array and stores it as record 1. A full store
     * or any other error leaves the stored data as it was.
     */
    void saveRecords()
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore("Tetris2002", true);
        }
        catch(Exception e)
        {
            return;
        }
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for(int i = 0; i < optionCount; i++)
                dos.writeBoolean(options[i]);

            dos.writeInt(keyConfig);
            for(int mode = 0; mode < 3; mode++)
            {
                for(int rank = 0; rank < rankSlots; rank++)
                {
                    dos.writeInt(scores[mode][rank]);
                    dos.writeInt(lineCounts[mode][rank]);
                    dos.writeInt(levelCounts[mode][rank]);
                    dos.writeInt(timeRecords[mode][rank]);
                }

                dos.writeInt(totalPlayTime[mode]);
            }

            dos.writeInt(totalTetris);
            dos.writeInt(totalTspin);
            dos.writeInt(bestChain);
            dos.writeInt(bestLines);
            dos.writeInt(totalExtra);
            dos.flush();
            byte[] bytes = baos.toByteArray();
            // A next record ID of 1 means the store is still empty, so the record is added.
            // Otherwise record 1 is overwritten.
            if(store.getNextRecordID() == 1)
                store.addRecord(bytes, 0, bytes.length);
            else
                store.setRecord(1, bytes, 0, bytes.length);
            dos.close();
            baos.close();
        }
        catch(RecordStoreFullException e) { }
        catch(Exception e) { }
        finally
        {
            try
            {
                store.closeRecordStore();
            }
            catch(Exception e) { }
        }
    }
}
