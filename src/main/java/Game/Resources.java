/*
 * Loads the game's images, raw bytes and the texts of one language from the jar. setLanguage must
 * run before loadText, which only indexes the table it builds. Each loader turns any failure into
 * a RuntimeException naming the resource.
 */
package Game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Image;

// The game's data in the MIDlet jar, each resource a file named by its number:
// images <id>.png, bytes <id>.bin, and the texts of language n in lang<n>.txt,
// one "id=text" a line, with '|' for a line break.
public final class Resources {

    /**
     * Replaced only after a whole file parses, so a failed load keeps the previous language.
     */
    private static String[] texts;

    public static final void setLanguage(int language) {
        // Ids must lie in 0..63; a larger id throws, and the whole load fails.
        String[] table = new String[64];
        try {
            InputStreamReader reader = new InputStreamReader(open("/lang" + language + ".txt"), "UTF-8");
            StringBuffer line = new StringBuffer();
            int ch;
            do {
                ch = reader.read();
                // End of stream also closes a last line that has no newline.
                if (ch == '\n' || ch == -1) {
                    String entry = line.toString();
                    int separator = entry.indexOf('=');
                    // Lines without '=' or starting with it, such as blank lines, are skipped;
                    // "3=Go|on" stores "Go\non" at 3.
                    if (separator > 0) {
                        table[Integer.parseInt(entry.substring(0, separator))] = entry.substring(separator + 1).replace('|', '\n');
                    }
                    line.setLength(0);
                } else if (ch != '\r') {
                    line.append((char) ch);
                }
            } while (ch != -1);
            reader.close();
        } catch (Exception e) {
            throw new RuntimeException(new StringBuffer().append("Unable to load: ").append(e).toString());
        }
        texts = table;
    }

    public static final String loadText(int id) {
        // Null for an id the file leaves out.
        return texts[id];
    }

    public static final Image loadImage(int id) {
        try {
            return Image.createImage("/" + id + ".png");
        } catch (Exception e) {
            throw new RuntimeException(new StringBuffer().append("Unable to load: ").append(id).append(" ").append(e).toString());
        }
    }

    public static final byte[] loadBytes(int id) {
        try {
            InputStream in = open("/" + id + ".bin");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(new StringBuffer().append("Unable to load: ").append(id).append(" ").append(e).toString());
        }
    }

    private static final InputStream open(String name) throws Exception {
        // A missing file gives null here, turned into an exception carrying the path.
        InputStream in = Resources.class.getResourceAsStream(name);
        if (in == null) {
            throw new Exception(name);
        }
        return in;
    }
}
