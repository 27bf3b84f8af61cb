package Game;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

// Runs the MIDlet in MicroEmulator, in this JVM, and plays it as a player does: keys with
// the phone's codes, and frames (an update, then a paint into an offscreen image) that the
// test alone steps. Records the strings each paint draws.
public final class Phone extends Graphics {

    /**
     * Key codes as the emulated phone sends them: soft keys negative, the rest the digit
     * characters.
     */
    public static final int SOFT_LEFT = -21, SOFT_RIGHT = -22, FIRE = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54;

    public static GameScreen game;
    /**
     * Strings drawn by the last paint only; frame empties it before painting.
     */
    public static final Vector shown = new Vector();
    private static Phone screen;
    private final Graphics graphics;

    private Phone(Graphics graphics) {
        this.graphics = graphics;
    }

    public static void start() throws Exception {
        // The system class loader lets the tests reach the game's static fields directly.
        Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/default/tdf2007.xml",
                "Game.TDF2007", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
        game = TDF2007.canvas;
        // The MIDlet's own loop would update and paint alongside the test, so it is stopped and
        // frames step only here.
        stopLoop();
        // An offscreen image of the game's screen size, wrapped so each drawString is recorded.
        screen = new Phone(Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight).getGraphics());
    }

    public static void stopLoop() throws InterruptedException {
        GameScreenBase.canvas.flush();
        // A thread counts as the loop while GameCanvas.run is on its stack.
        while (loopRuns()) {
            Thread.sleep(20);
        }
    }

    public static boolean loopRuns() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement call : stack) {
                if (call.getClassName().equals("Game.GameCanvas") && call.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void frame() {
        game.update();
        // Emptied between update and paint so shown holds only this paint's strings.
        shown.removeAllElements();
        game.paint(screen);
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    public static void press(int keyCode) {
        // A frame with the key down and one after release, so the game sees both.
        game.keyPressed(keyCode);
        frame();
        game.keyReleased(keyCode);
        frame();
    }

    public static boolean shows(String text) {
        // Only a whole drawn string matches; part of one does not.
        return shown.contains(text);
    }

    // The number of the TourScreen page on show
    public static int page() throws Exception {
        // currentScreen is static and not public, so it is read by reflection.
        Field field = TourScreen.class.getDeclaredField("currentScreen");
        field.setAccessible(true);
        return field.getInt(null);
    }

    // Past the title pages to the language page
    public static void toLanguages() throws Exception {
        // FIRE is repeated every 100 ms until the language page (12) shows, since a press need not
        // move on each time.
        while (page() != 12) {
            Thread.sleep(100);
            press(FIRE);
        }
    }

    // The language page's first choice, English, leads to the main menu
    public static void toMainMenu() throws Exception {
        toLanguages();
        press(SOFT_RIGHT);
    }

    // The text of the page's wrapped lines
    public static String text() {
        // Each line is followed by a space, so the result ends with one.
        String text = "";
        for (int i = 0; i < game.titleScreen.wrappedLines.length; i++) {
            text += game.titleScreen.wrappedLines[i] + " ";
        }
        return text;
    }

    // Pages through the menu to the item and takes it
    public static void choose(int item) {
        // Counts from the first item being selected.
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
        press(SOFT_RIGHT);
    }

    // From the main menu: a new tour, past its intro, and the shop's team at that place bought
    public static void newTourWithTeam(int team) {
        choose(1);
        press(SOFT_RIGHT);
        press(FIRE);
        // 32 frames bring up the shop before RIGHT moves along its teams.
        frames(32);
        for (int i = 0; i < team; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    // From a single race's stage page: OK on the stage, on "Start the stage?", then to the race
    public static void startTheStage() {
        press(FIRE);
        press(FIRE);
        press(FIRE);
        while (GameScreen.playScreen == null) {
            frame();
        }
    }

    // Steps the race until the game leaves it for the next page
    public static void raceToFinish() {
        // nextScreen stays 1 while racing; after 50000 frames the test fails instead of hanging.
        for (int i = 0; GameScreen.nextScreen == 1; i++) {
            if (i > 50000) {
                throw new AssertionError("the race does not end");
            }
            frame();
        }
        // One more frame lets the next page take over.
        frame();
    }

    /**
     * Only drawString is recorded; the other methods pass straight through.
     */
    public void drawString(String text, int x, int y, int anchor) {
        shown.addElement(text);
        graphics.drawString(text, x, y, anchor);
    }

    public void setColor(int color) {
        graphics.setColor(color);
    }

    public void setFont(Font font) {
        graphics.setFont(font);
    }

    public void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    public void translate(int x, int y) {
        graphics.translate(x, y);
    }

    public int getTranslateX() {
        return graphics.getTranslateX();
    }

    public int getTranslateY() {
        return graphics.getTranslateY();
    }

    public void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public void drawRect(int x, int y, int width, int height) {
        graphics.drawRect(x, y, width, height);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public void drawImage(Image image, int x, int y, int anchor) {
        graphics.drawImage(image, x, y, anchor);
    }

    public void drawRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }
}
