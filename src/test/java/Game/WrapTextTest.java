/*
 * Checks GameScreen.wrapText against the game font: short text stays whole, lines break at the
 * last space that fits, an overlong word is cut, and newlines are kept.
 */
package Game;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class WrapTextTest {

    @BeforeClass
    public static void startThePhone() throws Exception {
        Phone.start();
    }

    @Test
    public void shortTextStaysOnOneLine() {
        assertArrayEquals(new String[] {"Quick race"}, GameScreen.wrapText("Quick race", 172));
    }

    @Test
    public void linesBreakAtTheLastSpaceThatFits() {
        String text = "Lead a cycling team through twenty one stages to Paris";
        // Two pixels of slack let the first four words fit, while the next word would go past.
        int width = GameScreen.font.stringWidth("Lead a cycling team") + 2;
        String[] lines = GameScreen.wrapText(text, width);
        assertEquals("Lead a cycling team", lines[0]);
        String joined = lines[0];
        for (int i = 1; i < lines.length; i++) {
            assertTrue(lines[i], GameScreen.font.stringWidth(lines[i]) <= width);
            // Rejoining with single spaces must give back the text exactly, so no word is lost or
            // split.
            joined += " " + lines[i];
        }
        assertEquals(text, joined);
    }

    @Test
    public void aWordWiderThanTheLineIsCut() {
        // The line fits five letters, so the 24-letter word needs more than three lines.
        String[] lines = GameScreen.wrapText("Aaaaaaaaaaaaaaaaaaaaaaaa", GameScreen.font.stringWidth("Aaaaa"));
        assertTrue(lines.length > 3);
        assertEquals("Aaaaa", lines[0]);
    }

    @Test
    public void lineBreaksInTheTextAreKept() {
        // The empty line between the two newlines comes back as an empty string.
        assertArrayEquals(new String[] {"Controls", "", "# more effort"}, GameScreen.wrapText("Controls\n\n# more effort", 172));
    }
}
