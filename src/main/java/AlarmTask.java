/*
 * Drives the wake, dream and reality-check alarms as one-shot timer tasks, with the branch of run
 * chosen by an integer type. A run typically plays a cue through a CueRepeatTask ticking every 1.5
 * seconds, shows an alert on the midlet and schedules a follow-up AlarmTask on a new Timer, so
 * each alarm keeps itself going as a chain of tasks. The timers and tasks of each family sit in
 * static fields shared by all instances, so the cancel methods, called on any instance, can stop a
 * chain that another instance started.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmTask extends TimerTask {

	protected DreamTimeMIDlet midlet;

	protected static Timer wakeTimer;

	protected static Timer wakeDelayTimer;

	protected static Timer wakeRetryTimer;

	protected static Timer wakeCueTimer;

	protected static AlarmTask wakeTask;

	protected static AlarmTask wakeNextTask;

	protected static CueRepeatTask cueTask;

	protected static Timer dreamTimer;

	protected static Timer dreamRetryTimer;

	protected static Timer dreamNextTimer;

	protected static AlarmTask dreamNextTask;

	protected static AlarmTask dreamRepeatTask;

	protected static CueRepeatTask dreamCueTask;

	protected static Timer realityCueTimer;

	protected static Timer realityTimer;

	protected static Timer realityRetryTimer;

	protected static AlarmTask realityTask;

	protected static AlarmTask realityNextTask;

	protected static CueRepeatTask realityCueTask;

	/**
	 * Selects the branch of run: 0 and 2 start a wake alarm, 1 is the endless wake alarm they lead
	 * to, 3 and 4 play dream cues and 5 a reality check.
	 */
	private int alarmType;

	/**
	 * Minutes between runs for types 0, 3 and 4, but hours for type 5.
	 */
	private int intervalMinutes;

	/**
	 * For types 0 and 3 the run number within a series, passed on increased to the next task; for
	 * type 5 it goes to the cue as its repeat count.
	 */
	private int repeatCount;

	/**
	 * Set only by the Date constructor; tells a type-2 run to also show the alert and schedule the
	 * endless alarm at startTime.
	 */
	private boolean pendingStart;

	private Date startTime;

	public AlarmTask(DreamTimeMIDlet midlet, int type, int minutes, int repeat) {
		this.midlet = midlet;
		alarmType = type;
		intervalMinutes = minutes;
		repeatCount = repeat;
	}

	public AlarmTask(DreamTimeMIDlet midlet, int type) {
		this.midlet = midlet;
		alarmType = type;
	}

	public AlarmTask(DreamTimeMIDlet midlet, int type, Date runTime) {
		this.midlet = midlet;
		alarmType = type;
		pendingStart = true;
		startTime = runTime;
	}

	public void run() {
		switch (alarmType) {
		case 0:
			// wake alarm: the cue is replayed up to four times; only the first run (count 0) shows
			// the alert and schedules the endless alarm
			if (repeatCount < 1) {
				midlet.settings.setDreamRunning(false);
				midlet.dreamAlarmButton.setImage(midlet.dreamAlarmIcon);

				midlet.showWakeAlert();

				// The endless alarm waits one full interval unless cancelled first, e.g. 15
				// minutes gives a delay of 900000 ms.
				wakeTimer = new Timer();
				wakeTimer.schedule(wakeTask = new AlarmTask(midlet, 1),
						(intervalMinutes * 60 * 1000));
			}

			if (repeatCount < 4) {
				try {
					// The cue from the previous run is stopped before the next one starts; any
					// failure, a null player included, is only logged.
					midlet.player.stop();
					midlet.player.deallocate();
					midlet.alarmStream.close();

				} catch (Exception ex) {
					System.out.println("Couldn't stop player: " + ex);
				}

				wakeDelayTimer = new Timer();
				wakeDelayTimer.schedule(cueTask = new CueRepeatTask(midlet,
						0, midlet.settings.wakeAlarm
								.getSound(), repeatCount,
								WakeAlarm.getVolume()), 0, 1500);

				repeatCount++;

				// Cue runs are a third of the interval apart by integer division: with 15, counts
				// 0 to 3 play at 0, 5, 10 and 15 minutes and the run with count 4 does nothing; an
				// interval below 3 gives no delay at all.
				wakeRetryTimer = new Timer();
				wakeRetryTimer.schedule(wakeNextTask = new AlarmTask(midlet,
						alarmType, intervalMinutes, repeatCount),
						((intervalMinutes / 3) * 60 * 1000));

			}
			break;
		case 1:
			// A repeat of -1 makes a beep cue replay every 1.5 seconds until it is cancelled.
			wakeCueTimer = new Timer();
			wakeCueTimer.schedule(cueTask = new CueRepeatTask(midlet,
					1, midlet.settings.wakeAlarm
							.getSound(), -1, WakeAlarm.getVolume()),
					0, 1500);

			midlet.settings.setDreamRunning(false);
			midlet.dreamAlarmButton.setImage(midlet.dreamAlarmIcon);

			midlet.showWakeAlert();

			break;
		case 2:
			try {
				midlet.player.stop();
				midlet.player.deallocate();
				midlet.alarmStream.close();

			} catch (Exception ex) {
				System.out.println("Couldn't stop player: " + ex);
			}

			// start alarm alert task

			wakeTimer = new Timer();
			wakeTimer.schedule(cueTask = new CueRepeatTask(midlet,
					2,
					midlet.settings.wakeAlarm.getSound(),
					DreamSettings.getCues(), WakeAlarm
							.getVolume()), 0, 1500);

			if (pendingStart) {
				pendingStart = false;
				midlet.settings.setDreamRunning(false);
				midlet.dreamAlarmButton.setImage(midlet.dreamAlarmIcon);

				midlet.showWakeAlert();

				wakeDelayTimer = new Timer();
				// Runs the endless alarm at the absolute startTime; a time already past makes it
				// run at once.
				wakeDelayTimer.schedule(wakeTask = new AlarmTask(midlet,
						1), startTime);

			}

			break;
		case 3:
			// The timers of the run before are cancelled before new ones replace them, so none is
			// left where cancelDreamTasks cannot reach it.
			if (dreamTimer != null) dreamTimer.cancel();
			dreamTimer = new Timer();
			dreamTimer.schedule(dreamCueTask = new CueRepeatTask(midlet,
					3,
					midlet.settings.dreamAlarm.getCueType(),
					DreamSettings.getCues(), DreamSettings.getLoudness()),
					0, 1500);

			midlet.showDreamAlert();

			// Only the first run of a series (count 0) schedules the next series; that task starts
			// at count 1, so it schedules no further series itself but still takes part in the
			// repeats below.
			if (repeatCount < 1) {

				// alarm task again

				if (dreamNextTimer != null) dreamNextTimer.cancel();
				dreamNextTimer = new Timer();
				dreamNextTimer.schedule(dreamNextTask = new AlarmTask(midlet,
						alarmType, intervalMinutes, 1), intervalMinutes * 60
						* 1000);

				long nextAlarmTime = new Date().getTime() + intervalMinutes
						* 60 * 1000;
				DreamSettings.setAlarmTime(new Date(nextAlarmTime));
			}

			// repeats up to the configured maximum

			if (dreamRetryTimer != null) dreamRetryTimer.cancel();
			// The retry timer is replaced at every run, so a new series also drops repeats still
			// pending from the one before.
			dreamRetryTimer = new Timer();
			// With a lucid repeat of 3 and a period of 5, counts 0 to 3 play at 0, 5, 10 and 15
			// minutes and the run at count 3 schedules nothing more.
			if (repeatCount < DreamSettings.getLucidRepeat()) {

				repeatCount++;

				dreamRetryTimer.schedule(dreamRepeatTask = new AlarmTask(
						midlet, alarmType, DreamSettings.getLucidPeriod(),
						repeatCount), DreamSettings.getLucidPeriod() * 60
						* 1000);
			} else {
				cancel();
			}
			break;

		// Repeats without end: each run replaces the cue and next-run timers and schedules itself
		// again one interval later.
		case 4: {
			if (dreamTimer != null) dreamTimer.cancel();
			dreamTimer = new Timer();
			dreamTimer.schedule(dreamCueTask = new CueRepeatTask(midlet,
					4,
					midlet.settings.dreamAlarm.getCueType(),
					DreamSettings.getCues(), DreamSettings.getLoudness()),
					0, 1500);

			midlet.showDreamAlert();

			if (dreamRetryTimer != null) dreamRetryTimer.cancel();
			dreamRetryTimer = new Timer();
			dreamRetryTimer.schedule(dreamNextTask = new AlarmTask(midlet,
					alarmType, intervalMinutes, 0), intervalMinutes * 60 * 1000);

			long nextAlarmTime = new Date().getTime() + intervalMinutes * 60
					* 1000;
			DreamSettings.setAlarmTime(new Date(nextAlarmTime));

			break;
		}
		case 5:
			if (realityCueTimer != null) realityCueTimer.cancel();
			realityCueTimer = new Timer();
			realityCueTimer
					.schedule(
							realityCueTask = new CueRepeatTask(
									midlet,
									5,
									midlet.settings.realityCheck.getCueType(),
									repeatCount,
									midlet.settings.realityCheck.getLoudness()),
							0, 1500);

			midlet.showConfirmAlert();

			// next run after intervalMinutes hours plus a random 1-58 minutes

			int randomMinutes = Math.abs(new Random().nextInt() %58) + 1;
			// Here intervalMinutes counts hours: 2 hours with randomMinutes 10 gives 130 minutes.
			int randomInterval = intervalMinutes * 60 + randomMinutes;

			// The stored time starts from the current minute with seconds zeroed and milliseconds
			// kept, while the timer delay below counts from now, so the two can differ by less
			// than a minute.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.SECOND, 0);
			long nextAlarmTime = cal.getTime().getTime() + randomInterval * 60 * 1000;
			AlarmSettings2.setAlarmTime(new Date(nextAlarmTime));

			if (realityTimer != null) realityTimer.cancel();
			realityTimer = new Timer();
			// The delay equals randomInterval in milliseconds, e.g. 2 hours and 10 minutes give
			// 7800000 ms; a new random offset is drawn at every run.
			realityTimer.schedule(
					realityTask = new AlarmTask(midlet, alarmType,
							intervalMinutes, repeatCount), intervalMinutes
							* 60 * 60 * 1000
							+ randomMinutes * 60 * 1000);
			break;
		}

	}

	/**
	 * Cancels every wake cue, task and timer held in the static fields; each cancel sits in its
	 * own try, so a field that is still null is skipped without stopping the rest.
	 */
	public void cancelWakeTasks() {
		System.out.println("wake up cancel\n");
		try {
			cueTask.cancel();
		} catch (NullPointerException npe) {
		}
		try {
			wakeTask.cancel();
		} catch (NullPointerException npe) {
		}
		try {
			wakeNextTask.cancel();
		} catch (NullPointerException npe) {
		}
		try {
			wakeTimer.cancel();
		} catch (NullPointerException npe) {
		}
		try {
			wakeDelayTimer.cancel();
		} catch (NullPointerException npe) {
		}
		try {
			wakeRetryTimer.cancel();
		} catch (NullPointerException npe) {
		}
		try {
			wakeCueTimer.cancel();
		} catch (NullPointerException npe) {
		}
		System.gc();
	}

	/**
	 * Does the same for the dream fields, including the next-series and repeat tasks.
	 */
	public void cancelDreamTasks() {
		System.out.println("dream cancel\n");
		try {
			dreamCueTask.cancel();
		} catch (NullPointerException npe) {
		}
		try {
			dreamNextTask.cancel();
		} catch (NullPointerException npe) {
		}
		try {
			dreamRepeatTask.cancel();
		} catch (NullPointerException npe) {
		}
		try {
			dreamTimer.cancel();
		} catch (NullPointerException npe) {
		}
		try {
			dreamRetryTimer.cancel();
		} catch (NullPointerException npe) {
		}
		try {
			dreamNextTimer.cancel();
		} catch (NullPointerException npe) {
		}
		System.gc();
	}

	public void cancelRealityTasks() {
		System.out.println("reality cancel\n");
		try {
			realityCueTask.cancel();
		} catch (NullPointerException npe) {
		}
		try {
			realityTask.cancel();
		} catch (NullPointerException npe) {
		}
		try {
			realityNextTask.cancel();
		} catch (NullPointerException npe) {
		}
		try {
			realityCueTimer.cancel();
		} catch (NullPointerException npe) {
		}
		try {
			realityTimer.cancel();
		} catch (NullPointerException npe) {
		}
		try {
			realityRetryTimer.cancel();
		} catch (NullPointerException npe) {
		}
		System.gc();
	}

}
