/*
 * Opens the main menu's help, page 8, and checks that its first wrapped line starts text 60 and is
 * drawn, that frames with short pauses scroll it up, and that FIRE returns to the main menu.
 */
package Game;

import static Game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest {

    @Test
    public void helpScrollsTheGamesHelpAndReturnsToTheMainMenu() throws Exception {
        start();
        toMainMenu();
        choose(4);
        assertEquals(8, page());
        String[] lines = game.titleScreen.wrappedLines;
        assertTrue(GameScreen.loadText(60).startsWith(lines[0]));
        frame();
        assertTrue(shows(lines[0]));
        for (int i = 0; i < 5; i++) {
            Thread.sleep(30);
            frame();
        }
        assertTrue(game.titleScreen.scrollPos <= -5);
        press(FIRE);
        assertEquals(5, page());
    }
}
