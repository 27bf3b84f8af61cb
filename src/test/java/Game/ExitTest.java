/*
 * Checks the exit dialog, page 9. SOFT_LEFT on it returns to the main menu. SOFT_RIGHT, given
 * while the game loop runs, clears the MIDlet's canvas and lets the loop thread end.
 */
package Game;

import static Game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {

    @Test
    public void confirmingExitEndsTheMidletAndItsLoop() throws Exception {
        start();
        toMainMenu();
        press(SOFT_LEFT);
        assertEquals(9, page());
        assertTrue(shows("Are you sure?"));
        assertTrue(shows("Yes"));
        assertTrue(shows("No"));
        press(SOFT_LEFT);
        assertEquals(5, page());
        press(SOFT_LEFT);
        // Phone.start stopped the loop, so it is started again here, and the test waits up to a
        // second for its thread to show up.
        game.startGame();
        for (int wait = 0; wait < 50 && !loopRuns(); wait++) {
            Thread.sleep(20);
        }
        assertTrue(loopRuns());
        // SOFT_RIGHT answers the dialog that the SOFT_LEFT just before opened again.
        game.keyPressed(SOFT_RIGHT);
        for (int wait = 0; wait < 30 && TDF2007.canvas != null; wait++) {
            Thread.sleep(100);
        }
        assertNull(TDF2007.canvas);
        Thread.sleep(200);
        assertFalse(loopRuns());
    }
}
