/*
 * Checks nextStage alone. In a tour, gamePhase 1, it returns 0 and advances progress twenty times,
 * then returns 1 with progress left at 20. In a single race it returns 2 and leaves progress as it
 * was.
 */
package Game;

import static org.junit.Assert.*;

import org.junit.Test;

public class TourStagesTest {

    @Test
    public void aTourEndsAfterItsTwentyFirstStage() {
        TourScreen.gamePhase = 1;
        GameScreen.progress = 0;
        for (int stage = 1; stage <= 20; stage++) {
            assertEquals(0, TourScreen.nextStage());
            assertEquals(stage, GameScreen.progress);
        }
        assertEquals(1, TourScreen.nextStage());
        assertEquals(20, GameScreen.progress);
    }

    @Test
    public void aSingleRaceIsNoTour() {
        TourScreen.gamePhase = 0;
        GameScreen.progress = 3;
        assertEquals(2, TourScreen.nextStage());
        assertEquals(3, GameScreen.progress);
    }
}
