/*
 * Robolectric tests of the notification settings and the alarm they schedule: launching sets a
 * repeating alarm, SettingsActivity shows and changes its preferences, and firing the alarm's
 * PendingIntent runs OnAlarmReceiver against a service sheet. fireAlarmWithServiceSheetFirstDated
 * makes AsyncTask run inline and idles the main looper, so the background parse and the
 * notification both finish before the asserts. The main sheet's one post supplies the last-updated
 * date that the receiver compares with.
 */
package com.brireto.gotnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.brireto.gotnews.service.OnAlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class SettingsTest extends TestApp {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void writeSheets() throws Exception {
		write("main.tsv", HEADING + "NEWS\tLoaded post\tHerald\thttps://example.com/1\t\t\t10/12/2026 12:00:00\n");
	}

	private ShadowAlarmManager.ScheduledAlarm alarm() {
		// The next alarm the AlarmManager shadow holds, or null when none is scheduled.
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	private Notification fireAlarmWithServiceSheetFirstDated(String date) throws Exception {
		write("service.tsv", HEADING + "NEWS\tDragons sighted\tHerald\thttps://example.com/2\t\t\t" + date + "\n");
		// Work handed to AsyncTask runs at once on this thread; onPostExecute is queued to the
		// main looper, which the idle below runs.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		alarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(requests.contains("/service"));
		// The receiver clears the service arrays whether or not it notified.
		assertNull(Arrays.PostTitleService);
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(notifications).getNotification(Constants.notificationID);
	}

	@Test
	public void settingsShowTheNotificationPreferencesAndAChangedFrequencyReschedules() throws Exception {
		launch();
		// 360 minutes, six hours, is the frequency before any change.
		assertEquals(360 * 60000L, alarm().interval);
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		assertEquals("Notifications", ((PreferenceCategory) settings.getPreferenceScreen().getPreference(0)).getTitle());
		assertTrue(((CheckBoxPreference) settings.findPreference("enable_notifications")).isChecked());
		ListPreference frequency = (ListPreference) settings.findPreference("notification_frequency");
		assertEquals("Every 6 hours", frequency.getSummary());

		// Calls the change listener as a user pick would, storing the value only if the listener
		// accepts it.
		if (frequency.getOnPreferenceChangeListener().onPreferenceChange(frequency, "60")) {
			frequency.setValue("60");
		}
		assertEquals("Every hour", frequency.getSummary());
		controller.pause().stop().destroy();
		// By the time the activity is destroyed, the alarm repeats every 60 minutes and still
		// targets OnAlarmReceiver.
		assertEquals(60 * 60000L, alarm().interval);
		assertEquals(OnAlarmReceiver.class.getName(),
				shadowOf(alarm().operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void leavingSettingsUnchangedKeepsTheAlarmAndTurningNotificationsOffCancelsIt() throws Exception {
		launch();
		ShadowAlarmManager.ScheduledAlarm scheduled = alarm();
		Robolectric.buildActivity(SettingsActivity.class).setup().destroy();
		// The same object shows that leaving unchanged settings did not reschedule.
		assertSame(scheduled, alarm());

		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		((CheckBoxPreference) controller.get().findPreference("enable_notifications")).setChecked(false);
		controller.destroy();
		// Unchecking notifications removes the alarm by the time the screen is destroyed.
		assertNull(alarm());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void extraLargeScreensShowTheHeaders() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(settings.onIsMultiPane());
		assertEquals(1, settings.getListAdapter().getCount());
		assertEquals("Notifications", ((PreferenceActivity.Header) settings.getListAdapter().getItem(0))
				.getTitle(settings.getResources()));
		assertTrue(settings.getFragmentManager().getFragments().get(0) instanceof SettingsActivity.NotificationPreferenceFragment);
	}

	@Test
	public void alarmNotifiesOfANewerPostThatOpensTheApp() throws Exception {
		launch();
		// The service sheet's first post is newer than the loaded one, so its title becomes the
		// notification text.
		Notification notification = fireAlarmWithServiceSheetFirstDated("11/12/2026 08:00:00");
		assertEquals("Dragons sighted", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alarmNotifiesOnlyWhenTheFirstPostIsNewerOrNothingWasSaved() throws Exception {
		// Before launch no last update is saved, so even an old post notifies.
		assertTrue(fireAlarmWithServiceSheetFirstDated("01/01/2020 00:00:00") != null);
		launch();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The same date as the loaded post is not after it, so no notification is posted.
		assertNull(fireAlarmWithServiceSheetFirstDated("10/12/2026 12:00:00"));
	}
}
