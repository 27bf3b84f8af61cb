/*
 * Plays a quick race from the main menu through the stage page, the start prompt and the race to
 * the rankings. It checks that all 35 riders got a stage time and that SOFT_LEFT returns to the
 * main menu.
 */
package Game;

import static Game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class QuickRaceTest {

    @Test
    public void aStageFromTheMainMenuToTheRankings() throws Exception {
        start();
        toMainMenu();
        choose(0);
        assertEquals(24, page());
        // gamePhase 0 is the single-race phase, in which nextStage does not advance a tour.
        assertEquals(0, TourScreen.gamePhase);
        assertTrue(shows("Menu"));
        press(FIRE);
        frame();
        assertTrue(shows("Start the stage?"));
        press(FIRE);
        press(FIRE);
        // Steps frames until nextScreen leaves 0. One more frame must then have built the race
        // view on the stage of the current progress.
        while (GameScreen.nextScreen == 0) {
            frame();
        }
        frame();
        assertNotNull(GameScreen.playScreen);
        assertEquals(GameScreen.progress, RaceView.trackIndex);
        raceToFinish();
        assertEquals(26, page());
        for (int rider = 0; rider < 35; rider++) {
            assertTrue("rider " + rider, GameScreen.stageTimes[rider] > 0);
        }
        frames(31);
        assertTrue(shows("Stage ranking"));
        press(SOFT_LEFT);
        assertEquals(5, page());
    }
}
