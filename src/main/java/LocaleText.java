import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The user interface texts of one language, read from a locale file such as "/en.loc": UTF-8,
 * one "index=text" a line, "\n" in a text for a line break, blank lines and lines starting with
 * "#" skipped. The line "imageDir=..." names the folder of the icons. English is loaded when the
 * class is first used, so texts are there before any explicit load.
 */
public class LocaleText {

    /** The folder of the icons, without slashes, as the last loaded locale file set it. */
    public static String imageDir = "img";

    /** Index (Integer) to text (String) of the last file that loaded without an error. */
    private static Hashtable texts = new Hashtable();

    static {
        try {
            // Without the English file the table stays empty and every get gives "".
            load("/en.loc");
        } catch (IOException e) {
        }
    }

    /**
     * The text of index n. The same String object comes back for the same index until the next
     * successful load; an index the file lacks gives "".
     */
    public static String get(int n) {
        String text = (String) texts.get(new Integer(n));
        if (text == null) {
            return "";
        }
        return text;
    }

    /**
     * Reads the locale file at the resource path and makes its texts the current ones. A missing
     * resource or a read error throws IOException and leaves the current texts and imageDir as
     * they were. Lines whose key is neither a number nor "imageDir" are skipped.
     */
    public static void load(String path) throws IOException {
        InputStream in = LocaleText.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("No locale resource " + path);
        }
        // A new table is filled and swapped in only after the whole file is read, so a failure
        // keeps the old texts.
        Hashtable table = new Hashtable();
        String dir = null;
        try {
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            char[] buffer = new char[512];
            StringBuffer line = new StringBuffer();
            boolean end = false;
            while (!end) {
                int count = reader.read(buffer, 0, buffer.length);
                if (count < 0) {
                    end = true;
                    // The last line may lack its line break: end it with one.
                    buffer[0] = '\n';
                    count = 1;
                }
                for (int i = 0; i < count; i++) {
                    char c = buffer[i];
                    // Only '\n' ends a line; a '\r' before it stays at the end of the text.
                    if (c != '\n') {
                        line.append(c);
                        continue;
                    }
                    String text = line.toString();
                    line.setLength(0);
                    // '#' counts only as the first character; a blank line holds nothing but
                    // whitespace.
                    if (text.trim().length() == 0 || text.charAt(0) == '#') {
                        continue;
                    }
                    int eq = text.indexOf('=');
                    if (eq < 0) {
                        continue;
                    }
                    // The key is trimmed, the value is not: spaces after '=' stay in the text.
                    String key = text.substring(0, eq).trim();
                    String value = text.substring(eq + 1);
                    // "\n" (backslash, n) is a line break; any other backslash stays as it is.
                    StringBuffer out = new StringBuffer(value.length());
                    for (int j = 0; j < value.length(); j++) {
                        char v = value.charAt(j);
                        if (v == '\\' && j + 1 < value.length() && value.charAt(j + 1) == 'n') {
                            out.append('\n');
                            // Skips the 'n' of the pair.
                            j++;
                        } else {
                            out.append(v);
                        }
                    }
                    value = out.toString();
                    if (key.equals("imageDir")) {
                        dir = value.trim();
                        continue;
                    }
                    try {
                        // A later line with the same index replaces the earlier one.
                        table.put(new Integer(Integer.parseInt(key)), value);
                    } catch (NumberFormatException e) {
                    }
                }
            }
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        // One assignment replaces all texts at once.
        texts = table;
        // A file without imageDir keeps the previous folder.
        if (dir != null) {
            imageDir = dir;
        }
    }
}
