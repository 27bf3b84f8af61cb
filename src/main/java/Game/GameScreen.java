/*
 * Runs the game's screen loop on a full-screen MIDP canvas and keeps the shared game state in
 * static fields. Each tick, update advances a zoom transition, calls enterScreen when nextScreen
 * differs from screenId, drives the title screen or the race view with its two-item menu, and
 * calls leaveScreen once a switch is requested. paint draws that screen, the menu and the
 * transition overlay. The key handlers build the keyState bit mask that update reads. Career data,
 * best results and money are stored in RMS records through data streams whose field order must
 * match between save and load, and static helpers handle sorting, text wrapping and off-screen
 * culling.
 */
package Game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameScreenBase
{
    
    public static int teamBonus;
    /**
     * Digit of the last key pressed (0 to 9), the character code 42 for star or 35 for pound, or
     * Byte.MAX_VALUE for any other key.
     */
    public static byte lastKey;
    public static int playerTeam;
    /**
     * Starts at 69000. saveMoney raises it to at least 69000 before storing it, and loadMoney
     * falls back to 69000 when no value is stored.
     */
    public static int money;
    public static int equipmentCost;
    public static int firstRider;
    /**
     * Set by loadGame to playerTeam + 1, and -1 until a save is loaded.
     */
    public static int playerTeamNumber;
    public static byte physioLevel;
    public static byte dieticianLevel;
    public static byte logisticsLevel;
    public static int counter;
    /**
     * Set to 1 when the in-race menu closes.
     */
    public static byte redrawPanels;
    public static byte equipmentSkipped;
    public static byte mountainEquipment;
    public static byte plainEquipment;
    public static byte timeTrialEquipment;
    /**
     * Saved last in each game record. loadGame restores it only while speedChosen is 0.
     */
    public static byte gameSpeed;
    public static byte speedChosen;
    /**
     * Six entries, of which saveGame and loadGame keep the first five.
     */
    public static int[] teamEnergy;
    public static TDF2007 gameMidlet;
    /**
     * Five best values per category. The constructor allocates these before loadGame reads into
     * them, and insertTopScore replaces the smallest entry.
     */
    public static int[] bestGeneralTimes;
    public static int[] bestMountainPoints;
    public static int[] bestSprintPoints;
    public static Font font;
    public static int fontHeight;
    /**
     * Guards pause and resume so each takes effect once per change of state.
     */
    public static boolean paused;
    /**
     * True between leaveScreen and enterScreen while screen objects are released. paint draws
     * nothing during that time.
     */
    public static boolean transitioning;
    /**
     * Bit mask of held keys built from mapKeyCode: 1 left, 2 right, 4 up, 8 down, 16 fire, plus
     * 0x20 and 0x40 for key codes 21 and 22 or their negatives.
     */
    public static byte keyState;
    /**
     * Action bits of the most recent press. It is reset to -1 after every update and on each
     * screen change.
     */
    public static byte lastKeyAction;
    /**
     * Screen whose objects are live: 0 is the title and 1 is the race. It starts at -1 so that the
     * first update enters nextScreen.
     */
    private static int screenId;
    /**
     * Requested screen. update compares it with screenId to leave and enter screens, and the value
     * 3 exits the MIDlet on the tick after it is entered.
     */
    public static int nextScreen;
    /**
     * -1 when no transition is running, and 1 while the overlay grows toward pendingScreen. paint
     * also narrows the clip when the value is 0.
     */
    public static int transitionState;
    private static int pendingScreen;
    /**
     * Set to 5 when the in-race menu's second item is chosen.
     */
    public static byte menuTarget;
    /**
     * When set, the overlay stays on screen with its own text after it has covered the screen,
     * until fadeDeadline passes or a key is held.
     */
    private static boolean fadeIn;
    private static long fadeDeadline;
    /**
     * Half-width and half-height of the transition clip in 16.16 fixed point. update grows them by
     * zoomStep and zoomIncrement on each tick.
     */
    private static int zoomX;
    private static int zoomY;
    private static int zoomStep;
    private static int zoomIncrement;
    public TourScreen titleScreen;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean menuOpen;
    /**
     * Selected in-race menu item, 0 or 1. Confirming item 1 returns to the title screen.
     */
    private int menuIndex;
    public static RaceView playScreen;
    public static String playerName;
    public static int followedRider;
    /**
     * Stage reached. It is passed to RaceView.loadTrack, and from 21 on it switches the first five
     * rider names.
     */
    public static int progress;
    public static Random random;
    public static String[] riderNames;
    public byte[] typeTable;
    public static byte[] strengths;
    public static byte[] speeds;
    public static byte[] stamina;
    public static int[] stageTimes;
    public static int[] generalTimes;
    public static int[] sprintPoints;
    public static int[] mountainPoints;
    public static byte language;
    
    /**
     * Shows the full-screen canvas and makes sure the game record store holds three records. It
     * then reads the screen size, allocates the best-result arrays and loads slot 1. The arrays
     * must exist before loadGame(1): it writes into them and swallows any exception, so without
     * them only part of the save would be applied.
     */
    public GameScreen(final TDF2007 w) {
        super(w, 84, 66);
        this.typeTable = new byte[] { 1, 0, 0, 2, 3, 4, 5 };
        canvas.setFullScreenMode(true);
        Resources.setLanguage(0);
        try {
            final RecordStore s;
            // A new store gets records with IDs 1, 2 and 3, because RMS numbers records from 1.
            // These records start empty, and hasRecord reports empty records as absent.
            if ((s = RecordStore.openRecordStore("TDF2007", true)).getNumRecords() == 0) {
                s.addRecord(null, 0, 0);
                s.addRecord(null, 0, 0);
                s.addRecord(null, 0, 0);
            }
            s.closeRecordStore();
        }
        catch (Exception ex) {}
        gameMidlet = w;
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        playScreen = null;
        this.titleScreen = null;
        GameScreen.zoomY = -1;
        GameScreen.zoomX = -1;
        bestGeneralTimes = new int[5];
        bestMountainPoints = new int[5];
        bestSprintPoints = new int[5];
        // Seeded from the clock so that each run differs.
        GameScreen.random = new Random(now());
        GameScreen.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        GameScreen.fontHeight = GameScreen.font.getHeight();
        loadGame(1);
    }
    
    /**
     * Starts a transition to screen. The overlay clip grows from the centre by 8 pixels of
     * half-width per update. For example, on a 176x208 screen the height step is (208*8<<16)/176 =
     * 619613, about 9.45 pixels. With fadeIn, the overlay can be held for up to 5000 ms after it
     * covers the screen.
     */
    public static final void startTransition(final int screen, final boolean fadeIn) {
        GameScreen.pendingScreen = screen;
        GameScreen.transitionState = 1;
        GameScreen.fadeIn = fadeIn;
        if (fadeIn) {
            GameScreen.fadeDeadline = now() + 5000L;
        }
        GameScreen.zoomY = (GameScreen.zoomX = 0);
        // Clip size grows in 16.16 fixed point, vertically in proportion to the screen's aspect
        GameScreen.zoomStep = 524288;
        GameScreen.zoomIncrement = (screenHeight * 8 << 16) / screenWidth;
    }
    
    public static final void allocateSound() {
        SoundManager.allocatePlayers(1);
    }
    
    /**
     * Loads the bytes of resource id into the sound player. enterScreen allocates that player
     * before the first call.
     */
    public static final void playSound(final int id) {
        SoundManager.loadSound(Resources.loadBytes(id));
    }
    
    /**
     * Drops the current screen's objects and releases all sounds. transitioning stays true until
     * enterScreen finishes, so paint skips any frame in between. update calls this once a switch
     * is requested, and also when a transition to pendingScreen completes.
     */
    public final void leaveScreen() {
        transitioning = true;
        switch (GameScreen.screenId) {
            case 0: {
                this.titleScreen = null;
                break;
            }
            case 1: {
                GameScreen.playScreen.release();
                GameScreen.playScreen = null;
                break;
            }
        }
        SoundManager.releaseAll();
    }
    
    /**
     * Makes nextScreen current and builds its objects: either the title screen with sound resource
     * 83, or a RaceView loaded with the track for progress. Keys are cleared afterwards so that a
     * key held across the switch does not act on the new screen. A RaceView failure is rethrown as
     * a RuntimeException that names the cause.
     */
    public final void enterScreen() {
        GameScreen.screenId = GameScreen.nextScreen;
        allocateSound();
        switch (GameScreen.screenId) {
            case 0: {
                playSound(83);
                (this.titleScreen = new TourScreen()).start();
                break;
            }
            case 1: {
                try {
                    GameScreen.playScreen = new RaceView();
                    GameScreen.playScreen.loadTrack(GameScreen.progress);
                    GameScreen.playScreen.resetPosition();
                    GameScreen.menuOpen = false;
                    break;
                }
                catch (Exception e) {
                    throw new RuntimeException(new StringBuffer().append("Unable to load: ").append(e).toString());
                }
            }
        }
        GameScreen.keyState = 0;
        GameScreen.lastKeyAction = -1;
        GameScreen.transitioning = false;
    }
    
    /**
     * One tick of the loop, and the order of steps matters. The transition is finished first and
     * may set nextScreen and call leaveScreen, so the enterScreen step below builds the new screen
     * in the same tick. Then the current screen runs. Any switch that screen requests is left at
     * the end of this tick and entered on the next one.
     */
    public final void update() {
        if (GameScreen.transitionState != -1) {
            GameScreen.zoomX += GameScreen.zoomStep;
            GameScreen.zoomY += GameScreen.zoomIncrement;
            // The transition ends once the half-width exceeds half the screen width plus 8 pixels.
            // For example, on a 176-wide screen the limit is 96 pixels, which is passed after 13
            // steps (104 > 96).
            if (GameScreen.zoomX > (GameScreen.screenWidth << 15) + 524288) {
                // With fade-in the transition screen stays until the deadline passes or a key is held
                boolean finish = true;
                if (GameScreen.fadeIn && now() < GameScreen.fadeDeadline && GameScreen.keyState == 0) {
                    finish = false;
                }
                if (finish) {
                    GameScreen.fadeIn = false;
                    if (GameScreen.transitionState == 1) {
                        GameScreen.nextScreen = GameScreen.pendingScreen;
                        this.leaveScreen();
                    }
                    GameScreen.transitionState = -1;
                }
                // Clamped to exactly half the screen on each tick, so the clip covers the whole
                // screen while the overlay is held.
                GameScreen.zoomX = GameScreen.screenWidth << 15;
                GameScreen.zoomY = GameScreen.screenHeight << 15;
            }
        }
        // This also runs on the first tick, because screenId starts at -1.
        if (GameScreen.nextScreen != GameScreen.screenId) {
            this.enterScreen();
        }
        switch (GameScreen.screenId) {
            case 0: {
                this.titleScreen.update();
                break;
            }
            case 1: {
                if (GameScreen.menuOpen) {
                    // Up and down count only when pressed alone, because keyState is compared for
                    // equality. The index wraps between 0 and 1.
                    if (GameScreen.keyState == 4) {
                        GameScreen.keyState = 0;
                        --this.menuIndex;
                        if (this.menuIndex < 0) {
                            this.menuIndex = 1;
                        }
                    }
                    else if (GameScreen.keyState == 8) {
                        GameScreen.keyState = 0;
                        ++this.menuIndex;
                        if (this.menuIndex >= 2) {
                            this.menuIndex = 0;
                        }
                    }
                    else if ((GameScreen.keyState & 0x10) != 0x0 || (GameScreen.keyState & 0x20) != 0x0) {
                        GameScreen.keyState &= 0xFFFFFFCF;
                        GameScreen.menuOpen = false;
                        GameScreen.redrawPanels = 1;
                        // Item 1 leaves the race for the title screen, while item 0 just resumes.
                        if (this.menuIndex != 0) {
                            GameScreen.nextScreen = 0;
                            GameScreen.menuTarget = 5;
                        }
                    }
                    // Clears the remaining keys so that the race does not see keys that were used
                    // in the menu.
                    if (!GameScreen.menuOpen) {
                        GameScreen.keyState = 0;
                        GameScreen.lastKeyAction = -1;
                        break;
                    }
                    break;
                }
                else {
                    // The 0x20 key opens the menu, and the race view still updates on this tick.
                    if ((GameScreen.keyState & 0x20) != 0x0) {
                        GameScreen.keyState &= 0xFFFFFFDF;
                        this.openMenu();
                    }
                    GameScreen.playScreen.update();
                    break;
                }
            }
            // Reached once enterScreen has made 3 the current screen. enterScreen builds nothing
            // for that screen.
            case 3: {
                GameScreen.gameMidlet.exit();
                break;
            }
        }
        // Press events last only one tick.
        GameScreen.lastKeyAction = -1;
        if (GameScreen.nextScreen != GameScreen.screenId) {
            this.leaveScreen();
        }
    }
    
    /**
     * Draws the screen chosen by nextScreen rather than screenId, with null checks for objects not
     * yet built. Nothing is drawn while transitioning is set.
     */
    public final void paint(final Graphics g) {
        if (GameScreen.transitioning) {
            return;
        }
        g.setFont(GameScreen.font);
        // State 0 clips drawing to the growing centred rectangle. Its x is the centre minus the
        // 16.16 half-width, and its width is twice the half-width.
        if (GameScreen.transitionState == 0) {
            g.setClip((GameScreen.screenWidth >> 1) - (GameScreen.zoomX >> 16), (GameScreen.screenHeight >> 1) - (GameScreen.zoomY >> 16), GameScreen.zoomX >> 15, GameScreen.zoomY >> 15);
        }
        else {
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        switch (GameScreen.nextScreen) {
            case 0: {
                if (this.titleScreen != null) {
                    this.titleScreen.paint(g);
                    break;
                }
                break;
            }
            case 1: {
                if (GameScreen.playScreen == null) {
                    break;
                }
                GameScreen.playScreen.paint(g);
                if (GameScreen.menuOpen) {
                    String menuLabel = new StringBuffer().append(loadText(47)).append("-><-").toString();
                    // Example: a 12-pixel font gives items 16 pixels high and a dialog 40 high. On
                    // a 208-high screen y starts at 84, and the two items end at 100 and 116.
                    final int itemHeight = 4 + GameScreen.font.getHeight();
                    final int dialogHeight = itemHeight * 2 + 8;
                    int y = GameScreen.screenHeight - dialogHeight >> 1;
                    g.setColor(16233728);
                    // Covers the whole screen, not only the dialog area.
                    g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    y += itemHeight;
                    for (int i = 0; i < 2; ++i) {
                        switch (i) {
                            case 0: {
                                menuLabel = loadText(47);
                                break;
                            }
                            case 1: {
                                menuLabel = loadText(4);
                                break;
                            }
                        }
                        // The selected item is wrapped in arrow markers.
                        if (i == this.menuIndex) {
                            menuLabel = new StringBuffer().append("->").append(menuLabel).append("<-").toString();
                        }
                        // Drawn first in black, 1 pixel right and down, as a shadow. Anchor 33 is
                        // HCENTER|BOTTOM, so y is the bottom edge of the item.
                        g.setColor(0);
                        drawLine(g, menuLabel, (GameScreen.screenWidth >> 1) + 1, y + 1, 33);
                        g.setColor(16777215);
                        drawLine(g, menuLabel, GameScreen.screenWidth >> 1, y, 33);
                        y += itemHeight;
                    }
                    g.setColor(0);
                    // Anchor 0 draws from the top-left, so the label sits fontHeight + 2 above the
                    // bottom of the screen.
                    drawLine(g, "Ok", 2, GameScreen.screenHeight - (GameScreen.fontHeight + 2), 0);
                }
                break;
            }
        }
        // Overlay for a running transition: a black rectangle inside the growing clip, with
        // centred text. The text is resource 3 while fading in and resource 36 otherwise.
        if (GameScreen.transitionState == 1) {
            g.setClip((GameScreen.screenWidth >> 1) - (GameScreen.zoomX >> 16), (GameScreen.screenHeight >> 1) - (GameScreen.zoomY >> 16), GameScreen.zoomX >> 15, GameScreen.zoomY >> 15);
            g.setColor(0);
            g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            g.setColor(16777215);
            if (GameScreen.fadeIn) {
                drawLine(g, loadText(3), GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1, 33);
            }
            else {
                drawLine(g, loadText(36), GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1, 33);
            }
        }
    }
    
    public final void startGame() {
        GameScreen.canvas.setPeriod(66, 1);
    }
    
    public final void pauseCanvas() {
        GameScreen.canvas.flush();
    }
    
    public final void flushCanvas() {
        GameScreen.canvas.flush();
    }
    
    /**
     * Turns a key code into one action bit. Numeric keys 2, 4, 5, 6 and 8 map directly to up,
     * left, fire, right and down, and codes 21 and 22 of either sign map to 0x20 and 0x40. Other
     * keys go through the canvas's game action. Unknown keys and any exception give 0, which
     * leaves keyState unchanged.
     */
    public final byte mapKeyCode(final int keyCode) {
        try {
            switch (keyCode) {
                case -22:
                case 22: {
                    return 64;
                }
                case -21:
                case 21: {
                    return 32;
                }
                case Canvas.KEY_NUM2: {
                    return 4;
                }
                case Canvas.KEY_NUM4: {
                    return 1;
                }
                case Canvas.KEY_NUM5: {
                    return 16;
                }
                case Canvas.KEY_NUM6: {
                    return 2;
                }
                case Canvas.KEY_NUM8: {
                    return 8;
                }
                default: {
                    switch (GameScreen.canvas.getGameAction(keyCode)) {
                        case Canvas.UP: {
                            return 4;
                        }
                        case Canvas.DOWN: {
                            return 8;
                        }
                        case Canvas.RIGHT: {
                            return 2;
                        }
                        case Canvas.LEFT: {
                            return 1;
                        }
                        case Canvas.FIRE: {
                            return 16;
                        }
                        default: {
                            return 0;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            return 0;
        }
    }
    
    /**
     * Stores the typed character in lastKey and adds the key's action bit to keyState, where the
     * bit stays until keyReleased clears it.
     */
    public final void keyPressed(final int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM1: {
                GameScreen.lastKey = 1;
                break;
            }
            case Canvas.KEY_NUM2: {
                GameScreen.lastKey = 2;
                break;
            }
            case Canvas.KEY_NUM3: {
                GameScreen.lastKey = 3;
                break;
            }
            case Canvas.KEY_NUM4: {
                GameScreen.lastKey = 4;
                break;
            }
            case Canvas.KEY_NUM5: {
                GameScreen.lastKey = 5;
                break;
            }
            case Canvas.KEY_NUM6: {
                GameScreen.lastKey = 6;
                break;
            }
            case Canvas.KEY_NUM7: {
                GameScreen.lastKey = 7;
                break;
            }
            case Canvas.KEY_NUM8: {
                GameScreen.lastKey = 8;
                break;
            }
            case Canvas.KEY_NUM9: {
                GameScreen.lastKey = 9;
                break;
            }
            case Canvas.KEY_NUM0: {
                GameScreen.lastKey = 0;
                break;
            }
            case Canvas.KEY_STAR: {
                GameScreen.lastKey = 42;
                break;
            }
            case Canvas.KEY_POUND: {
                GameScreen.lastKey = 35;
                break;
            }
            default: {
                GameScreen.lastKey = Byte.MAX_VALUE;
                break;
            }
        }
        final byte action = this.mapKeyCode(keyCode);
        GameScreen.keyState |= action;
        GameScreen.lastKeyAction = action;
    }
    
    public final void keyReleased(final int keyCode) {
        // Clears only this key's bit, so other held keys stay set.
        GameScreen.keyState &= ~this.mapKeyCode(keyCode);
    }
    
    /**
     * Drops held keys so that none stays stuck while the app is paused.
     */
    public final void pause() {
        if (GameScreen.paused) {
            return;
        }
        GameScreen.keyState = 0;
        GameScreen.lastKeyAction = -1;
        GameScreen.paused = true;
    }
    
    /**
     * Acts only during a race and only when the menu is closed. The selection starts at the first
     * item.
     */
    public final void openMenu() {
        if (GameScreen.menuOpen || GameScreen.screenId != 1) {
            return;
        }
        GameScreen.menuOpen = true;
        this.menuIndex = 0;
    }
    
    /**
     * On resume, a race comes back with its menu showing. openMenu ignores every other screen.
     */
    public final void resume() {
        if (!GameScreen.paused) {
            return;
        }
        this.openMenu();
        GameScreen.paused = false;
    }
    
    /**
     * Later startTransition and paint calls use the new size. A transition that is already running
     * keeps its old height step.
     */
    public final void setSize(final int w, final int h) {
        GameScreen.screenWidth = w;
        GameScreen.screenHeight = h;
    }
    
    // Returns the indices of the array ordered by value (insertion sort)
    public static final int[] sortIndices(final int[] array, final boolean descending) {
        final int[] table = new int[array.length];
        for (int i = 0; i < table.length; ++i) {
            table[i] = i;
        }
        for (int i = 1; i < table.length; ++i) {
            // Because ^ binds more loosely than <, ascending order moves an index left while its
            // value is smaller, which keeps ties in index order. Descending order moves it while
            // its value is not smaller, so ties end up in reverse index order. Example: {5, 9, 7}
            // in descending order gives {1, 2, 0}. The input array is not changed.
            for (int j = i; j > 0 && (descending ^ array[table[j]] < array[table[j - 1]]); --j) {
                final int temp = table[j];
                table[j] = table[j - 1];
                table[j - 1] = temp;
            }
        }
        return table;
    }
    
    /**
     * Clock used for the random seed and the fade deadline.
     */
    public static final long now() {
        return System.currentTimeMillis();
    }
    
    // Breaks text into lines no wider than maxWidth, preferring breaks at spaces
    public static final String[] wrapText(final String text, final int maxWidth) {
        // Builds one string with '\n' at each break while counting the breaks, then splits it into
        // lineCount + 1 lines. Empty text gives a single empty line.
        int lineCount = 0;
        String result = "";
        final char[] chars = new char[text.length()];
        text.getChars(0, chars.length, chars, 0);
        int pos = 0;
        int lineStart = 0;
        int lastSpace = -1;
        int lineWidth = 0;
        while (pos < chars.length) {
            final char ch = chars[pos++];
            // The width includes the current character before the break test, so the character
            // that triggers a break is already counted.
            lineWidth += GameScreen.font.charWidth(ch);
            if (ch == '\n') {
                result = new StringBuffer().append(result).append(text.substring(lineStart, pos - 1)).append('\n').toString();
                lineStart = pos;
                lastSpace = -1;
                lineWidth = 0;
                ++lineCount;
            }
            else if (ch == ' ') {
                lastSpace = pos - 1;
            }
            // Breaks at the last space and drops that space, then rescans from the character after
            // it, so the carried word is measured again for the new line. If there is no space,
            // the break falls before the current character. Example: if "ab cd" fits but "ab cde"
            // does not, the text "ab cde" gives {"ab", "cde"}.
            if (lineWidth > maxWidth) {
                if (lastSpace == -1) {
                    --pos;
                    result = new StringBuffer().append(result).append(text.substring(lineStart, pos)).append('\n').toString();
                }
                else {
                    result = new StringBuffer().append(result).append(text.substring(lineStart, lastSpace)).append('\n').toString();
                    pos = lastSpace + 1;
                }
                lineStart = pos;
                lastSpace = -1;
                lineWidth = 0;
                ++lineCount;
            }
        }
        result = new StringBuffer().append(result).append(text.substring(lineStart)).toString();
        final String[] lines = new String[lineCount + 1];
        final char[] chars2 = new char[result.length()];
        result.getChars(0, chars2.length, chars2, 0);
        int index = 0;
        int lineIndex = 0;
        int i = 0;
        while (i < chars2.length) {
            if (chars2[i] == '\n') {
                lines[index++] = result.substring(lineIndex, i);
                lineIndex = ++i;
            }
            else {
                ++i;
            }
        }
        // Text after the last break forms the final line.
        lines[index] = result.substring(lineIndex);
        return lines;
    }
    
    /**
     * From progress 21 on, indices 0 to 4 take names from the local table. All other cases read
     * riderNames, so index must lie within its 35 entries.
     */
    public static final String getRiderName(final int index) {
        final String[] names = { "Mercx.", "Indurein.", "Hivault.", "Armstrog.", "Anquetilt." };
        if (GameScreen.progress >= 21 && index <= 4) {
            return names[index];
        }
        return GameScreen.riderNames[index];
    }
    
    /**
     * Draws one line every fontHeight pixels from y, skipping lines whose y is above -fontHeight
     * or below the screen height. A null array draws nothing.
     */
    public static final void drawLines(final Graphics g, final String[] lines, final int x, final int y, final int anchor) {
        if (lines == null) {
            return;
        }
        for (int i = 0; i < lines.length; ++i) {
            final int y2;
            if ((y2 = y + GameScreen.fontHeight * i) < -GameScreen.fontHeight || y2 > GameScreen.screenHeight) {
                continue;
            }
            g.drawString(lines[i], x, y2, anchor);
        }
    }
    
    /**
     * Applies the same vertical cull to a single string.
     */
    public static final void drawLine(final Graphics g, final String text, final int x, final int y, final int anchor) {
        if (y < -GameScreen.fontHeight || y > GameScreen.screenHeight) {
            return;
        }
        g.drawString(text, x, y, anchor);
    }
    
    /**
     * True only when the game store exists and record id holds data. A missing store or id throws,
     * which gives false. Records that were added empty or cleared by clearRecord also give false.
     */
    public static final synchronized boolean hasRecord(final int id) {
        boolean present = false;
        try {
            final RecordStore s;
            present = ((s = RecordStore.openRecordStore("TDF2007", false)).getRecordSize(id) != 0);
            s.closeRecordStore();
        }
        catch (Exception ex) {}
        return present;
    }
    
    /**
     * Stores money as one int in record 1 of the separate money store, which is opened without
     * being created. Failures are swallowed. The close sits in its own try so that it runs even
     * after a failed write.
     */
    public static final synchronized void saveMoney() {
        RecordStore s = null;
        try {
            s = RecordStore.openRecordStore("TDF2007M", false);
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(bos);
            // Clamps the live field as well as the stored value.
            if (GameScreen.money < 69000) {
                GameScreen.money = 69000;
            }
            dos.writeInt(GameScreen.money);
            dos.flush();
            final byte[] data = bos.toByteArray();
            s.setRecord(1, data, 0, data.length);
        }
        catch (Exception ex) {}
        try {
            s.closeRecordStore();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Returns true only when a stored value was read. A store with no records or an empty record 1
     * resets money to 69000 and returns false, and a missing store leaves money as it was.
     */
    public static final synchronized boolean loadMoney() {
        boolean success = false;
        try {
            final RecordStore s = RecordStore.openRecordStore("TDF2007M", false);
            if (s.getNumRecords() > 0 && s.getRecordSize(1) != 0) {
                final byte[] data = s.getRecord(1);
                final ByteArrayInputStream bis = new ByteArrayInputStream(data);
                final DataInputStream dis = new DataInputStream(bis);
                GameScreen.money = dis.readInt();
                success = true;
            }
            else {
                GameScreen.money = 69000;
            }
            s.closeRecordStore();
        }
        catch (Exception ex) {}
        return success;
    }
    
    /**
     * Writes the whole career to record slot in this order: team, riders, money, name, staff
     * levels, bonus, equipment cost, progress, five energies, then five rounds of best general
     * time, mountain points and sprint points, and finally speed. Byte fields are widened to int.
     * loadGame reads the same order, so any change has to be made in both methods.
     */
    public static final synchronized void saveGame(final int slot) {
        RecordStore s = null;
        try {
            s = RecordStore.openRecordStore("TDF2007", false);
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(GameScreen.playerTeam);
            dos.writeInt(GameScreen.firstRider);
            dos.writeInt(GameScreen.followedRider);
            dos.writeInt(GameScreen.money);
            dos.writeUTF(GameScreen.playerName);
            dos.writeInt(GameScreen.physioLevel);
            dos.writeInt(GameScreen.dieticianLevel);
            dos.writeInt(GameScreen.logisticsLevel);
            dos.writeInt(GameScreen.teamBonus);
            dos.writeInt(GameScreen.equipmentCost);
            dos.writeInt(GameScreen.progress);
            dos.writeInt(GameScreen.teamEnergy[0]);
            dos.writeInt(GameScreen.teamEnergy[1]);
            dos.writeInt(GameScreen.teamEnergy[2]);
            dos.writeInt(GameScreen.teamEnergy[3]);
            dos.writeInt(GameScreen.teamEnergy[4]);
            for (int i = 0; i < 5; ++i) {
                dos.writeInt(GameScreen.bestGeneralTimes[i]);
                dos.writeInt(GameScreen.bestMountainPoints[i]);
                dos.writeInt(GameScreen.bestSprintPoints[i]);
            }
            dos.writeInt(GameScreen.gameSpeed);
            dos.flush();
            final byte[] data = bos.toByteArray();
            // slot must be an existing record ID, which is 1 to 3 in a store made by the
            // constructor. Any exception is swallowed.
            s.setRecord(slot, data, 0, data.length);
        }
        catch (Exception ex) {}
        try {
            s.closeRecordStore();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Returns true only when the record had data and every field was read. A failure midway leaves
     * the fields read so far changed and returns false.
     */
    public static final synchronized boolean loadGame(final int slot) {
        boolean success = false;
        try {
            // Asked first: hasRecord's close would close this store too where a store is not counted per open (MicroEmulator)
            final boolean present = hasRecord(slot);
            final RecordStore s = RecordStore.openRecordStore("TDF2007", false);
            if (present) {
                final byte[] data = s.getRecord(slot);
                final ByteArrayInputStream bis = new ByteArrayInputStream(data);
                final DataInputStream dis = new DataInputStream(bis);
                GameScreen.playerTeam = dis.readInt();
                // Derived from playerTeam, not stored.
                GameScreen.playerTeamNumber = GameScreen.playerTeam + 1;
                GameScreen.firstRider = dis.readInt();
                GameScreen.followedRider = dis.readInt();
                GameScreen.money = dis.readInt();
                GameScreen.playerName = dis.readUTF();
                GameScreen.physioLevel = (byte)dis.readInt();
                GameScreen.dieticianLevel = (byte)dis.readInt();
                GameScreen.logisticsLevel = (byte)dis.readInt();
                GameScreen.teamBonus = dis.readInt();
                GameScreen.equipmentCost = dis.readInt();
                GameScreen.progress = dis.readInt();
                GameScreen.teamEnergy[0] = dis.readInt();
                GameScreen.teamEnergy[1] = dis.readInt();
                GameScreen.teamEnergy[2] = dis.readInt();
                GameScreen.teamEnergy[3] = dis.readInt();
                GameScreen.teamEnergy[4] = dis.readInt();
                for (int i = 0; i < 5; ++i) {
                    GameScreen.bestGeneralTimes[i] = dis.readInt();
                    GameScreen.bestMountainPoints[i] = dis.readInt();
                    GameScreen.bestSprintPoints[i] = dis.readInt();
                }
                // A speed chosen in this session wins over the saved one, and in that case the
                // stored speed int is left unread.
                if (GameScreen.speedChosen == 0) {
                    GameScreen.gameSpeed = (byte)dis.readInt();
                }
                success = true;
            }
            s.closeRecordStore();
        }
        catch (Exception ex) {}
        return success;
    }
    
    /**
     * Overwrites slot with zero bytes, so hasRecord and loadGame then treat it as empty.
     */
    public static final synchronized void clearRecord(final int slot) {
        RecordStore s = null;
        try {
            s = RecordStore.openRecordStore("TDF2007", false);
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(bos);
            dos.flush();
            final byte[] data = bos.toByteArray();
            s.setRecord(slot, data, 0, data.length);
        }
        catch (Exception ex) {}
        try {
            s.closeRecordStore();
        }
        catch (Exception ex) {}
    }
    
    // Replaces the smallest entry with score if score is larger
    public static final void insertTopScore(final int[] list, final int score) {
        // list must not be empty. Example: {5, 3, 8} with score 4 becomes {5, 4, 8}, and with
        // score 3 it stays the same because ties do not replace. The order of the entries is not
        // kept.
        int m = list[0];
        int minIndex = 0;
        for (int i = 0; i < list.length; ++i) {
            if (list[i] < m) {
                m = list[i];
                minIndex = i;
            }
        }
        if (score > list[minIndex]) {
            list[minIndex] = score;
        }
    }
    
    /**
     * Sorts in place by swapping each later, larger value forward, so after pass i position i
     * holds the largest remaining value. The cost is quadratic in the array length.
     */
    public static final void sortDescending(final int[] array) {
        for (int i = 0; i < array.length; ++i) {
            for (int j = i + 1; j < array.length; ++j) {
                if (array[i] < array[j]) {
                    final int temp = array[i];
                    array[i] = array[j];
                    array[j] = temp;
                }
            }
        }
    }
    
    /**
     * Thin wrapper over Resources that looks up a resource by id.
     */
    public static final Image loadImage(final int id) {
        return Resources.loadImage(id);
    }
    
    public static final byte[] loadBytes(final int id) {
        return Resources.loadBytes(id);
    }
    
    public static final String loadText(final int id) {
        return Resources.loadText(id);
    }
    
    // Draws frame frameIndex of an image cut into frameCount frames side by side
    public static final void drawFrame(final Graphics g, final Image img, final int frameCount, final int frameIndex, final int transform, final int x, final int y, final int anchor) {
        // The source x is width*frameIndex/frameCount. Example: a 96-wide strip with 4 frames
        // draws frame 2 from x 48, 24 pixels wide.
        final int width = img.getWidth();
        g.drawRegion(img, width * frameIndex / frameCount, 0, width / frameCount, img.getHeight(), transform, x, y, anchor);
    }
    
    static {
        // Defaults that apply before any save is loaded.
        GameScreen.teamBonus = 0;
        GameScreen.lastKey = Byte.MAX_VALUE;
        GameScreen.playerTeam = 0;
        GameScreen.money = 69000;
        GameScreen.equipmentCost = 0;
        GameScreen.firstRider = 0;
        GameScreen.playerTeamNumber = -1;
        GameScreen.physioLevel = 0;
        GameScreen.dieticianLevel = 0;
        GameScreen.logisticsLevel = 0;
        GameScreen.counter = 0;
        GameScreen.redrawPanels = 0;
        GameScreen.equipmentSkipped = 0;
        GameScreen.mountainEquipment = 0;
        GameScreen.plainEquipment = 0;
        GameScreen.timeTrialEquipment = 0;
        GameScreen.gameSpeed = 4;
        GameScreen.speedChosen = 0;
        GameScreen.teamEnergy = new int[] { 0, 0, 0, 0, 0, 0 };
        GameScreen.font = null;
        GameScreen.paused = false;
        GameScreen.transitioning = false;
        GameScreen.keyState = 0;
        GameScreen.lastKeyAction = 0;
        GameScreen.screenId = -1;
        GameScreen.nextScreen = 0;
        GameScreen.transitionState = -1;
        GameScreen.pendingScreen = -1;
        GameScreen.menuTarget = 0;
        GameScreen.fadeIn = false;
        GameScreen.fadeDeadline = 0L;
        GameScreen.menuOpen = false;
        GameScreen.playerName = "Player";
        GameScreen.followedRider = 0;
        GameScreen.progress = 0;
        GameScreen.riderNames = new String[] { "A.Klogen", "M.Robers", "P.Sinwitz", "G.Guarini", "E.Mazoli", "C.Sartres", "F.Sleke", "C.Vandel", "J.Voit", "D.Zadisie", "D.Manhov", "M.Bogard", "M.Rasmur", "J.Fletcha", "J.Posduma", "H.Zubelnia", "I.Kamano", "I.Andaluze", "I.Ixasi", "G.Vertigo", "F.Lanfis", "A.Merx", "K.Moerout", "A.Maas", "N.Jamaber", "J.Abevodo", "Y.Pomytch", "G.Inkapy", "E.Nartinez", "V.Echimov", "P.Cochili", "P.Halmand", "A.Botchanev", "C.Le Mebel", "S.Hibault" };
        // Rider stat tables, indexed like riderNames, each with a 36th entry of 0 after the 35
        // riders.
        GameScreen.strengths = new byte[] { 50, 70, 35, 30, 40, 60, 70, 80, 40, 45, 90, 50, 70, 35, 30, 50, 40, 30, 32, 30, 40, 30, 32, 30, 75, 75, 70, 80, 30, 80, 70, 80, 30, 80, 90, 0 };
        GameScreen.speeds = new byte[] { 30, 53, 70, 80, 50, 30, 37, 35, 40, 60, 30, 53, 70, 80, 50, 80, 79, 65, 50, 56, 95, 79, 65, 50, 56, 70, 86, 50, 90, 70, 70, 86, 50, 90, 70, 0 };
        GameScreen.stamina = new byte[] { 60, 40, 30, 42, 50, 70, 80, 50, 30, 48, 60, 40, 30, 42, 50, 63, 80, 60, 40, 67, 50, 80, 60, 40, 67, 27, 78, 60, 70, 90, 27, 78, 60, 70, 90, 0 };
        // Per-rider results, with one entry for each of the 35 riders.
        GameScreen.stageTimes = new int[35];
        GameScreen.generalTimes = new int[35];
        GameScreen.sprintPoints = new int[35];
        GameScreen.mountainPoints = new int[35];
        GameScreen.language = 1;
    }
}
