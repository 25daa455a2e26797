/*
 * Drives the MIDlet as a user would, with a fresh Emulator before each test. tap focuses an item
 * and sends a key through ScreenBase.keyPressed, softKey hands a command to the listener a
 * Displayable holds, and on runs such steps on the emulator's event thread. The tests check the
 * alarm flags, the button icons, the status and message texts, and the tasks and timers kept in
 * AlarmTask's static fields. A cancelled task shows as cancel() returning false, and a cancelled
 * Timer as schedule throwing IllegalStateException. After each test the alarms are switched off
 * and the shared wake time is restored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The alarm jobs of the main screen: its four buttons, the alerts the alarms show, and exit. */
public class AlarmTest {

    /**
     * One minute in milliseconds.
     */
    private static final long MIN = 60000;
    private DreamTimeMIDlet m;
    private int wakeHour, wakeMinute;

    @Before
    public void start() {
        // WakeAlarm.alarmTime is static and outlives each emulator, while pickTime changes it; the
        // hour and minute are saved here and restored in stopAlarms.
        wakeHour = WakeAlarm.alarmTime.get(Calendar.HOUR_OF_DAY);
        wakeMinute = WakeAlarm.alarmTime.get(Calendar.MINUTE);
        m = Emulator.start();
        // Tests begin only once the main menu is the displayable in front.
        Emulator.waitFor(m, d -> d == m.mainMenu);
    }

    @After
    public void stopAlarms() {
        if (m.settings != null) {
            m.settings.setDreamRunning(false);
            m.settings.setWakeRunning(false);
            m.settings.setRealityRunning(false);
        }
        WakeAlarm.alarmTime.set(Calendar.HOUR_OF_DAY, wakeHour);
        WakeAlarm.alarmTime.set(Calendar.MINUTE, wakeMinute);
    }

    @Test
    public void realityTestShowsAQuoteAndConfirmReturns() {
        tap(m.realityTestButton);
        Emulator.waitFor(m, d -> d == m.confirmAlertScreen);
        assertQuote();
        softKey(m.confirmAlertScreen, m.confirmCommand);
        Emulator.waitFor(m, d -> d == m.mainMenu);
    }

    @Test
    public void dreamAlarmOnAfterTheSleepDelayAndOff() {
        for (int mode = 0; mode < 2; mode++) {
            if (mode == 1) {
                openForm(m.dreamSettingsItem, m.dreamForm);
                on(() -> m.dreamDelayModeChoice.setSelectedIndex(1, true));
                softKey(m.dreamForm, m.saveCommand);
                softKey(m.alarmsForm, m.backCommand);
                Emulator.waitFor(m, d -> d == m.mainMenu);
            }
            long minutes = mode == 0 ? 4 * 90 : 4 * 60; // defaults: 4 cycles of 90 min, or 4 h
            // Reality goes on first so the checks below can see the dream alarm switch it off.
            tap(m.realityAlarmButton);
            AlarmTask reality = AlarmTask.realityTask;
            long before = System.currentTimeMillis();
            tap(m.dreamAlarmButton);
            assertTrue(m.settings.dreamAlarm.isActive());
            assertSame(m.dreamAlarmActiveIcon, m.dreamAlarmButton.image);
            long at = AlarmTask.dreamNextTask.scheduledExecutionTime();
            // The due time must lie between the delay counted from just before the tap and the
            // delay counted from now. For 360 minutes, that is 21,600,000 ms after each bound.
            assertTrue(at >= before + minutes * MIN && at <= System.currentTimeMillis() + minutes * MIN);
            long n = minutes(message(), 130); // whole minutes + 1: one more when exactly due
            assertTrue(message(), n == minutes || n == minutes + 1);
            assertFalse("reality is turned off", m.settings.realityCheck.isActive());
            assertSame(m.realityAlarmIcon, m.realityAlarmButton.image);
            // cancel() returning false shows the reality task was already cancelled by the dream
            // alarm going on.
            assertFalse("reality task cancelled", reality.cancel());

            AlarmTask dream = AlarmTask.dreamNextTask;
            Timer timer = AlarmTask.dreamNextTimer;
            tap(m.dreamAlarmButton);
            assertFalse(m.settings.dreamAlarm.isActive());
            assertEquals(LocaleText.get(213), message());
            assertSame(m.dreamAlarmIcon, m.dreamAlarmButton.image);
            assertFalse("dream task cancelled", dream.cancel());
            // The dream timer itself must be cancelled too, not just its task.
            assertCancelled(timer);
        }
    }

    @Test
    public void wakeAlarmOnAndOffAtThePickedTime() {
        // LocaleText ids of the message prefix for wake types 0, 1 and 2 in turn.
        int[] prefix = {180, 181, 192};
        for (int type = 0; type < 3; type++) {
            openForm(m.wakeSettingsItem, m.wakeForm);
            final int t = type;
            on(() -> m.wakeTypeChoice.setSelectedIndex(t, true));
            softKey(m.wakeForm, m.saveCommand);
            softKey(m.alarmsForm, m.backCommand);
            Emulator.waitFor(m, d -> d == m.mainMenu);

            // type 1 picks the time of 2 h ago (so tomorrow), the others 2 h on
            int hours = type == 1 ? 22 : 2;
            Calendar pick = Calendar.getInstance();
            // Adding 22 hours lands on the clock time of 2 hours ago, which can only be due
            // tomorrow.
            pick.setTimeInMillis(pick.getTimeInMillis() + hours * 60 * MIN);
            String hhmm = AlarmSettings.timeText(pick);
            pickTime(hhmm);
            tap(m.wakeAlarmButton);
            long now = System.currentTimeMillis();
            assertTrue(m.settings.wakeAlarm.isActive());
            assertSame(m.wakeAlarmActiveIcon, m.wakeAlarmButton.image);
            assertEquals(hhmm, AlarmSettings.timeText(WakeAlarm.alarmTime));
            assertEquals(LocaleText.get(prefix[type]) + " " + hhmm, message());

            long at = AlarmTask.wakeTask.scheduledExecutionTime();
            if (type == 2) {
                at += WakeAlarm.getDuration() * MIN; // the gentle alarm starts that much earlier
            }
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(at);
            assertEquals(hhmm, AlarmSettings.timeText(c));
            // The alarm is due on a whole minute.
            assertEquals(0, c.get(Calendar.SECOND));
            assertTrue("next " + hhmm + " in " + (at - now) / MIN + " min", // an hour's slack for DST
                    Math.abs(at - now - hours * 60 * MIN) <= 61 * MIN);

            AlarmTask task = AlarmTask.wakeTask;
            Timer timer = AlarmTask.wakeTimer;
            tap(m.wakeAlarmButton);
            assertFalse(m.settings.wakeAlarm.isActive());
            assertEquals(LocaleText.get(183), message());
            assertSame(m.wakeAlarmIcon, m.wakeAlarmButton.image);
            assertFalse("wake task cancelled", task.cancel());
            assertCancelled(timer);
        }
    }

    @Test
    public void realityAlarmOnTurnsDreamAndWakeOffAndOff() {
        tap(m.dreamAlarmButton);
        tap(m.wakeAlarmButton);
        AlarmTask dream = AlarmTask.dreamNextTask, wake = AlarmTask.wakeTask;
        tap(m.realityAlarmButton);
        assertTrue(m.settings.realityCheck.isActive());
        assertSame(m.realityAlarmActiveIcon, m.realityAlarmButton.image);
        assertFalse(m.settings.dreamAlarm.isActive() || m.settings.wakeAlarm.isActive());
        assertSame(m.dreamAlarmIcon, m.dreamAlarmButton.image);
        assertSame(m.wakeAlarmIcon, m.wakeAlarmButton.image);
        assertFalse(dream.cancel() || wake.cancel());

        // The message's minutes must fall within the random hour. For example, h = 2 allows 121 to
        // 179.
        int h = m.settings.realityCheck.getRandomHour();
        long n = minutes(message(), 147);
        assertTrue(message(), n >= h * 60 + 1 && n <= h * 60 + 59);
        long at = AlarmTask.realityTask.scheduledExecutionTime() - System.currentTimeMillis();
        // The task is due within the two minutes before n. For example, n = 130 means more than
        // 128 and at most 130 minutes away.
        assertTrue(at > (n - 2) * MIN && at <= n * MIN);

        AlarmTask reality = AlarmTask.realityTask;
        tap(m.realityAlarmButton);
        assertFalse(m.settings.realityCheck.isActive());
        assertEquals(LocaleText.get(182), message());
        assertSame(m.realityAlarmIcon, m.realityAlarmButton.image);
        assertFalse("reality task cancelled", reality.cancel());
    }

    @Test
    public void dreamAlertStopsAndClosesItselfAfterItsTimeout() {
        // A cue while the settings are open: with no command the alert goes back there by itself.
        softKey(m.mainMenu, m.alarmsMenuCommand);
        Emulator.waitFor(m, d -> d == m.alarmsForm);
        // Runs a dream task directly, as its timer would, while the alarms form is in front.
        new AlarmTask(m, m.settings.dreamAlarm.getType(), DreamSettings.getLucidPeriod(), 0).run();
        Emulator.waitFor(m, d -> d == m.dreamAlertScreen);
        long shown = System.currentTimeMillis();
        await(12000, () -> current() != m.dreamAlertScreen, "dream alert still shown");
        // The alert must close by itself, no sooner than 9 s and no later than the 12 s of the
        // wait above.
        assertTrue("closed after " + (System.currentTimeMillis() - shown) + " ms",
                System.currentTimeMillis() - shown > 9000);
        assertTrue("went back to " + current(), current() == m.alarmsForm);
        new AlarmTask(m, 3).cancelDreamTasks();
        softKey(m.alarmsForm, m.backCommand);
        Emulator.waitFor(m, d -> d == m.mainMenu);

        m.settings.dreamAlarm.setSleepDelay(0); // no UI for 0: the form keeps at least 1
        tap(m.dreamAlarmButton);
        // With no sleep delay, the dream alert follows the tap directly.
        Emulator.waitFor(m, d -> d == m.dreamAlertScreen);
        softKey(m.dreamAlertScreen, m.dreamStopCommand);
        Emulator.waitFor(m, d -> d == m.mainMenu);
        assertTrue("Stop keeps the dream alarm", m.settings.dreamAlarm.isActive());
    }

    @Test
    public void wakeAlertStopTurnsWakeAndDreamOff() {
        openForm(m.wakeSettingsItem, m.wakeForm);
        on(() -> { // gentle: starts 3 min early
            m.wakeTypeChoice.setSelectedIndex(2, true);
            m.wakeDurationField.setValue(3);
        });
        softKey(m.wakeForm, m.saveCommand);
        softKey(m.alarmsForm, m.backCommand);
        Emulator.waitFor(m, d -> d == m.mainMenu);
        tap(m.dreamAlarmButton);
        Calendar soon = Calendar.getInstance();
        soon.setTimeInMillis(soon.getTimeInMillis() + 2 * MIN); // due in 1-2 min, so at once
        String hhmm = AlarmSettings.timeText(soon);
        pickTime(hhmm);
        tap(m.wakeAlarmButton);
        Emulator.waitFor(m, d -> d == m.wakeAlertScreen);
        // Checked right after the wake alert appears, before Stop.
        assertFalse("the wake alarm turns dream off", m.settings.dreamAlarm.isActive());
        // the cue plays on wakeTimer; the alarm proper is due on wakeDelayTimer at the picked time
        await(5000, () -> AlarmTask.wakeTask.scheduledExecutionTime() > System.currentTimeMillis(),
                "no alarm due at the wake time");
        // Captured before Stop, so the assertions after it check these very objects.
        Timer cue = AlarmTask.wakeTimer, ring = AlarmTask.wakeDelayTimer;
        AlarmTask due = AlarmTask.wakeTask;
        soon.setTimeInMillis(due.scheduledExecutionTime());
        // The task still due runs at the picked minute, not the 3 minutes earlier the cue started.
        assertEquals(hhmm, AlarmSettings.timeText(soon));

        softKey(m.wakeAlertScreen, m.wakeStopCommand);
        Emulator.waitFor(m, d -> d == m.mainMenu);
        assertFalse(m.settings.wakeAlarm.isActive() || m.settings.dreamAlarm.isActive());
        assertSame(m.wakeAlarmIcon, m.wakeAlarmButton.image);
        assertSame(m.dreamAlarmIcon, m.dreamAlarmButton.image);
        assertFalse("alarm at the wake time cancelled", due.cancel());
        assertCancelled(cue);
        assertCancelled(ring);
    }

    @Test
    public void realityTaskPromptsOnceUntilConfirmed() {
        runRealityTask();
        Emulator.waitFor(m, d -> d == m.confirmAlertScreen);
        String quote = assertQuote();
        for (int i = 0; i < 4; i++) { // a new quote would come 11 times in 12
            runRealityTask();
            // The prompt already shown keeps its quote; later runs do not replace it.
            assertEquals("one prompt at a time", quote, assertQuote());
        }
        softKey(m.confirmAlertScreen, m.confirmCommand);
        Emulator.waitFor(m, d -> d == m.mainMenu);
        runRealityTask();
        Emulator.waitFor(m, d -> d == m.confirmAlertScreen);
    }

    /** Only the first run of the snooze wake alarm and of the limited dream alarm chains on. */
    @Test
    public void followUpRunsChainNoFurtherAlarm() {
        new AlarmTask(m, 0, 9, 0).run();
        AlarmTask ring = AlarmTask.wakeTask; // the endless alarm, 9 min on
        AlarmTask.wakeNextTask.run(); // the first snooze cue, 3 min on
        // The snooze cue's run leaves the same endless alarm in place.
        assertSame("one endless alarm", ring, AlarmTask.wakeTask);

        new AlarmTask(m, 3, 1, 0).run();
        stopDreamAlert();
        AlarmTask next = AlarmTask.dreamNextTask;
        next.run();
        // Running the follow-up leaves dreamNextTask as it was.
        assertSame("a follow-up chains no further", next, AlarmTask.dreamNextTask);
        stopDreamAlert();
    }

    /** Stop on the dream alert: its timeout would otherwise fire in the next test. */
    private void stopDreamAlert() {
        Emulator.waitFor(m, d -> d == m.dreamAlertScreen);
        softKey(m.dreamAlertScreen, m.dreamStopCommand);
        Emulator.waitFor(m, d -> d == m.mainMenu);
    }

    /** Runs a reality task as its timer does, and cancels the next one it schedules. */
    private void runRealityTask() {
        AlarmSettings2 r = m.settings.realityCheck;
        new AlarmTask(m, 5, r.getRandomHour(), r.getRepeatTimes()).run();
        // Both reality timers are cancelled, so what this run scheduled cannot fire during the
        // test.
        AlarmTask.realityTimer.cancel();
        AlarmTask.realityCueTimer.cancel();
    }

    @Test
    public void exitTurnsEveryAlarmOff() {
        tap(m.realityAlarmButton);
        exitCancels(AlarmTask.realityTask, AlarmTask.realityTimer);
        // Exit ends the MIDlet, so a new emulator is started for the dream and wake half.
        m = Emulator.start();
        Emulator.waitFor(m, d -> d == m.mainMenu);
        tap(m.dreamAlarmButton);
        tap(m.wakeAlarmButton);
        exitCancels(AlarmTask.dreamNextTask, AlarmTask.dreamNextTimer, AlarmTask.wakeTask,
                AlarmTask.wakeTimer);
    }

    /** Exits; every alarm is off and the task and timer pairs given are cancelled. */
    private void exitCancels(Object... tasksAndTimers) {
        softKey(m.mainMenu, m.exitCommand);
        assertFalse(m.settings.dreamAlarm.isActive() || m.settings.wakeAlarm.isActive()
                || m.settings.realityCheck.isActive());
        // The arguments alternate task and timer; i / 2 numbers the pair in a failure message.
        for (int i = 0; i < tasksAndTimers.length; i += 2) {
            assertFalse("task " + i / 2, ((TimerTask) tasksAndTimers[i]).cancel());
            assertCancelled((Timer) tasksAndTimers[i + 1]);
        }
    }

    /** Status and message name the alarms on; toggles leave one schedule; reality excludes both. */
    @Test
    public void alarmsExcludeEachOtherAndTogglesKeepOneSchedule() {
        // With no alarm on, the status is text 114 and the message is empty.
        assertEquals(LocaleText.get(114), m.settings.getStatusText());
        assertEquals("", m.settings.getAlarmMessage());
        tap(m.wakeAlarmButton);
        tap(m.dreamAlarmButton);
        assertEquals(LocaleText.get(179) + " " + LocaleText.get(191) + ", " + LocaleText.get(199),
                m.statusItem.getText());
        // One message line per alarm that is on: dream first, then wake.
        String[] lines = message().split("\n");
        assertEquals(2, lines.length);
        // The default dream delay of 4 × 90 min shows as 360, or 361 when exactly due.
        assertTrue(lines[0], minutes(lines[0], 130) >= 360 && minutes(lines[0], 130) <= 361);
        assertEquals(LocaleText.get(148) + " " + m.settings.wakeAlarm.getTimeText(), lines[1]);

        // off and on again: the first schedules are gone, the new ones wait
        AlarmTask dream = AlarmTask.dreamNextTask, wake = AlarmTask.wakeTask;
        tap(m.dreamAlarmButton);
        tap(m.dreamAlarmButton);
        tap(m.wakeAlarmButton);
        tap(m.wakeAlarmButton);
        // Toggling cancelled the earlier tasks, while the new ones still cancel, so they were
        // pending.
        assertFalse(dream.cancel() || wake.cancel());
        assertTrue(AlarmTask.dreamNextTask.cancel() && AlarmTask.wakeTask.cancel());

        tap(m.realityAlarmButton);
        assertEquals(LocaleText.get(179) + " " + LocaleText.get(200), m.statusItem.getText());
        AlarmTask reality = AlarmTask.realityTask;
        tap(m.dreamAlarmButton);
        assertFalse("dream on turns reality off", m.settings.realityCheck.isActive());
        tap(m.realityAlarmButton);
        AlarmTask reality2 = AlarmTask.realityTask;
        tap(m.wakeAlarmButton);
        assertFalse("wake on turns reality off", m.settings.realityCheck.isActive());
        // Both reality tasks were cancelled when dream or wake went on.
        assertFalse(reality.cancel() || reality2.cancel());
        assertEquals(LocaleText.get(179) + " " + LocaleText.get(199), m.statusItem.getText());
    }

    // ---- helpers

    /** Focuses the item on the main screen and presses fire, as the user does. */
    private void tap(FormItem item) {
        tap(m.mainMenu, item);
    }

    private void tap(ScreenBase screen, FormItem item) {
        // Fails fast if the item is not on that screen.
        assertTrue(screen.items.items.contains(item));
        on(() -> {
            screen.items.setFocus(screen.items.items.indexOf(item));
            // Goes through ScreenBase.keyPressed as a real key would: the focused item's handleKey
            // first, then a button's first command on select.
            screen.keyPressed(-5);
        });
    }

    /** Sends a command that d shows on its soft keys to d's own listener. */
    private void softKey(Displayable d, Command c) {
        // The command must be on d's soft keys, as Emulator.commands reports them.
        assertTrue(c.getLabel() + " on " + d, Emulator.commands(d).contains(c));
        on(() -> {
            try {
                // For a ScreenBase, this private field holds the dispatcher set in its
                // constructor, so item commands reach the focused item as on a device.
                Field f = Displayable.class.getDeclaredField("listener");
                f.setAccessible(true);
                ((CommandListener) f.get(d)).commandAction(c, d);
            } catch (ReflectiveOperationException e) {
                // A reflection failure ends the test as a failure.
                throw new AssertionError(e);
            }
        });
    }

    private void openForm(FormItem link, Displayable form) {
        softKey(m.mainMenu, m.alarmsMenuCommand);
        Emulator.waitFor(m, d -> d == m.alarmsForm);
        tap(m.alarmsForm, link);
        Emulator.waitFor(m, d -> d == form);
    }

    /** Sets the main screen's time picker through its editor. */
    private void pickTime(String hhmm) {
        tap(m.clockField);
        // The clock field's FIRE shows its editor, the only TextBox on this path.
        TextBox editor = (TextBox) Emulator.waitFor(m, d -> d instanceof TextBox);
        on(() -> editor.setString(hhmm));
        softKey(editor, Styles.okCommand);
        // OK returns to the main menu whether or not the text was accepted, so the waitFor alone
        // proves nothing about the time.
        Emulator.waitFor(m, d -> d == m.mainMenu);
    }

    private String assertQuote() {
        String text = ((TextItem) m.confirmAlertScreen.items.items.elementAt(0)).getText();
        for (String q : AlarmSettings2.quotes) {
            // Empty quotes are skipped, so an empty text never passes.
            if (q.length() > 0 && q.equals(text)) {
                return text;
            }
        }
        throw new AssertionError("not a quote: " + text);
    }

    private static void assertCancelled(Timer t) {
        try {
            // A cancelled Timer refuses new tasks with IllegalStateException; the hour's delay
            // keeps the dummy task from running on a live timer.
            t.schedule(new TimerTask() { public void run() { } }, 3600000);
            fail("timer still running");
        } catch (IllegalStateException expected) {
        }
    }

    /** N in a message line "(text of index) N min". */
    private static long minutes(String line, int index) {
        // The line must be head, number, tail. For example, with head "H " and tail " M", the line
        // "H 361 M" gives 361.
        String head = LocaleText.get(index) + " ", tail = " " + LocaleText.get(154);
        assertTrue(line, line.startsWith(head) && line.endsWith(tail));
        return Long.parseLong(line.substring(head.length(), line.length() - tail.length()));
    }

    private String message() {
        return DreamTimeMIDlet.messageItem.getText();
    }

    private Displayable current() {
        return Display.getDisplay(m).getCurrent();
    }

    private void on(Runnable r) {
        Emulator.onEventThread(m, r);
    }

    private static void await(long ms, BooleanSupplier check, String failure) {
        // Polls every 20 ms until check passes, failing once ms have gone.
        for (long end = System.currentTimeMillis() + ms; !check.getAsBoolean(); sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(failure + " after " + ms + " ms");
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupted wait ends the test as a failure.
            throw new AssertionError(e);
        }
    }
}
