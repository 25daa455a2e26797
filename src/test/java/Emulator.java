import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test harness: runs DreamTimeMIDlet in-process in MicroEmulator, headless
 * (surefire passes -Djava.awt.headless=true), with the record store in memory.
 *
 * Restart on the same record store: {@link #restart()} calls initMIDlet(true) again on the same
 * Common. It calls destroyApp(true) on the running MIDlet, then builds a new DreamTimeMIDlet
 * and runs its startApp; the Common keeps its MemoryRecordStoreManager (its init() is empty),
 * so the records written before are still there. (A second Common also works if it is given
 * the old store with setRecordStoreManager(old) before initParams, which keeps a manager that
 * is already set.) {@link #start()} always begins with a new, empty store.
 * The classes come from the system class loader, so static fields keep their values across a
 * restart, unlike on a phone.
 */
public class Emulator {

    /**
     * Set only by start(); restart() dereferences it, so calling restart() before any start()
     * throws NullPointerException.
     */
    static Common common;
    /** Paints headless into an image (screen.getDisplayImage()); a null component, as in
     *  HOWTO.md, kills the emulator's event thread at the first repaint (NullPointerException). */
    static NoUiDisplayComponent screen;

    /** Starts DreamTimeMIDlet in a new emulator, with an empty in-memory record store. */
    public static DreamTimeMIDlet start() {
        // The context below reads this static on every call, so a later start() also changes the
        // component that earlier contexts return.
        screen = new NoUiDisplayComponent();
        common = new Common(new EmulatorContext() {
            InputMethod input = new J2SEInputMethod();
            DeviceDisplay display = new J2SEDeviceDisplay(this);
            FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return screen; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) {
                // A name without a leading slash would resolve against Emulator's package; the
                // prefix makes every lookup start at the class path root.
                return Emulator.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
            }
            // Does nothing and returns false, so no request leaves the test VM.
            public boolean platformRequest(String url) { return false; }
        });
        // With "--appclassloader system" the MIDlet class is the same DreamTimeMIDlet the tests
        // compile against; the cast in restart() depends on that, since a class from another
        // loader would throw ClassCastException.
        common.initParams(new ArrayList<>(Arrays.asList("--appclassloader", "system", "--rms", "memory", "DreamTimeMIDlet")),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        return restart();
    }

    /** Starts DreamTimeMIDlet again in the same emulator, so on the same record store. */
    public static DreamTimeMIDlet restart() {
        common.initMIDlet(true);
        return (DreamTimeMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** Waits up to 5 s until the current displayable passes the check; returns it, or fails. */
    public static Displayable waitFor(DreamTimeMIDlet midlet, Predicate<Displayable> check) {
        Display display = Display.getDisplay(midlet);
        // Polls every 10 ms against a fixed deadline; a displayable that passes only briefly
        // between two polls can be missed.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            Displayable d = display.getCurrent();
            if (d != null && check.test(d)) {
                return d;
            }
            // An interrupt ends the wait early and falls through to the timeout error.
            try { Thread.sleep(10); } catch (InterruptedException e) { break; }
        }
        throw new AssertionError("timed out; current displayable is " + display.getCurrent());
    }

    /** Runs r on the emulator's event thread (Display.callSerially, which works headless: the
     *  thread is "event-thread", the one that also paints and delivers keys) and waits for it.
     *  An exception thrown in a paint ends that thread; later calls here then time out. */
    public static void onEventThread(DreamTimeMIDlet midlet, Runnable r) {
        // One-element array as a holder, because the lambda can only capture effectively final
        // locals.
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            // countDown sits in finally so the waiting thread is released even when r throws.
            try { r.run(); } catch (Throwable t) { failure[0] = t; } finally { done.countDown(); }
        });
        try {
            // The usual cause is a dead event thread (see above), not a slow task.
            if (!done.await(5, TimeUnit.SECONDS)) throw new AssertionError("event thread did not run the task");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // RuntimeExceptions keep their type for the test; anything else, including an
        // AssertionError from r, comes back wrapped in an AssertionError.
        if (failure[0] instanceof RuntimeException) throw (RuntimeException) failure[0];
        if (failure[0] != null) throw new AssertionError(failure[0]);
    }

    /** The commands added to d (MicroEmulator's package-private Displayable.getCommands()). */
    public static Vector<Command> commands(Displayable d) {
        try {
            // Looked up on Displayable itself, where it is declared; setAccessible is needed
            // because it is package-private.
            java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            @SuppressWarnings("unchecked")
            Vector<Command> v = (Vector<Command>) m.invoke(d);
            return v;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
