/*
 * Plays an alarm cue through the midlet on each tick of a periodic timer and cancels itself when
 * done.
 */
import java.util.TimerTask;

public class CueRepeatTask extends TimerTask {

	protected DreamTimeMIDlet midlet;

	private int alarmType;

	private int cueType;

	private int repeat;

	private int runCount;

	private int volume;

	private boolean cancelled;

	public CueRepeatTask(DreamTimeMIDlet midlet, int alarmType, int cueType,
			int repeat, int volume) {
		System.out.println("RepeatTask() alarmType: " + alarmType + " cueType: " + cueType
				+ " repeat: " + repeat + " volume: " + volume);

		this.midlet = midlet;
		this.alarmType = alarmType;
		this.cueType = cueType;
		this.repeat = repeat;
		runCount = 1;
		this.volume = volume;
		this.cancelled = false;
	}

	public void run() {
		if (!this.cancelled) {
			System.out.println("RepeatTask.run() alarmType: " + alarmType + " cueType: " + cueType
					+ " repeat: " + repeat + " volume: " + volume);
			
			midlet.playAlarm(alarmType, volume, repeat);
	
			// only the beep cue is replayed; other cues play once
			if (cueType == 0) {
				System.out.println("RepeatTask.run() cueType: BEEP");
				// A negative repeat beeps until cancelled from outside; otherwise runCount starts
				// at 1 and grows after each play, so repeat 3 plays three times (cancel at 4 > 3)
				// and 0 or 1 plays once.
				if (repeat >= 0) {
					runCount++;
					if (runCount > repeat) {
						super.cancel();
					}
				}
			} else {
				super.cancel();
			}
		} else
			super.cancel();
	}
}
