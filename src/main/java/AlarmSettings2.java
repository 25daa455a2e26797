/*
 * Holds alarm options in memory and persists four of them, plus an mp3 path, to record 3 of the
 * "dreamStore" record store. It also keeps static quote and alarm-time state that all instances
 * share. loadSettings reads the record back in the same order that saveSettings and createSettings
 * write it: four ints, then 128 chars. createSettings appends a new record, while saveSettings
 * overwrites record 3 in place, so that record must exist before a save or load succeeds. Setters
 * clamp out-of-range values, and mode and active are never written to the store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Random;

import javax.microedition.rms.RecordStore;

public class AlarmSettings2 {

	protected int mode = 0;

	protected boolean active = false;

	protected int randomHour = 1;

	protected int repeatTimes = 1;

	protected int cueType = 2;

	protected int loudness = 5;

	protected String mp3FilePath = "No mp3 selected";

	/**
	 * Filled by initQuotes with twelve localized strings; until then every slot is null, so
	 * randomQuote returns null.
	 */
	protected static String[] quotes = new String[12];

	/**
	 * Shared by all instances; getMinutesLeft dereferences it, so setAlarmTime must have been
	 * called first.
	 */
	private static Date alarmTime;

	public RecordStore recordStore;





	protected void loadSettings() {
        try {
        	// Passing false means the store is not created if it is absent; the open then throws
        	// RecordStoreNotFoundException, which lands in the catch below.
        	recordStore = RecordStore.openRecordStore("dreamStore", false);
            byte[] result = recordStore.getRecord(3);
			ByteArrayInputStream bais = new ByteArrayInputStream(result);
			DataInputStream dis = new DataInputStream(bais);

			randomHour = dis.readInt();
			repeatTimes = dis.readInt();
			cueType = dis.readInt();
			loudness = dis.readInt();
			mp3FilePath = "";
			// The path is stored as exactly 128 two-byte chars after the 16 bytes of ints, so
			// exactly that many are read whatever the real path length is.
			for (int i=0; i<128; i++){
				char temp = dis.readChar();
				mp3FilePath = mp3FilePath + String.valueOf(temp);
			}
			// trim drops leading and trailing characters at or below a space, which removes fill
			// of that kind added when the path was padded to 128 chars.
			mp3FilePath = mp3FilePath.trim();

            recordStore.closeRecordStore();
        }
        catch (Exception e) {
            System.out.println("RealityAlarm: dreamStore RecordStore could not be used: " + e);
            // A failure after the open would leave the store open, so it is closed here.
            try {
                recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }


	protected void saveSettings() {
        try {
        	recordStore = RecordStore.openRecordStore("dreamStore", false);

        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeInt(randomHour);
			dos.writeInt(repeatTimes);
			dos.writeInt(cueType);
			dos.writeInt(loudness);
			// writeChars emits two bytes per char, matching the 128 readChar calls in
			// loadSettings; the whole record is 16 + 256 bytes if the padded string is 128 chars
			// long.
			dos.writeChars(AlarmSettings.pad(mp3FilePath, 128));

			byte[] data = baos.toByteArray();

			// setRecord replaces record ID 3, which must already exist; otherwise the exception is
			// only logged and the stored values stay unchanged.
			recordStore.setRecord(3, data, 0, data.length);

			recordStore.closeRecordStore();
        }
        catch (Exception e) {
            System.out.println("RealityAlarm: dreamStore RecordStore could not be used: " + e);
            // A failure after the open would leave the store open, so it is closed here.
            try {
                recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }


	protected void createSettings() {
        try {
        	recordStore = RecordStore.openRecordStore("dreamStore", false);

        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeInt(randomHour);
			dos.writeInt(repeatTimes);
			dos.writeInt(cueType);
			dos.writeInt(loudness);
			dos.writeChars(AlarmSettings.pad(mp3FilePath, 128));

			byte[] data = baos.toByteArray();

			// addRecord appends a record with the next free ID, unlike saveSettings, which
			// rewrites ID 3; loadSettings only ever reads ID 3.
			recordStore.addRecord(data, 0, data.length);

			recordStore.closeRecordStore();
        }
        catch (Exception e) {
            System.out.println("RealityAlarm: dreamStore RecordStore could not be used: " + e);
        }

    }





	public int getMode() {
		return mode;
	}


	public boolean isActive() {
		return active;
	}


	public int getRandomHour() {
		return randomHour;
	}


	public int getRepeatTimes() {
		return repeatTimes;
	}


	public int getCueType() {
		return cueType;
	}


	public int getLoudness() {
		return loudness;
	}


	public static String randomQuote(){

		Random r = new Random();
		// nextInt() % 12 lies in -11..11, and abs folds it into 0..11; for example nextInt() = -25
		// gives -1, and so index 1.
		return quotes[Math.abs(r.nextInt() % quotes.length)];
	}


	protected static void initQuotes(){

		// Slots 10 and 11 take texts 203 and 204, so slot order does not follow text-id order.
		quotes[0] = LocaleText.get(201);
		quotes[1] = LocaleText.get(202);
		quotes[2] = LocaleText.get(205);
		quotes[3] = LocaleText.get(206);
		quotes[4] = LocaleText.get(207);
		quotes[5] = LocaleText.get(208);
		quotes[6] = LocaleText.get(209);
		quotes[7] = LocaleText.get(210);
		quotes[8] = LocaleText.get(211);
		quotes[9] = LocaleText.get(212);
		quotes[10] = LocaleText.get(203);
		quotes[11] = LocaleText.get(204);

	}

	public void setMode(int mode) {
		this.mode = mode;
	}


	public void setRandomHour(int randomHour) {
		// Negative values become 0; there is no upper bound.
		if (randomHour < 0)
			randomHour = 0;
		this.randomHour = randomHour;
	}


	public void setRepeatTimes(int repeatTimes) {
		if (repeatTimes < 0)
			repeatTimes = 0;
		this.repeatTimes = repeatTimes;
	}


	public void setCueType(int cueType) {
		// Values outside 0..4 fall back to 0 rather than to the nearest bound, so 7 becomes 0,
		// while setLoudness(15) gives 10.
		if (cueType < 0)
			cueType = 0;
		else if (cueType > 4)
			cueType = 0;
		this.cueType = cueType;
	}


	public void setLoudness(int loudness) {
		if (loudness < 0)
			loudness = 0;
		else if (loudness > 10)
			loudness = 10;
		this.loudness = loudness;
	}

	public static long getMinutesLeft(){
		Date currentTime = new Date();
		// The division truncates toward zero and then 1 is added. An alarm 90 s ahead gives
		// 90000/1000/60 = 1, plus 1 = 2; one 30 s past gives 0 + 1 = 1.
		return ((alarmTime.getTime() - currentTime.getTime())/1000/60)+1;
	}

	public static void setAlarmTime(Date time){

		alarmTime = time;

	}

	/**
	 * mode, active and mp3FilePath keep their current values; only the four persisted numbers
	 * return to their field initializers.
	 */
	public void resetDefaults(){
		randomHour = 1;
		repeatTimes = 1;
		cueType = 2;
		loudness = 5;

	}


	public String toString() {
		String tmp = "";
		tmp += "RealityTest:\n";
		tmp += " mode:       "+mode+"\n";
		tmp += " active:     "+active+"\n";
		tmp += " randomHour: "+randomHour+"\n";
		tmp += " repeatTimes:"+repeatTimes+"\n";
		tmp += " cueType:    "+cueType+"\n";
		tmp += " loudness:   "+loudness+"\n";
		tmp += " mp3FilePath:"+mp3FilePath+"\n";

		tmp += "\n";
		return tmp;
	}

}
