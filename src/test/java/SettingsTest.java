/*
 * Drives the app through its own screens and commands and checks what reaches the record store
 * "dreamStore" and what comes back after a restart. UiDriver keeps the running MIDlet in the
 * static m, which boot sets, so boot must run first in each test. boot resets the statics that
 * outlive a restart, loads English, and starts either on an empty store or again on the same one,
 * then waits for mainMenu. Commands and keys run on the emulator's event thread, and record ints
 * are read straight from the stored bytes.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Drives the app as the user does: key presses on screens and commands from the soft keys. */
abstract class UiDriver {
    /**
     * Key codes fed to keyPressed for the arrows and fire. Being negative, they cannot meet the
     * positive character codes that type sends for digits.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    /**
     * Set by boot; every helper reads it, so none may run before boot.
     */
    static DreamTimeMIDlet m;

    /** Starts the app (fresh: on an empty store) with the statics of a new VM; waits for mainMenu. */
    static DreamTimeMIDlet boot(boolean fresh) throws Exception {
        // Static settings keep their values across Emulator.restart, as the classes come from the
        // system class loader. Resetting them here gives each boot what a new VM starts with.
        new DreamSettings().reset();
        new WakeAlarm().resetDefaults();
        LocaleText.load("/en.loc");
        // fresh builds a new Common with an empty in-memory store; otherwise the same Common and
        // its records are reused.
        m = fresh ? Emulator.start() : Emulator.restart();
        Emulator.waitFor(m, x -> x == m.mainMenu);
        return m;
    }

    static void show(Displayable d) {
        Emulator.waitFor(m, x -> x == d);
    }

    /** Sends c as the soft keys do, through d's own listener; c must be on d. */
    static void cmd(Displayable d, Command c) throws Exception {
        assertTrue(c.getLabel(), has(d, c));
        // Displayable has no getter for its listener, so the private field is read by reflection.
        Field f = Displayable.class.getDeclaredField("listener");
        f.setAccessible(true);
        CommandListener l = (CommandListener) f.get(d);
        // Waits for the task, so once this returns, the command's effects, or the exception it
        // threw, are visible to the test.
        Emulator.onEventThread(m, () -> l.commandAction(c, d));
    }

    /** Read on the event thread: a paint there may be swapping the item commands. */
    static boolean has(Displayable d, Command c) {
        // A one-slot array lets the lambda hand its result out of the event thread.
        boolean[] on = new boolean[1];
        Emulator.onEventThread(m, () -> on[0] = Emulator.commands(d).contains(c));
        return on[0];
    }

    static void press(ScreenBase s, int... keys) {
        // All keys go in one task, so no paint on the event thread runs between them.
        Emulator.onEventThread(m, () -> { for (int k : keys) s.keyPressed(k); });
    }

    /** Focuses the item on its screen, then presses the keys. */
    static void keys(FormItem it, int... keys) {
        // Focus is set by the item's index in its screen's item list; indexOf gives -1 for an item
        // not on that screen.
        Emulator.onEventThread(m, () -> it.screen.items.setFocus(it.screen.items.items.indexOf(it)));
        press(it.screen, keys);
    }

    /** Empties the number field with its Clear command, then keys in the digits. */
    static void type(TextInput in, String digits) throws Exception {
        // keys with no keys only moves focus to the field, so that Clear acts on it.
        keys(in);
        cmd(in.screen, TextInput.clearCommand);
        // Each digit is sent as its character code, e.g. '4' as 52. An empty string only clears
        // the field.
        for (char c : digits.toCharArray()) press(in.screen, c);
    }

    static void openSettings() throws Exception {
        cmd(m.mainMenu, m.alarmsMenuCommand);
        show(m.alarmsForm);
    }

    /** Opens the dream (0), wake (1) or reality (2) screen by fire on its link on alarmsForm. */
    static StyledForm sub(int i) throws Exception {
        openSettings();
        // Both arrays keep one order, so i picks a link and its form together: 0 dream, 1 wake, 2
        // reality.
        keys(new TextItem[] {m.dreamSettingsItem, m.wakeSettingsItem, m.realitySettingsItem}[i], FIRE);
        StyledForm f = new StyledForm[] {m.dreamForm, m.wakeForm, m.realityForm}[i];
        show(f);
        return f;
    }

    static Displayable current() {
        return Display.getDisplay(m).getCurrent();
    }

    /** What the items show: a choice's index, a gauge's value, a field's text. */
    static String shown(FormItem... items) {
        String s = "";
        for (FormItem i : items) {
            // Choices and gauges give ints; any other item is cast to TextItem. E.g. a choice at
            // index 1 followed by a field showing 45 gives " 1 45", and trim makes it "1 45".
            s += " " + (i instanceof ChoiceItem ? ((ChoiceItem) i).getSelectedIndex()
                    : i instanceof LevelGauge ? ((LevelGauge) i).getValue() : ((TextItem) i).getText());
        }
        return s.trim();
    }

    /** The int at byte offset off of record id of "dreamStore". */
    static int stored(int id, int off) throws Exception {
        // Opened without create, so a missing store throws instead of being made empty.
        RecordStore rs = RecordStore.openRecordStore("dreamStore", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
        // getRecord returns a copy of the bytes, so the store can close before they are read.
        rs.closeRecordStore();
        // off counts bytes, not ints: stored(1, 12) reads the int in bytes 12 to 15 of record 1.
        in.skip(off);
        return in.readInt();
    }
}

/** The settings screens and what they store. */
public class SettingsTest extends UiDriver {

    @Test
    public void firstStartCreatesRecordsOneToFourInOrder() throws Exception {
        boot(true);
        RecordStore rs = RecordStore.openRecordStore("dreamStore", false);
        // RMS numbers new records from 1, so ids 1 to 4 follow the order in which the first start
        // creates them.
        assertEquals(4, rs.getNumRecords());
        int[] sizes = {292, 25, 272, 11}; // dream, wake, reality, general
        for (int i = 0; i < 4; i++) assertEquals(sizes[i], rs.getRecordSize(i + 1));
        rs.closeRecordStore();
        // dream: type 4, cycle 90 min; reality: random hour 1, cue 2; general: language 0
        assertArrayEquals(new int[] {4, 90, 1, 2, 0},
                new int[] {stored(1, 0), stored(1, 12), stored(3, 0), stored(3, 8), stored(4, 0)});
    }

    @Test
    public void settingsSaveStoresControlsAndKeepsThemOverRestart() throws Exception {
        boot(true);
        openSettings();
        keys(m.languageChoice, RIGHT);
        keys(m.muteChoice, FIRE);
        keys(m.flashChoice, FIRE);
        keys(m.vibrateChoice, FIRE);
        keys(m.volumeChoice, RIGHT);
        cmd(m.alarmsForm, m.saveCommand);
        show(m.mainMenu);
        // Checked once after Save and once after boot(false), so the second pass can only pass if
        // the values come from the store.
        for (int i = 0; i < 2; i++) {
            AlarmSettings s = m.settings;
            assertEquals("1 1 true true false", s.getLanguage() + " " + s.getVolumeLevel() + " "
                    + s.isMuted() + " " + s.isFlashEnabled() + " " + s.isVibrateEnabled());
            if (i == 0) boot(false);
        }
        // The rebuilt controls must show the stored values as well.
        openSettings();
        assertEquals("1 1 true true false", shown(m.languageChoice, m.volumeChoice)
                + " " + m.muteChoice.isSelected(0) + " " + m.flashChoice.isSelected(0) + " " + m.vibrateChoice.isSelected(0));
    }

    @Test
    public void settingsBackDiscardsResetSavesDefaults() throws Exception {
        boot(true);
        openSettings();
        keys(m.muteChoice, FIRE);
        // Back discards the toggled mute: neither the settings nor the reopened control may keep
        // it.
        cmd(m.alarmsForm, m.backCommand);
        show(m.mainMenu);
        assertFalse(m.settings.isMuted());
        openSettings();
        assertFalse(m.muteChoice.isSelected(0));
        keys(m.muteChoice, FIRE);
        keys(m.volumeChoice, RIGHT);
        cmd(m.alarmsForm, m.saveCommand);
        openSettings();
        // Reset shows the defaults and stores them at once, so boot(false) reads volume 0 and mute
        // off, although the values saved before differ.
        cmd(m.alarmsForm, m.resetAlarmsCommand);
        assertEquals("0 false", shown(m.volumeChoice) + " " + m.muteChoice.isSelected(0));
        boot(false);
        assertEquals("0 false", m.settings.getVolumeLevel() + " " + m.settings.isMuted());
    }

    @Test
    public void infoOpensFromEachScreenAndBackReturnsThere() throws Exception {
        boot(true);
        cmd(m.mainMenu, m.infoCommand);
        show(m.infoForm);
        assertTrue(m.aboutItem.getText().contains("1.1.1"));
        cmd(m.infoForm, m.backCommand);
        show(m.mainMenu);
        openSettings();
        cmd(m.alarmsForm, m.helpCommand);
        show(m.infoForm);
        // Back from the info screen must return to the screen that opened it: alarmsForm here,
        // each sub-screen below.
        assertEquals(6, m.screenMode);
        cmd(m.infoForm, m.backCommand);
        show(m.alarmsForm);
        Command[] info = {m.dreamInfoCommand, m.wakeInfoCommand, m.realityInfoCommand};
        for (int i = 0; i < 3; i++) {
            StyledForm f = sub(i);
            cmd(f, info[i]);
            show(m.infoForm);
            cmd(m.infoForm, m.backCommand);
            show(f);
            cmd(f, m.backCommand);
            show(m.alarmsForm);
        }
    }

    @Test
    public void dreamSaveStoresControlsFlooredAndReloadShowsThem() throws Exception {
        boot(true);
        StyledForm f = sub(0);
        keys(m.dreamTypeChoice, RIGHT);
        keys(m.dreamDelayModeChoice, RIGHT);
        type(m.dreamDelayInput, "7");
        type(m.dreamCycleLengthInput, "45");
        keys(m.dreamSoundChoice, RIGHT);
        type(m.dreamVolumeInput, "0");
        keys(m.dreamCuesField, RIGHT);
        type(m.dreamLengthInput, "12");
        type(m.dreamRepeatInput, "0");
        cmd(f, m.saveCommand);
        show(m.alarmsForm);
        DreamSettings d = m.settings.dreamAlarm;
        // The stored values differ from the typed ones. Type choice index 1 is stored as type 3,
        // and the 0s typed for volume and repeat come back as 1.
        assertEquals("3 1 7 45 2 1 4 12 1", d.getType() + " " + d.getSleepDelayMode() + " "
                + d.getSleepDelay() + " " + d.getSleepCycleLength() + " " + d.getCueType() + " "
                + DreamSettings.getLoudness() + " " + DreamSettings.getCues() + " "
                + DreamSettings.getLucidPeriod() + " " + DreamSettings.getLucidRepeat());
        boot(false);
        sub(0);
        // Reload shows choice index 1 again and the raised 1s, not the typed 0s.
        assertEquals("1 1 7 45 2 1 4 12 1", shown(m.dreamTypeChoice, m.dreamDelayModeChoice,
                m.dreamDelayInput, m.dreamCycleLengthInput, m.dreamSoundChoice, m.dreamVolumeInput,
                m.dreamCuesField, m.dreamLengthInput, m.dreamRepeatInput));
    }

    /** parseInt of the empty field throws out of commandAction; ScreenBase's dispatcher catches it. */
    @Test
    public void dreamSaveWithEmptyFieldKeepsStoreAndScreenAndAppAnswers() throws Exception {
        boot(true);
        StyledForm f = sub(0);
        keys(m.dreamTypeChoice, RIGHT);
        type(m.dreamDelayInput, "");
        // The failed save must leave the screen, the empty field and record 1 as they were; the
        // int read at offsets 0 and 4 stays 4.
        cmd(f, m.saveCommand);
        assertSame(f, current());
        assertEquals("", m.dreamDelayInput.getText());
        assertEquals("4 4", stored(1, 0) + " " + stored(1, 4));
        // Back still works, which shows the event thread survived the exception.
        cmd(f, m.backCommand);
        show(m.alarmsForm);
    }

    @Test
    public void wakeSaveStoresControlsAndReloadShowsThem() throws Exception {
        boot(true);
        StyledForm f = sub(1);
        keys(m.wakeSoundChoice, RIGHT);
        keys(m.wakeDurationField, RIGHT);
        keys(m.wakeTypeChoice, RIGHT);
        type(m.wakeVolumeInput, "8");
        cmd(f, m.saveCommand);
        show(m.alarmsForm);
        WakeAlarm w = m.settings.wakeAlarm;
        // Duration and volume are read through static getters, so they are checked right after the
        // save.
        assertEquals("1 4 1 8", w.getSound() + " " + WakeAlarm.getDuration() + " " + w.getType() + " " + WakeAlarm.getVolume());
        boot(false);
        sub(1);
        assertEquals("1 4 1 8", shown(m.wakeSoundChoice, m.wakeDurationField, m.wakeTypeChoice, m.wakeVolumeInput));
    }

    /** The reality sound (mode) is not part of record 3's layout, so only the others come back. */
    @Test
    public void realitySaveStoresControlsAndReloadShowsThem() throws Exception {
        boot(true);
        StyledForm f = sub(2);
        keys(m.realitySoundChoice, RIGHT);
        keys(m.realityLoudnessField, RIGHT);
        type(m.realityHourInput, "3");
        type(m.realityMinuteInput, "4");
        cmd(f, m.saveCommand);
        show(m.alarmsForm);
        AlarmSettings2 r = m.settings.realityCheck;
        // Loudness 6 is the gauge's fresh value 5 plus one RIGHT, and mode 1 is the sound choice
        // moved one step.
        assertEquals("1 6 3 4", r.getMode() + " " + r.getLoudness() + " " + r.getRandomHour() + " " + r.getCueType());
        boot(false);
        sub(2);
        assertEquals("6 3 4", shown(m.realityLoudnessField, m.realityHourInput, m.realityMinuteInput));
    }

    @Test
    public void subScreenResetShowsAndSavesDefaults() throws Exception {
        boot(true);
        LevelGauge[] gauge = {m.dreamCuesField, m.wakeDurationField, m.realityLoudnessField};
        Command[] reset = {m.resetDreamCommand, m.resetWakeCommand, m.resetRealityCommand};
        // initial is each gauge's value on a fresh store, and one RIGHT raises it by one. E.g. the
        // dream cues go from 3 to 4, read at byte 24 of record 1.
        int[] initial = {3, 3, 5}, offset = {24, 13, 12}; // the gauge's int in records 1-3
        for (int i = 0; i < 3; i++) {
            StyledForm f = sub(i);
            keys(gauge[i], RIGHT);
            cmd(f, m.saveCommand);
            assertEquals(initial[i] + 1, stored(i + 1, offset[i]));
            sub(i);
            // Reset both redraws the gauge and writes the record without Save, which the two
            // asserts below check separately.
            cmd(f, reset[i]);
            assertEquals(initial[i], gauge[i].getValue());
            assertEquals(initial[i], stored(i + 1, offset[i]));
        }
    }
}
