/*
 * Plays a tour to its last stage on the emulated phone, races it to the finish and checks that the
 * records lists show what the end of the tour saved: the followed rider's best general time and
 * sprint points.
 */
package Game;

import static Game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class BestTimesTest {

    @Test
    public void theListsShowWhatTheEndOfATourSaved() throws Exception {
        start();
        toMainMenu();
        newTourWithTeam(0);
        press(SOFT_RIGHT);
        assertEquals(24, page());
        // The tour's last stage
        GameScreen.progress = 20;
        frames(32);
        press(FIRE);
        press(FIRE);
        frame();
        frame();
        assertTrue(shows("Stage 21 - 130 km - Marcoussis ->"));
        press(FIRE);
        frames(32);
        // Three SOFT_RIGHT presses page on before the two FIREs start the race, and frames are
        // then stepped until the race view exists.
        for (int part = 0; part < 3; part++) {
            press(SOFT_RIGHT);
            frame();
        }
        press(FIRE);
        press(FIRE);
        while (GameScreen.playScreen == null) {
            frame();
        }
        raceToFinish();
        frames(32);
        press(SOFT_LEFT);
        assertEquals(36, page());
        // The followed rider leads none of the rankings: no jersey
        assertEquals("The Tour is over! Team bonus 70000€. ", text());
        press(SOFT_RIGHT);
        assertEquals(5, page());
        // The lists read what was saved
        GameScreen.bestGeneralTimes = new int[5];
        GameScreen.bestSprintPoints = new int[5];

        choose(1);
        assertTrue(shows("Records"));
        choose(2);
        assertEquals(15, page());
        assertTrue(shows("Mountain points"));
        choose(0);
        assertEquals(16, page());
        int time = GameScreen.generalTimes[GameScreen.followedRider];
        assertTrue(time > 0);
        // Formats a time in milliseconds as minutes:seconds:tenths with two-digit seconds and a
        // leading space, so 3723456 ms gives " 62:03:4".
        String best = " " + time / 60000 + ":" + (time % 60000 / 1000 < 10 ? "0" : "") + time % 60000 / 1000 + ":" + time % 1000 / 100;
        assertTrue(best, shows(best));
        press(SOFT_RIGHT);
        choose(2);
        assertEquals(18, page());
        // The sprint list, page 18, must show the sprint points the followed rider earned in the
        // finished tour.
        assertTrue(shows(String.valueOf(GameScreen.sprintPoints[GameScreen.followedRider])));
    }
}
