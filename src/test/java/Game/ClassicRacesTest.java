/*
 * Takes each of the four classics from the classic menu in turn and checks that it sets progress
 * and the loaded track to 21 plus its place in the menu, shows its own route, and can be quit back
 * to the main menu.
 */
package Game;

import static Game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ClassicRacesTest {

    @Test
    public void eachClassicStartsItsOwnStage() throws Exception {
        start();
        toMainMenu();
        String[] routes = {"245 km - Paris -> Lille", "253 km - Paris -> Roubaix", "246 km - Liège -> Bastogne -> Liège",
                "220 km - La Flèche Wallonne"};
        for (int classic = 0; classic < 4; classic++) {
            choose(2);
            assertEquals(30, page());
            assertTrue(shows("Paris-Roubaix"));
            choose(classic);
            assertEquals(24, page());
            // Classics come after the tour's stages, whose progress runs from 0 to 20, so the
            // first classic is 21.
            assertEquals(21 + classic, GameScreen.progress);
            assertTrue(text(), text().startsWith(routes[classic] + " - "));
            startTheStage();
            assertEquals(21 + classic, RaceView.trackIndex);
            assertEquals(GameScreen.playScreen.trackLength, 32 * (GameScreen.loadBytes(75).length / 2 - 1));
            // SOFT_LEFT opens the race menu, DOWN marks its second item, Quit, and FIRE takes it,
            // which leads back to the main menu, page 5.
            press(SOFT_LEFT);
            press(DOWN);
            press(FIRE);
            frame();
            assertEquals(5, page());
        }
    }
}
