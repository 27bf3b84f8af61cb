/*
 * Checks the options page, 7: the speed choice and its effect on a race, the about page and the
 * scrolling controls help. All the tests share one started phone, so each begins with toOptions.
 */
package Game;

import static Game.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class OptionsTest {

    @BeforeClass
    public static void startThePhone() throws Exception {
        start();
        toMainMenu();
    }

    private static void toOptions() throws Exception {
        // A test may start on the options page already, where choose(3) would take an options item
        // instead.
        if (page() != 7) {
            choose(3);
        }
        assertEquals(7, page());
        assertTrue(shows("Speed"));
        assertTrue(shows("About"));
        assertTrue(shows("Controls"));
    }

    // Each rider's position moves by its speed once a step
    private static double stepsPerFrame() {
        // Sums each rider's position before and after one frame and divides the distance by the
        // summed speeds: speeds 10 and 20 with moves of 30 and 60 give 90 / 30 = 3 steps. Every
        // rider must be an Enemy for the cast below.
        Sprite[] riders = GameScreen.playScreen.riders;
        long moved = 0;
        long speeds = 0;
        for (int i = 0; i < riders.length; i++) {
            // Subtracting the old positions first leaves only the distance moved once the new ones
            // are added.
            moved -= riders[i].position;
        }
        frame();
        for (int i = 0; i < riders.length; i++) {
            moved += riders[i].position;
            speeds += ((Enemy) riders[i]).speed;
        }
        return (double) moved / speeds;
    }

    @Test
    public void theSpeedChoiceChangesHowManyStepsAFrameRuns() throws Exception {
        toOptions();
        choose(0);
        assertEquals(10, page());
        assertTrue(shows("> Speed x1 <"));
        assertTrue(shows("Speed x4"));
        choose(2);
        assertEquals(2, GameScreen.gameSpeed);
        assertEquals(7, page());
        press(SOFT_LEFT);
        choose(0);
        startTheStage();
        frames(40);
        // With gameSpeed 2 a frame must run about 3 steps. The 0.3 margin allows for speeds read
        // after the frame that differ from those used while moving.
        assertEquals(3, stepsPerFrame(), 0.3);
        // Quits the race through its menu, back to the main menu.
        press(SOFT_LEFT);
        press(DOWN);
        press(FIRE);
        frame();
        toOptions();
        choose(0);
        assertTrue(shows("> Speed x4 <"));
        press(SOFT_RIGHT);
        assertEquals(4, GameScreen.gameSpeed);
    }

    @Test
    public void aboutShowsTheMidletsVersion() throws Exception {
        toOptions();
        choose(1);
        assertEquals(14, page());
        // The about text must end with the version in brackets. text() puts a space after each
        // line, hence the trailing space.
        assertTrue(text(), text().endsWith(" (v1.0.0) "));
        press(FIRE);
        assertEquals(7, page());
    }

    @Test
    public void helpScrollsItsTextUp() throws Exception {
        toOptions();
        choose(2);
        assertEquals(34, page());
        assertEquals("Controls", game.titleScreen.wrappedLines[0]);
        frame();
        assertTrue(shows("Controls"));
        for (int i = 0; i < 5; i++) {
            Thread.sleep(30);
            frame();
        }
        // scrollPos falls as the text scrolls up, by at least 5 over the five frames.
        assertTrue(game.titleScreen.scrollPos <= -5);
        press(FIRE);
        assertEquals(7, page());
    }
}
