/*
 * Checks the UI text tables. Moving the language choice one step right and saving relabels
 * commands, titles and alert texts from fi.loc, both at once and after a restart on the same
 * store. A failed load must leave the loaded texts as they were.
 */
import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import org.junit.Test;

/** The texts: the language the user picks, at once and at the next start. */
public class LocaleTest extends UiDriver {

    @Test
    public void finnishSavedRelabelsAtOnceAndAtNextStart() throws Exception {
        Properties fi = new Properties();
        // A UTF-8 Reader keeps non-ASCII letters intact, where Properties.load of a raw
        // InputStream would read ISO-8859-1.
        fi.load(new InputStreamReader(getClass().getResourceAsStream("/fi.loc"), "UTF-8"));
        boot(true);
        openSettings();
        keys(m.languageChoice, RIGHT);
        cmd(m.alarmsForm, m.saveCommand);
        show(m.mainMenu);
        // Pass 0 checks right after Save. Pass 1 runs after boot(false), which reloads English and
        // defaults first, so Finnish can only come from the stored setting.
        for (int i = 0; i < 2; i++) {
            assertEquals(fi.get("62"), m.exitCommand.getLabel());
            assertTrue(has(m.mainMenu, m.exitCommand));
            assertEquals(fi.get("85"), m.alarmsForm.getTitle());
            assertEquals(fi.get("10"), TextInput.clearCommand.getLabel());
            assertTrue(m.dreamDelayInput.commands.contains(TextInput.clearCommand));
            AlertScreen a = DreamTimeMIDlet.dreamAlertScreen;
            assertEquals(fi.get("53"), a.getTitle());
            assertEquals(fi.get("54"), ((TextItem) a.items.items.get(0)).getText());
            if (i == 0) boot(false); // boot loads English first, as a new VM has it
        }
    }

    @Test
    public void loadingMissingFileThrowsAndKeepsTexts() throws Exception {
        String text = LocaleText.get(62), dir = LocaleText.imageDir;
        try {
            LocaleText.load("/xx.loc");
            fail();
        } catch (IOException e) {
        }
        // assertSame, not assertEquals: the very same String objects must remain, so the failed
        // open may not replace the table or the image directory.
        assertSame(text, LocaleText.get(62));
        assertSame(dir, LocaleText.imageDir);
    }
}
