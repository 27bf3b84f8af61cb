/*
 * Checks that choosing French on the language page switches the menu texts, and that each of the
 * six languages gives a non-blank text for every id in the list.
 */
package Game;

import static Game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class LanguageTest {

    @Test
    public void choosingFrenchSwitchesTheTexts() throws Exception {
        start();
        toLanguages();
        press(RIGHT);
        // RIGHT moves the choice from English at 0 to French at 1.
        assertEquals(1, game.titleScreen.selectedIndex);
        press(SOFT_RIGHT);
        assertEquals(5, page());
        assertEquals("Course rapide", GameScreen.loadText(30));
        assertEquals("Classique", game.titleScreen.getText(60));
        assertTrue(shows("Course rapide"));
        assertTrue(shows("Classique"));
        assertTrue(shows("Sortir"));
    }

    @Test
    public void everyLanguageHasEveryTextTheGameAsksFor() throws Exception {
        int[] ids = {2, 3, 4, 5, 6, 7, 8, 9, 13, 14, 15, 18, 19, 20, 22, 23, 24, 25, 26, 30, 31, 32, 33, 36, 41, 42, 43, 44,
                47, 48, 49, 50, 51, 53, 54, 55, 56, 57, 58, 59, 60};
        // The languages run down to 0, so English is set last, which the final check needs.
        for (int language = 5; language >= 0; language--) {
            Resources.setLanguage(language);
            for (int i = 0; i < ids.length; i++) {
                String text = GameScreen.loadText(ids[i]);
                assertTrue(language + ": " + ids[i], text != null && text.trim().length() > 0);
            }
        }
        assertEquals("Quick race", GameScreen.loadText(30));
    }
}
