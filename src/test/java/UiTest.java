import static org.junit.Assert.*;

import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The UI layer's rules, on the app's own screens. */
public class UiTest extends UiDriver {

    @Test
    public void upDownSkipUnfocusableItemsAndSwapItemCommands() throws Exception {
        StyledForm s = boot(true).mainMenu;
        keys(m.clockField, DOWN); // over the two empty spacers
        assertSame(m.realityTestButton, s.items.getFocused());
        assertTrue(has(s, m.realityTestCommand));
        press(s, DOWN);
        assertSame(m.dreamAlarmButton, s.items.getFocused());
        assertTrue(has(s, m.dreamAlarmCommand));
        assertFalse(has(s, m.realityTestCommand));
        // Two UPs reach the clock field because the spacers take no focus.
        press(s, UP, UP);
        assertSame(m.clockField, s.items.getFocused());
        // a screen command, while a button has the focus, goes to the screen's listener
        cmd(s, m.alarmsMenuCommand);
        show(m.alarmsForm);
    }

    @Test
    public void fireSendsFirstCommandOfButtonsOnly() throws Exception {
        boot(true);
        StyledForm f = sub(1); // fire on the wake link item
        keys(m.wakeVolumeInput, FIRE); // a field is no button: its Delete is not sent
        assertEquals("5", m.wakeVolumeInput.getText());
        assertSame(f, current());
    }

    /** Delete and Clear come from the soft keys and reach the focused field, their owner. */
    @Test
    public void numberFieldTakesDigitsToMaxSizeDeleteAndClear() throws Exception {
        boot(true);
        StyledForm f = sub(0);
        TextInput in = m.dreamDelayInput; // shows 4, takes 3 digits
        keys(in, '1', '2', '3');
        // The third digit is dropped because the field already holds one of its three.
        assertEquals("412", in.getText());
        cmd(f, TextInput.deleteCommand);
        assertEquals("41", in.getText());
        cmd(f, TextInput.clearCommand);
        assertEquals("", in.getText());
        assertFalse(has(f, TextInput.deleteCommand));
        // After Clear, one typed digit brings Delete back, and deleting it hides Delete again.
        press(f, '7');
        cmd(f, TextInput.deleteCommand);
        assertEquals("", in.getText());
        assertFalse(has(f, TextInput.deleteCommand));
    }

    /** A field emptied, left and reopened with digits offers Delete again as soon as it is typed in. */
    @Test
    public void deleteComesBackWhenReopenedFieldHasDigits() throws Exception {
        boot(true);
        StyledForm f = sub(0);
        type(m.dreamDelayInput, "");
        cmd(f, m.backCommand);
        sub(0); // loads the stored 4
        // The field reloads "4", so one digit makes "45" and Delete must take it back to "4".
        press(f, '5');
        cmd(f, TextInput.deleteCommand);
        assertEquals("4", m.dreamDelayInput.getText());
    }

    /** A password field's editor, left with Cancel and reopened, still holds the real text. */
    @Test
    public void passwordEditorCancelKeepsTheRealText() throws Exception {
        boot(true);
        StyledForm f = sub(0);
        TextInput p = new TextInput("p", "abc", 8, TextField.PASSWORD);
        Emulator.onEventThread(m, () -> f.append(p));
        keys(p, 'x');
        TextBox t = (TextBox) Emulator.waitFor(m, d -> d instanceof TextBox);
        cmd(t, Styles.cancelCommand);
        show(f);
        // The key only reopens the editor, and the same TextBox instance comes back rather than a
        // new one.
        keys(p, 'x');
        Emulator.waitFor(m, d -> d == t);
        cmd(t, Styles.okCommand);
        assertEquals("abc", p.getText());
    }

    @Test
    public void popupCyclesAndWrapsCheckBoxToggles() throws Exception {
        boot(true);
        sub(0);
        ChoiceItem c = m.dreamSoundChoice; // 5 sounds, 1 selected
        // From index 1, the second LEFT wraps past 0 to the last of the five sounds.
        keys(c, LEFT, LEFT);
        assertEquals(4, c.getSelectedIndex());
        keys(c, RIGHT);
        assertEquals(0, c.getSelectedIndex());
        keys(c, FIRE);
        assertEquals(1, c.getSelectedIndex());
        openSettings();
        keys(m.muteChoice, FIRE);
        assertTrue(m.muteChoice.isSelected(0));
        keys(m.muteChoice, FIRE);
        assertFalse(m.muteChoice.isSelected(0));
    }

    @Test
    public void gaugeStaysWithinZeroAndMax() throws Exception {
        boot(true);
        sub(0);
        LevelGauge g = m.dreamCuesField; // 3 of 10
        // The fourth LEFT is one more than the value holds and must stop at 0.
        keys(g, LEFT, LEFT, LEFT, LEFT);
        assertEquals(0, g.getValue());
        // Eleven steps overshoot the maximum of 10 by one.
        for (int i = 0; i < 11; i++) keys(g, RIGHT);
        assertEquals(10, g.getValue());
    }

    @Test
    public void timeEditorOkSetsTimeBadTextOrCancelKeepsIt() throws Exception {
        boot(true);
        assertEquals("06:30", editTime("6:30", Styles.okCommand));
        // Each call starts from the time the previous one left, so these rejections keep the 06:30
        // set by the first call and must follow it.
        assertEquals("06:30", editTime("6:3x", Styles.okCommand));
        assertEquals("06:30", editTime("24:00", Styles.okCommand));
        assertEquals("06:30", editTime("7:15", Styles.cancelCommand));
    }

    /**
     * Opens the clock editor, enters the text, answers with the command, and returns the clock's
     * time as text.
     */
    private String editTime(String text, Command c) throws Exception {
        keys(m.clockField, FIRE);
        TextBox t = (TextBox) Emulator.waitFor(m, d -> d instanceof TextBox);
        Emulator.onEventThread(m, () -> t.setString(text));
        cmd(t, c);
        show(m.mainMenu);
        Calendar cal = Calendar.getInstance();
        cal.setTime(m.clockField.getDate());
        return AlarmSettings.timeText(cal);
    }
}
