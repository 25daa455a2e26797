import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Wake-alarm settings, kept as record 2 of the "dreamStore" RecordStore. Record layout: type,
 * volume (ints), vibrate (boolean), sound, duration, alarm hour, alarm minute (ints): 25 bytes.
 */
public class WakeAlarm {

    protected boolean active = false;
    protected int type = 0;
    protected boolean vibrate = true;
    protected int sound = 0;
    /**
     * These fields are static: AlarmTask reads the volume without an instance, the MIDlet writes
     * the duration directly, and the main screen's time picker sets alarmTime.
     */
    protected static int volume = 5;
    public static int duration = 3;
    /**
     * The picked wake time. Only its hour and minute are used.
     */
    public static Calendar alarmTime;

    static {
        // Default wake time 07:00, with seconds and milliseconds at zero.
        alarmTime = Calendar.getInstance();
        alarmTime.set(Calendar.HOUR_OF_DAY, 7);
        alarmTime.set(Calendar.MINUTE, 0);
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.MILLISECOND, 0);
    }

    public WakeAlarm() {
    }

    /**
     * The store is opened without creating it. If it or record 2 is missing, the exception is
     * printed and the current values stay as they are.
     */
    protected void load() {
        try {
            DataInputStream dis = AlarmSettings.readRecord(2);
            // The read order must match the write order in toBytes.
            type     = dis.readInt();
            volume   = dis.readInt();
            vibrate  = dis.readBoolean();
            sound    = dis.readInt();
            duration = dis.readInt();
            // alarmTime is static and shared with the time picker, so loading replaces the picked
            // time.
            alarmTime.set(Calendar.HOUR_OF_DAY, dis.readInt());
            alarmTime.set(Calendar.MINUTE, dis.readInt());
        } catch (Exception ex) {
            System.out.println("WakeAlarm: dreamStore RecordStore could not be used: " + ex);
        }
    }

    /**
     * Overwrites record 2, which create must have added first.
     */
    protected void save() {
        AlarmSettings.storeRecord(2, toBytes());
    }

    /**
     * Appends the record: it gets id 2 only when record 1 is the only one before it.
     */
    protected void create() {
        AlarmSettings.storeRecord(0, toBytes());
    }

    private byte[] toBytes() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeInt(type);
            dos.writeInt(volume);
            dos.writeBoolean(vibrate);
            dos.writeInt(sound);
            dos.writeInt(duration);
            dos.writeInt(alarmTime.get(Calendar.HOUR_OF_DAY));
            dos.writeInt(alarmTime.get(Calendar.MINUTE));
        } catch (IOException e) {
            // A byte array stream does not fail.
        }
        return bos.toByteArray();
    }

    /**
     * active and the picked alarm time are left unchanged.
     */
    public void resetDefaults() {
        type = 0;
        // These match the field initialisers; keep both in step.
        volume = 5;
        vibrate = true;
        sound = 0;
        duration = 3;
    }

    public boolean isActive() {
        return active;
    }

    public int getType() {
        return type;
    }

    /**
     * 0 snoozing alarm, 1 alarm, 2 gentle alarm. Values out of range become 0.
     */
    public void setType(int type) {
        if (type < 0 || type > 2) {
            // The parameter is reset, so 3 or -1 is stored as 0.
            type = 0;
        }
        this.type = type;
    }

    public static int getVolume() {
        return volume;
    }

    /**
     * Clamped into 1..10: the players take volume * 10 as a 0..100 level.
     */
    public static void setVolume(int v) {
        // 0 becomes 1 and 15 becomes 10, keeping volume * 10 within 10..100.
        if (v < 1) {
            v = 1;
        } else if (v > 10) {
            v = 10;
        }
        volume = v;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public int getSound() {
        return sound;
    }

    /**
     * Keeps the sound within 0..4, the cues the MIDlet plays. Values out of range become 0.
     */
    public void setSound(int sound) {
        if (sound < 0 || sound > 4) {
            // 5 or -1 is stored as 0.
            sound = 0;
        }
        this.sound = sound;
    }

    /**
     * Minutes the gentle alarm (type 2) starts before the alarm time.
     */
    public static int getDuration() {
        return duration;
    }

    public String getTimeText() {
        return AlarmSettings.timeText(alarmTime);
    }
}
