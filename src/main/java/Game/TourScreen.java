/*
 * Runs the menus, rankings and between-stage management pages of a cycling game, and turns key
 * input into screen changes. changeScreen builds a numbered screen through a setup method, which
 * records the screen's layout kind in the static screenType. update reads soft keys via
 * checkCommands and passes decisions to handleSelect, and paint draws according to screenType. The
 * management pages run in a fixed order set by static step flags, where -1 means done; each page
 * reads GameScreen.keyState itself and then clears it. Money, rider totals and stage progress live
 * in static GameScreen fields shared with other code, and start must run first.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the state of the one screen being shown. Every setup call overwrites the shared list,
 * image and layout fields, so building a new screen discards the previous one. Static fields, such
 * as the step flags and screenType, keep their values across screens. They are reset explicitly
 * when a campaign or race starts.
 */
public final class TourScreen {

    /**
     * Management-page flags. A step flag of -1 means the page is finished or skipped, and 1 means
     * it is still to be shown; staffStep 2, preparationStep 2 to 4 and equipmentStep 2 to 3 mark
     * sub-pages. pageReady 0 makes the next draw call of a page initialise and return without
     * drawing. splashTicks counts the 30 frames a splash is held. shopChoice is shared by the team
     * shop (0 to 6) and the equipment page (0 to 5).
     */
    public static byte pageReady = 0, financeStep = -1, bonusStep = -1, introStep = -1, preparationStep = -1, equipmentStep = 1, confirmStep = 1, staffStep = 1, stageStep = 1, shopChoice = 0, splashTicks = 0;
    /**
     * Price of the team bought in drawShop. The next drawShop call adds it back to money and
     * zeroes it, so going back to the shop after a purchase refunds the previous team before
     * another is chosen.
     */
    private int teamPrice = 0;
    /**
     * Code a page writes when it completes, read by paint for screen type 5 to clear the matching
     * step flag: 1 stage, 2 equipment, 3 finance, 4 bonus, 7 intro. Every page draw resets it to 0
     * before running.
     */
    private byte finishedStep = 0;
    /**
     * Time stamp from GameScreen.now, used to pace the scrolling text, the title timeout and the
     * rider-view timer. Each of those screens restarts it in its setup method.
     */
    private long lastTime;
    private int timer;
    /**
     * Soft-key decision for the current screen: -1 none yet, 0 confirm (right label, key action 16
     * or a title timeout) and 1 back (left label, or the end of scrolling text). handleSelect
     * reads it, and setup resets it to -1 through resetState and setCommandsVisible.
     */
    public int choice;
    private String leftLabel;
    private String rightLabel;
    public boolean commandsVisible;
    private boolean labelsVisible;
    /**
     * Height reserved for the label row at the bottom: the font height plus 2. Layouts subtract it
     * only while commandsVisible is set.
     */
    public int footerCommands;
    /**
     * Tenths of a second since the title screen opened, recomputed on every update.
     */
    private int titleTenths;
    public int itemCount = 0;
    public int maxItems;
    public int selectedIndex = 0;
    /**
     * Left edge of the next frame drawn by the image-grid screen; recomputed for every row.
     */
    public int itemX;
    /**
     * Running vertical drawing position. paint resets it to 0 each frame, drawHeader moves it to
     * where content starts, and the screen painters advance it row by row.
     */
    public int cursorY;
    public Image background;
    public Image selectorImage;
    public String headerText;
    private Image mainImage;
    private Image subImage;
    private Image offscreenImage;
    /**
     * One flag per list slot, sized by setup from maxItems. scrollList and moveCursor skip
     * disabled items, and the list painter leaves their text grey.
     */
    public boolean[] itemDisabled;
    public boolean initialized;
    public boolean active;
    /**
     * Layout kind of the current screen, set by the setup methods: 0 list, 1 image grid, 2
     * ranking, 3 scrolling text, 4 rider view and team shop, 5 management pages, 7 title, 8
     * message. Both update and paint switch on it; no setup method sets 6.
     */
    public static int screenType;
    /**
     * Item texts of a list screen, allocated by setupList with one slot per maxItems and filled by
     * addItem.
     */
    private String[] itemLabels;
    /**
     * List window: setupList fixes visibleRows at 6, and scrollTop is the first item drawn.
     * scrollList keeps the selection inside this window.
     */
    private int visibleRows;
    private int scrollTop;
    private int gapSize;
    public boolean centered;
    private int rankingIndex = -1;
    /**
     * Index into sortedOrder of the first ranking row drawn. computeScroll sets it, and update
     * moves it one row per key action.
     */
    private int scrollOffset;
    /**
     * Ranking geometry, computed by selectRanking from the screen size, the header lines and the
     * footer. listHeight is a whole number of rowHeight rows, and bodyTop is the list's bottom
     * edge.
     */
    private int listWidth;
    private int listBottom;
    private int listTop;
    private int bodyTop;
    private int rowHeight;
    private int listHeight;
    /**
     * Negative literals used as colors. MIDP setColor ignores the high byte, so only the low 24
     * bits matter.
     */
    private int highlightColor = -15584;
    private int lineColor = -5396331;
    /**
     * Rider indices in ranking order, rebuilt by computeScroll from sortKeys.
     */
    private int[] sortedOrder;
    /**
     * The GameScreen array the current ranking is sorted by (stage times, general times, sprint or
     * mountain points), chosen by selectRanking. The field refers to that array rather than a
     * copy, so the table shows the values as they are when drawn.
     */
    private int[] sortKeys;
    /**
     * True for the two time rankings. These sort ascending and print values as minutes, seconds
     * and 16 ms steps; point rankings sort the other way and print the raw number.
     */
    private boolean isTimeMode;
    /**
     * Vertical offset of the scrolling text. It starts at 0 and drops by one pixel every 20 ms;
     * the text is drawn from the bottom of its area, so negative values move it up.
     */
    public int scrollPos;
    public String[] wrappedLines;
    /**
     * Screen numbers used by handleSelect. changeScreen moves the old current number into
     * previousScreen, which several back actions return to.
     */
    private static int currentScreen;
    private static int previousScreen;
    private GameScreen game;
    /**
     * 1 for the multi-stage campaign (set when screen 21 opens) and 0 for single races, set by
     * handleSelect before it calls startGame. nextStage only advances progress in phase 1, and
     * getStageName only adds stage numbers in phase 1.
     */
    public static int gamePhase = 1;
    /**
     * 0 until the ranking table has been drawn once for the current stage. The first draw adds the
     * player team's placings into GameScreen.teamBonus and then sets this to 1, so scrolling
     * redraws do not add them again.
     */
    public byte rankingDrawn = 0;
    /**
     * Frame counter for the intro text scrolled on the rider view. paint stops scrolling at 650,
     * and a skip key jumps the counter to 1000.
     */
    public short animTicks = 0;
    /**
     * Per-row values edited on the management pages. drawStaff uses the first three rows for staff
     * levels 0 to 3; drawPreparation uses all five for the hours given to each rider (0 to 17).
     * Both pages zero them when they initialise.
     */
    public byte firstRowLevel = 0;
    public byte secondRowLevel = 0;
    public byte thirdRowLevel = 0;
    public byte fourthRowLevel = 0;
    public byte fifthRowLevel = 0;
    /**
     * Last staff levels that were affordable. drawStaff restores them after an unaffordable choice
     * has been shown for 16 frames.
     */
    public byte savedFirstRow = 0;
    public byte savedSecondRow = 0;
    public byte savedThirdRow = 0;
    /**
     * Highlighted row on the staff page (0 to 2) and on the preparation page (0 to 4).
     */
    public byte cursorRow = 0;
    /**
     * Frames left before an unaffordable staff choice is reverted.
     */
    public byte blinkDelay = 0;
    /**
     * Working copy of the five riders' energy while the preparation passes run. It is filled from
     * GameScreen.teamEnergy when the page initialises, and copied back only on the final
     * confirmation. The sixth slot is not read here.
     */
    public static int[] plannedEnergy = {0, 0, 0, 0, 0, 0};

    /**
     * Binds the shared canvas and opens the screen that GameScreen.menuTarget names. It must run
     * before the rider view is painted, because that view reads typeTable through the bound
     * canvas.
     */
    public final void start() {
        this.game = TDF2007.canvas;
        this.changeScreen(GameScreen.menuTarget);
    }

    /**
     * Zeroes general times, sprint points and mountain points for every rider index of
     * generalTimes, so the other two arrays must be at least as long. Stage times are left as they
     * are.
     */
    public final void resetGameData() {
        for (int rider = 0; rider < GameScreen.generalTimes.length; ++rider) {
            GameScreen.generalTimes[rider] = 0;
            GameScreen.sprintPoints[rider] = 0;
            GameScreen.mountainPoints[rider] = 0;
        }
    }

    /**
     * Returns 0 when another campaign stage follows, after moving GameScreen.progress on by one.
     * Returns 1 when the campaign has reached stage index 20 and is over, and 2 outside the
     * campaign. With progress 19 the call returns 0 and leaves progress at 20; the next call
     * returns 1. The campaign therefore runs stage indices 0 to 20.
     */
    public static final int nextStage() {
        int result = 2;
        switch (gamePhase) {
            case 1:
                if (GameScreen.progress < 20) {
                    ++GameScreen.progress;
                    result = 0;
                    break;
                }

                result = 1;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Shared start of every setup method. initialized is cleared so update and paint ignore the
     * screen until the specific setup method finishes and sets it again. resetState must come
     * before setCommandsVisible, because it hides commands and sets choice to -1. Commands are
     * then shown if either label is non-null.
     */
    public final void setup(int maxItems, String rightLabel, String leftLabel, String headerText) {
        this.initialized = false;
        this.active = true;
        this.maxItems = maxItems;
        this.itemCount = 0;
        this.selectedIndex = 0;
        // A fresh array per screen, so disabled flags never carry over to the next screen; with
        // maxItems 0 it is empty.
        this.itemDisabled = new boolean[maxItems];
        this.headerText = headerText;
        this.background = GameScreen.loadImage(139);
        this.selectorImage = GameScreen.loadImage(134);
        this.resetState();
        if (rightLabel == null && leftLabel == null) {
            this.setCommandsVisible(false);
        } else {
            this.setCommandsVisible(true);
        }

        this.setLabels(rightLabel, leftLabel);
    }

    /**
     * Builds a vertical list whose items are added afterwards with addItem, up to count of them.
     * The header text may be null, in which case drawHeader spaces only the items.
     */
    public final void setupList(int count, String rightLabel, String leftLabel, String headerText) {
        screenType = 0;
        this.setup(count, rightLabel, leftLabel, headerText);
        this.itemLabels = new String[count];
        this.mainImage = GameScreen.loadImage(144);
        this.scrollTop = 0;
        this.visibleRows = 6;
        if (this.visibleRows > this.itemCount) {
            this.subImage = GameScreen.loadImage(147);
        }

        this.initialized = true;
    }

    /**
     * Appends a label as an enabled item. Once maxItems labels are stored, further calls do
     * nothing.
     */
    public final void addItem(String label) {
        if (this.itemCount >= this.maxItems) {
            return;
        }

        this.itemLabels[this.itemCount] = label;
        this.itemDisabled[this.itemCount] = false;
        ++this.itemCount;
    }

    /**
     * Builds a row or grid of frames cut from one strip image: the strip's width is split into
     * count equal frames, and the selection is a frame index. With centered set, only the selected
     * frame is drawn and no cursor keys are handled. gapSize is the spacing between frames.
     */
    public final void setupImage(int count, boolean centered, int imageId, int selectedIndex, String rightLabel, String leftLabel, String headerText, int gapSize) {
        screenType = 1;
        this.setup(count, rightLabel, leftLabel, headerText);
        // Every frame is present, so the item count is the frame count rather than a number of
        // addItem calls.
        this.itemCount = this.maxItems;
        this.centered = centered;
        this.selectedIndex = selectedIndex;
        this.gapSize = gapSize;
        this.mainImage = GameScreen.loadImage(imageId);
        this.initialized = true;
    }

    /**
     * Builds the ranking view, starting with the stage ranking. Its caller in changeScreen then
     * selects the real ranking and calls computeScroll and drawRankingTable. Those two need the
     * sortKeys and the off-screen image that selectRanking provides.
     */
    public final void setupRanking(int count, String rightLabel, String leftLabel) {
        screenType = 2;
        this.setup(count, rightLabel, leftLabel, null);
        this.itemCount = this.maxItems;
        this.mainImage = GameScreen.loadImage(146);
        this.subImage = GameScreen.loadImage(145);
        this.selectRanking(0);
        this.initialized = true;
    }

    // Scrolls the ranking so that the followed rider sits in the middle of the visible rows.
    public final void computeScroll() {
        // The sort flag is !isTimeMode: false for times and true for points. changeScreen uses the
        // same flags when it takes element 0 as a classification's first place.
        this.sortedOrder = GameScreen.sortIndices(this.sortKeys, !this.isTimeMode);
        int position;
        // Finds the followed rider's place. If the rider is absent, the loop ends at the array
        // length and the clamp below scrolls to the end.
        for (position = 0; position < this.sortedOrder.length && this.sortedOrder[position] != GameScreen.followedRider; ++position) {
        }
        // Rows that fit in the list. The first shown row puts the rider in the middle, clamped to
        // the top and bottom. With 9 rows and 35 riders, place 20 gives first row 16, place 2
        // gives 0 and place 33 gives 26.
        int rows = this.listHeight / this.rowHeight;
        int first;
        if ((first = position - rows / 2) < 0) {
            first = 0;
        } else if (first > this.sortedOrder.length - rows) {
            first = this.sortedOrder.length - rows;
        }
        this.scrollOffset = first;
    }

    /**
     * Renders the ranking into the graphics it is given, which is the off-screen image at both
     * call sites. The rank column is on the left, names in the middle, and the time or points
     * right-aligned. The first call per stage also computes the player team's bonus. Anchor values
     * follow MIDP: 20 is TOP|LEFT, 24 is TOP|RIGHT and 17 is TOP|HCENTER.
     */
    private final void drawRankingTable(Graphics graphics, int top) {
        if (this.rankingDrawn == 0) {
            // Starts a new bonus sum. The first loop below builds it, but only while rankingDrawn
            // is still 0.
            GameScreen.teamBonus = 0;
        }
        boolean shortNames = false;
        graphics.setFont(GameScreen.font);
        int numberWidth;
        // numberWidth fits a two-digit rank plus 2 pixels, and the name area starts 2 pixels after
        // it.
        int textX = (numberWidth = GameScreen.font.stringWidth("20") + 2) + 2;
        int height = this.listHeight;
        graphics.setColor(this.highlightColor);
        graphics.fillRect(0, top, textX, height);
        int nameAreaX = 0 + textX;
        graphics.setColor(16777215);
        graphics.fillRect(nameAreaX, top, this.listWidth - textX, height);
        int rowY = top;
        graphics.setColor(0);
        // Rows from scrollOffset to the 35th are drawn. Those below listHeight fall outside the
        // image and are not visible.
        int rows = 35 - this.scrollOffset;
        // When a sample name plus a full time would not fit beside the rank column, names are cut
        // to six letters and a period.
        if (textX + 2 + GameScreen.font.stringWidth("Y. Mussawu 88:88:88") > GameScreen.screenWidth) {
            shortNames = true;
        }
        int greenRider = 0;
        int polkaDotRider = 0;
        int yellowRider = 0;
        // Scans all 35 ranked riders for the leaders of the three classifications, starting from
        // rider 0 as the first candidate, and adds to the bonus.
        for (int row = 0; row < 35; ++row) {
            int rider = this.sortedOrder[row];
            // Each team owns five consecutive rider indices, so rider / 5 + 1 is the team number;
            // riders 15 to 19 belong to team 4. A rider in row r adds (35 - r) * 100, so first
            // place adds 3500 and tenth place adds 2600.
            if (this.rankingDrawn == 0 && rider / 5 + 1 == GameScreen.playerTeamNumber) {
                GameScreen.teamBonus += (35 - row) * 100;
            }
            if (GameScreen.mountainPoints[rider] > GameScreen.mountainPoints[polkaDotRider]) {
                polkaDotRider = rider;
            }
            if (GameScreen.sprintPoints[rider] > GameScreen.sprintPoints[greenRider]) {
                greenRider = rider;
            }
            if (GameScreen.generalTimes[rider] < GameScreen.generalTimes[yellowRider]) {
                yellowRider = rider;
            }
        }
        // With no points awarded yet, the leader would default to rider 0. Moving the index to 36
        // keeps any row from being marked for a zero score.
        if (GameScreen.mountainPoints[polkaDotRider] == 0) {
            polkaDotRider = 36;
        }
        if (GameScreen.sprintPoints[greenRider] == 0) {
            greenRider = 36;
        }
        // Draws each visible row with a grey rank cell. The cell turns yellow for the lowest
        // general time, green for the most sprint points, or white for the most mountain points.
        // When one rider leads several, that is the order of priority.
        for (int row = 0; row < rows; ++row) {
            int rider = this.sortedOrder[row + this.scrollOffset];
            graphics.setColor(13421772);
            graphics.fillRect(1, rowY + 1, numberWidth, this.rowHeight - 1);
            if (rider == yellowRider) {
                graphics.setColor(16776960);
                graphics.fillRect(1, rowY + 1, numberWidth, this.rowHeight - 1);
            } else if (rider == greenRider) {
                graphics.setColor(65280);
                graphics.fillRect(1, rowY + 1, numberWidth, this.rowHeight - 1);
            } else if (rider == polkaDotRider) {
                graphics.setColor(16777215);
                graphics.fillRect(1, rowY + 1, numberWidth, this.rowHeight - 1);
            }
            // Ranks count from 1 and include the scroll offset, so the number is the place in the
            // whole ranking, not on screen.
            String rank = String.valueOf(row + this.scrollOffset + 1);
            graphics.setColor(0);
            // Centers the rank in its cell: (cell width - text width) / 2, plus the 2-pixel
            // margin.
            GameScreen.drawLine(graphics, rank, (numberWidth - GameScreen.font.stringWidth(rank) >> 1) + 2, rowY + 2, 20);
            int nameX = textX;
            // The followed rider's name area is filled first. The player-team fill below uses the
            // same color, starting 2 pixels further right.
            if (rider == GameScreen.followedRider) {
                graphics.setColor(2133967);
                graphics.fillRect(nameX, rowY, this.listWidth - textX, this.rowHeight);
            }
            nameX += 2;
            String name;
            if (shortNames) {
                // substring(0, 6) needs names of at least six characters.
                name = new StringBuffer().append(GameScreen.getRiderName(rider).substring(0, 6)).append(".").toString();
            } else {
                name = GameScreen.getRiderName(rider);
            }
            if (rider / 5 + 1 == GameScreen.playerTeamNumber) {
                graphics.setColor(2133967);
                graphics.fillRect(nameX, rowY, this.listWidth - textX, this.rowHeight);
            }
            graphics.setColor(0);
            GameScreen.drawLine(graphics, name, nameX, rowY + 2, 20);
            String value;
            // Formats milliseconds as minutes:seconds:steps, where steps counts whole 16 ms units
            // of the remainder. For 3 725 430 ms this gives 62 minutes, 5 seconds and 430 ms. 430
            // ms is 26 steps (26 * 16 = 416, leaving 14), so the result is 62:05:26.
            if (this.isTimeMode) {
                int time;
                int minutes = (time = this.sortKeys[rider]) / 60000;
                int rest;
                int seconds = (rest = time - minutes * 60000) / 1000;
                int millis = rest - seconds * 1000;
                // The last field counts 16 ms steps, capped at 59.
                int steps = 0;
                for (; millis > 15; millis -= 16) {
                    steps++;
                }
                // A remainder of 999 ms would give 62 steps, so the cap only takes effect for
                // remainders of 960 ms and above.
                if (steps > 59) {
                    steps = 59;
                }
                value = new StringBuffer().append(minutes).append(":").append(seconds < 10 ? "0" : "").append(seconds).append(":")
                        .append(steps < 10 ? "0" : "").append(steps).toString();
            } else {
                value = String.valueOf(this.sortKeys[rider]);
            }
            GameScreen.drawLine(graphics, value, this.listWidth - 1, rowY + 2, 24);
            rowY += this.rowHeight;
        }
        int lineY = top;
        int lineX = textX;
        int lineLength = this.listWidth - textX;
        graphics.setColor(this.lineColor);
        // Draws separator lines every rowHeight from the top. The do-while draws at least one
        // line, even with a zero list height.
        do {
            lineY += this.rowHeight;
            graphics.drawLine(lineX, lineY, lineX + lineLength, lineY);
        } while (lineY - top < this.listHeight);
        // Later redraws while scrolling skip the bonus sum.
        this.rankingDrawn = 1;
    }

    /**
     * Switches the ranking kind: 0 stage times, 1 general times, 2 sprint points, 3 mountain
     * points, each with its own header text. An index above 0 in a single race, or once progress
     * has passed 20, opens the main menu instead and leaves the geometry untouched. Otherwise the
     * list geometry and a fresh off-screen image are computed.
     */
    public final void selectRanking(int index) {
        this.rankingIndex = index;
        if (index > 0 && (GameScreen.progress > 20 || gamePhase == 0)) {
            this.changeScreen(5);
            return;
        }
        switch (this.rankingIndex) {
            case 0:
                this.headerText = GameScreen.loadText(41);
                this.sortKeys = GameScreen.stageTimes;
                this.isTimeMode = true;
                break;
            case 1:
                this.headerText = GameScreen.loadText(42);
                this.sortKeys = GameScreen.generalTimes;
                this.isTimeMode = true;
                break;
            case 2:
                this.headerText = GameScreen.loadText(43);
                this.sortKeys = GameScreen.sprintPoints;
                this.isTimeMode = false;
                break;
            case 3:
                this.headerText = GameScreen.loadText(44);
                this.sortKeys = GameScreen.mountainPoints;
                this.isTimeMode = false;
                break;
            default:
                break;
        }

        // Example with a 176 x 176 screen, a 12-pixel font and a one-line header. Header 13,
        // listTop 14, footer 14 + 12 = 26, rowHeight 14. Free height is 176 - 14 - 27 = 135,
        // rounded down to 9 rows = 126, so bodyTop is 140.
        this.listWidth = GameScreen.screenWidth;
        this.listBottom = GameScreen.screenHeight;
        this.wrappedLines = GameScreen.wrapText(this.headerText, GameScreen.screenWidth - 4);
        int headerHeight = GameScreen.fontHeight * this.wrappedLines.length + 1;
        int footerHeight = this.footerCommands + GameScreen.fontHeight;
        this.listTop = headerHeight + 1;
        this.rowHeight = GameScreen.fontHeight + 2;
        this.listHeight = this.listBottom - this.listTop - (footerHeight + 1);
        // Rounds down to whole rows, so no partial row is drawn and computeScroll can count rows
        // by division.
        this.listHeight = this.rowHeight * (this.listHeight / this.rowHeight);
        this.bodyTop = this.listTop + this.listHeight;
        // A new image on each call, sized to the list. drawRankingTable renders into it, and paint
        // copies it below the header.
        this.offscreenImage = Image.createImage(this.listWidth, this.listHeight);
    }

    /**
     * Builds a text screen whose wrapped lines scroll up from the bottom of the screen. Lines are
     * wrapped to the screen width minus 4. update closes the screen with choice 1 once the last
     * line has left the top.
     */
    public final void setupWrapped(int count, String rightLabel, String leftLabel, String text) {
        screenType = 3;
        this.setup(count, rightLabel, leftLabel, null);
        this.lastTime = GameScreen.now();
        this.scrollPos = 0;
        this.wrappedLines = GameScreen.wrapText(text, GameScreen.screenWidth - 4);
        this.initialized = true;
    }

    /**
     * Builds the rider view (screen type 4) over 35 rider indices. mainImage is a strip read as
     * four frames. offscreenImage here is loaded from a resource rather than created as in the
     * ranking.
     */
    public final void setupImages(int count, String rightLabel, String leftLabel) {
        screenType = 4;
        this.setup(count, rightLabel, leftLabel, null);
        this.itemCount = this.maxItems;
        this.mainImage = GameScreen.loadImage(146);
        this.subImage = GameScreen.loadImage(145);
        this.offscreenImage = GameScreen.loadImage(115);
        this.initialized = true;
    }

    /**
     * Builds screen type 5. There, paint runs the management pages selected by the static step
     * flags instead of drawing list items.
     */
    public final void setupPlain(int count, String rightLabel, String leftLabel) {
        screenType = 5;
        this.setup(count, rightLabel, leftLabel, null);
        this.itemCount = this.maxItems;
        this.initialized = true;
    }

    /**
     * Builds a timed title screen showing one image. A command is active so update processes it,
     * but labelsVisible is false so no label is drawn.
     */
    public final void setupTitle(int imageId) {
        screenType = 7;
        this.setup(0, GameScreen.loadText(19), null, null);
        this.labelsVisible = false;
        this.titleTenths = 0;
        this.lastTime = GameScreen.now();
        this.mainImage = GameScreen.loadImage(imageId);
        this.initialized = true;
    }

    /**
     * Builds a screen with wrapped text and a fixed image, which paint lays out through
     * layoutLines.
     */
    public final void setupMessage(String text) {
        screenType = 8;
        this.setup(0, GameScreen.loadText(19), null, null);
        this.labelsVisible = true;
        this.wrappedLines = GameScreen.wrapText(text, GameScreen.screenWidth - 4);
        this.titleTenths = 0;
        this.lastTime = GameScreen.now();
        this.mainImage = GameScreen.loadImage(149);
        this.initialized = true;
    }

    // Takes (height, order) pairs; returns how many fit, their total height and each one's offset by order.
    public final int[] layoutLines(int[] parts) {
        // Parts are tried in array order. The first one that would exceed the free height below
        // cursorY stops the count, even if later parts would fit; the footer is also subtracted
        // when commands show.
        int count = 0;
        int used = 0;
        int available = GameScreen.screenHeight - this.cursorY;
        if (this.commandsVisible) {
            available -= this.footerCommands;
        }
        for (int i = 0; i < parts.length; i += 2) {
            if ((used += parts[i]) > available) {
                used -= parts[i];
                break;
            }
            count++;
        }
        // Part i starts after every counted part with a smaller order value, so equal orders share
        // an offset. For the message screen, parts {36, 1, 40, 0} give {2, 76, 40, 0}: the image
        // (order 0) sits at 0 and the text (order 1) at 40.
        int[] layout = new int[count + 2];
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < count; j++) {
                if (parts[(j << 1) + 1] < parts[(i << 1) + 1]) {
                    layout[2 + i] += parts[j << 1];
                }
            }
        }
        layout[0] = count;
        layout[1] = used;
        return layout;
    }

    /**
     * Opens the given screen number. Key state is cleared first, so the key that caused the change
     * is not acted on by the new screen, and the old number becomes previousScreen. Numbers not
     * listed still update currentScreen but leave the screen's fields untouched.
     */
    public final void changeScreen(int screen) {
        GameScreen.lastKeyAction = 0;
        GameScreen.keyState = 0;
        GameScreen.lastKey = 127;
        previousScreen = currentScreen;
        currentScreen = screen;
        switch (screen) {
            case 0:
                // Screens 0 and 2 are timed title screens. handleSelect moves 0 to 2 and 2 to the
                // language grid, screen 12.
                this.setupTitle(138);
                return;
            case 2:
                this.setupTitle(141);
                this.subImage = GameScreen.loadImage(139);
                return;
            case 5:
                // Main menu with five items. handleSelect maps them to a random single race, the
                // campaign menu 21, the classics list 30, options 7 and help screen 8.
                this.setupList(5, GameScreen.loadText(19), GameScreen.loadText(13), null);
                this.addItem(GameScreen.loadText(30));
                this.addItem(GameScreen.loadText(31));
                this.addItem(this.getText(60));
                this.addItem(GameScreen.loadText(5));
                this.addItem(GameScreen.loadText(6));
                return;
            case 7:
                // Options menu, whose items open the speed list 10, screen 14 and the help text
                // 34.
                this.setupList(3, GameScreen.loadText(19), GameScreen.loadText(18), null);
                this.addItem(this.getText(5));
                this.addItem(GameScreen.loadText(22));
                this.addItem(GameScreen.loadText(20));
                return;
            case 8:
                // Scrolling help text; any decision returns to the main menu.
                this.setupWrapped(0, GameScreen.loadText(19), null, this.getHelpText(2));
                return;
            case 9:
                // Header-only list with no items, reached by the back key of the main menu and of
                // the language grid.
                this.setupList(0, GameScreen.loadText(7), GameScreen.loadText(8), GameScreen.loadText(57));
                return;
            case 10: {
                // Speed list, with the current speed wrapped in > <. gameSpeed 4 is shown as x1, 3
                // as x2, 2 as x4 and 1 as x8, matching the values handleSelect stores for items 0
                // to 3.
                this.setupList(4, GameScreen.loadText(19), GameScreen.loadText(18), null);
                String speedLabel = this.getText(5);
                if (GameScreen.gameSpeed == 4) {
                    this.addItem(new StringBuffer().append("> ").append(speedLabel).append(" x1 <").toString());
                } else {
                    this.addItem(new StringBuffer().append(speedLabel).append(" x1").toString());
                }

                if (GameScreen.gameSpeed == 3) {
                    this.addItem(new StringBuffer().append("> ").append(speedLabel).append(" x2 <").toString());
                } else {
                    this.addItem(new StringBuffer().append(speedLabel).append(" x2").toString());
                }

                if (GameScreen.gameSpeed == 2) {
                    this.addItem(new StringBuffer().append("> ").append(speedLabel).append(" x4 <").toString());
                } else {
                    this.addItem(new StringBuffer().append(speedLabel).append(" x4").toString());
                }

                if (GameScreen.gameSpeed == 1) {
                    this.addItem(new StringBuffer().append("> ").append(speedLabel).append(" x8 <").toString());
                    return;
                }
                this.addItem(new StringBuffer().append(speedLabel).append(" x8").toString());
                return;
            }
            case 11:
                this.setupList(1, GameScreen.loadText(19), GameScreen.loadText(18), null);
                this.addItem(GameScreen.loadText(15));
                return;
            case 12:
                // Language grid: six frames of one strip, one for each language index that getText
                // uses.
                this.setupImage(6, false, 143, 0, GameScreen.loadText(19), GameScreen.loadText(13), null, 2);
                return;
            case 13:
                // Single centered image with a header. handleSelect returns to options or to the
                // main menu, depending on previousScreen.
                this.setupImage(1, true, 142, 0, GameScreen.loadText(23), GameScreen.loadText(24), GameScreen.loadText(25), 0);
                return;
            case 14: {
                // About text, with the application version from the MIDlet-Version property
                // appended in parentheses.
                String aboutText = new StringBuffer().append(this.getHelpText(0)).append("\n\n(v").append(GameScreen.gameMidlet.getAppProperty("MIDlet-Version")).append(")").toString();
                this.setupWrapped(0, GameScreen.loadText(19), null, aboutText);
                return;
            }
            case 15:
                // Best-results menu: general times (16), mountain points (17) and sprint points
                // (18).
                this.setupList(3, GameScreen.loadText(19), this.getText(57), null);
                this.addItem(GameScreen.loadText(53));
                this.addItem(GameScreen.loadText(54));
                this.addItem(GameScreen.loadText(55));
                return;
            case 16:
                // Loads saved record 1, then lists the five best general times as
                // minutes:seconds:tenths; 125 400 ms lists as 2:05:4. This format uses tenths,
                // unlike the 16 ms steps of the ranking table.
                GameScreen.loadGame(1);
                this.setupList(5, GameScreen.loadText(19), null, null);
                for (int entry = 0; entry < 5; ++entry) {
                    int time;
                    int minutes = (time = GameScreen.bestGeneralTimes[entry]) / 60000;
                    int seconds = time % 60000 / 1000;
                    int tenths = time % 1000 / 100;
                    this.addItem(new StringBuffer().append(" ").append(minutes).append(":").append(seconds < 10 ? "0" : "").append(seconds).append(":").append(tenths).toString());
                }
                break;
            case 17:
                GameScreen.loadGame(1);
                // The best-of table is sorted highest first before its five entries are listed.
                GameScreen.sortDescending(GameScreen.bestMountainPoints);
                this.setupList(5, GameScreen.loadText(19), null, null);
                for (int entry = 0; entry < 5; ++entry) {
                    this.addItem(String.valueOf(GameScreen.bestMountainPoints[entry]));
                }
                break;
            case 18:
                GameScreen.loadGame(1);
                GameScreen.sortDescending(GameScreen.bestSprintPoints);
                this.setupList(5, GameScreen.loadText(19), null, null);
                for (int entry = 0; entry < 5; ++entry) {
                    this.addItem(String.valueOf(GameScreen.bestSprintPoints[entry]));
                }
                break;
            case 20:
                // Single-item list; confirming opens the campaign-end screen 36.
                this.setupList(1, GameScreen.loadText(19), GameScreen.loadText(18), null);
                this.addItem(GameScreen.loadText(18));
                return;
            case 21:
                // Campaign menu. When saved record 1 exists, it offers three items: new campaign,
                // continue (31) and best results (15). Otherwise it offers only the first.
                gamePhase = 1;
                if (GameScreen.hasRecord(1)) {
                    this.setupList(3, GameScreen.loadText(19), GameScreen.loadText(18), null);
                    this.addItem(GameScreen.loadText(2));
                    this.addItem(GameScreen.loadText(32));
                    this.addItem(GameScreen.loadText(14));
                    return;
                }
                this.setupList(1, GameScreen.loadText(19), GameScreen.loadText(18), null);
                this.addItem(GameScreen.loadText(2));
                return;
            case 23:
                // Rider view over 35 riders. paint shows the intro text and the team shop before
                // the riders.
                this.setupImages(35, GameScreen.loadText(19), GameScreen.loadText(18));
                return;
            case 24:
                // Management screen. Which left label is used depends on whether rider 0 already
                // has a general time.
                if (GameScreen.generalTimes[0] == 0) {
                    this.setupPlain(21, GameScreen.loadText(19), GameScreen.loadText(18));
                    return;
                }
                this.setupPlain(21, GameScreen.loadText(19), GameScreen.loadText(56));
                return;
            case 25:
                // Text version of the ranking just left: previousScreen - 26 turns screens 26 to
                // 29 into ranking kinds 0 to 3, and that ranking's header text becomes the
                // scrolling text.
                this.selectRanking(previousScreen - 26);
                this.setupWrapped(0, GameScreen.loadText(19), GameScreen.loadText(18), this.headerText);
                return;
            case 26:
            case 27:
            case 28:
            case 29: {
                String leftText;
                // Ranking screens 26 to 29 show the stage, general, sprint and mountain rankings.
                // In a single race the right label is blank and the left label changes.
                if (currentScreen == 26) {
                    leftText = this.getText(59);
                } else {
                    leftText = GameScreen.loadText(18);
                }

                String rightText = this.getText(3);
                if (gamePhase == 0) {
                    rightText = "";
                    leftText = GameScreen.loadText(13);
                }

                // The order matters. setupRanking resets the fields, and selectRanking picks the
                // keys and creates the image. computeScroll needs the keys, and the draw needs
                // both.
                this.setupRanking(21, rightText, leftText);
                this.selectRanking(currentScreen - 26);
                this.computeScroll();
                this.drawRankingTable(this.offscreenImage.getGraphics(), 0);
                return;
            }
            case 30:
                this.setupList(4, GameScreen.loadText(19), GameScreen.loadText(18), null);
                this.addItem("Paris-Lille");
                this.addItem("Paris-Roubaix");
                this.addItem("Liège-Bastogne");
                this.addItem("La Flèche Wallone");
                return;
            case 31:
                this.setupList(0, GameScreen.loadText(19), GameScreen.loadText(18), GameScreen.loadText(33));
                return;
            case 34: {
                String helpText = new StringBuffer().append(GameScreen.loadText(20)).append("\n").append(this.getHelpText(1)).toString();
                this.setupWrapped(0, GameScreen.loadText(19), null, helpText);
                return;
            }
            case 36:
                // Campaign end only. The save slot is cleared, the followed rider's totals are
                // offered to the three best-of tables and saved, and a prize message is built.
                // Each later test overwrites the message, so first place in general times takes
                // precedence over mountain points, and mountain over sprint. The 70000 matches the
                // amount handleAction adds to money.
                switch (gamePhase) {
                    case 1: {
                        GameScreen.clearRecord(1);
                        GameScreen.insertTopScore(GameScreen.bestGeneralTimes, GameScreen.generalTimes[GameScreen.followedRider]);
                        GameScreen.insertTopScore(GameScreen.bestMountainPoints, GameScreen.mountainPoints[GameScreen.followedRider]);
                        GameScreen.insertTopScore(GameScreen.bestSprintPoints, GameScreen.sprintPoints[GameScreen.followedRider]);
                        GameScreen.saveGame(1);
                        String message = new StringBuffer().append(GameScreen.loadText(48)).append(" ").append(this.getText(16)).append(" 70000€.").toString();
                        if (GameScreen.followedRider == GameScreen.sortIndices(GameScreen.sprintPoints, true)[0]) {
                            message = new StringBuffer().append(GameScreen.loadText(50)).append(" ").append(this.getText(16)).append(" 70000€.").toString();
                        }

                        if (GameScreen.followedRider == GameScreen.sortIndices(GameScreen.mountainPoints, true)[0]) {
                            message = new StringBuffer().append(GameScreen.loadText(51)).append(" ").append(this.getText(16)).append(" 70000€.").toString();
                        }

                        if (GameScreen.followedRider == GameScreen.sortIndices(GameScreen.generalTimes, false)[0]) {
                            message = new StringBuffer().append(GameScreen.loadText(49)).append(" ").append(this.getText(16)).append(" 70000€.").toString();
                        }

                        this.setupMessage(message);
                        break;
                    }
                    default:
                        break;
                }
                return;
            case 39:
                // Header-only list: confirm returns to the main menu, and back returns to the
                // previous screen.
                this.setupList(0, GameScreen.loadText(19), GameScreen.loadText(18), GameScreen.loadText(57));
                return;
            case 40:
                // Header-only list opened after a single race; confirm returns to the main menu.
                this.setupList(0, GameScreen.loadText(19), null, GameScreen.loadText(3));
                break;
            default:
                break;
        }

    }

    /**
     * Acts on choice for the current screen: 0 confirms, 1 goes back, and most screens ignore -1.
     * List screens use selectedIndex to pick the target. Calls usually end in changeScreen, whose
     * setup resets choice.
     */
    public final void handleSelect() {
        switch (currentScreen) {
            case 0:
                // Any decision on a title screen advances. update produces choice 0 once the title
                // has been shown long enough.
                if (this.choice != -1) {
                    this.changeScreen(2);
                    return;
                }
                break;
            case 2:
                if (this.choice != -1) {
                    this.changeScreen(12);
                    return;
                }
                break;
            case 5:
                // Only choice 0 follows the selected item; the back key opens screen 9.
                if (this.choice != 0) {
                    this.changeScreen(9);
                    return;
                }
                switch (this.selectedIndex) {
                    case 0:
                        // A random single race: phase 0 and stage 127, which startGame turns into
                        // a random stage from 0 to 20.
                        splashTicks = 0;
                        gamePhase = 0;
                        this.startGame(127);
                        break;
                    case 1:
                        this.changeScreen(21);
                        break;
                    case 2:
                        this.changeScreen(30);
                        break;
                    case 3:
                        this.changeScreen(7);
                        break;
                    case 4:
                        this.changeScreen(8);
                        break;
                    default:
                        break;
                }
                return;
            case 7:
                if (this.choice == 0) {
                    switch (this.selectedIndex) {
                        case 0:
                            this.changeScreen(10);
                            break;
                        case 1:
                            this.changeScreen(14);
                            break;
                        case 2:
                            this.changeScreen(34);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                this.changeScreen(5);
                return;
            case 8:
                this.changeScreen(5);
                return;
            case 9:
                if (this.choice == 0) {
                    // Choice 0 only sets GameScreen.nextScreen, leaving the change of screen to
                    // GameScreen. Back returns to the screen that opened this one.
                    GameScreen.nextScreen = 3;
                    return;
                }
                this.changeScreen(previousScreen);
                return;
            case 10:
                if (this.choice == 0) {
                    // Stores the speed code for the chosen multiplier (4 for x1 down to 1 for x8),
                    // records that a speed was chosen, and returns to options.
                    switch (this.selectedIndex) {
                        case 0:
                            GameScreen.gameSpeed = 4;
                            GameScreen.speedChosen = 1;
                            this.changeScreen(7);
                            break;
                        case 1:
                            GameScreen.gameSpeed = 3;
                            GameScreen.speedChosen = 1;
                            this.changeScreen(7);
                            break;
                        case 2:
                            GameScreen.gameSpeed = 2;
                            GameScreen.speedChosen = 1;
                            this.changeScreen(7);
                            break;
                        case 3:
                            GameScreen.gameSpeed = 1;
                            GameScreen.speedChosen = 1;
                            this.changeScreen(7);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                this.changeScreen(7);
                return;
            case 11:
                if (this.choice == 0) {
                    switch (this.selectedIndex) {
                        case 0:
                            this.changeScreen(15);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 12:
                if (this.choice == 0) {
                    // The selected frame index is the language number. It is stored in
                    // GameScreen.language for getText and passed to Resources.
                    GameScreen.language = (byte) this.selectedIndex;
                    Resources.setLanguage(this.selectedIndex);
                    this.changeScreen(5);
                    return;
                }
                this.changeScreen(9);
                return;
            case 13:
                // Returns to where the screen was opened from: options (7), or otherwise the main
                // menu.
                if (previousScreen == 7) {
                    this.changeScreen(7);
                    return;
                }
                this.changeScreen(5);
                return;
            case 14:
                this.changeScreen(7);
                return;
            case 15:
                if (this.choice == 0) {
                    switch (this.selectedIndex) {
                        case 0:
                            this.changeScreen(16);
                            break;
                        case 1:
                            this.changeScreen(17);
                            break;
                        case 2:
                            this.changeScreen(18);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                this.changeScreen(5);
                return;
            case 16:
            case 17:
            case 18:
                // Any decision on a best-of list goes back to the best-results menu.
                if (this.choice != -1) {
                    this.changeScreen(15);
                    return;
                }
                break;
            case 20:
                if (this.choice == 0) {
                    this.changeScreen(36);
                    return;
                }
                this.changeScreen(5);
                return;
            case 21:
                if (this.choice == 0) {
                    switch (this.selectedIndex) {
                        case 0:
                            // New campaign. Totals are cleared, starting money is set to 69000 and
                            // saved, team energy is zeroed and no team is selected. Staff,
                            // equipment, confirm and stage are marked pending and the other pages
                            // done, so paint shows staff, then stage, equipment and confirm.
                            // progress takes selectedIndex, which is 0 in this branch.
                            this.resetGameData();
                            GameScreen.money = 69000;
                            this.teamPrice = 0;
                            GameScreen.saveMoney();
                            this.animTicks = 0;
                            GameScreen.teamEnergy[0] = 0;
                            GameScreen.teamEnergy[1] = 0;
                            GameScreen.teamEnergy[2] = 0;
                            GameScreen.teamEnergy[3] = 0;
                            GameScreen.teamEnergy[4] = 0;
                            GameScreen.firstRider = 0;
                            GameScreen.playerTeamNumber = -1;
                            staffStep = 1;
                            equipmentStep = 1;
                            confirmStep = 1;
                            financeStep = -1;
                            bonusStep = -1;
                            introStep = -1;
                            preparationStep = -1;
                            stageStep = 1;
                            pageReady = 0;
                            splashTicks = 0;
                            this.rankingDrawn = 0;
                            GameScreen.progress = this.selectedIndex;
                            this.changeScreen(23);
                            break;
                        case 1:
                            this.changeScreen(31);
                            break;
                        case 2:
                            this.changeScreen(15);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                this.changeScreen(5);
                return;
            case 23:
                if (this.choice == 0) {
                    // The rider the player will follow. In the campaign the stage index restarts
                    // at 0 before the management screen opens.
                    GameScreen.followedRider = this.selectedIndex;
                    switch (gamePhase) {
                        case 1:
                            GameScreen.progress = 0;
                            break;
                        default:
                            break;
                    }

                    this.changeScreen(24);
                    return;
                }
                switch (gamePhase) {
                    case 0:
                    case 1:
                        this.changeScreen(5);
                        break;
                    default:
                        break;
                }
                return;
            case 24:
                // Confirm and back are ignored until every management page is finished, since
                // those pages handle their own keys. After that, confirm starts the race
                // transition and back leaves according to the phase.
                if (confirmStep != -1) {
                    return;
                }

                if (equipmentStep != -1) {
                    return;
                }

                if (preparationStep != -1) {
                    return;
                }

                if (staffStep != -1) {
                    return;
                }

                if (stageStep != -1) {
                    return;
                }

                if (bonusStep != -1) {
                    return;
                }

                if (introStep != -1) {
                    return;
                }

                if (financeStep != -1) {
                    return;
                }

                if (this.choice == 0) {
                    GameScreen.startTransition(1, false);
                    return;
                }
                switch (gamePhase) {
                    case 0:
                        this.changeScreen(5);
                        return;
                    case 1:
                        // In the campaign, back returns to the rider view while rider 0 has no
                        // general time yet, and otherwise opens screen 39.
                        if (GameScreen.generalTimes[0] == 0) {
                            this.changeScreen(23);
                            return;
                        }

                        this.changeScreen(39);
                        return;
                    default:
                        this.changeScreen(5);
                        return;
                }
            case 26:
                // Ranking chain: confirm moves from 26 to 27 to 28 to 29, and back moves the other
                // way. In a single race, confirm on 26 reopens it and back goes to the main menu.
                // In the campaign, back on 26 and confirm on 29 call handleAction to finish the
                // stage.
                if (this.choice == 0) {
                    if (gamePhase != 0) {
                        this.changeScreen(27);
                        return;
                    }
                    this.changeScreen(26);
                    return;
                }
                if (gamePhase != 0) {
                    this.handleAction();
                    return;
                }
                this.changeScreen(5);
                return;
            case 27:
                if (this.choice == 0) {
                    this.changeScreen(28);
                    return;
                }
                this.changeScreen(26);
                return;
            case 28:
                if (this.choice == 0) {
                    this.changeScreen(29);
                    return;
                }
                this.changeScreen(27);
                return;
            case 29:
                if (this.choice == 0) {
                    if (gamePhase == 0) {
                        this.changeScreen(5);
                        return;
                    }
                    this.handleAction();
                    return;
                }
                this.changeScreen(28);
                return;
            case 30:
                if (this.choice == 0) {
                    // Classic races are single races on stage indices 21 to 24, the last four
                    // entries of getStageName's route table.
                    gamePhase = 0;
                    switch (this.selectedIndex) {
                        case 0:
                            this.startGame(21);
                            break;
                        case 1:
                            this.startGame(22);
                            break;
                        case 2:
                            this.startGame(23);
                            break;
                        case 3:
                            this.startGame(24);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                this.changeScreen(5);
                return;
            case 31:
                if (this.choice == 0) {
                    // Continue loads record 1. If the record holds no team, the campaign starts
                    // fresh as in screen 21.
                    GameScreen.loadGame(1);
                    if (GameScreen.playerTeam == -1) {
                        this.resetGameData();
                        this.animTicks = 0;
                        GameScreen.teamEnergy[0] = 0;
                        GameScreen.teamEnergy[1] = 0;
                        GameScreen.teamEnergy[2] = 0;
                        GameScreen.teamEnergy[3] = 0;
                        GameScreen.teamEnergy[4] = 0;
                        GameScreen.firstRider = 0;
                        GameScreen.playerTeamNumber = -1;
                        staffStep = 1;
                        equipmentStep = 1;
                        confirmStep = 1;
                        financeStep = -1;
                        bonusStep = -1;
                        introStep = -1;
                        preparationStep = -1;
                        stageStep = 1;
                        pageReady = 0;
                        splashTicks = 0;
                        this.rankingDrawn = 0;
                        GameScreen.progress = this.selectedIndex;
                        this.changeScreen(23);
                        return;
                    }
                    // With a saved team, staff and intro are marked done, and bonus, finance,
                    // preparation, stage, equipment and confirm are pending. Passing through
                    // screen 23 before 24 leaves previousScreen at 23, as on the new-campaign
                    // path.
                    staffStep = -1;
                    stageStep = 1;
                    bonusStep = 1;
                    introStep = -1;
                    financeStep = 1;
                    preparationStep = 1;
                    equipmentStep = 1;
                    confirmStep = 1;
                    pageReady = 0;
                    splashTicks = 0;
                    this.rankingDrawn = 0;
                    this.changeScreen(23);
                    this.changeScreen(24);
                    return;
                }
                this.changeScreen(21);
                return;
            case 34:
                this.changeScreen(7);
                return;
            case 36:
                if (this.choice == 0) {
                    this.changeScreen(5);
                    return;
                }
                break;
            case 39:
                if (this.choice == 0) {
                    this.changeScreen(5);
                    return;
                }
                this.changeScreen(previousScreen);
                return;
            case 40:
                if (this.choice == 0) {
                    this.changeScreen(5);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Ends a stage after the rankings. On 0 more stages follow, so the game is saved and the
     * management screen opens for the next stage. On 1 the campaign is over: 70000 is added to
     * money and saved, the team is cleared, the game is saved and end screen 36 opens. On 2,
     * outside the campaign, the team is cleared, the game saved and screen 40 opens.
     */
    public final void handleAction() {
        switch (nextStage()) {
            case 0:
                GameScreen.saveGame(1);
                this.changeScreen(24);
                return;
            case 1:
                GameScreen.money += 70000;
                GameScreen.saveMoney();
                GameScreen.playerTeam = -1;
                GameScreen.saveGame(1);
                this.changeScreen(36);
                return;
            case 2:
                this.changeScreen(40);
                GameScreen.playerTeam = -1;
                GameScreen.saveGame(1);
                break;
            default:
                break;
        }

    }

    /**
     * Moves the list selection: key action 4 to the previous enabled item, 8 to the next. Going
     * down, the old selection comes back if the search ends on a disabled item. scrollTop follows
     * by one row when the selection leaves the six-row window; with scrollTop 0, selecting item 6
     * makes it 1.
     */
    public final void scrollList() {
        if (this.active && this.maxItems > 1) {
            int previous = this.selectedIndex;
            if (GameScreen.lastKeyAction == 4) {
                while (this.selectedIndex > 0) {
                    --this.selectedIndex;
                    if (!this.itemDisabled[this.selectedIndex]) {
                        break;
                    }
                }
                if (this.selectedIndex < 0) {
                    this.selectedIndex = previous;
                }
                if (this.selectedIndex - this.scrollTop < 0) {
                    --this.scrollTop;
                    if (this.scrollTop < 0) {
                        this.scrollTop = 0;
                        return;
                    }
                }
                return;
            }
            if (GameScreen.lastKeyAction == 8) {
                while (this.selectedIndex < this.itemCount - 1) {
                    ++this.selectedIndex;
                    if (!this.itemDisabled[this.selectedIndex]) {
                        break;
                    }
                }
                if (this.itemDisabled[this.selectedIndex]) {
                    this.selectedIndex = previous;
                }
                if (this.selectedIndex - this.scrollTop >= this.visibleRows) {
                    ++this.scrollTop;
                    if (this.scrollTop >= this.itemCount) {
                        this.scrollTop = this.itemCount - 1;
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Moves the selection in grids and on the rider view. With more than five items, items form
     * rows of three. Action 4 moves up a row from index 3 or more, and action 8 moves down a row
     * from index 0 to 2. Actions 1 and 2 step by one with wrap-around and hop over a single
     * disabled neighbour. With six items, action 4 from index 4 gives 1, and action 2 from index 5
     * wraps to 0.
     */
    public final void moveCursor() {
        if (this.active) {
            if (this.maxItems > 5) {
                if (GameScreen.lastKeyAction == 4 && this.selectedIndex > 2) {
                    this.selectedIndex -= 3;
                    return;
                }

                if (GameScreen.lastKeyAction == 8 && this.selectedIndex < 3) {
                    this.selectedIndex += 3;
                    return;
                }
            }

            if (this.maxItems > 1) {
                if (GameScreen.lastKeyAction == 1) {
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.itemCount - 1;
                    }

                    if (this.itemDisabled[this.selectedIndex]) {
                        --this.selectedIndex;
                    }

                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.itemCount - 1;
                        return;
                    }
                } else if (GameScreen.lastKeyAction == 2) {
                    ++this.selectedIndex;
                    if (this.selectedIndex >= this.itemCount) {
                        this.selectedIndex = 0;
                    }

                    if (this.itemDisabled[this.selectedIndex]) {
                        ++this.selectedIndex;
                    }

                    if (this.selectedIndex >= this.itemCount) {
                        this.selectedIndex = 0;
                    }
                }

            }
        }
    }

    /**
     * Per-frame input step. Soft keys are read first. Input is then ignored during a transition,
     * while the team shop (which reads keys itself) is showing, and on the management screen while
     * any of seven step flags is pending. After that, a pending decision is acted on and the
     * screen-specific behaviour runs.
     */
    public final void update() {
        if (GameScreen.redrawPanels == 1) {
            GameScreen.redrawPanels = 0;
        }

        this.checkCommands();
        if (GameScreen.transitionState != -1) {
            return;
        }

        if (GameScreen.playerTeamNumber == -1 && screenType == 4) {
            return;
        }

        if (equipmentStep != -1 && screenType == 5) {
            return;
        }

        if (confirmStep != -1 && screenType == 5) {
            return;
        }

        if (bonusStep != -1 && screenType == 5) {
            return;
        }

        if (introStep != -1 && screenType == 5) {
            return;
        }

        if (financeStep != -1 && screenType == 5) {
            return;
        }

        if (preparationStep != -1 && screenType == 5) {
            return;
        }

        if (staffStep != -1 && screenType == 5) {
            return;
        }

        // Key action 16 confirms directly. A choice left from the previous update is also acted on
        // here as a confirm: the title screen sets choice 0 at the end of update, and this line
        // opens the next screen on the following update. After a screen change, setup has reset
        // choice to -1, so nothing repeats.
        if (GameScreen.lastKeyAction == 16 || this.commandsVisible && this.choice != -1) {
            this.choice = 0;
            this.handleSelect();
        }

        if (this.initialized) {
            switch (screenType) {
                case 0:
                    this.scrollList();
                    return;
                case 1:
                    if (!this.centered) {
                        this.moveCursor();
                        return;
                    }
                    break;
                case 2: {
                    boolean scrolled = false;
                    // Scrolls the ranking with key actions 4 and 8. The offset stays between 0 and
                    // the point where row 35 is the last visible row. The table is re-rendered
                    // into the off-screen image only when a scroll key was pressed.
                    if (GameScreen.lastKeyAction == 4) {
                        if (this.scrollOffset > 0) {
                            --this.scrollOffset;
                        }

                        scrolled = true;
                    } else if (GameScreen.lastKeyAction == 8) {
                        if (this.scrollOffset + this.listHeight / this.rowHeight < 35) {
                            ++this.scrollOffset;
                        }

                        scrolled = true;
                    }

                    if (scrolled) {
                        this.drawRankingTable(this.offscreenImage.getGraphics(), 0);
                        return;
                    }
                    break;
                }
                case 3:
                    // Scrolls one pixel every 20 ms. The text starts at the bottom of its area, so
                    // it has left the top after lines * fontHeight plus the area height. With no
                    // header, 10 lines of 12 pixels on a 176-pixel screen with a 14-pixel footer
                    // give 120 + 162 = 282 pixels, about 5.6 s. Then choice 1 closes the screen.
                    if (GameScreen.now() >= this.lastTime + 20L) {
                        this.lastTime = GameScreen.now();
                        --this.scrollPos;
                        if (this.scrollPos <= -(this.wrappedLines.length * GameScreen.fontHeight + GameScreen.screenHeight - this.cursorY - this.footerCommands)) {
                            this.choice = 1;
                            this.handleSelect();
                            return;
                        }
                    }
                    break;
                case 4:
                    // Rider view: nothing happens until a team is bought. timer advances once more
                    // than 100 ms minus the selected rider's speed has passed; speed 60 gives a 40
                    // ms interval.
                    if (GameScreen.playerTeamNumber == -1) {
                        return;
                    }

                    this.moveCursor();
                    if (GameScreen.now() > this.lastTime + 100L - GameScreen.speeds[this.selectedIndex]) {
                        this.lastTime = GameScreen.now();
                        ++this.timer;
                        return;
                    }
                    break;
                case 5:
                    return;
                case 7:
                    // Title timing: under 0.5 s nothing happens, and from 0.5 s to 1.5 s only key
                    // action 16 ends it. From 1.5 s, choice becomes 0, which the next update turns
                    // into a handleSelect call.
                    this.titleTenths = (int) (GameScreen.now() - this.lastTime) / 100;
                    if (this.titleTenths < 5) {
                        return;
                    }

                    if (this.titleTenths < 15 && GameScreen.lastKeyAction != 16) {
                        break;
                    }

                    this.lastTime = GameScreen.now();
                    this.choice = 0;
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Draws the current screen according to screenType. Nothing is drawn until the setup method
     * has set initialized.
     */
    public final void paint(Graphics graphics) {
        if (this.initialized) {
            this.cursorY = 0;
            switch (screenType) {
                case 0: {
                    // Spaces the header over the height of the visible items, at most visibleRows
                    // of them.
                    this.drawHeader(graphics, (GameScreen.fontHeight + 1) * (this.visibleRows > this.itemCount ? this.itemCount : this.visibleRows) + 2);
                    ++this.cursorY;

                    // Draws up to visibleRows rows from scrollTop, each 18 pixels tall with the
                    // selector image behind it. The selected row gets a 17-pixel fill and white
                    // text. An unselected enabled row is black, and a disabled one keeps the grey
                    // set before the test.
                    for (int item = this.scrollTop; item < this.itemCount && item - this.scrollTop < this.visibleRows; ++item) {
                        graphics.drawImage(this.selectorImage, (GameScreen.screenWidth >> 1) - (this.selectorImage.getWidth() >> 1), this.cursorY - 1, 0);
                        graphics.setColor(11974326);
                        if (item == this.selectedIndex) {
                            graphics.fillRect((GameScreen.screenWidth >> 1) - ((this.selectorImage.getWidth() >> 1) - 2), this.cursorY - 1, this.selectorImage.getWidth() - 4, 17);
                            graphics.setColor(16777215);
                        } else if (!this.itemDisabled[item]) {
                            graphics.setColor(0);
                        }

                        if (this.itemLabels[item] != null) {
                            GameScreen.drawLine(graphics, this.itemLabels[item], GameScreen.screenWidth >> 1, this.cursorY + (17 - GameScreen.fontHeight), 17);
                        }

                        this.cursorY += 18;
                    }
                    break;
                }
                case 1:
                    if (this.mainImage != null) {
                        this.itemX = this.gapSize + this.mainImage.getWidth() / this.itemCount;
                        this.cursorY += 3;
                        if (this.centered) {
                            this.drawHeader(graphics, this.mainImage.getHeight());
                            // Centered mode draws only the selected frame, at (screen width -
                            // frame width) / 2. The shift covers the whole difference because >>
                            // binds more loosely than -.
                            this.itemX = GameScreen.screenWidth - this.mainImage.getWidth() / this.itemCount >> 1;
                            GameScreen.drawFrame(graphics, this.mainImage, this.itemCount, this.selectedIndex, 0, this.itemX, this.cursorY, 20);
                            return;
                        }
                        // Grid mode fits as many frames per row as the gaps allow, at most three,
                        // and uses enough rows for all of them. With six 30-pixel frames, a gap of
                        // 2 and a 176-pixel screen, 172 / 30 = 5 is capped to 3, giving 2 rows.
                        int frameWidth = this.mainImage.getWidth() / this.itemCount;
                        int perRow;
                        if ((perRow = (GameScreen.screenWidth - (this.gapSize << 1)) / frameWidth) > 3) {
                            perRow = 3;
                        }
                        int rowCount = this.itemCount / perRow;
                        if (this.itemCount % perRow != 0) {
                            rowCount++;
                        }
                        this.drawHeader(graphics, this.mainImage.getHeight() * rowCount);
                        int frame = 0;
                        for (int row = 0; row < rowCount; ++row) {
                            // The last row holds the remainder, and each row is centered. Three
                            // frames take 3 * (30 + 2) = 96 pixels and start at (176 - 96) / 2 =
                            // 40.
                            if (row == rowCount - 1) {
                                perRow = this.itemCount - row * perRow;
                            }
                            this.itemX = GameScreen.screenWidth - perRow * (frameWidth + this.gapSize) >> 1;
                            for (int column = 0; column < perRow; ++column) {
                                GameScreen.drawFrame(graphics, this.mainImage, this.itemCount, frame, 0, this.itemX, this.cursorY, 20);
                                // The selected frame gets a white outline on its edges.
                                if (frame == this.selectedIndex) {
                                    graphics.setColor(16777215);
                                    graphics.drawRect(this.itemX, this.cursorY, this.mainImage.getWidth() / this.itemCount - 1, this.mainImage.getHeight() - 1);
                                }
                                this.itemX += frameWidth + this.gapSize;
                                ++frame;
                            }
                            this.cursorY += this.mainImage.getHeight() + this.gapSize;
                        }
                    }
                    break;
                case 2: {
                    // The stage-result splash is held for 30 frames before the ranking appears.
                    if (splashTicks < 30) {
                        ++splashTicks;
                        this.drawSplash(graphics, 3);
                        return;
                    }
                    // Re-arms every management page except staff, so they run the next time screen
                    // 24 opens.
                    bonusStep = 1;
                    introStep = 1;
                    financeStep = 1;
                    equipmentStep = 1;
                    confirmStep = 1;
                    preparationStep = 1;
                    stageStep = 1;
                    graphics.setColor(this.highlightColor);
                    graphics.fillRect(0, 0, this.listWidth, this.listBottom - this.footerCommands);
                    graphics.setColor(11184810);
                    graphics.fillRect(0, this.listBottom - this.footerCommands, this.listWidth, this.footerCommands);
                    graphics.setColor(0);
                    // Header lines are centered vertically in the space above listTop.
                    int headerY = this.listTop - this.wrappedLines.length * GameScreen.fontHeight >> 1;
                    GameScreen.drawLines(graphics, this.wrappedLines, GameScreen.screenWidth >> 1, headerY, 17);
                    // The pre-rendered table is copied each frame rather than redrawn; it is only
                    // re-rendered when scrolling.
                    graphics.drawImage(this.offscreenImage, 0, this.listTop, 20);
                    graphics.setColor(this.lineColor);
                    graphics.drawLine(0, this.listTop, this.listWidth, this.listTop);
                    graphics.drawLine(0, this.bodyTop, this.listWidth, this.bodyTop);
                    // Two frames of the four-frame strip are centered vertically in the gap
                    // between the list and the footer, near a quarter and three quarters of the
                    // width.
                    int arrowY = (GameScreen.screenHeight - this.footerCommands - (this.listTop + this.listHeight + 2 + this.mainImage.getHeight()) >> 1) + (this.listTop + this.listHeight + 1);
                    GameScreen.drawFrame(graphics, this.mainImage, 4, 0, 0, GameScreen.screenWidth - (this.mainImage.getWidth() >> 2) >> 2, arrowY, 20);
                    GameScreen.drawFrame(graphics, this.mainImage, 4, 1, 0, (GameScreen.screenWidth - (this.mainImage.getWidth() >> 2)) * 3 >> 2, arrowY, 20);
                    this.drawButtons(graphics);
                    return;
                }
                case 3:
                    this.drawHeader(graphics, 0);
                    graphics.setClip(0, this.cursorY, GameScreen.screenWidth, GameScreen.screenHeight - this.cursorY - this.footerCommands);
                    graphics.setColor(0);
                    GameScreen.drawLines(graphics, this.wrappedLines, GameScreen.screenWidth >> 1, GameScreen.screenHeight - this.footerCommands + this.scrollPos, 17);
                    return;
                case 4: {
                    // For the first 650 frames, an intro text scrolls up one pixel per frame from
                    // the bottom. On frame 0 the key state is cleared and the text is wrapped. Key
                    // bit 16 or 64 jumps the counter to 1000 and clears the keys, so the same
                    // press does not also act on the next page.
                    if (this.animTicks < 650) {
                        this.drawBackground(graphics);
                        graphics.setColor(0);
                        if (this.animTicks == 0) {
                            GameScreen.lastKeyAction = 0;
                            GameScreen.keyState = 0;
                            GameScreen.lastKey = 127;
                            this.wrappedLines = GameScreen.wrapText(this.getHelpText(3), GameScreen.screenWidth - 4);
                        }

                        GameScreen.drawLines(graphics, this.wrappedLines, GameScreen.screenWidth >> 1, GameScreen.screenHeight - (this.animTicks + 12), 17);
                        graphics.setColor(14540253);
                        graphics.fillRect(0, GameScreen.screenHeight - (GameScreen.fontHeight + 3), GameScreen.screenWidth, GameScreen.fontHeight + 3);
                        graphics.setColor(0);
                        ++this.animTicks;
                        this.drawSoftKeys(graphics, "", GameScreen.loadText(19));
                        if ((GameScreen.keyState & 16) == 0 && (GameScreen.keyState & 64) == 0) {
                            break;
                        }

                        this.animTicks = 1000;
                        GameScreen.lastKeyAction = 0;
                        GameScreen.keyState = 0;
                        GameScreen.lastKey = 127;
                        return;
                    }

                    // Until a team is bought, the team shop replaces the rider view.
                    if (GameScreen.playerTeamNumber == -1) {
                        this.drawShop(graphics);
                        return;
                    }

                    // Keeps the selection inside the player team. For teams whose first rider is
                    // below 29, it is clamped to firstRider .. firstRider + 4, and 34 or more
                    // sends it back to firstRider. The team starting at 29 or later has its own
                    // bounds.
                    if (GameScreen.firstRider >= 29) {
                        if (this.selectedIndex >= 35) {
                            this.selectedIndex = 35;
                        }

                        if (this.selectedIndex < GameScreen.firstRider) {
                            this.selectedIndex = 34;
                        }
                    } else {
                        if (this.selectedIndex >= 34) {
                            this.selectedIndex = GameScreen.firstRider;
                        }

                        if (this.selectedIndex < GameScreen.firstRider) {
                            this.selectedIndex = GameScreen.firstRider;
                        }

                        if (this.selectedIndex > GameScreen.firstRider + 4) {
                            this.selectedIndex = GameScreen.firstRider + 4;
                        }
                    }

                    this.wrappedLines = GameScreen.wrapText("-", GameScreen.screenWidth - 4);
                    // The five parts have orders 4, 1, 0, 3 and 2, so their offsets put part 2
                    // first, then parts 1, 4, 3 and 0. Several painters below place their images
                    // from the screen bottom rather than from cursorY.
                    int[] layout = this.layoutLines(new int[]{26, 4, GameScreen.fontHeight, 1, GameScreen.fontHeight * this.wrappedLines.length, 0, GameScreen.fontHeight * 3, 3, this.subImage.getHeight(), 2});
                    int top = this.drawHeader(graphics, layout[1]);
                    this.drawBackground(graphics);
                    graphics.setColor(0);
                    this.drawSoftKeys(graphics, GameScreen.loadText(18), GameScreen.loadText(19));

                    for (int part = 0; part < layout[0]; ++part) {
                        this.cursorY = top + layout[2 + part];
                        switch (part) {
                            case 0:
                                this.cursorY += 13;
                                // Frame 2 is drawn bottom-left unless the team's first rider is
                                // selected; for the team starting at 29 or later it is always
                                // drawn. Frame 3 is drawn bottom-right unless the fifth rider is
                                // selected.
                                if (GameScreen.firstRider >= 29) {
                                    GameScreen.drawFrame(graphics, this.mainImage, 4, 2, 0, 8, GameScreen.screenHeight - 30, 20);
                                } else if (this.selectedIndex != GameScreen.firstRider) {
                                    GameScreen.drawFrame(graphics, this.mainImage, 4, 2, 0, 8, GameScreen.screenHeight - 30, 20);
                                }

                                if (this.selectedIndex != GameScreen.firstRider + 4) {
                                    GameScreen.drawFrame(graphics, this.mainImage, 4, 3, 0, GameScreen.screenWidth - 18, GameScreen.screenHeight - 30, 20);
                                }
                                break;
                            case 1:
                                graphics.setColor(0);
                                GameScreen.drawLine(graphics, new StringBuffer().append("").append(GameScreen.getRiderName(this.selectedIndex)).toString(), GameScreen.screenWidth >> 1, this.cursorY - 12, 17);
                                // The frame of the six-frame subImage comes from the canvas's
                                // typeTable, indexed by the rider's team, selectedIndex / 5.
                                GameScreen.drawFrame(graphics, this.subImage, 6, this.game.typeTable[this.selectedIndex / 5], 0, (GameScreen.screenWidth >> 1) - 30, GameScreen.screenHeight - 29, 20);
                                break;
                            case 3: {
                                this.cursorY -= 13;
                                // Five bars: strength, speed and stamina as stored, plus speed / 2
                                // + 20 and stamina / 2 + 30, so speed 60 shows as 50 on the fourth
                                // bar. The labels are texts 22 to 26, and the bars start after the
                                // widest label.
                                int[] stats = {GameScreen.strengths[this.selectedIndex], GameScreen.speeds[this.selectedIndex], GameScreen.stamina[this.selectedIndex], (GameScreen.speeds[this.selectedIndex] >> 1) + 20, (GameScreen.stamina[this.selectedIndex] >> 1) + 30};
                                int labelWidth = 0;
                                for (int stat = 0; stat < 5; ++stat) {
                                    int width;
                                    if ((width = GameScreen.font.stringWidth(this.getText(22 + stat)) + 4) > labelWidth) {
                                        labelWidth = width;
                                    }
                                }

                                for (int stat = 0; stat < 5; ++stat) {
                                    graphics.setColor(0);
                                    GameScreen.drawLine(graphics, this.getText(22 + stat), labelWidth, this.cursorY - 8, 24);
                                    this.drawBar(graphics, labelWidth + 4, this.cursorY + 1 - 8, GameScreen.screenWidth - labelWidth - 8, GameScreen.fontHeight - 2, stats[stat]);
                                    this.cursorY += GameScreen.fontHeight;
                                }
                                break;
                            }
                            case 4:
                                // The bike is drawn with the player's team index as its jersey
                                // type.
                                this.drawBike(graphics, GameScreen.screenWidth - 6 >> 1, GameScreen.screenHeight - 43, (byte) GameScreen.playerTeam);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                case 5:
                    // Runs the management pages in a fixed order: staff, intro, bonus, finance,
                    // preparation, stage, equipment, confirm. Only the first pending page is
                    // drawn. When that page has recorded its finishing code, its flag is cleared
                    // and the frame returns without drawing.
                    if (staffStep != -1) {
                        if (this.finishedStep == 5) {
                            staffStep = -1;
                            return;
                        }
                        this.drawStaff(graphics);
                        return;
                    }
                    if (introStep != -1) {
                        if (this.finishedStep == 7) {
                            staffStep = -1;
                            return;
                        }
                        this.drawIntro(graphics);
                        return;
                    }
                    if (bonusStep != -1) {
                        if (this.finishedStep == 4) {
                            bonusStep = -1;
                            return;
                        }
                        this.drawTeamBonus(graphics);
                        return;
                    }
                    if (financeStep != -1) {
                        if (this.finishedStep == 3) {
                            financeStep = -1;
                            return;
                        }
                        this.drawFinance(graphics);
                        return;
                    }
                    // The preparation page clears its own flag and writes no finishing code.
                    if (preparationStep != -1) {
                        this.drawPreparation(graphics);
                        return;
                    }
                    if (stageStep != -1) {
                        if (this.finishedStep == 1) {
                            stageStep = -1;
                            return;
                        }
                        this.drawStage(graphics);
                        return;
                    }
                    if (equipmentStep != -1) {
                        if (this.finishedStep == 2) {
                            equipmentStep = -1;
                            return;
                        }
                        this.drawEquipment(graphics);
                        return;
                    }
                    if (confirmStep != -1) {
                        if (this.finishedStep == 6) {
                            confirmStep = -1;
                            return;
                        }
                        this.drawConfirm(graphics);
                        return;
                    }
                    break;
                case 7:
                    this.drawBackground(graphics);
                    // The title image is centered. Each shift applies to the whole difference
                    // because >> binds more loosely than -.
                    graphics.drawImage(this.mainImage, GameScreen.screenWidth - this.mainImage.getWidth() >> 1, GameScreen.screenHeight - this.mainImage.getHeight() >> 1, 0);
                    return;
                case 8: {
                    // Text and image parts: the image (order 0) is placed first and the text below
                    // it.
                    int[] layout = this.layoutLines(new int[]{this.wrappedLines.length * GameScreen.fontHeight, 1, this.mainImage.getHeight(), 0});
                    int top = this.drawHeader(graphics, layout[1]);

                    for (int part = 0; part < layout[0]; ++part) {
                        this.cursorY = top + layout[2 + part];
                        switch (part) {
                            case 0:
                                graphics.setColor(0);
                                GameScreen.drawLines(graphics, this.wrappedLines, GameScreen.screenWidth >> 1, this.cursorY, 17);
                                break;
                            case 1:
                                graphics.drawImage(this.mainImage, GameScreen.screenWidth - this.mainImage.getWidth() >> 1, this.cursorY, 20);
                                break;
                            default:
                                break;
                        }
                    }

                    this.drawButtons(graphics);
                    break;
                }
                default:
                    break;
            }

        }
    }

    // Splits the free height evenly around the header and the content; returns where the content starts.
    public final int drawHeader(Graphics graphics, int contentHeight) {
        // Free height is the screen height minus the content, the header lines and the footer
        // (when commands show), and 10 more on screen 5. It is split into equal gaps: two for
        // content or header alone, three for both. Example: 176 pixels, 90 of content, one
        // 12-pixel header line and a 14-pixel footer leave 60. The gap is 20, so the header sits
        // at 20 and the content at 52.
        this.drawBackground(graphics);
        this.cursorY = GameScreen.screenHeight;
        int gaps;
        if (contentHeight != 0) {
            gaps = 2;
            this.cursorY -= contentHeight;
        } else {
            gaps = 0;
        }

        if (this.headerText != null) {
            if (gaps == 0) {
                gaps = 2;
            } else {
                gaps++;
            }

            this.wrappedLines = GameScreen.wrapText(this.headerText, GameScreen.screenWidth - 4);
            this.cursorY -= this.wrappedLines.length * GameScreen.fontHeight;
        }

        if (this.commandsVisible) {
            this.cursorY -= this.footerCommands;
        }

        switch (currentScreen) {
            case 5:
                this.cursorY -= 10;
                break;
            default:
                break;
        }

        // With neither content nor header, content starts at 0, as on the scrolling text screen.
        if (gaps != 0) {
            int gap = this.cursorY / gaps;
            this.cursorY = 0 + gap;
            if (this.headerText != null) {
                graphics.setColor(0);
                GameScreen.drawLines(graphics, this.wrappedLines, GameScreen.screenWidth >> 1, this.cursorY, 17);
                this.cursorY += this.wrappedLines.length * GameScreen.fontHeight;
                this.cursorY += gap;
            }
        } else {
            this.cursorY = 0;
        }

        // Labels are drawn here, so screens that use drawHeader get their soft-key labels without
        // a separate call.
        this.drawButtons(graphics);
        return this.cursorY;
    }

    /**
     * Draws a black frame with an inner bar whose length is percent of width - 2; width 100 at 50
     * percent fills 49 pixels.
     */
    private final void drawBar(Graphics graphics, int x, int y, int width, int height, int percent) {
        graphics.setColor(0);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(16767658);
        graphics.fillRect(x + 1, y + 1, (width - 2) * percent / 100, height - 2);
    }

    /**
     * Default soft-key state for a new screen: commands hidden, labels visible, no decision, and a
     * footer height taken from the font.
     */
    public final void resetState() {
        this.commandsVisible = false;
        this.labelsVisible = true;
        this.choice = -1;
        this.footerCommands = GameScreen.font.getHeight() + 2;
    }

    /**
     * Turns soft-key actions into a choice. On the rider view, action 32 clears the team number,
     * which sends paint back to the team shop; while the shop shows, nothing is handled here.
     * Elsewhere, action 32 with a left label means back (1) and action 64 with a right label means
     * confirm (0). Each is followed at once by handleSelect.
     */
    public final void checkCommands() {
        if (!this.commandsVisible) {
            return;
        }

        if (GameScreen.playerTeamNumber == -1 && screenType == 4) {
            return;
        }

        if (GameScreen.lastKeyAction == 32 && screenType == 4) {
            GameScreen.playerTeamNumber = -1;
            return;
        }

        switch (GameScreen.lastKeyAction) {
            case 32:
                if (this.leftLabel != null) {
                    this.choice = 1;
                    this.handleSelect();
                    return;
                }
                break;
            case 64:
                if (this.rightLabel != null) {
                    this.choice = 0;
                    this.handleSelect();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Draws the left label at the bottom left and the right label right-aligned at the bottom
     * right, only while commands are on and labels are not hidden.
     */
    public final void drawButtons(Graphics graphics) {
        if (this.commandsVisible && this.labelsVisible) {
            int y = GameScreen.screenHeight - GameScreen.fontHeight;
            graphics.setColor(0);
            if (this.leftLabel != null) {
                GameScreen.drawLine(graphics, this.leftLabel, 4, y, 20);
            }

            if (this.rightLabel != null) {
                GameScreen.drawLine(graphics, this.rightLabel, GameScreen.screenWidth - 4, y, 24);
            }
        }
    }

    /**
     * Showing commands also clears any pending decision.
     */
    public final void setCommandsVisible(boolean visible) {
        this.commandsVisible = visible;
        if (visible) {
            this.choice = -1;
        }

    }

    /**
     * The right label comes first in the parameter list, as in every setup method.
     */
    public final void setLabels(String rightLabel, String leftLabel) {
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
    }

    /**
     * Intro page. The first call after a reset only clears key state and marks the page ready, so
     * a press from the previous page is not taken. Bit 32 also opens the main menu. Bits 32, 16
     * and 64 all finish the page with code 7. Key state is cleared on every call, so one press
     * acts once.
     */
    public final void drawIntro(Graphics graphics) {
        splashTicks = 0;
        if (pageReady == 0) {
            GameScreen.lastKeyAction = 0;
            GameScreen.keyState = 0;
            pageReady = 1;
            return;
        }
        this.finishedStep = 0;
        this.drawBackground(graphics);
        graphics.drawImage(this.background, 0, 0, 0);
        graphics.setColor(0);
        this.wrappedLines = GameScreen.wrapText(GameScreen.loadText(26), GameScreen.screenWidth - 4);
        GameScreen.drawLines(graphics, this.wrappedLines, GameScreen.screenWidth >> 1, (GameScreen.screenHeight >> 1) - 8, 17);
        graphics.setColor(0);
        this.drawSoftKeys(graphics, GameScreen.loadText(13), GameScreen.loadText(19));
        if ((GameScreen.keyState & 32) != 0) {
            this.changeScreen(5);
            introStep = -1;
            pageReady = 0;
            this.finishedStep = 7;
        }

        if ((GameScreen.keyState & 16) != 0 || (GameScreen.keyState & 64) != 0) {
            introStep = -1;
            pageReady = 0;
            this.finishedStep = 7;
        }

        GameScreen.lastKeyAction = 0;
        GameScreen.keyState = 0;
        GameScreen.lastKey = 127;
    }

    /**
     * Team bonus page. The splash is drawn on the first of 30 calls. One more call only clears
     * keys, then the bonus computed by drawRankingTable is shown. Bit 16 or 64 finishes the page
     * with code 4 and resets the splash counter for the next page.
     */
    public final void drawTeamBonus(Graphics graphics) {
        if (splashTicks < 30) {
            if (splashTicks == 0) {
                this.drawSplash(graphics, 6);
            }

            ++splashTicks;
            return;
        }
        if (pageReady == 0) {
            GameScreen.lastKeyAction = 0;
            GameScreen.keyState = 0;
            pageReady = 1;
            return;
        }
        this.finishedStep = 0;
        this.drawBackground(graphics);
        graphics.drawImage(this.background, 0, 0, 0);
        graphics.setColor(0);
        GameScreen.drawLine(graphics, this.getText(16), GameScreen.screenWidth >> 1, (GameScreen.screenHeight >> 1) - 8, 17);
        GameScreen.drawLine(graphics, new StringBuffer().append("").append(GameScreen.teamBonus).append("€").toString(), GameScreen.screenWidth >> 1, (GameScreen.screenHeight >> 1) + 8, 17);
        graphics.setColor(0);
        this.drawSoftKeys(graphics, "", GameScreen.loadText(19));
        if ((GameScreen.keyState & 16) != 0 || (GameScreen.keyState & 64) != 0) {
            this.finishedStep = 4;
            bonusStep = -1;
            pageReady = 0;
            splashTicks = 0;
        }

        GameScreen.lastKeyAction = 0;
        GameScreen.keyState = 0;
        GameScreen.lastKey = 127;
    }

    /**
     * Finance page, shown after its splash. The call that marks the page ready also adds the team
     * bonus to money, once per visit. The page lists the equipment cost, the team bonus and the
     * money, and bit 16 or 64 finishes it with code 3.
     */
    public final void drawFinance(Graphics graphics) {
        if (splashTicks < 30) {
            if (splashTicks == 0) {
                this.drawSplash(graphics, 5);
            }

            ++splashTicks;
            return;
        }
        this.finishedStep = 0;
        if (pageReady == 0) {
            GameScreen.lastKeyAction = 0;
            GameScreen.keyState = 0;
            pageReady = 1;
            GameScreen.money += GameScreen.teamBonus;
            return;
        }
        this.drawBackground(graphics);
        int lineHeight = GameScreen.fontHeight;
        int topY = 14;
        // On screens over 200 pixels tall the lines start at 50 instead of 14.
        if (GameScreen.screenHeight > 200) {
            topY = 50;
        }
        graphics.drawImage(this.background, 0, 0, 0);
        graphics.setColor(0);
        GameScreen.drawLine(graphics, this.getText(37), GameScreen.screenWidth >> 1, topY + lineHeight * 1, 17);
        GameScreen.drawLine(graphics, new StringBuffer().append(this.getText(38)).append("").append(GameScreen.equipmentCost).append("€").toString(), GameScreen.screenWidth >> 1, topY + lineHeight * 2, 17);
        GameScreen.drawLine(graphics, this.getText(39), GameScreen.screenWidth >> 1, topY + 5 + lineHeight * 3, 17);
        GameScreen.drawLine(graphics, new StringBuffer().append(this.getText(40)).append("").append(GameScreen.teamBonus).append("€").toString(), GameScreen.screenWidth >> 1, topY + 5 + lineHeight * 4, 17);
        GameScreen.drawLine(graphics, new StringBuffer().append(this.getText(36)).append("").append(GameScreen.money).append("€").toString(), GameScreen.screenWidth >> 1, topY + 10 + lineHeight * 5, 17);
        graphics.setColor(0);
        this.drawSoftKeys(graphics, "", GameScreen.loadText(19));
        if ((GameScreen.keyState & 16) != 0 || (GameScreen.keyState & 64) != 0) {
            financeStep = -1;
            pageReady = 0;
            splashTicks = 0;
            this.finishedStep = 3;
        }

        GameScreen.lastKeyAction = 0;
        GameScreen.keyState = 0;
        GameScreen.lastKey = 127;
    }

    /**
     * Staff page with two states. In staffStep 1, three rows choose levels 0 to 3, and the
     * remaining budget turns red when the choice is too expensive; confirming moves to staffStep
     * 2. There, bit 32 returns to the choice. Bit 16 or 64 pays, stores the levels in GameScreen
     * and finishes the page.
     */
    public final void drawStaff(Graphics graphics) {
        if (splashTicks < 30) {
            if (splashTicks == 0) {
                this.drawSplash(graphics, 1);
            }

            ++splashTicks;
            return;
        }
        this.finishedStep = 0;
        // Staff prices per level: physio, dietician, logistics.
        int[] costs = {0, 5000, 10000, 15000, 0, 3000, 6000, 9000, 0, 4000, 8000, 12000};
        // On entry all levels and the cursor start at 0.
        if (pageReady == 0) {
            this.firstRowLevel = 0;
            this.secondRowLevel = 0;
            this.thirdRowLevel = 0;
            this.cursorRow = 0;
            GameScreen.lastKeyAction = 0;
            GameScreen.keyState = 0;
            pageReady = 1;
            return;
        }
        int lineHeight = GameScreen.fontHeight + 1;
        this.drawBackground(graphics);
        if (staffStep == 2) {
            graphics.drawImage(this.background, 0, 0, 0);
            graphics.setColor(0);
            this.drawSoftKeys(graphics, GameScreen.loadText(18), GameScreen.loadText(19));
            if ((GameScreen.keyState & 32) != 0) {
                staffStep = 1;
            }
            if ((GameScreen.keyState & 16) != 0 || (GameScreen.keyState & 64) != 0) {
                // The cost is costs[level] for physio, costs[4 + level] for dietician and costs[8
                // + level] for logistics. Levels 2, 1 and 3 cost 10000 + 3000 + 12000 = 25000.
                GameScreen.money -= costs[this.firstRowLevel] + costs[this.secondRowLevel + 4] + costs[this.thirdRowLevel + 8];
                GameScreen.physioLevel = this.firstRowLevel;
                GameScreen.dieticianLevel = this.secondRowLevel;
                GameScreen.logisticsLevel = this.thirdRowLevel;
                staffStep = -1;
                pageReady = 0;
                splashTicks = 0;
            }
            graphics.setColor(0);
            GameScreen.drawLine(graphics, this.getText(50), GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1, 17);
            GameScreen.lastKeyAction = 0;
            GameScreen.keyState = 0;
            GameScreen.lastKey = 127;
            return;
        }
        graphics.setColor(15712256);
        // Highlight bar behind the cursor row; the rows start at lineHeight * 3 - 26 from the top.
        graphics.fillRect(0, -26 + lineHeight * (3 + this.cursorRow) - 2, GameScreen.screenWidth, lineHeight + 1);
        graphics.setColor(0);
        GameScreen.drawLine(graphics, this.getText(19), 2, -26 + lineHeight * 3, 0);
        GameScreen.drawLine(graphics, this.getText(20), 2, -26 + lineHeight * 4, 0);
        GameScreen.drawLine(graphics, this.getText(21), 2, -26 + lineHeight * 5, 0);
        GameScreen.drawLine(graphics, new StringBuffer().append("<").append(this.firstRowLevel).append(">").toString(), GameScreen.screenWidth - 25, -26 + lineHeight * 3, 0);
        GameScreen.drawLine(graphics, new StringBuffer().append("<").append(this.secondRowLevel).append(">").toString(), GameScreen.screenWidth - 25, -26 + lineHeight * 4, 0);
        GameScreen.drawLine(graphics, new StringBuffer().append("<").append(this.thirdRowLevel).append(">").toString(), GameScreen.screenWidth - 25, -26 + lineHeight * 5, 0);
        boolean tooExpensive = false;
        // Red is used when money is below the total, and the line then shows a negative balance.
        if (GameScreen.money >= costs[this.firstRowLevel] + costs[this.secondRowLevel + 4] + costs[this.thirdRowLevel + 8]) {
            graphics.setColor(0);
        } else {
            tooExpensive = true;
            graphics.setColor(16711680);
        }
        GameScreen.drawLine(graphics,
                new StringBuffer().append(this.getText(17)).append(GameScreen.money - (costs[this.firstRowLevel] + costs[this.secondRowLevel + 4] + costs[this.thirdRowLevel + 8])).append("€")
                        .toString(), 1, -22 + lineHeight * 6, 0);
        graphics.setColor(0);
        graphics.drawLine(0, -26 + lineHeight * 6, GameScreen.screenWidth, -26 + lineHeight * 6);
        if (!tooExpensive) {
            graphics.setColor(0);
        } else {
            graphics.setColor(16711680);
        }
        this.drawSoftKeys(graphics, "", GameScreen.loadText(19));
        if (tooExpensive) {
            // Shows the unaffordable choice for a while, then restores the last affordable one.
            if (this.blinkDelay > 0) {
                --this.blinkDelay;
            } else {
                this.blinkDelay = 16;
                this.firstRowLevel = this.savedFirstRow;
                this.secondRowLevel = this.savedSecondRow;
                this.thirdRowLevel = this.savedThirdRow;
            }
        } else {
            // An affordable frame records the levels as the fallback and restarts the 16-frame
            // delay. Only then are level keys accepted: bit 2 raises and bit 1 lowers the row's
            // level within 0 to 3.
            this.blinkDelay = 16;
            this.savedFirstRow = this.firstRowLevel;
            this.savedSecondRow = this.secondRowLevel;
            this.savedThirdRow = this.thirdRowLevel;
            switch (this.cursorRow) {
                case 0:
                    if ((GameScreen.keyState & 2) != 0 && this.firstRowLevel < 3) {
                        ++this.firstRowLevel;
                    }
                    if ((GameScreen.keyState & 1) != 0 && this.firstRowLevel > 0) {
                        --this.firstRowLevel;
                    }
                    break;
                case 1:
                    if ((GameScreen.keyState & 2) != 0 && this.secondRowLevel < 3) {
                        ++this.secondRowLevel;
                    }
                    if ((GameScreen.keyState & 1) != 0 && this.secondRowLevel > 0) {
                        --this.secondRowLevel;
                    }
                    break;
                case 2:
                    if ((GameScreen.keyState & 2) != 0 && this.thirdRowLevel < 3) {
                        ++this.thirdRowLevel;
                    }
                    if ((GameScreen.keyState & 1) != 0 && this.thirdRowLevel > 0) {
                        --this.thirdRowLevel;
                    }
                    break;
                default:
                    break;
            }
            this.drawSoftKeys(graphics, "", GameScreen.loadText(19));
            // The confirm test uses level * 5000, * 3000 and * 4000, which equals the sum from the
            // costs table.
            if (((GameScreen.keyState & 16) != 0 || (GameScreen.keyState & 64) != 0) && GameScreen.money >= this.firstRowLevel * 5000 + this.secondRowLevel * 3000 + this.thirdRowLevel * 4000) {
                staffStep = 2;
            }
        }
        // Bits 4 and 8 move the cursor between the three rows.
        if ((GameScreen.keyState & 4) != 0 && this.cursorRow > 0) {
            --this.cursorRow;
        }
        if ((GameScreen.keyState & 8) != 0 && this.cursorRow < 2) {
            ++this.cursorRow;
        }
        GameScreen.lastKeyAction = 0;
        GameScreen.keyState = 0;
        GameScreen.lastKey = 127;
    }

    /**
     * Preparation page: three passes and a confirmation. Pass 1 (dietician) previews a fixed
     * energy gain; passes 2 (physio) and 3 (logistics) spread hours among the five riders, each
     * hour worth 2 energy. Each pass is confirmed with bit 16 or 64, and a pass whose staff level
     * is 0 shows a message instead. Pass 4 asks for confirmation, and only then are the energies
     * written back to the team.
     */
    public final void drawPreparation(Graphics graphics) {
        if (splashTicks < 30) {
            if (splashTicks == 0) {
                this.drawSplash(graphics, 4);
            }

            ++splashTicks;
            return;
        }
        if (pageReady == 0) {
            // Entry copies the team's energy into plannedEnergy, so backing out of the
            // confirmation discards all three passes.
            plannedEnergy[0] = GameScreen.teamEnergy[0];
            plannedEnergy[1] = GameScreen.teamEnergy[1];
            plannedEnergy[2] = GameScreen.teamEnergy[2];
            plannedEnergy[3] = GameScreen.teamEnergy[3];
            plannedEnergy[4] = GameScreen.teamEnergy[4];
            this.firstRowLevel = 0;
            this.secondRowLevel = 0;
            this.thirdRowLevel = 0;
            this.fourthRowLevel = 0;
            this.fifthRowLevel = 0;
            this.cursorRow = 0;
            GameScreen.lastKeyAction = 0;
            GameScreen.keyState = 0;
            pageReady = 1;
            this.subImage = GameScreen.loadImage(106);
            return;
        }
        int lineHeight = GameScreen.fontHeight + 1;
        this.drawBackground(graphics);
        if (preparationStep == 4) {
            // With no staff at all the passes changed nothing, so the confirmation is skipped.
            if (GameScreen.dieticianLevel + GameScreen.physioLevel + GameScreen.logisticsLevel == 0) {
                preparationStep = -1;
                return;
            }
            graphics.drawImage(this.background, 0, 0, 0);
            graphics.setColor(0);
            GameScreen.drawLine(graphics, this.getText(50), GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1, 17);
            graphics.setColor(0);
            this.drawSoftKeys(graphics, GameScreen.loadText(18), GameScreen.loadText(19));
            // Back restarts at pass 1, and with pageReady 0 the next call reloads plannedEnergy
            // from the team.
            if ((GameScreen.keyState & 32) != 0) {
                preparationStep = 1;
                pageReady = 0;
                splashTicks = 0;
                this.subImage = null;
                this.mainImage = null;
            }
            if ((GameScreen.keyState & 16) != 0 || (GameScreen.keyState & 64) != 0) {
                preparationStep = -1;
                pageReady = 0;
                splashTicks = 0;
                this.subImage = null;
                this.mainImage = null;
                GameScreen.teamEnergy[0] = plannedEnergy[0];
                GameScreen.teamEnergy[1] = plannedEnergy[1];
                GameScreen.teamEnergy[2] = plannedEnergy[2];
                GameScreen.teamEnergy[3] = plannedEnergy[3];
                GameScreen.teamEnergy[4] = plannedEnergy[4];
            }
            GameScreen.lastKeyAction = 0;
            GameScreen.keyState = 0;
            GameScreen.lastKey = 127;
            return;
        }
        // A pass whose staff member is missing shows one of texts 46 to 48, and any confirm moves
        // on to the next pass.
        if (GameScreen.dieticianLevel == 0 && preparationStep == 1 || GameScreen.physioLevel == 0 && preparationStep == 2 || GameScreen.logisticsLevel == 0 && preparationStep == 3) {
            graphics.drawImage(this.background, 0, 0, 0);
            graphics.setColor(0);
            switch (preparationStep) {
                case 1:
                    this.wrappedLines = GameScreen.wrapText(this.getText(46), GameScreen.screenWidth - 4);
                    break;
                case 2:
                    this.wrappedLines = GameScreen.wrapText(this.getText(47), GameScreen.screenWidth - 4);
                    break;
                case 3:
                    this.wrappedLines = GameScreen.wrapText(this.getText(48), GameScreen.screenWidth - 4);
                    break;
                default:
                    break;
            }
            GameScreen.drawLines(graphics, this.wrappedLines, GameScreen.screenWidth >> 1, (GameScreen.screenHeight >> 1) - 8, 17);
            graphics.setColor(0);
            this.drawSoftKeys(graphics, "", GameScreen.loadText(19));
            if ((GameScreen.keyState & 16) != 0 || (GameScreen.keyState & 64) != 0) {
                ++preparationStep;
            }
            GameScreen.lastKeyAction = 0;
            GameScreen.keyState = 0;
            GameScreen.lastKey = 127;
            return;
        }
        graphics.setColor(0);
        this.drawSoftKeys(graphics, "", GameScreen.loadText(19));
        graphics.setColor(15712256);
        // Passes 2 and 3 highlight the cursor row. Pass 1 highlights all five riders, because its
        // gain goes to each of them.
        if (preparationStep != 1) {
            graphics.fillRect(0, 6 + lineHeight * (this.cursorRow + 1) - 2, GameScreen.screenWidth, lineHeight + 1);
        } else {
            graphics.fillRect(0, 0 + lineHeight + 6, GameScreen.screenWidth, lineHeight * 5 + 1);
        }
        graphics.setColor(0);
        GameScreen.drawLine(graphics, this.getText(41 + (preparationStep - 1)), 2, 6 + lineHeight * 0, 0);
        // The riders are the team's five consecutive indices, starting at firstRider.
        GameScreen.drawLine(graphics, new StringBuffer().append("1) ").append(GameScreen.getRiderName(GameScreen.firstRider + 1 - 1)).toString(), 2, 6 + lineHeight * 1, 0);
        GameScreen.drawLine(graphics, new StringBuffer().append("2) ").append(GameScreen.getRiderName(GameScreen.firstRider + 2 - 1)).toString(), 2, 6 + lineHeight * 2, 0);
        GameScreen.drawLine(graphics, new StringBuffer().append("3) ").append(GameScreen.getRiderName(GameScreen.firstRider + 3 - 1)).toString(), 2, 6 + lineHeight * 3, 0);
        GameScreen.drawLine(graphics, new StringBuffer().append("4) ").append(GameScreen.getRiderName(GameScreen.firstRider + 4 - 1)).toString(), 2, 6 + lineHeight * 4, 0);
        GameScreen.drawLine(graphics, new StringBuffer().append("5) ").append(GameScreen.getRiderName(GameScreen.firstRider + 5 - 1)).toString(), 2, 6 + lineHeight * 5, 0);
        graphics.setColor(0);
        graphics.fillRect(GameScreen.screenWidth - 48, 6 + lineHeight * 1, 46, 7);
        graphics.fillRect(GameScreen.screenWidth - 48, 6 + lineHeight * 2, 46, 7);
        graphics.fillRect(GameScreen.screenWidth - 48, 6 + lineHeight * 3, 46, 7);
        graphics.fillRect(GameScreen.screenWidth - 48, 6 + lineHeight * 4, 46, 7);
        graphics.fillRect(GameScreen.screenWidth - 48, 6 + lineHeight * 5, 46, 7);
        for (byte rider = 0; rider < 5; rider++) {
            byte bonus = this.firstRowLevel;
            if (rider == 1) {
                bonus = this.secondRowLevel;
            }
            if (rider == 2) {
                bonus = this.thirdRowLevel;
            }
            if (rider == 3) {
                bonus = this.fourthRowLevel;
            }
            if (rider == 4) {
                bonus = this.fifthRowLevel;
            }
            int level;
            // The energy shown is the planned value plus 2 per allocated hour, capped at 44, the
            // inner width of the bar frame.
            if ((level = plannedEnergy[rider] + bonus * 2) > 44) {
                level = 44;
            }
            // Pass 1 first draws a second bar, with dieticianLevel * 6 added and the same 44 cap,
            // behind the normal one.
            if (preparationStep == 1 && GameScreen.dieticianLevel > 0) {
                int boosted;
                if ((boosted = level + GameScreen.dieticianLevel * 6) > 44) {
                    boosted = 44;
                }
                graphics.setColor(65535);
                graphics.fillRect(GameScreen.screenWidth - 47, 7 + lineHeight * (1 + rider), boosted, 5);
            }
            // The three fills overlap, so the bar reads red up to 16, orange up to 32 and yellow
            // beyond. Energy 40 shows red from 0 to 16, orange from 16 to 32 and yellow from 32 to
            // 40.
            int orangeLength = level;
            int redLength = level;
            if (orangeLength > 32) {
                orangeLength = 32;
            }
            if (redLength > 16) {
                redLength = 16;
            }
            graphics.setColor(16776960);
            graphics.fillRect(GameScreen.screenWidth - 47, 7 + lineHeight * (1 + rider), level, 5);
            graphics.setColor(16744192);
            graphics.fillRect(GameScreen.screenWidth - 47, 7 + lineHeight * (1 + rider), orangeLength, 5);
            graphics.setColor(16711680);
            graphics.fillRect(GameScreen.screenWidth - 47, 7 + lineHeight * (1 + rider), redLength, 5);
        }
        // The hour budget is level * 6 + 1, using the physio level in pass 2 and the logistics
        // level in pass 3.
        int hours = GameScreen.physioLevel * 6 + 1;
        if (preparationStep == 3) {
            hours = GameScreen.logisticsLevel * 6 + 1;
        }
        if (preparationStep != 1) {
            graphics.setColor(65280);
            // Remaining hours are shown as hours - 2 - allocated, and as a green bar of 55 /
            // (hours - 1) pixels per hour. Physio level 2 gives a budget of 13 at 4 pixels per
            // hour, and after 5 hours, 6 remain. A rider can take another hour while hours -
            // allocated - 1 is above 1, so at most 11 of the 13 can be spent. No rider takes more
            // than 17.
            if (hours - 2 - (this.firstRowLevel + this.secondRowLevel + this.thirdRowLevel + this.fourthRowLevel + this.fifthRowLevel) > 0) {
                graphics.fillRect(6, 7 + lineHeight * 6,
                        (hours - 1 - (this.firstRowLevel + this.secondRowLevel + this.thirdRowLevel + this.fourthRowLevel + this.fifthRowLevel)) * (55 / (hours - 1)), 5);
            }
            graphics.drawImage(this.subImage, 0, 4 + lineHeight * 6, 0);
            graphics.setColor(0);
            this.drawSoftKeys(graphics,
                    new StringBuffer().append(this.getText(45))
                            .append(hours - 2 - (this.firstRowLevel + this.secondRowLevel + this.thirdRowLevel + this.fourthRowLevel + this.fifthRowLevel)).append("h").toString(),
                    "");
            int hoursLeft = hours - (this.firstRowLevel + this.secondRowLevel + this.thirdRowLevel + this.fourthRowLevel + this.fifthRowLevel + 1);
            switch (this.cursorRow) {
                case 0:
                    if ((GameScreen.keyState & 2) != 0 && this.firstRowLevel < 17 && hoursLeft > 1) {
                        ++this.firstRowLevel;
                    }
                    if ((GameScreen.keyState & 1) != 0 && this.firstRowLevel > 0) {
                        --this.firstRowLevel;
                    }
                    break;
                case 1:
                    if ((GameScreen.keyState & 2) != 0 && this.secondRowLevel < 17 && hoursLeft > 1) {
                        ++this.secondRowLevel;
                    }
                    if ((GameScreen.keyState & 1) != 0 && this.secondRowLevel > 0) {
                        --this.secondRowLevel;
                    }
                    break;
                case 2:
                    if ((GameScreen.keyState & 2) != 0 && this.thirdRowLevel < 17 && hoursLeft > 1) {
                        ++this.thirdRowLevel;
                    }
                    if ((GameScreen.keyState & 1) != 0 && this.thirdRowLevel > 0) {
                        --this.thirdRowLevel;
                    }
                    break;
                case 3:
                    if ((GameScreen.keyState & 2) != 0 && this.fourthRowLevel < 17 && hoursLeft > 1) {
                        ++this.fourthRowLevel;
                    }
                    if ((GameScreen.keyState & 1) != 0 && this.fourthRowLevel > 0) {
                        --this.fourthRowLevel;
                    }
                    break;
                case 4:
                    if ((GameScreen.keyState & 2) != 0 && this.fifthRowLevel < 17 && hoursLeft > 1) {
                        ++this.fifthRowLevel;
                    }
                    if ((GameScreen.keyState & 1) != 0 && this.fifthRowLevel > 0) {
                        --this.fifthRowLevel;
                    }
                    break;
                default:
                    break;
            }
            if ((GameScreen.keyState & 4) != 0 && this.cursorRow > 0) {
                --this.cursorRow;
            }
            if ((GameScreen.keyState & 8) != 0 && this.cursorRow < 4) {
                ++this.cursorRow;
            }
        } else {
            graphics.setColor(0);
            // Pass 1 shows 10 * dieticianLevel followed by text 49 instead of the hour controls.
            this.wrappedLines = GameScreen.wrapText(new StringBuffer().append("").append(10 * GameScreen.dieticianLevel).append(this.getText(49)).toString(), GameScreen.screenWidth - 4);
            GameScreen.drawLines(graphics, this.wrappedLines, 0, -4 + lineHeight * 7, 20);
        }
        // Confirming a pass adds each rider's hours * 2 to plannedEnergy, plus dieticianLevel * 6
        // in pass 1, with the 44 cap. It then moves to the next pass with cleared rows. For
        // example, energy 30 with 4 hours in pass 2 becomes 38.
        if ((GameScreen.keyState & 16) != 0 || (GameScreen.keyState & 64) != 0) {
            int firstEnergy = plannedEnergy[0] + this.firstRowLevel * 2;
            if (GameScreen.dieticianLevel > 0 && preparationStep == 1) {
                firstEnergy += GameScreen.dieticianLevel * 6;
            }
            if (firstEnergy > 44) {
                firstEnergy = 44;
            }
            plannedEnergy[0] = firstEnergy;
            int secondEnergy = plannedEnergy[1] + this.secondRowLevel * 2;
            if (GameScreen.dieticianLevel > 0 && preparationStep == 1) {
                secondEnergy += GameScreen.dieticianLevel * 6;
            }
            if (secondEnergy > 44) {
                secondEnergy = 44;
            }
            plannedEnergy[1] = secondEnergy;
            int thirdEnergy = plannedEnergy[2] + this.thirdRowLevel * 2;
            if (GameScreen.dieticianLevel > 0 && preparationStep == 1) {
                thirdEnergy += GameScreen.dieticianLevel * 6;
            }
            if (thirdEnergy > 44) {
                thirdEnergy = 44;
            }
            plannedEnergy[2] = thirdEnergy;
            int fourthEnergy = plannedEnergy[3] + this.fourthRowLevel * 2;
            if (GameScreen.dieticianLevel > 0 && preparationStep == 1) {
                fourthEnergy += GameScreen.dieticianLevel * 6;
            }
            if (fourthEnergy > 44) {
                fourthEnergy = 44;
            }
            plannedEnergy[3] = fourthEnergy;
            int fifthEnergy = plannedEnergy[4] + this.fifthRowLevel * 2;
            if (GameScreen.dieticianLevel > 0 && preparationStep == 1) {
                fifthEnergy += GameScreen.dieticianLevel * 6;
            }
            if (fifthEnergy > 44) {
                fifthEnergy = 44;
            }
            plannedEnergy[4] = fifthEnergy;
            ++preparationStep;
            this.firstRowLevel = 0;
            this.secondRowLevel = 0;
            this.thirdRowLevel = 0;
            this.fourthRowLevel = 0;
            this.fifthRowLevel = 0;
            this.cursorRow = 0;
        }
        GameScreen.lastKeyAction = 0;
        GameScreen.keyState = 0;
        GameScreen.lastKey = 127;
    }

    /**
     * Team shop. The price of a previous purchase is refunded first. After the splash, the entry
     * call runs GameScreen.loadMoney and clears the staff levels. The shop then shows one of seven
     * teams priced from 40000 to 70000 in steps of 5000, in red when unaffordable. Bits 2 and 1
     * step through the teams, bit 32 returns to the main menu, and bit 16 or 64 buys.
     */
    public final void drawShop(Graphics graphics) {
        if (this.teamPrice != 0) {
            GameScreen.money += this.teamPrice;
            this.teamPrice = 0;
        }

        if (splashTicks < 30) {
            if (splashTicks == 0) {
                this.drawSplash(graphics, 0);
            }

            ++splashTicks;
            return;
        }
        String[] sponsors = {"Crédit Arco", "D-Network", "Phonehack", "E-Euskalpi", "PradoBank", "Team SCS", "T-Lekom"};
        int[] prices = {40000, 45000, 50000, 55000, 60000, 65000, 70000};
        if (pageReady == 0) {
            GameScreen.loadMoney();
            GameScreen.physioLevel = 0;
            GameScreen.dieticianLevel = 0;
            GameScreen.logisticsLevel = 0;
            GameScreen.lastKeyAction = 0;
            GameScreen.keyState = 0;
            pageReady = 1;
            return;
        }
        int width = GameScreen.screenWidth;
        this.drawBackground(graphics);
        int top = 0;
        // Screens over 200 pixels tall center the block. Screens over 127 pixels start it at 25,
        // and smaller ones start it at 0 without the background image.
        if (GameScreen.screenHeight > 200) {
            graphics.drawImage(this.background, 0, 0, 0);
            top = (GameScreen.screenHeight >> 1) - 24;
        } else if (GameScreen.screenHeight > 127) {
            graphics.drawImage(this.background, 0, 0, 0);
            top = 25;
        }
        graphics.setColor(0);
        GameScreen.drawLine(graphics, this.getText(10), width >> 1, top + 2, 17);
        graphics.setColor(0);
        if (shopChoice > 0) {
            graphics.drawString("<", 2, top + 16, 0);
        }
        if (shopChoice < 6) {
            graphics.drawString(">", width - 8, top + 16, 0);
        }
        top += 4;
        if (GameScreen.money >= prices[shopChoice]) {
            graphics.setColor(0);
        } else {
            graphics.setColor(16711680);
        }
        GameScreen.drawLine(graphics, new StringBuffer().append(sponsors[shopChoice]).append("-").append(prices[shopChoice]).append("€").toString(), width >> 1,
                top + 15 + 28, 17);
        graphics.setColor(16777215);
        GameScreen.drawLine(graphics, new StringBuffer().append(this.getText(17)).append(GameScreen.money).append("€").toString(), width >> 1, GameScreen.screenHeight - 36, 17);
        this.drawBike(graphics, (width >> 1) - 12, top + 15, shopChoice);
        if ((GameScreen.keyState & 2) != 0 && shopChoice < 6) {
            ++shopChoice;
        }
        if ((GameScreen.keyState & 1) != 0 && shopChoice > 0) {
            --shopChoice;
        }
        graphics.setColor(0);
        this.drawSoftKeys(graphics, this.getText(57), GameScreen.loadText(19));
        if ((GameScreen.keyState & 32) != 0) {
            this.changeScreen(5);
            shopChoice = 0;
            pageReady = 0;
        }
        // Buying team i gives the player riders 5i to 5i + 4 and team number i + 1, and the rider
        // view starts on the first of them. With the campaign's starting 69000, team 5 at 65000 is
        // the most expensive affordable one: it leaves 4000, and its riders are 25 to 29.
        if (((GameScreen.keyState & 16) != 0 || (GameScreen.keyState & 64) != 0) && GameScreen.money >= prices[shopChoice]) {
            GameScreen.firstRider = 5 * shopChoice;
            this.selectedIndex = GameScreen.firstRider;
            this.teamPrice = prices[shopChoice];
            GameScreen.money -= this.teamPrice;
            GameScreen.playerTeam = shopChoice;
            GameScreen.playerTeamNumber = shopChoice + 1;
            shopChoice = 0;
            pageReady = 0;
            splashTicks = 0;
        }
        GameScreen.lastKeyAction = 0;
        GameScreen.keyState = 0;
        GameScreen.lastKey = 127;
    }

    /**
     * Confirmation page. Bit 32 ends the sequence and returns to the main menu. Bit 16 or 64 ends
     * it, after which update passes keys to handleSelect, where confirm starts the race.
     */
    public final void drawConfirm(Graphics graphics) {
        this.finishedStep = 0;
        splashTicks = 0;
        this.drawBackground(graphics);
        graphics.drawImage(this.background, 0, 0, 0);
        graphics.setColor(0);
        GameScreen.drawLine(graphics, GameScreen.loadText(9), GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1, 17);
        graphics.setColor(0);
        this.drawSoftKeys(graphics, this.getText(57), GameScreen.loadText(19));
        if ((GameScreen.keyState & 32) != 0) {
            confirmStep = -1;
            this.changeScreen(5);
        }

        if ((GameScreen.keyState & 64) != 0 || (GameScreen.keyState & 16) != 0) {
            confirmStep = -1;
        }

    }

    /**
     * Equipment page: three steps of six products each. equipmentStep 1, 2 and 3 show the helmet,
     * frame and wheel entries, with titles from texts 28 to 30. A product's row in the tables is
     * equipmentStep * 6 - 6 + shopChoice, so step 2 with choice 4 reads entry 10.
     */
    public final void drawEquipment(Graphics graphics) {
        if (splashTicks < 30) {
            if (splashTicks == 0) {
                this.drawSplash(graphics, 2);
            }

            ++splashTicks;
            return;
        }
        int[] prices = {100, 140, 200, 60, 70, 120, 400, 800, 1500, 800, 2500, 2500, 100, 600, 1000, 350, 400, 1000};
        String[] names = {"Gimo Monia", "Gimo Poumo", "Gimo Atnos", "Ball Altera", "Ball Furia", "Ball Ghiselle", "Obrea Spaceship", "Obrea Globular", "Obrea Orqua", "Kool 461", "Kool 486", "Kool 585", "Shinano WR55", "Shinano WH78", "Shinano WH77C", "Campagnala Euro", "Campagnala Neutro", "Campagnala Borah"};
        String carbon = this.getText(61);
        String aluminium = this.getText(62);
        String[] materials = {carbon, carbon, carbon, carbon, carbon, carbon, aluminium, carbon, carbon, carbon, carbon, carbon, aluminium, aluminium, carbon, aluminium, aluminium, carbon};
        int[] weights = {300, 300, 200, 300, 300, 300, 1300, 1600, 1200, 2000, 1900, 1900, 1000, 800, 800, 900, 900, 900};
        String[] plainRatings = {"***", "*****", "***", "***", "*****", "***", "**", "***", "******", "***", "******", "****", "***", "*****", "****", "****", "***", "******"};
        String[] mountainRatings = {"*****", "***", "******", "**", "***", "******", "**", "****", "***", "**", "***", "******", "***", "****", "******", "*", "*****", "****"};
        String[] timeTrialRatings = {"*", "***", "****", "*", "*", "*", "**", "*", "***", "*", "****", "*", "*", "**", "**", "**", "*", "**"};
        this.finishedStep = 0;
        // equipmentCost is only zeroed on the first step, so it sums the purchases of all three
        // steps.
        if (pageReady == 0) {
            GameScreen.equipmentSkipped = 0;
            GameScreen.lastKeyAction = 0;
            GameScreen.keyState = 0;
            pageReady = 1;
            if (equipmentStep == 1) {
                GameScreen.equipmentCost = 0;
            }

            GameScreen.mountainEquipment = 0;
            GameScreen.plainEquipment = 0;
            GameScreen.timeTrialEquipment = 0;
        }
        this.drawBackground(graphics);
        int offsetY = 0;
        // Line spacing is a tenth of the screen height. On screens over 200 pixels it is (height -
        // 40) / 10, with a 37-pixel offset.
        int lineHeight = GameScreen.screenHeight / 10;
        if (GameScreen.screenHeight > 200) {
            offsetY = 37;
            lineHeight = (GameScreen.screenHeight - 40) / 10;
        }
        graphics.setColor(0);
        GameScreen.drawLine(graphics, this.getText(27 + equipmentStep), 2, 2, 0);
        if (GameScreen.screenHeight > 175) {
            GameScreen.drawLine(graphics, this.getText(17), 2, 2 + lineHeight * 1, 0);
            GameScreen.drawLine(graphics, new StringBuffer().append(GameScreen.money).append("€").toString(), 2, 4 + lineHeight * 2, 0);
        } else {
            GameScreen.drawLine(graphics, new StringBuffer().append(this.getText(17)).append(GameScreen.money).append("€").toString(), 2, 2 + lineHeight * 1, 0);
        }
        int imageOffset = 32;
        if (GameScreen.screenWidth > 159) {
            imageOffset = 80;
        }
        switch (equipmentStep) {
            case 1:
                graphics.drawImage(GameScreen.loadImage(136), GameScreen.screenWidth - imageOffset, 0, 0);
                break;
            case 2:
                graphics.drawImage(GameScreen.loadImage(137), GameScreen.screenWidth - imageOffset, 0, 0);
                break;
            case 3:
                graphics.drawImage(GameScreen.loadImage(135), GameScreen.screenWidth - imageOffset, 0, 0);
                break;
            default:
                break;
        }
        graphics.setColor(0);
        GameScreen.drawLine(graphics, names[equipmentStep * 6 - 6 + shopChoice], GameScreen.screenWidth >> 1, offsetY + 1 + lineHeight * 2, 17);
        // Helmets and frames are bought five at a time and wheels ten at a time, so wheel entry 14
        // at 1000 costs 10000.
        String quantity = "5 x ";
        if (equipmentStep == 3) {
            quantity = "10 x ";
        }
        graphics.setColor(0);
        GameScreen.drawLine(graphics,
                new StringBuffer().append("< ").append(quantity).append(prices[equipmentStep * 6 - 6 + shopChoice]).append(" €").append(" >")
                        .toString(), GameScreen.screenWidth >> 1, offsetY + 2 + lineHeight * 3, 17);
        graphics.setColor(0);
        graphics.drawString(this.getText(31), 2, offsetY + 2 + lineHeight * 4, 0);
        graphics.drawString(this.getText(32), 2, offsetY + 2 + lineHeight * 5, 0);
        graphics.drawString(this.getText(33), 2, offsetY + 2 + lineHeight * 6, 0);
        graphics.drawString("******", GameScreen.screenWidth - 50, offsetY + 2 + lineHeight * 4, 0);
        graphics.drawString("******", GameScreen.screenWidth - 50, offsetY + 2 + lineHeight * 5, 0);
        graphics.drawString("******", GameScreen.screenWidth - 50, offsetY + 2 + lineHeight * 6, 0);
        graphics.setColor(16776960);
        // The yellow star strings are drawn over a row of six black stars. Their lengths are the
        // points added on purchase.
        graphics.drawString(plainRatings[equipmentStep * 6 - 6 + shopChoice], GameScreen.screenWidth - 50, offsetY + 2 + lineHeight * 4, 0);
        graphics.drawString(mountainRatings[equipmentStep * 6 - 6 + shopChoice], GameScreen.screenWidth - 50, offsetY + 2 + lineHeight * 5, 0);
        graphics.drawString(timeTrialRatings[equipmentStep * 6 - 6 + shopChoice], GameScreen.screenWidth - 50, offsetY + 2 + lineHeight * 6, 0);
        // The material and weight rows show only when the screen is taller than ten line spacings.
        // 176 pixels give spacing 17 and show them; 160 pixels give 16 and hide them.
        if (GameScreen.screenHeight > lineHeight * 10) {
            graphics.setColor(0);
            graphics.drawString(materials[equipmentStep * 6 - 6 + shopChoice], GameScreen.screenWidth - 60, offsetY + 2 + lineHeight * 7, 0);
            graphics.setColor(0);
            graphics.drawString(this.getText(34), 2, offsetY + 2 + lineHeight * 7, 0);
            graphics.drawString(this.getText(35), 2, offsetY + 2 + lineHeight * 8, 0);
            graphics.drawString(new StringBuffer().append(weights[equipmentStep * 6 - 6 + shopChoice]).append(" Gr").toString(), GameScreen.screenWidth - 60,
                    offsetY + 2 + lineHeight * 8, 0);
        }
        // Bits 2 and 1 cycle the choice through 0 to 5, with wrap-around.
        if ((GameScreen.keyState & 2) != 0) {
            ++shopChoice;
            if (shopChoice > 5) {
                shopChoice = 0;
            }
        }
        if ((GameScreen.keyState & 1) != 0) {
            --shopChoice;
            if (shopChoice < 0) {
                shopChoice = 5;
            }
        }
        int count = 5;
        if (equipmentStep == 3) {
            count = 10;
        }
        int total = prices[equipmentStep * 6 - 6 + shopChoice] * count;
        graphics.setColor(0);
        this.drawSoftKeys(graphics, "", this.getText(3));
        if (total <= GameScreen.money) {
            this.drawSoftKeys(graphics, this.getText(4), "");
        }
        // Buying with bit 16 or 32 requires the total to be within budget. It adds the plain,
        // mountain and time-trial star counts to GameScreen's equipment totals, charges the money,
        // adds to equipmentCost and moves on. After step 3 the page finishes with code 2.
        if (((GameScreen.keyState & 16) != 0 || (GameScreen.keyState & 32) != 0) && total <= GameScreen.money) {
            byte mountainPoints = (byte) mountainRatings[equipmentStep * 6 - 6 + shopChoice].length();
            GameScreen.mountainEquipment += mountainPoints;
            byte plainPoints = (byte) plainRatings[equipmentStep * 6 - 6 + shopChoice].length();
            GameScreen.plainEquipment += plainPoints;
            byte timeTrialPoints = (byte) timeTrialRatings[equipmentStep * 6 - 6 + shopChoice].length();
            GameScreen.timeTrialEquipment += timeTrialPoints;
            GameScreen.money -= total;
            GameScreen.equipmentCost += total;
            ++equipmentStep;
            if (equipmentStep > 3) {
                equipmentStep = -1;
                this.finishedStep = 2;
            }
            pageReady = 0;
        }
        // Bit 64 skips the step without buying and counts the skip.
        if ((GameScreen.keyState & 64) != 0) {
            ++GameScreen.equipmentSkipped;
            ++equipmentStep;
            if (equipmentStep > 3) {
                equipmentStep = -1;
                this.finishedStep = 2;
            }
            pageReady = 0;
        }
        GameScreen.lastKeyAction = 0;
        GameScreen.keyState = 0;
        GameScreen.lastKey = 127;
    }

    /**
     * Fills the screen with 4-pixel bands, starting white and lowering the color value with each
     * band so it darkens downwards. On screens under 160 pixels tall each band steps twice as far.
     */
    public final void drawBackground(Graphics graphics) {
        int remaining;
        int height = remaining = GameScreen.screenHeight;
        int y = 0;
        int color = 16777215;

        while (remaining > 0) {
            graphics.setColor(color);
            graphics.fillRect(0, y, GameScreen.screenWidth, y + 4);
            if (height < 160) {
                color -= 263172;
            } else if ((y & 1) == 0) {
                color -= 131586;
            }

            remaining -= 4;
            y += 4;
        }

    }

    /**
     * Stage page, showing the stage name and its terrain for GameScreen.progress. The first call
     * after a reset only frees the images and clears keys. Once equipment is done, bit 32 can
     * return to the main menu. Bit 16 or 64 finishes the page with code 1.
     */
    public final void drawStage(Graphics graphics) {
        // Terrain of each stage: 0 plain, 1 high mountain, 2 middle mountain.
        byte[] stageTypes = {0, 0, 0, 0, 0, 0, 0, 2, 1, 1, 0, 0, 0, 0, 2, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0};
        this.finishedStep = 0;
        this.drawBackground(graphics);
        if (pageReady == 0) {
            this.mainImage = null;
            this.subImage = null;
            pageReady = 1;
            GameScreen.lastKeyAction = 0;
            GameScreen.keyState = 0;
            GameScreen.lastKey = 127;
            return;
        }
        String prefix = this.getText(6);
        String raceType;
        // The terrain from stageTypes picks text 7, 8 or 9 to follow the prefix, text 6.
        switch (stageTypes[GameScreen.progress]) {
            case 1:
                raceType = new StringBuffer().append(prefix).append(this.getText(8)).toString();
                break;
            case 2:
                raceType = new StringBuffer().append(prefix).append(this.getText(9)).toString();
                break;
            default:
                raceType = new StringBuffer().append(prefix).append(this.getText(7)).toString();
                break;
        }

        graphics.setColor(0);
        this.wrappedLines = GameScreen.wrapText(new StringBuffer().append(this.getStageName(GameScreen.progress)).append(" - ").append(raceType).toString(), GameScreen.screenWidth - 4);
        GameScreen.drawLines(graphics, this.wrappedLines, GameScreen.screenWidth >> 1, 4, 17);
        graphics.setColor(0);
        this.drawSoftKeys(graphics, "", GameScreen.loadText(19));
        if (equipmentStep == -1) {
            this.drawSoftKeys(graphics, this.getText(57), "");
            if ((GameScreen.keyState & 32) != 0) {
                pageReady = 0;
                this.changeScreen(5);
                return;
            }
        }

        if ((GameScreen.keyState & 16) != 0 || (GameScreen.keyState & 64) != 0) {
            this.mainImage = null;
            this.subImage = null;
            this.finishedStep = 1;
            stageStep = -1;
            pageReady = 0;
        }

        GameScreen.lastKeyAction = 0;
        GameScreen.keyState = 0;
        GameScreen.lastKey = 127;
    }

    /**
     * Splash for a management page: a centered image and a title text, kind + 10. Kinds are 0 team
     * shop, 1 staff, 2 equipment, 3 stage result, 4 preparation, 5 finance and 6 team bonus; kinds
     * 0 and 5 share an image.
     */
    public final void drawSplash(Graphics graphics, int kind) {
        this.drawBackground(graphics);
        graphics.drawImage(this.background, 0, 0, 0);
        Image image = GameScreen.loadImage(107);
        switch (kind) {
            case 0:
            case 5:
                image = GameScreen.loadImage(108);
                break;
            case 1:
                image = GameScreen.loadImage(110);
                break;
            case 2:
                image = GameScreen.loadImage(111);
                break;
            case 3:
                image = GameScreen.loadImage(107);
                break;
            case 4:
                image = GameScreen.loadImage(109);
                break;
            case 6:
                image = GameScreen.loadImage(112);
                break;
            default:
                break;
        }
        graphics.drawImage(image, (GameScreen.screenWidth >> 1) - (image.getWidth() >> 1), (GameScreen.screenHeight >> 1) - 32, 0);
        graphics.setColor(16777215);
        GameScreen.drawLine(graphics, this.getText(kind + 10), GameScreen.screenWidth >> 1, GameScreen.screenHeight - 32, 17);
    }

    // A stage of 127 picks a random stage.
    public final void startGame(int stage) {
        // Starts a single race. Totals and energy are cleared, and the followed rider is picked
        // from riders 0 to 4 of team 1. Every management page is marked done except stage and
        // confirm, and rankingDrawn is set so no team bonus is computed. A random stage is one of
        // the campaign's 0 to 20; explicit stages such as 21 to 24 are used as given.
        this.resetGameData();
        GameScreen.teamEnergy[0] = 0;
        GameScreen.teamEnergy[1] = 0;
        GameScreen.teamEnergy[2] = 0;
        GameScreen.teamEnergy[3] = 0;
        GameScreen.teamEnergy[4] = 0;
        GameScreen.followedRider = Math.abs(GameScreen.random.nextInt()) % 5;
        GameScreen.playerTeam = 0;
        GameScreen.playerTeamNumber = 1;
        GameScreen.firstRider = 0;
        equipmentStep = -1;
        preparationStep = -1;
        financeStep = -1;
        bonusStep = -1;
        introStep = -1;
        staffStep = -1;
        stageStep = 1;
        this.rankingDrawn = 1;
        confirmStep = 1;
        if (stage == 127) {
            GameScreen.progress = Math.abs(GameScreen.random.nextInt()) % 21;
        } else {
            GameScreen.progress = stage;
        }
        this.changeScreen(24);
    }

    /**
     * Draws up to two labels in the footer row. Callers pass the literal "" for a side that stays
     * empty.
     */
    public final void drawSoftKeys(Graphics graphics, String left, String right) {
        int y = GameScreen.screenHeight - GameScreen.fontHeight;
        if (left != "") {
            GameScreen.drawLine(graphics, left, 4, y, 20);
        }

        if (right != "") {
            GameScreen.drawLine(graphics, right, GameScreen.screenWidth - 4, y, 24);
        }

    }

    public final void drawBike(Graphics graphics, int x, int y, byte jerseyType) {
        Image wheel = GameScreen.loadImage(116);
        Image frame = GameScreen.loadImage(115);
        Image rider = GameScreen.loadImage(117);
        Image jersey = GameScreen.loadImage(117);
        switch (jerseyType) {
            case 1:
                jersey = GameScreen.loadImage(118);
                break;
            case 2:
                jersey = GameScreen.loadImage(119);
                break;
            case 3:
                jersey = GameScreen.loadImage(120);
                break;
            case 4:
                jersey = GameScreen.loadImage(121);
                break;
            case 5:
                jersey = GameScreen.loadImage(122);
                break;
            case 6:
                jersey = GameScreen.loadImage(123);
                break;
            default:
                break;
        }

        graphics.drawRegion(wheel, 0, 0, 13, 13, 0, x - 12, y + 13, 20);
        graphics.drawRegion(wheel, 0, 0, 13, 13, 0, x + 10, y + 13, 20);
        graphics.drawRegion(frame, 0, 0, 20, 18, 0, x - 5, y + 4, 20);
        graphics.drawRegion(rider, 0, 0, 17, 12, 0, x, y, 20);
        graphics.drawRegion(jersey, 0, 0, 17, 12, 0, x, y, 20);
        graphics.setColor(0);
        graphics.drawLine(0, y + 25, GameScreen.screenWidth, y + 25);
    }

    /**
     * Returns text by GameScreen.language (0 to 5) from a per-language table whose first entry is
     * id 3. An unknown language gives a fixed placeholder.
     */
    public final String getText(int id) {
        switch (GameScreen.language) {
            case 0:
                return this.getEnglishText(id);
            case 1:
                return this.getFrenchText(id);
            case 2:
                return this.getGermanText(id);
            case 3:
                return this.getSpanishText(id);
            case 4:
                return this.getItalianText(id);
            case 5:
                return this.getDutchText(id);
            default:
                return "Bug";
        }
    }

    public final String getFrenchText(int id) {
        // Each table is built on every call and indexed by id - 3. The tables share one order; for
        // example, index 13 of each is the team bonus label.
        String[] texts = new String[]{"Suivant", "Achat", "Vitesse", "Type de Course:", "Plaine.", "Haute montagne.", "Moyenne montagne.", "Choix de l'équipe", "Choix du 'Staff'", "Choix du matériel", "Résultat étape", "Remise en forme", "Résultat financier", "Bonus équipe", "Budget:", " ", "Kiné", "Dieteticien", "Logistique", "Récupération", "Sprint", "Endurance", "Plaine", "Montagne", " ", "Casque:", "Cadre:", "Roue:", "Plaine", "Montagne", "C.la montre", "Materiau", "Masse", "Finance:", "Derniére dépense:", "Matériel:", "Dernier Gain:", "Gain:", "Dieteticien:", "Remise en forme:", "Préparation:", "Réparation", "Temps:", "Vous n'avez pas de diététicien!", "Vous n'avez pas de masseur!", "Vous n'avez pas de logistique!", "% d'energie en plus.", "Valider?", "Etes-vous prêts?", "Courses classique", "Meilleurs temps", "Etape", "Classement", "Continuer", "Menu", "Action", "Passer", "Classique", "Carbone", "Aluminium", " "};
        return texts[id - 3];
    }

    public final String getEnglishText(int id) {
        String[] texts = new String[]{"Next", "Purchase", "Speed", "Race Type:", "Plain", "High Mountain", "Middle Mountain", "Team selection", "Staff selection", "Equipment selection", "Stage result", "Fitness level", "Financial result", "Team bonus", "Budget:", " ", "Physio", "Dietician", "Logistics", "Recuperation", "Sprint", "Endurance", "Plain", "Mountain", " ", "Helmet:", "Frame:", "Wheels:", "Plain", "Mountain", "Time trial", "Equipment", "Weight", "Finance:", "Last expenditure:", "Equipment:", "Last prize money:", "Stage prize:", "Fitness level:", "Preparation:", "Dietician:", "Repairs", "Time:", "You don't have a dietician!", "You don't have a masseur!", "You have no logistics manager!", "% extra energy.", "Confirm?", "Are you ready?", "Classic races", "Best times", "Stage", "Ranking:", "Continue", "Menu", "Action", "Skip", "Classic", "Carbon", "Aluminium", " "};
        return texts[id - 3];
    }

    public final String getGermanText(int id) {
        String[] texts = new String[]{"Nächste", "Kaufen", "Schnelligkeit", "Streckentyp:", "Ebene", "Hochgebirge", "Mittelgebirge", "Teamauswahl", "Wahl des Personals", "Wahl der Ausrüstung", "Etappenergebnis", "Fitnessgrad", "Finanzielles Ergebnis", "Teambonus", "Budget:", "", "Physiospezialist", "Diätspezialist", "Logistik", "Erholung:", "Sprint:", "Ausdauer:", "Ebene:", "Gebirge:", "", "Helm:", "Rahmen:", "Räder:", "Ebene", "Gebirge", "Zeitrennen", "Ausrüstung", "Gewicht", "Finanzen:", "Letzte Ausgaben:", "Ausrüstung:", "Letztes Preisgeld:", "Preisgeld:", "Fitnessgrad:", "Vorbereitung:", "Diätspezialist:", "Reparaturen", "Zeit:", "Sie haben keinen Diätspezialisten!", "Sie haben keinen Masseur!", "Sie haben keinen Logistikmanager!", "% zusätzliche Energie.", "Bestätigen?", "Sind Sie bereit?", "Klassische Rennen", "Bestzeiten", "Etappe", "Rangliste:", "Weiter", "Menü", "Action", "Nächstes", "Klassische", "Carbon", "Aluminium", " "};
        return texts[id - 3];
    }

    public final String getSpanishText(int id) {
        String[] texts = new String[]{"Siguiente", "Compra", "Velocidad", "Tipo de carrera:", "Llano", "Alta montaña", "Montaña media", "Selección de equipo", "Selección de plantilla", "Selección de material", "Resultado de la etapa", "Estado de forma", "Resultado financiero", "Bonificación equipo", "Finanzas:", "", "Fisioterapeuta", "Dietista", "Logística", "Recuperación", "Esprint", "Resistencia", "Llano", "Montaña", "", "Casco:", "Cuadro:", "Ruedas:", "Llano", "Montaña", "Contrarreloj", "Material", "Peso", "Fondos:", "Último gasto:", "Material:", "Última ganancia:", "Ganancia:", "Estado de forma:", "Preparación:", "Dietista:", "Reparaciones", "Tiempo:", "¡No tienes dietista!", "¡No tienes masajista!", "¡No tienes director de logística!", "% de energía extra.", "¿Confirmar?", "¿Preparado?", "Carreras clásicas", "Mejores tiempos", "Etapa", "Clasificación:", "Continuar", "Menú", "Acción", "Saltar", "Clásicas", "Carbono", "Aluminio", " "};
        return texts[id - 3];
    }

    public final String getDutchText(int id) {
        String[] texts = new String[]{"Volgende", "Aankopen", "Snelheid", "Racetype:", "Vlak", "Bergachtig", "Heuvelachtig", "Team selecteren", "Medewerkers", "Materiaal selecteren", "Etapperesultaat", "Fitheidsniveau", "Financieel resultaat", "Teambonus", "Budget:", " ", "Fysio", "Diëtist", "Logistieke", "Herstel:", "Sprint:", "Weerstand:", "Vlak:", "Bergachtig:", " ", "Helm:", "Frame:", "Banden:", "Vlak", "Bergachtig", "Tijdrit", "Materiaal", "Gewicht", "Financiën:", "Laatste uitgaves:", "Materiaal:", "Laatste prijzengeld:", "Prijzengeld:", "Fitheidsniveau:", "Voorbereiding:", "Diëtist:", "Reparaties", "Tijd:", "Je hebt geen diëtist!", "Je hebt geen masseur!", "Je hebt geen logistieke manager!", "% extra energie.", "Bevestigen?", "Klaar?", "Klassiekers", "Beste tijden", "Etappe", "Klassement:", "Doorgaan", "Menu", "Actie", "Springen", "Klassiekers", "Koolstof", "Aluminium", " "};
        return texts[id - 3];
    }

    public final String getItalianText(int id) {
        String[] texts = new String[]{"Avanti", "Compra", "Velocità", "Tipo di corsa:", "Pianura", "Alta montagna", "Montagna", "Scelta della squadra", "Scelta dello 'Staff'", "Scelta del materiale", "Risultato tappa", "Recupero forma", "Fondi", "Bonus squadra", "Budget:", "", "Fisioterapista", "Dietologo", "Logistica", "Recupero", "Sprint", "Resistenza", "Pianura", "Montagna", "", "Casco:", "Telaio:", "Ruote:", "Pianura", "Montagna", "Cronometro", "Materiali", "Peso", "Totale:", "Ultima spesa:", "Materiale:", "Ultima vittoria:", "Vittoria:", "Recupero forma:", "Preparazione tappa:", "Dietologo:", "Riparazione", "Tempi:", "Non disponi di un dietologo!", "Non disponi di massaggiatore!", "Non disponi di logistica!", "% di energia in più.", "Convalidare?", "Sei pronto?", "Corsa classica", "Tempi migliori", "Tappa", "Classifica:", "Continua", "Menu", "Azione", "Saltare", "Classica", "Carbonio", "Alluminio", " "};
        return texts[id - 3];
    }

    /**
     * Maps help ids 1, 2 and 3 to stored texts 59, 60 and 58; any other id gives the about text.
     */
    public final String getHelpText(int id) {
        if (id == 1) {
            return GameScreen.loadText(59);
        } else if (id == 2) {
            return GameScreen.loadText(60);
        } else {
            return id == 3 ? GameScreen.loadText(58) : this.getAboutText();
        }
    }

    /**
     * About text in the current language. An unknown language gives the same placeholder as
     * getText.
     */
    public final String getAboutText() {
        switch (GameScreen.language) {
            case 0:
                return "About:\nTour de France - official game for mobile phones.\nCopyright  Race Organiser copyright  GAME STUDIO 2007.\nIf you experience any technical problems, please contact: support@gamestudio.example.";
            case 1:
                return "A propos de :\nTour de France - jeu officiel sur mobile.\nCopyright Race Organiser copyright Game Studio 2007.\nEn cas de problème technique, prière de contacter support@gamestudio.example.";
            case 2:
                return "Über das Spiel:\nTour de France - offizielles Handyspiel. Copyright Race Organiser Copyright GAME STUDIO 2007. Bei technischen Problemen schreiben Sie bitte an support@gamestudio.example.";
            case 3:
                return "Acerca de:\nTour de France - juego oficial para teléfonos móviles. Copyright Race Organiser Copyright GAME STUDIO 2007. En caso de problemas técnicos contacte por favor con: support@gamestudio.example.";
            case 4:
                return "Informazioni:\nTour de France - gioco ufficiale per telefono cellulare. Copyright Race Organiser Copyright GAME STUDIO 2007. Per qualsiasi problema tecnico contattare: support@gamestudio.example.";
            case 5:
                return "Betreffende spel:\nTour de France - het officiële spel voor mobiele telefoons. Copyright Race Organiser Copyright GAME STUDIO 2007. Heb je technische problemen, neem dan contact op via: support@gamestudio.example.";
            default:
                return "Bug";
        }
    }

    /**
     * In the campaign the name is the language's stage word, the 1-based stage number and the
     * route, so stage 0 gives word + " 1 - " + route 0. Single races show the route alone. Indices
     * 0 to 20 are campaign stages and 21 to 24 are the classics.
     */
    public final String getStageName(int stage) {
        String[] stageWords = new String[]{"Stage", "Etape", "Etappe", "Etapa", "Tappa", "Etappe"};
        String[] routes = new String[]{"8 km - Londres -> Londres", "203 km - Londres -> Canterbury", "167 km - Dunkerque -> Gand", "236 km - Waregem -> Compiègne", "190 km - Villers-Cotterêts -> Joigny", "184 km - Chablis -> Autun", "200 km - Semur-en-Auxois -> Bourg-en-Bresse", "197 km - Bourg-en-Bresse -> Le Grand-Bornand", "165 km - Le Grand-Bornand -> Tignes", "161 km - Val-d'Isère -> Briançon", "229 km - Tallard -> Marseille", "180 km - Marseille -> Montpellier", "179 km - Montpellier -> Castres", "54 km - Albi -> Albi", "197 km - Mazamet -> Plateau-de-Beille", "196 km - Foix -> Loudenvielle - Le Louron", "218 km - Orthez -> Gourette - Col d'Aubisque", "188 km - Pau -> Castelsarrasin", "210 km - Cahors -> Angoulême", "55 km - Cognac -> Angoulême", "130 km - Marcoussis -> Paris Champs-Élysées", "245 km - Paris -> Lille", "253 km - Paris -> Roubaix", "246 km - Liège -> Bastogne -> Liège", "220 km - La Flèche Wallonne"};
        String stageName;
        if (gamePhase == 1) {
            stageName = new StringBuffer().append(stageWords[GameScreen.language]).append(" ").append(stage + 1).append(" - ").append(routes[stage]).toString();
        } else {
            stageName = routes[stage];
        }

        return stageName;
    }
}
