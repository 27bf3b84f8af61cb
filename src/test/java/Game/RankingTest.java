/*
 * Unit checks of three static ranking helpers on plain arrays. No phone runs.
 */
package Game;

import static org.junit.Assert.*;

import org.junit.Test;

public class RankingTest {

    @Test
    public void sortIndicesOrdersTimesUpAndPointsDown() {
        int[] times = {30, 10, 20, 10};
        // Ascending times list the index of the smallest first, keep the equal tens at 1 and 3 in
        // their order, and leave the array as it was.
        assertArrayEquals(new int[] {1, 3, 2, 0}, GameScreen.sortIndices(times, false));
        assertArrayEquals(new int[] {30, 10, 20, 10}, times);
        // With true, the order is largest first.
        assertArrayEquals(new int[] {0, 2, 1, 3}, GameScreen.sortIndices(new int[] {30, 10, 20, 5}, true));
    }

    @Test
    public void insertTopScoreReplacesTheSmallestOnlyWhenBeaten() {
        int[] best = {50, 20, 40};
        // A score replaces the smallest entry only when strictly larger: 10 and 20 leave the list
        // alone, and 30 replaces the 20.
        GameScreen.insertTopScore(best, 10);
        assertArrayEquals(new int[] {50, 20, 40}, best);
        GameScreen.insertTopScore(best, 20);
        assertArrayEquals(new int[] {50, 20, 40}, best);
        GameScreen.insertTopScore(best, 30);
        assertArrayEquals(new int[] {50, 30, 40}, best);
    }

    @Test
    public void sortDescendingPutsTheLargestFirst() {
        int[] points = {3, 9, 0, 9, 5};
        GameScreen.sortDescending(points);
        assertArrayEquals(new int[] {9, 9, 5, 3, 0}, points);
    }
}
