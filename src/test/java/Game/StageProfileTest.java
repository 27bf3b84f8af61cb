/*
 * Loads stage tracks into fresh RaceView objects and checks their profile data. Positions map to
 * cells of 32 units. The height changes by at most one between cells. The split points are the
 * flagged cells followed by the finish.
 */
package Game;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StageProfileTest {

    @BeforeClass
    public static void startThePhone() throws Exception {
        Phone.start();
    }

    private static RaceView stage(int number) {
        RaceView race = new RaceView();
        race.loadTrack(number);
        return race;
    }

    @Test
    public void cellsAreClampedToTheTrack() {
        RaceView race = stage(1);
        // trackData holds two bytes per cell: the first is read as an unsigned height, the second
        // as flags.
        int cells = race.trackData.length / 2;
        // cellIndexAt divides by 32 and clamps: -40 and 31 give 0, 32 gives 1, and anything past
        // the end gives the last cell.
        assertEquals(0, race.cellIndexAt(-40));
        assertEquals(0, race.cellIndexAt(31));
        assertEquals(1, race.cellIndexAt(32));
        assertEquals(cells - 1, race.cellIndexAt(race.trackLength + 100));
        // The finish lies one cell, 32 units, before the end of the track.
        assertEquals(race.trackLength - 32, race.finishPos);
    }

    @Test
    public void everyStageClimbsAndFallsOneStepACell() {
        for (int number = 0; number < 25; number++) {
            RaceView race = stage(number);
            // Cell 0 has no cell before it, so its slope is 0.
            assertEquals(0, race.slopeAt(0));
            for (int cell = 1; cell < race.trackData.length / 2; cell++) {
                int slope = race.slopeAt(cell);
                // The slope is the unsigned height of the cell less that of the cell before, so 12
                // after 11 gives 1.
                assertEquals((race.trackData[cell * 2] & 0xff) - (race.trackData[cell * 2 - 2] & 0xff), slope);
                assertTrue(number + ":" + cell, slope >= -1 && slope <= 1);
            }
            // The HUD divides the finish by the stage's km (up to 253) and by 120
            assertTrue(race.finishPos / 253 > 0);
        }
    }

    @Test
    public void splitsAreTheFlaggedPointsThenTheFinish() {
        RaceView race = stage(7);
        int[] splits = race.splits;
        // Splits hold at least one flagged point plus the finish, and no more than 17 entries.
        assertTrue(splits.length > 1 && splits.length <= 17);
        for (int i = 0; i < splits.length - 1; i++) {
            // splits[i] / 32 * 2 + 1 is the flag byte of the split's cell, and its bit 2 must be
            // set.
            assertEquals(2, race.trackData[splits[i] / 32 * 2 + 1] & 2);
            assertTrue(splits[i] < splits[i + 1]);
        }
        assertEquals(race.finishPos, splits[splits.length - 1]);
        int flagged = 0;
        for (int i = 1; i < race.trackData.length; i += 2) {
            flagged += race.trackData[i] & 2;
        }
        // Each flagged cell adds 2 to the sum, so half of it counts them, and each one must appear
        // as a split.
        assertEquals(splits.length - 1, flagged / 2);
    }
}
