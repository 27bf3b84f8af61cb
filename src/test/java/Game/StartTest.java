/*
 * Starts the MIDlet and steps with FIRE past the two title pages to the language page, which
 * offers six choices. Taking English leads to the main menu with its five items, Exit and OK.
 */
package Game;

import static Game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void titlePagesThenLanguagesThenTheMainMenu() throws Exception {
        start();
        frame();
        assertEquals(0, page());
        while (page() == 0) {
            // FIRE is repeated, with pauses, until the page changes, so a press that does not move
            // on is simply tried again.
            Thread.sleep(100);
            press(FIRE);
        }
        assertEquals(2, page());
        while (page() == 2) {
            Thread.sleep(100);
            press(FIRE);
        }
        assertEquals(12, page());
        assertEquals(6, game.titleScreen.itemCount);
        assertTrue(shows("Exit"));
        press(SOFT_RIGHT);
        assertEquals(5, page());
        String[] items = {"Quick race", "Tour de France", "Classic", "Options", "Help"};
        for (int i = 0; i < items.length; i++) {
            assertTrue(items[i], shows(items[i]));
        }
        assertTrue(shows("Exit"));
        assertTrue(shows("OK"));
    }
}
