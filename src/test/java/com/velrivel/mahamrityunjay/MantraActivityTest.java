/*
 * Robolectric tests for MantraActivity, a pager of MantraFragment tabs that each play a mantra a
 * counted number of times, with shankh and bell sounds, an alarm dialog and the RepeatAlarm
 * receiver. setUp gives every raw sound a 100 ms length so ShadowMediaPlayer can complete plays,
 * and finishOnePlay advances the main looper past one length, which is how repeats move on. Tests
 * read fragment fields such as countText, mantraPlayer, playing, repeatCount and repeatLimit
 * directly, and check the "mantra" preferences where the alarm is saved. The saved count is one
 * less than the shown limit: radio3 saves 107 and later shows "1/108".
 */
package com.velrivel.mahamrityunjay;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MantraActivityTest {

	/**
	 * Length in milliseconds given to every sound, so one play ends after 100 ms of looper time.
	 */
	private static final int DURATION = 100;
	private Context context;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The preferences file the activity keeps its alarm in; tests read the keys count,
		// repeatid, alarm_activate, dt, tt and id.
		prefs = context.getSharedPreferences("mantra", Context.MODE_PRIVATE);
		// The host's part: Robolectric's MediaPlayer needs to be told each sound's length.
		int[] sounds = { R.raw.mantra_male, R.raw.mantra_female, R.raw.mahamritunjay_mantra, R.raw.shankh, R.raw.bell };
		for (int sound : sounds)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + sound),
					new ShadowMediaPlayer.MediaInfo(DURATION, 0));
	}

	private MantraActivity launch(Intent intent) {
		return Robolectric.buildActivity(MantraActivity.class, intent).setup().get();
	}

	private MantraActivity launch() {
		return launch(new Intent(context, MantraActivity.class));
	}

	private static MantraFragment tab(MantraActivity activity, int position) {
		return (MantraFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
	}

	private static void click(MantraFragment fragment, int id) {
		fragment.getView().findViewById(id).performClick();
	}

	/**
	 * The counter reads "current repeat/limit", for example "1/11".
	 */
	private static String count(MantraFragment fragment) {
		return fragment.countText.getText().toString();
	}

	private static void finishOnePlay() {
		// One millisecond beyond the sound's length, so the completion due at 100 ms has surely
		// run.
		ShadowLooper.idleMainLooper(DURATION + 1, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	@Test
	public void playRepeatsToTheLimitThenStops() {
		MantraFragment fragment = tab(launch(), 0);
		click(fragment, R.id.pause);
		// The first press starts repeat 1 of the default limit of 11.
		assertEquals("1/11", count(fragment));
		assertTrue(fragment.mantraPlayer.isPlaying());
		// Each completion replays the mantra and raises the count, from 2/11 up to 11/11.
		for (int i = 2; i <= 11; i++) {
			finishOnePlay();
			assertEquals(i + "/11", count(fragment));
			assertTrue(fragment.mantraPlayer.isPlaying());
		}
		// The completion after the eleventh repeat ends the session and hides the counter.
		finishOnePlay();
		assertFalse(fragment.playing);
		assertEquals(View.INVISIBLE, fragment.countText.getVisibility());

		// The next play starts a new session from the first repeat.
		click(fragment, R.id.pause);
		assertEquals("1/11", count(fragment));
	}

	@Test
	public void countButtonsChangeTheLimitWhilePlaying() {
		MantraFragment fragment = tab(launch(), 1);
		click(fragment, R.id.pause);
		finishOnePlay();
		// Raising the limit during play keeps the current repeat: after one completion the count
		// is 2, so choosing 21 shows "2/21".
		click(fragment, R.id.img_21);
		assertEquals("2/21", count(fragment));
		click(fragment, R.id.img_108);
		assertEquals("2/108", count(fragment));
		// Twenty more completions take the count from 2 to 22.
		for (int i = 0; i < 20; i++)
			finishOnePlay();
		assertEquals("22/108", count(fragment));
		// Lowering the limit below the current repeat is ignored.
		click(fragment, R.id.img_11);
		assertEquals("22/108", count(fragment));
		// A limit of 51 is still above repeat 22, so it takes effect.
		click(fragment, R.id.img_51);
		assertEquals("22/51", count(fragment));
	}

	@Test
	public void pauseResumesTheSamePlayerAndStopResets() {
		MantraFragment fragment = tab(launch(), 0);
		click(fragment, R.id.pause);
		android.media.MediaPlayer player = fragment.mantraPlayer;
		finishOnePlay();
		// The second press pauses; the looper time that passes while paused must not advance the
		// count.
		click(fragment, R.id.pause);
		assertFalse(player.isPlaying());
		finishOnePlay();
		assertEquals("2/11", count(fragment));
		click(fragment, R.id.pause);
		// Resuming reuses the same MediaPlayer rather than creating a new one.
		assertSame(player, fragment.mantraPlayer);
		assertTrue(player.isPlaying());

		click(fragment, R.id.img_21);
		// Stop resets even after 21 was chosen: repeatCount goes to 0 and repeatLimit back to 10,
		// the stored form of the shown 11, and the player is released.
		click(fragment, R.id.stop);
		assertFalse(fragment.playing);
		assertEquals(View.INVISIBLE, fragment.countText.getVisibility());
		assertEquals(0, fragment.repeatCount);
		assertEquals(10, fragment.repeatLimit);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void shankhAndBellPlayTheirSounds() {
		MantraFragment fragment = tab(launch(), 0);
		click(fragment, R.id.shankh);
		click(fragment, R.id.bel);
		assertTrue(fragment.shankhPlayer.isPlaying());
		assertTrue(fragment.bellPlayer.isPlaying());
		assertEquals(R.raw.shankh, shadowOf(fragment.shankhPlayer).getSourceResId());
		finishOnePlay();
		// Each one-shot player is released and its field set to null once it completes.
		assertNull(fragment.shankhPlayer);
		assertNull(fragment.bellPlayer);
	}

	@Test
	public void changingTabsPausesTheHiddenTabAndResumesTheShownOne() {
		MantraActivity activity = launch();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(activity.getString(R.string.mantra_2), ((TextView) tabs.getChildAt(1)).getText().toString());
		MantraFragment first = tab(activity, 0);
		click(first, R.id.pause);

		// Showing the second tab pauses the first tab's mantra; going back resumes it.
		tabs.getChildAt(1).performClick();
		assertFalse(first.mantraPlayer.isPlaying());
		tabs.getChildAt(0).performClick();
		assertTrue(first.mantraPlayer.isPlaying());
	}

	/**
	 * Clicking stop on a tab that is not playing shows the alarm dialog, taken here as the latest
	 * dialog.
	 */
	private Dialog openAlarmDialog(MantraFragment fragment) {
		click(fragment, R.id.stop);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Sets the date and then the time through their picker dialogs, idling the looper after each
	 * confirmation so its callback runs before the next picker opens; seconds are never set.
	 */
	private static void pickMoment(Dialog alarm, Calendar when) {
		alarm.findViewById(R.id.setDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DATE));
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		alarm.findViewById(R.id.setTime).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
		time.getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void setSchedulesADailyAlarmThatPlaysTheChosenCountWhenItFires() {
		MantraFragment fragment = tab(launch(), 1);
		Dialog alarm = openAlarmDialog(fragment);
		alarm.findViewById(R.id.checkBox).performClick();
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DATE, 1);
		// Seconds and milliseconds are zeroed because the pickers work only to the minute.
		when.set(Calendar.SECOND, 0);
		when.set(Calendar.MILLISECOND, 0);
		pickMoment(alarm, when);
		// radio3 selects a count of 108.
		alarm.findViewById(R.id.radio3).performClick();
		alarm.findViewById(R.id.set).performClick();

		assertEquals("Alarm has been setted.", ShadowToast.getTextOfLatestToast());
		ShadowAlarmManager.ScheduledAlarm scheduled = alarms().peekNextScheduledAlarm();
		// Compared in whole minutes since the epoch, since the trigger keeps only the picked
		// minute.
		assertEquals(when.getTimeInMillis() / 60000, scheduled.getTriggerAtMs() / 60000);
		assertEquals(AlarmManager.INTERVAL_DAY, scheduled.getIntervalMs());
		assertEquals(RepeatAlarm.class.getName(),
				shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName());
		// 107 is the stored form of 108, and repeatid 2 names tab 1, one above its position.
		assertEquals(107, prefs.getInt("count", 0));
		assertEquals(2, prefs.getInt("repeatid", 0));
		assertTrue(prefs.getBoolean("alarm_activate", false));

		// Reopened, the dialog shows the saved alarm with its count.
		Dialog again = openAlarmDialog(fragment);
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox)).isChecked());
		assertTrue(((android.widget.RadioButton) again.findViewById(R.id.radio3)).isChecked());
		again.dismiss();

		// When it fires, the saved tab plays 108 times and the alarm is cleared, also in AlarmManager.
		MantraActivity fired = launch(new Intent(context, MantraActivity.class).putExtra("Alarm", true));
		MantraFragment playing = tab(fired, 1);
		assertEquals("1/108", count(playing));
		assertNull(alarms().getNextScheduledAlarm());
		// Moving to another page pauses the playing one.
		((android.support.v4.view.ViewPager) fired.findViewById(R.id.viewpager)).setCurrentItem(0);
		assertFalse(playing.mantraPlayer.isPlaying());
	}

	@Test
	public void setRefusesAPastMoment() {
		Dialog alarm = openAlarmDialog(tab(launch(), 0));
		alarm.findViewById(R.id.checkBox).performClick();
		Calendar when = Calendar.getInstance();
		// Yesterday, so the moment is in the past and must be refused.
		when.add(Calendar.DATE, -1);
		pickMoment(alarm, when);
		alarm.findViewById(R.id.set).performClick();
		assertEquals("Please enter correct date and time.", ShadowToast.getTextOfLatestToast());
		assertNull(alarms().getNextScheduledAlarm());
		// A refused set leaves the dialog open for correction.
		assertTrue(alarm.isShowing());
	}

	@Test
	public void uncheckingCancelsTheSavedAlarmAndCancelResetsThePickers() {
		MantraFragment fragment = tab(launch(), 0);
		Dialog alarm = openAlarmDialog(fragment);
		alarm.findViewById(R.id.checkBox).performClick();
		Calendar when = Calendar.getInstance();
		when.add(Calendar.HOUR_OF_DAY, 2);
		pickMoment(alarm, when);
		// After both pickers are confirmed, dt reads 2; cancel then puts dt and tt back to 0.
		assertEquals(2, prefs.getInt("dt", 0));
		alarm.findViewById(R.id.cancel).performClick();
		assertEquals(0, prefs.getInt("dt", -1));
		assertEquals(0, prefs.getInt("tt", -1));
		assertNull(alarms().getNextScheduledAlarm());

		alarm = openAlarmDialog(fragment);
		alarm.findViewById(R.id.checkBox).performClick();
		pickMoment(alarm, when);
		alarm.findViewById(R.id.set).performClick();
		// A successful set leaves id at 1111; cancelling the alarm later puts it at 1000.
		assertEquals(1111, prefs.getInt("id", 0));

		// Back on a dialog for the saved alarm points the pickers at it again.
		alarm = openAlarmDialog(fragment);
		pickMoment(alarm, when);
		// Back on the dialog for the saved alarm leaves dt at 1.
		alarm.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals(1, prefs.getInt("dt", -1));

		alarm = openAlarmDialog(fragment);
		// Unchecking on a dialog for the saved alarm and pressing set cancels it in AlarmManager
		// too.
		alarm.findViewById(R.id.checkBox).performClick();
		alarm.findViewById(R.id.set).performClick();
		assertEquals("Alarm has been cancelled.", ShadowToast.getTextOfLatestToast());
		assertNull(alarms().getNextScheduledAlarm());
		assertEquals(1000, prefs.getInt("id", 0));
	}

	@Test
	public void repeatAlarmOpensTheMantraScreen() {
		// An empty intent is enough; the receiver must start MantraActivity with the Alarm extra
		// and FLAG_ACTIVITY_NEW_TASK, which starting an activity from a non-activity context
		// requires.
		new RepeatAlarm().onReceive(context, new Intent());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MantraActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("Alarm", false));
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void alarmLaunchPlaysTheSavedMantraWithTheSavedCount() {
		// commit writes synchronously, so the values are in place before the activity reads them.
		prefs.edit().putInt("repeatid", 3).putInt("count", 20).putBoolean("alarm_activate", true).commit();
		MantraActivity activity = launch(new Intent(context, MantraActivity.class).putExtra("Alarm", true));
		// repeatid 3 selects page 2.
		assertEquals(2, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
		MantraFragment fragment = tab(activity, 2);
		assertTrue(fragment.mantraPlayer.isPlaying());
		assertEquals(R.raw.mahamritunjay_mantra, shadowOf(fragment.mantraPlayer).getSourceResId());
		// A saved count of 20 shows as a limit of 21.
		assertEquals("1/21", count(fragment));
		// The launch clears alarm_activate, which is why the next launch with the Alarm extra
		// plays nothing.
		assertFalse(prefs.getBoolean("alarm_activate", true));

		// A later launch from a stale alarm plays nothing.
		MantraFragment stale = tab(launch(new Intent(context, MantraActivity.class).putExtra("Alarm", true)), 2);
		assertNull(stale.mantraPlayer);
	}
}
