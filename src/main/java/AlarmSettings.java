import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Timer;

import javax.microedition.rms.RecordStore;

/**
 * The application settings: the three alarms' settings and the general options, and the
 * switching of the alarms on and off. The "dreamStore" RecordStore holds record 1 DreamSettings,
 * 2 WakeAlarm, 3 AlarmSettings2 and 4 the general options. Record 4 layout: language,
 * volumeLevel (ints), muted, flashEnabled, vibrateEnabled (booleans): 11 bytes.
 */
public class AlarmSettings {

    /**
     * Resource names of cues 1-3, played with ".amr" appended. Entry 0 (the beep) is unused.
     */
    public static String[] soundFiles = {"", "/chime", "/bell", "/melody"};

    protected DreamTimeMIDlet midlet;
    protected DreamSettings dreamAlarm;
    protected WakeAlarm wakeAlarm;
    protected AlarmSettings2 realityCheck;
    protected int language = 0;
    protected int volumeLevel = 0;
    protected boolean muted = false;
    protected boolean flashEnabled = false;
    protected boolean vibrateEnabled = true;

    /**
     * Loads the four records, or creates them on the first start. Records are never deleted, so
     * the record count tells which exist: a store left short by a failed first start gets its
     * missing records added.
     */
    public AlarmSettings(DreamTimeMIDlet midlet) {
        this.midlet = midlet;
        dreamAlarm = new DreamSettings();
        wakeAlarm = new WakeAlarm();
        realityCheck = new AlarmSettings2();

        // Records must be made in id order: addRecord gives each new record the next id, so
        // creating them out of order would put settings under the wrong ids.
        int count = recordCount();
        if (count < 1) {
            dreamAlarm.createRecord();
        } else {
            dreamAlarm.load();
        }
        if (count < 2) {
            wakeAlarm.create();
        } else {
            wakeAlarm.load();
        }
        if (count < 3) {
            realityCheck.createSettings();
        } else {
            realityCheck.loadSettings();
        }
        if (count < 4) {
            create();
        } else {
            load();
        }
    }

    /**
     * 0 when the store is missing or empty.
     */
    private int recordCount() {
        int count = 0;
        try {
            // false: counting must not create the store; a missing one throws and counts as 0.
            RecordStore store = RecordStore.openRecordStore("dreamStore", false);
            count = store.getNumRecords();
            store.closeRecordStore();
        } catch (Exception ex) {
            // A missing store is the first start.
        }
        return count;
    }

    private void load() {
        try {
            // On a failure the fields read so far keep their new values and the rest keep their
            // defaults.
            DataInputStream dis = readRecord(4);
            // The read order must match the write order in toBytes.
            language       = dis.readInt();
            volumeLevel    = dis.readInt();
            muted          = dis.readBoolean();
            flashEnabled   = dis.readBoolean();
            vibrateEnabled = dis.readBoolean();
        } catch (Exception ex) {
            System.out.println("AlarmSettings: dreamStore RecordStore could not be used: " + ex);
        }
    }

    /**
     * Overwrites record 4, which the constructor has added on the first start.
     */
    public void save() {
        storeRecord(4, toBytes());
    }

    private void create() {
        // Id 0 adds the record; it gets id 4 because the constructor creates records 1 to 3 first.
        storeRecord(0, toBytes());
    }

    /**
     * Record id of "dreamStore", to read from. Throws when the store or the record is missing.
     */
    static DataInputStream readRecord(int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore("dreamStore", false);
        try {
            // getRecord returns a copy of the data, so the stream is still readable after the
            // store closes below.
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Overwrites record id of "dreamStore" with data, or adds data as the next record when id is
     * 0. A failure is only printed.
     */
    static void storeRecord(int id, byte[] data) {
        try {
            // true: writing creates the store if it does not exist yet.
            RecordStore store = RecordStore.openRecordStore("dreamStore", true);
            try {
                if (id == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(id, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            System.out.println("dreamStore RecordStore could not be used: " + ex);
        }
    }

    private byte[] toBytes() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // The order is the record layout; load reads it back in the same order.
            dos.writeInt(language);
            dos.writeInt(volumeLevel);
            dos.writeBoolean(muted);
            dos.writeBoolean(flashEnabled);
            dos.writeBoolean(vibrateEnabled);
        } catch (IOException e) {
            // A byte array stream does not fail.
        }
        return bos.toByteArray();
    }

    /**
     * Resets only the general options; the alarms keep their own settings.
     */
    public void resetDefaults() {
        // Not saved here; save must follow to keep the defaults.
        language = 0;
        volumeLevel = 0;
        muted = false;
        flashEnabled = false;
        vibrateEnabled = true;
    }

    public int getLanguage() {
        return language;
    }

    /**
     * 0 English, 1 Finnish. Values out of range become 0.
     */
    public void setLanguage(int language) {
        if (language < 0 || language > 1) {
            language = 0;
        }
        this.language = language;
    }

    public int getVolumeLevel() {
        return volumeLevel;
    }

    /**
     * 0 or 1, the two entries of the volume list. Values out of range become 0.
     */
    public void setVolumeLevel(int volumeLevel) {
        if (volumeLevel < 0 || volumeLevel > 1) {
            volumeLevel = 0;
        }
        this.volumeLevel = volumeLevel;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isFlashEnabled() {
        return flashEnabled;
    }

    public void setFlashEnabled(boolean flashEnabled) {
        this.flashEnabled = flashEnabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    public String getTimeText() {
        return timeText(Calendar.getInstance());
    }

    /**
     * The hour and minute of c as HH:MM.
     */
    public static String timeText(Calendar c) {
        // HOUR_OF_DAY is the 24-hour clock: 9:05 pm gives "21:05".
        return twoDigits(c.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(c.get(Calendar.MINUTE));
    }

    private static String twoDigits(int n) {
        // Pads one digit: 7 gives "07".
        return (n < 10 ? "0" : "") + n;
    }

    /**
     * Names of cues 0-4, in the order selectAlarmPlayer plays them.
     */
    public String[] getSoundNames() {
        return new String[] {LocaleText.get(186), LocaleText.get(187), LocaleText.get(188),
                LocaleText.get(189), LocaleText.get(190)};
    }

    /**
     * s padded with spaces on the right, or cut, to exactly n chars.
     */
    public static String pad(String s, int n) {
        if (s == null) {
            s = "";
        }
        // n of 0 gives ""; n must not be negative, or substring throws.
        if (s.length() >= n) {
            return s.substring(0, n);
        }
        StringBuffer sb = new StringBuffer(n);
        sb.append(s);
        while (sb.length() < n) {
            sb.append(' ');
        }
        return sb.toString();
    }

    //****************************************************************************************** //
    // Alarms. Each is scheduled on a Timer held in AlarmTask's static fields, so its cancel
    // method stops it. The cancel methods only touch those static fields, so any AlarmTask
    // instance can call them.

    public void toggleDreamAlarm() {
        // Toggling goes through the setters, so turning on also cancels the old timer and turns
        // the conflicting alarms off.
        setDreamRunning(!dreamAlarm.isActive());
    }

    public void toggleWakeAlarm() {
        setWakeRunning(!wakeAlarm.isActive());
    }

    public void toggleRealityAlarm() {
        setRealityRunning(!realityCheck.isActive());
    }

    /**
     * On: the first dream alarm comes after the sleep delay, sleep cycles (mode 0) or hours
     * (mode 1), and then repeats every lucid period. Turns the reality alarm off.
     */
    public void setDreamRunning(boolean on) {
        // Any scheduled dream alarm is cancelled first, so turning it on again restarts it rather
        // than adding a second timer.
        new AlarmTask(midlet, 3).cancelDreamTasks();
        dreamAlarm.active = on;
        if (!on) {
            return;
        }
        // Turning an alarm off returns before it turns any other off, so these calls do not loop.
        setRealityRunning(false);

        long minutes;
        if (dreamAlarm.getSleepDelayMode() == 1) {
            // Hours: a delay of 2 gives 120 minutes.
            minutes = dreamAlarm.getSleepDelay() * 60L;
        } else {
            // Cycles: 4 cycles of 90 minutes give 360 minutes; the long cast keeps the product
            // from overflowing int.
            minutes = (long) dreamAlarm.getSleepDelay() * dreamAlarm.getSleepCycleLength();
        }
        // 360 minutes give 21,600,000 ms.
        long delay = minutes * 60 * 1000;
        DreamSettings.setAlarmTime(new Date(System.currentTimeMillis() + delay));

        AlarmTask.dreamNextTimer = new Timer();
        AlarmTask.dreamNextTimer.schedule(AlarmTask.dreamNextTask = new AlarmTask(midlet,
                dreamAlarm.getType(), DreamSettings.getLucidPeriod(), 0), delay);
    }

    /**
     * On: the alarm of the wake type at the next WakeAlarm.alarmTime; the gentle alarm (type 2)
     * starts getDuration() minutes before it. Saves the wake record so the picked time is kept.
     * Turns the reality alarm off.
     */
    public void setWakeRunning(boolean on) {
        // Cancelled first for the same reason as the dream alarm.
        new AlarmTask(midlet, 1).cancelWakeTasks();
        wakeAlarm.active = on;
        if (!on) {
            return;
        }
        setRealityRunning(false);
        wakeAlarm.save();

        long now = System.currentTimeMillis();
        Date alarmDate = nextWakeTime(now);
        long delay = alarmDate.getTime() - now;

        AlarmTask.wakeTimer = new Timer();
        switch (wakeAlarm.getType()) {
            case 0:
                // 9 minutes between the snoozes
                AlarmTask.wakeTimer.schedule(AlarmTask.wakeTask = new AlarmTask(midlet, 0, 9, 0),
                        delay);
                break;
            case 1:
                AlarmTask.wakeTimer.schedule(AlarmTask.wakeTask = new AlarmTask(midlet, 1), delay);
                break;
            case 2:
                // Starts the gentle alarm early: at 7:00 with a 30-minute duration it begins at
                // 6:30; with less than 30 minutes left it begins at once.
                delay -= WakeAlarm.getDuration() * 60L * 1000;
                if (delay < 0) {
                    delay = 0;
                }
                AlarmTask.wakeTimer.schedule(AlarmTask.wakeTask = new AlarmTask(midlet, 2,
                        alarmDate), delay);
                break;
        }
    }

    /**
     * The next time, after now, that has the hour and minute of WakeAlarm.alarmTime. CLDC's
     * Calendar has no add, so tomorrow is found by moving the time a day on and setting the hour
     * and minute again (right across a daylight-saving change).
     */
    private Date nextWakeTime(long now) {
        int hour = WakeAlarm.alarmTime.get(Calendar.HOUR_OF_DAY);
        int minute = WakeAlarm.alarmTime.get(Calendar.MINUTE);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(now));
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // A time equal to now also counts as passed, so the delay is never 0 here: 07:00 asked at
        // 08:15 gives tomorrow 07:00.
        if (c.getTime().getTime() <= now) {
            c.setTime(new Date(c.getTime().getTime() + 24L * 60 * 60 * 1000));
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
        }
        return c.getTime();
    }

    /**
     * On: the first reality check after getRandomHour() hours plus 1-58 random minutes, as
     * AlarmTask's reality case schedules the next ones. Turns the dream and wake alarms off.
     */
    public void setRealityRunning(boolean on) {
        new AlarmTask(midlet, 5).cancelRealityTasks();
        realityCheck.active = on;
        if (!on) {
            return;
        }
        setDreamRunning(false);
        setWakeRunning(false);

        // nextInt() % 58 lies in -57..57, so the absolute value plus 1 gives 1..58; the remainder
        // is never Integer.MIN_VALUE, whose abs stays negative.
        int randomMinutes = Math.abs(new Random().nextInt() % 58) + 1;
        // Random hour 2 and 15 minutes give 135 minutes, 8,100,000 ms.
        long delay = (realityCheck.getRandomHour() * 60L + randomMinutes) * 60 * 1000;
        AlarmSettings2.setAlarmTime(new Date(System.currentTimeMillis() + delay));

        AlarmTask.realityTimer = new Timer();
        AlarmTask.realityTimer.schedule(AlarmTask.realityTask = new AlarmTask(midlet, 5,
                realityCheck.getRandomHour(), realityCheck.getRepeatTimes()), delay);
    }

    /**
     * One line for each active alarm: when it comes next. "" when none is active.
     */
    public String getAlarmMessage() {
        String msg = "";
        // Lines come in a fixed order: dream, wake, reality.
        if (dreamAlarm.isActive()) {
            msg = addLine(msg, LocaleText.get(130) + " " + DreamSettings.getMinutesUntilAlarm()
                    + " " + LocaleText.get(154));
        }
        if (wakeAlarm.isActive()) {
            msg = addLine(msg, LocaleText.get(148) + " " + wakeAlarm.getTimeText());
        }
        if (realityCheck.isActive()) {
            msg = addLine(msg, LocaleText.get(147) + " " + AlarmSettings2.getMinutesLeft()
                    + " " + LocaleText.get(154));
        }
        return msg;
    }

    private static String addLine(String text, String line) {
        // A line break goes only between lines, never before the first.
        return text.length() == 0 ? line : text + "\n" + line;
    }

    /**
     * The names of the active alarms, or the no-alarm text.
     */
    public String getStatusText() {
        String names = "";
        if (dreamAlarm.isActive()) {
            names = LocaleText.get(191);
        }
        if (wakeAlarm.isActive()) {
            names += (names.length() == 0 ? "" : ", ") + LocaleText.get(199);
        }
        if (realityCheck.isActive()) {
            names += (names.length() == 0 ? "" : ", ") + LocaleText.get(200);
        }
        if (names.length() == 0) {
            return LocaleText.get(114);
        }
        return LocaleText.get(179) + " " + names;
    }
}
