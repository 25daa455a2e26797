import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/** The start job: startApp shows the SplashScreen, which leads to the main screen. */
public class StartTest {

    @Test
    public void startsThroughSplashToMainScreen() {
        DreamTimeMIDlet midlet = Emulator.start();
        // Only the SplashScreen builds the main screen (buildMainMenu) and shows it, so reaching
        // mainMenu proves the way through it; how long the splash stays is not checked (racy).
        Displayable first = Emulator.waitFor(midlet, d -> true);
        // mainMenu is allowed too, since the splash may be gone before the first 10 ms poll.
        assertTrue("first shown: " + first, first instanceof SplashScreen || first == midlet.mainMenu);
        Emulator.waitFor(midlet, d -> d == midlet.mainMenu);

        Vector<Command> commands = Emulator.commands(midlet.mainMenu);
        assertTrue(commands.contains(midlet.exitCommand));
        assertTrue(commands.contains(midlet.alarmsMenuCommand));
        assertTrue(commands.contains(midlet.infoCommand));

        // The form's own item list; the buttons must be on it, not just built.
        Vector<?> items = midlet.mainMenu.items.items;
        assertTrue(items.contains(midlet.clockField));
        assertTrue(items.contains(midlet.realityTestButton));
        assertTrue(items.contains(midlet.dreamAlarmButton));
        assertTrue(items.contains(midlet.wakeAlarmButton));
        assertTrue(items.contains(midlet.realityAlarmButton));
    }
}
