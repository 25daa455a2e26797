/*
 * Holds dream-alarm settings and keeps them in the RMS record store "dreamStore" as record 1. The
 * record holds nine ints followed by the mp3 path as 128 chars. createRecord must add that record
 * once before save or load can use id 1. load reads the fields in the same order that save writes
 * them, so the two must change together. The fields lucidPeriod, lucidRepeat, cues, loudness and
 * alarmTime are static and shared by every instance. mode and active are not stored.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

import javax.microedition.rms.RecordStore;

public class DreamSettings {

    protected boolean mode = false;
    protected boolean active = false;
    /**
     * Holds the raw values 4 or 3, which setType and getTypeIndex map to and from the indexes 0
     * and 1.
     */
    protected int alarmType = 4;
    protected int sleepDelay = 4;
    protected int sleepDelayMode = 0;
    protected int sleepCycleLength = 90;
    protected static int lucidPeriod = 5;
    protected static int lucidRepeat = 3;
    protected static int cues = 3;
    protected static int loudness = 3;
    protected int cueType = 1;
    protected String mp3FilePath = "No mp3 selected";
    private static Date alarmTime;
    public RecordStore store;

    public DreamSettings() {
    }
    protected void load() {
        try {

            // Opening with false throws if the store does not exist. The catch below then leaves
            // the current values in place.
            store = RecordStore.openRecordStore("dreamStore", false);
            
            ByteArrayInputStream bis = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream dis = new DataInputStream(bis);
            // The fields are assigned one by one, so a read that fails partway leaves the earlier
            // fields loaded and the later ones unchanged.
            alarmType        = dis.readInt();
            sleepDelay       = dis.readInt();
            sleepDelayMode   = dis.readInt();
            sleepCycleLength = dis.readInt();
            lucidPeriod      = dis.readInt();
            lucidRepeat      = dis.readInt();
            cues             = dis.readInt();
            loudness         = dis.readInt();
            cueType          = dis.readInt();
            mp3FilePath      = "";
            // Reads exactly 128 chars to match the padded path written by save. The whole record
            // is 9 ints times 4 bytes plus 128 chars times 2 bytes, which is 292 bytes.
            for (int i = 0; i < 128; i++) {
                char c = dis.readChar();
                mp3FilePath += String.valueOf(c);

            }
            // Trimming drops the padding, along with any leading or trailing spaces that belong to
            // the path itself.
            mp3FilePath = mp3FilePath.trim();
            store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("DreamAlarm: dreamStore RecordStore could not be used: " + ex);
            // A failure after the open would leave the store open, so it is closed here.
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Overwrites record 1 in place. It relies on createRecord having added that record earlier.
     */
    protected void save() {
        try {
            store = RecordStore.openRecordStore("dreamStore", true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            dos.writeInt(alarmType);
            dos.writeInt(sleepDelay);
            dos.writeInt(sleepDelayMode);
            dos.writeInt(sleepCycleLength);
            dos.writeInt(lucidPeriod);
            dos.writeInt(lucidRepeat);
            dos.writeInt(cues);
            dos.writeInt(loudness);
            dos.writeInt(cueType);
            // Padding to 128 chars keeps the record layout fixed, which the 128-char read in load
            // depends on.
            dos.writeChars(AlarmSettings.pad(mp3FilePath, 128));

            byte[] data = bos.toByteArray();
            store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("DreamAlarm: dreamStore RecordStore could not be used: " + ex);
            // A failure after the open would leave the store open, so it is closed here.
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * addRecord appends a record, and in a new store the first one gets id 1. Calling this again
     * adds a further record that load and save never read.
     */
    protected void createRecord() {
        try {
            store = RecordStore.openRecordStore("dreamStore", true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            dos.writeInt(alarmType);
            dos.writeInt(sleepDelay);
            dos.writeInt(sleepDelayMode);
            dos.writeInt(sleepCycleLength);
            dos.writeInt(lucidPeriod);
            dos.writeInt(lucidRepeat);
            dos.writeInt(cues);
            dos.writeInt(loudness);
            dos.writeInt(cueType);
            dos.writeChars(AlarmSettings.pad(mp3FilePath, 128));

            byte[] data = bos.toByteArray();
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("DreamAlarm: dreamStore RecordStore could not be used: " + ex);
        }
    }

    public boolean isMode() {
        return mode;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Maps 3 to 1 and everything else, including 4, to 0.
     */
    public int getTypeIndex() {
        int ret = 0;
        switch (alarmType) {
            case 3: ret = 1;
                    break;
            case 4: ret =  0;
                    break;
        }
        return ret;
    }

    public int getType() {
        return alarmType;
    }

    public int getSleepDelay() {
        return sleepDelay;
    }

    public int getSleepDelayMode() {
        return sleepDelayMode;
    }

    public int getSleepCycleLength() {
        return sleepCycleLength;
    }

    public static int getLucidPeriod() {
        return lucidPeriod;
    }

    public static int getLucidRepeat() {
        return lucidRepeat;
    }

    public static int getCues() {
        return cues;
    }

    public static int getLoudness() {
        return loudness;
    }

    public int getCueType() {
        return cueType;
    }

    public void setMode(boolean mode) {
        this.mode = mode;
    }

    /**
     * Negative input is clamped to 0, which gives alarmType 4. Values other than 0 and 1 leave
     * alarmType unchanged.
     */
    public void setType(int t) {
        if (t < 0) {
            t = 0;
        }
        switch (t) {
            case 0: alarmType = 4;
                    break;
            case 1: alarmType = 3;
                    break;
        }
    }

    public void setSleepDelay(int sleepDelay) {
        if (sleepDelay < 0) {
            sleepDelay = 0;
        }
        this.sleepDelay = sleepDelay;
    }

    public void setSleepDelayMode(int mode) {
        this.sleepDelayMode = mode;
    }

    public void setSleepCycleLength(int sleepCycleLength) {
        if (sleepCycleLength < 0) {
            sleepCycleLength = 0;
        }
        this.sleepCycleLength = sleepCycleLength;
    }

    public void setLucidPeriod(int lucidPeriod) {
        if (lucidPeriod < 0) {
            lucidPeriod = 0;
        }
        DreamSettings.lucidPeriod = lucidPeriod;
    }

    public void setLucidRepeat(int lucidRepeat) {
        if (lucidRepeat < 0) {
            lucidRepeat = 0;
        }
        DreamSettings.lucidRepeat = lucidRepeat;
    }

    /**
     * Unlike the other setters, this one does not clamp the value.
     */
    public static void setVolume(int loudness) {
        DreamSettings.loudness = loudness;
    }

    public static void setCues(int cues) {
        if (cues < 0) {
            cues = 0;
        }
        DreamSettings.cues = cues;
    }

    /**
     * Values outside 0 to 4 fall back to 0.
     */
    public void setCueType(int cueType) {
        if (cueType < 0) {
            cueType = 0;
        }
        else if (cueType > 4) {
            cueType = 0;
        }
        this.cueType = cueType;
    }

    
    /**
     * Restores the defaults of the stored numbers only. mp3FilePath, mode and active are kept, and
     * the static fields are reset for every instance.
     */
    public void reset() {
        alarmType = 4;
        sleepDelay = 4;
        sleepDelayMode = 0;
        sleepCycleLength = 90;
        lucidPeriod = 5;
        lucidRepeat = 3;
        cues = 3;
        loudness = 3;
        cueType = 1;        
    }

    /**
     * Needs setAlarmTime to have been called. Division truncates toward zero before the 1 is
     * added: 90 s ahead gives 1+1=2, 30 s ahead gives 1, and 30 s past also gives 1.
     */
    public static long getMinutesUntilAlarm() {
        Date current = new Date();

        return 1+((alarmTime.getTime() - current.getTime()) / 60 / 1000);
    }

    public static void setAlarmTime(Date aTime) {
        alarmTime = aTime;
    }

    public String toString() {
        String s = "";
        s += "DreamAlarm:\n";
        s += " mode:             " + mode                + "\n";
        s += " active:           " + active              + "\n";
        s += " type:             " + alarmType           + "\n";
        s += " sleepDelay:       " + sleepDelay          + "\n";
        s += " sleepDelayMode:   " + sleepDelayMode      + "\n";
        s += " sleepCycleLenght: " + sleepCycleLength    + "\n";
        s += " lucidPeriod:      " + lucidPeriod         + "\n";
        s += " lucidRepeat:      " + lucidRepeat         + "\n";
        s += " cues:             " + cues                + "\n";
        s += " loudness:         " + loudness            + "\n";
        s += " cueType:          " + cueType             + "\n";
        s += " mp3FilePath:      " + mp3FilePath         + "\n";
        s += "\n";
        return s;
    }
}
