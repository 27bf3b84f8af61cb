/*
 * Checks the two ways the phone suspends the game. Another screen shown over a race pauses it, and
 * showing the canvas again resumes into the race menu. Pausing the MIDlet stops the game loop
 * thread, and starting it runs the loop again.
 */
package Game;

import static Game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseResumeTest {

    @BeforeClass
    public static void startThePhone() throws Exception {
        start();
    }

    @Test
    public void aHideDuringARacePausesItAndTheShowOpensTheMenu() throws Exception {
        toMainMenu();
        choose(0);
        startTheStage();
        frames(10);
        Display display = Display.getDisplay(GameScreen.gameMidlet);
        // Showing another displayable hides the canvas, whose hideNotify pauses the screen.
        display.setCurrent(new Form("Call"));
        // The hide arrives from the emulator, not from this thread, so the test polls for up to a
        // second.
        for (int wait = 0; wait < 50 && !GameScreen.paused; wait++) {
            Thread.sleep(20);
        }
        assertTrue(GameScreen.paused);
        assertFalse(GameScreen.menuOpen);
        display.setCurrent(GameScreenBase.canvas);
        for (int wait = 0; wait < 50 && GameScreen.paused; wait++) {
            Thread.sleep(20);
        }
        assertFalse(GameScreen.paused);
        assertTrue(GameScreen.menuOpen);
        // FIRE takes the menu's first item, Continue, and the race stays loaded.
        press(FIRE);
        assertFalse(GameScreen.menuOpen);
        assertNotNull(GameScreen.playScreen);
    }

    @Test
    public void pausingTheMidletStopsTheLoopAndStartingItRunsTheLoopAgain() throws Exception {
        MIDletAccess phone = MIDletBridge.getMIDletAccess(GameScreen.gameMidlet);
        phone.startApp();
        assertTrue(waitForLoop(true));
        phone.pauseApp();
        assertTrue(waitForLoop(false));
        phone.startApp();
        assertTrue(waitForLoop(true));
        // Leaves the loop stopped as Phone.start set it, with only the tests stepping frames.
        stopLoop();
    }

    /**
     * Polls for up to about a second until the loop thread is running or gone as wanted, and
     * reports whether it got there.
     */
    private static boolean waitForLoop(boolean runs) throws InterruptedException {
        for (int wait = 0; wait < 50 && loopRuns() != runs; wait++) {
            Thread.sleep(20);
        }
        return loopRuns() == runs;
    }
}
