/*
 * Tests Seeyoulater's blocks against Robolectric's shadows of AlarmManager, NotificationManager
 * and PackageManager, with an AlarmForm screen recording each AlarmSet list as strings. A test
 * calls a block, then takeAlarm asserts that exactly one alarm is pending and removes it. A second
 * call under an id already in use must therefore replace the alarm, not add one. fire sends the
 * alarm's PendingIntent and returns the single notification it posts, and trigger times are
 * checked within a minute of now, taken in setUp under UTC.
 */
package com.selmefen.seeyoulater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.util.YailList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/** Seeyoulater's blocks, run by both parts: set through a screen, fired as Android would fire them. */
@RunWith(RobolectricTestRunner.class)
public class SeeyoulaterTest {
  private static final long MINUTE = 60_000L;
  private static final long HOUR = 60 * MINUTE;

  /** A screen with an AlarmSet block, which keeps each list as text, the way an app stores it. */
  public static class AlarmForm extends Form {
    /**
     * Kept as string arrays, so a list can later be rebuilt into a YailList for RestartAlarm and
     * compared item by item.
     */
    final List<String[]> alarmSets = new ArrayList<>();

    @Override
    public boolean dispatchEvent(Component component, String eventName, Object... args) {
      if (!eventName.equals("AlarmSet")) {
        return false;
      }
      // args[0] is taken to be the list; toStringArray renders each item as text, so 7 becomes "7"
      // and true becomes "true".
      alarmSets.add(((YailList) args[0]).toStringArray());
      return true;
    }
  }

  private AlarmForm form;
  private Seeyoulater seeyoulater;
  private ShadowAlarmManager alarms;
  private NotificationManager notificationManager;
  private long now;

  @Before
  public void setUp() {
    // No daylight saving time shifts the hours that the tests count.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    form = Robolectric.buildActivity(AlarmForm.class).setup().get();
    seeyoulater = new Seeyoulater(form);
    alarms = shadowOf((AlarmManager) form.getSystemService(Context.ALARM_SERVICE));
    notificationManager = (NotificationManager) form.getSystemService(Context.NOTIFICATION_SERVICE);
    now = System.currentTimeMillis();
  }

  /** The one alarm now scheduled, taken off AlarmManager. */
  private ScheduledAlarm takeAlarm() {
    assertEquals(1, alarms.getScheduledAlarms().size());
    return alarms.getNextScheduledAlarm();
  }

  /** Fires the alarm as AlarmManager would and gives the notification it posts. */
  private Notification fire(ScheduledAlarm alarm) throws Exception {
    // Cleared first, so the size check below counts only what this alarm posts.
    notificationManager.cancelAll();
    alarm.operation.send();
    // send() queues the broadcast on the main looper; idling it runs the receiver, which posts the
    // notification before it is read.
    ShadowLooper.idleMainLooper();
    List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
    assertEquals(1, posted.size());
    return posted.get(0);
  }

  /** Within the minute: the blocks keep the seconds of the moment they run. */
  private static void assertAbout(long expected, long actual) {
    // A strict bound: for an expected 9:30:30, anything after 9:29:30 and before 9:31:30 passes.
    assertTrue("expected about " + expected + " but was " + actual, Math.abs(actual - expected) < MINUTE);
  }

  private static String text(Notification notification) {
    return notification.extras.getString(Notification.EXTRA_TITLE) + " / "
        + notification.extras.getString(Notification.EXTRA_TEXT);
  }

  @Test
  public void executeOnceNotifiesAtTheDateAndOpensScreen1WithTheStartValue() throws Exception {
    // Month 3 is March, as the expected Calendar.MARCH shows, so months count from 1 here; the
    // last two arguments are the start value and the id.
    seeyoulater.ExecuteOnce(2030, 3, 14, 9, 30, "Dentist", "At half past nine", "dentist", 7);
    ScheduledAlarm alarm = takeAlarm();
    // Without PersistentAlarm the type is RTC, which does not wake a sleeping device.
    assertEquals(AlarmManager.RTC, alarm.getType());
    // Second 30 is the middle of the minute: whatever seconds from 0 to 59 the block keeps, the
    // trigger lies within 30 s of 9:30:30.
    assertAbout(new GregorianCalendar(2030, Calendar.MARCH, 14, 9, 30, 30).getTimeInMillis(), alarm.getTriggerAtMs());
    // Positions as these tests read them: 0 is the id and 1 the kind (1 here, 2 for
    // ExecuteFromStartTime, 3 for ExecuteInFixedDay). Positions 2 to 6 hold the date and time, 7
    // the weekday and 8 the interval (both 0 here), 9 to 11 the texts and start value, and 14 the
    // repeat flag.
    assertEquals("[7, 1, 2030, 3, 14, 9, 30, 0, 0, Dentist, At half past nine, dentist, true, true, false]",
        Arrays.toString(form.alarmSets.get(0)));
    assertEquals("Alarm set", ShadowToast.getTextOfLatestToast());

    Notification notification = fire(alarm);
    assertEquals("Dentist / At half past nine", text(notification));
    // Set again under the same id, an alarm shows the new texts; a later notification leaves the
    // earlier one's tap working.
    seeyoulater.ExecuteOnce(2030, 3, 14, 10, 0, "Dentist", "At ten", "dentist", 8);
    seeyoulater.ExecuteOnce(2030, 3, 14, 10, 0, "Doctor", "At ten", "doctor", 8);
    assertEquals("Doctor / At ten", text(fire(takeAlarm())));
    notification.contentIntent.send();
    Intent opened = shadowOf(form.getApplication()).getNextStartedActivity();
    // The tap targets the app package's Screen1, the first screen of an App Inventor app, and
    // carries the block's start value under APP_INVENTOR_START.
    assertEquals(form.getPackageName() + ".Screen1", opened.getComponent().getClassName());
    assertEquals("dentist", opened.getStringExtra("APP_INVENTOR_START"));

    seeyoulater.PersistentAlarm(true);
    seeyoulater.ExecuteOnce(2030, 3, 14, 9, 30, "Dentist", "At half past nine", "dentist", 8);
    assertEquals(AlarmManager.RTC_WAKEUP, takeAlarm().getType());
  }

  @Test
  public void executeAfterDelayFiresOnceAfterTheDelayOrRepeatsFromNow() {
    seeyoulater.ExecuteAfterDelay(40000, false, "Tea", "Ready", "tea", 1);
    ScheduledAlarm once = takeAlarm();
    assertEquals(AlarmManager.RTC, once.getType());
    // MINUTE is a long, so 40000 × 60 000 = 2 400 000 000 ms stays exact, though it is past the
    // int maximum of 2 147 483 647.
    assertAbout(now + 40000 * MINUTE, once.getTriggerAtMs());
    assertEquals(0, once.getIntervalMs());

    seeyoulater.ExecuteAfterDelay(40000, true, "Tea", "Ready", "tea", 2);
    ScheduledAlarm repeating = takeAlarm();
    // With repeat on, the first trigger is now and the delay becomes the interval.
    assertAbout(now, repeating.getTriggerAtMs());
    assertEquals(40000 * MINUTE, repeating.getIntervalMs());

    // Below MinimumDelay, the delay becomes MinimumDelay.
    seeyoulater.MinimumDelay(30);
    seeyoulater.ExecuteAfterDelay(20, false, "Tea", "Ready", "tea", 3);
    assertAbout(now + 30 * MINUTE, takeAlarm().getTriggerAtMs());
  }

  @Test
  public void executeFromStartTimeStartsTodayOrTomorrowWhenTheTimeHasPassed() throws Exception {
    Calendar later = Calendar.getInstance();
    // Adding to HOUR_OF_DAY rolls the date over, so 23:10 gives 01:10 the next day, still two
    // hours ahead.
    later.add(Calendar.HOUR_OF_DAY, 2);
    seeyoulater.ExecuteFromStartTime(later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE), 40000, true,
        "Walk", "Go out", "walk", 4);
    ScheduledAlarm repeating = takeAlarm();
    assertAbout(now + 2 * HOUR, repeating.getTriggerAtMs());
    assertEquals(40000 * MINUTE, repeating.getIntervalMs());
    String[] set = form.alarmSets.get(0);
    assertEquals(15, set.length);
    // For this block index 1 is 2, index 8 holds the 40000-minute interval and index 14 the repeat
    // flag.
    assertEquals(Arrays.asList("4", "2", "40000", "true"), Arrays.asList(set[0], set[1], set[8], set[14]));

    Calendar earlier = Calendar.getInstance();
    earlier.add(Calendar.HOUR_OF_DAY, -2);
    seeyoulater.ExecuteFromStartTime(earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE), 30, false,
        "Run", "Go fast", "run", 5);
    // Same id 5 with new texts: the alarm is replaced, and firing it shows Walk, not Run.
    seeyoulater.ExecuteFromStartTime(earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE), 30, false,
        "Walk", "Go out", "walk", 5);
    ScheduledAlarm once = takeAlarm();
    // The start time has already passed today, so the first run is tomorrow: now − 2 h + 24 h =
    // now + 22 h.
    assertAbout(now + 22 * HOUR, once.getTriggerAtMs());
    // Repeat off gives a one-shot alarm with interval 0, even though 30 minutes was passed.
    assertEquals(0, once.getIntervalMs());
    assertEquals("Walk / Go out", text(fire(once)));
  }

  @Test
  public void executeInFixedDayFiresOnTheWeekdayWeeklyOrOnce() {
    Calendar inTwoDays = Calendar.getInstance();
    // The expected moment is two days on at 10:15, keeping the current seconds, which assertAbout
    // tolerates.
    inTwoDays.add(Calendar.DAY_OF_YEAR, 2);
    inTwoDays.set(Calendar.HOUR_OF_DAY, 10);
    inTwoDays.set(Calendar.MINUTE, 15);
    // Calendar numbers weekdays from 1 for Sunday to 7 for Saturday, and the block is given that
    // same number.
    int weekday = inTwoDays.get(Calendar.DAY_OF_WEEK);
    seeyoulater.PersistentAlarm(true);
    seeyoulater.ExecuteInFixedDay(weekday, 10, 15, true, "Bins", "Put them out", "bins", 6);
    ScheduledAlarm weekly = takeAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, weekly.getType());
    assertAbout(inTwoDays.getTimeInMillis(), weekly.getTriggerAtMs());
    assertEquals(7 * 24 * HOUR, weekly.getIntervalMs());
    String[] set = form.alarmSets.get(0);
    assertEquals(Arrays.asList("6", "3", "10", "15", "" + weekday, "true"),
        Arrays.asList(set[0], set[1], set[5], set[6], set[7], set[14]));
    assertEquals("Alarm set with daily interval", ShadowToast.getTextOfLatestToast());

    seeyoulater.ExecuteInFixedDay(weekday, 10, 15, false, "Bins", "Put them out", "bins", 7);
    ScheduledAlarm once = takeAlarm();
    assertAbout(inTwoDays.getTimeInMillis(), once.getTriggerAtMs());
    assertEquals(0, once.getIntervalMs());

    // Today's weekday at a time already past is next week.
    Calendar nextWeek = Calendar.getInstance();
    seeyoulater.ExecuteInFixedDay(nextWeek.get(Calendar.DAY_OF_WEEK), 0, 0, false, "Bins", "Put them out", "bins", 8);
    nextWeek.set(Calendar.HOUR_OF_DAY, 0);
    nextWeek.set(Calendar.MINUTE, 0);
    // For a run on a Wednesday at 14:00, the alarm is due the next Wednesday at 00:00, 6 days 10
    // hours ahead.
    nextWeek.add(Calendar.DAY_OF_YEAR, 7);
    assertAbout(nextWeek.getTimeInMillis(), takeAlarm().getTriggerAtMs());
  }

  @Test
  public void cancelAnEventReplacesTheAlarmWithACancelledNoticeDueNow() throws Exception {
    seeyoulater.ExecuteAfterDelay(60, false, "Tea", "Ready", "tea", 9);
    // CancelAnEvent leaves one pending alarm, due now, whose notification names the id instead of
    // the original texts.
    seeyoulater.CancelAnEvent(9);
    assertEquals("Alarm cancelled", ShadowToast.getTextOfLatestToast());
    ScheduledAlarm replaced = takeAlarm();
    assertAbout(now, replaced.getTriggerAtMs());
    assertEquals("Alarm Cancelled / id: 9", text(fire(replaced)));
  }

  @Test
  public void notifyAtRestartTurnsTheBootNoticeOnAndOff() throws Exception {
    PackageManager packages = form.getPackageManager();
    ComponentName boot = new ComponentName(form, Seeyoulater.BootReceiver.class);
    // NotifyAtRestart switches the BootReceiver component's enabled state in PackageManager, which
    // decides whether the boot broadcast reaches it.
    seeyoulater.NotifyAtRestart(true);
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(boot));
    assertEquals("Alarm Enabled After Reboot", ShadowToast.getTextOfLatestToast());

    // Robolectric delivers the broadcast to the now enabled receiver; idling the looper lets it
    // run and schedule a wake-up alarm due at once.
    form.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    ShadowLooper.idleMainLooper();
    ScheduledAlarm atBoot = takeAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, atBoot.getType());
    assertAbout(now, atBoot.getTriggerAtMs());
    Notification notice = fire(atBoot);
    assertEquals("My app notification service / This app request your attention, click to launch", text(notice));
    // The channel the notice names must exist, because Android 8 and later show no notification
    // posted to a missing channel.
    assertNotNull(notificationManager.getNotificationChannel(notice.getChannelId()));

    seeyoulater.NotifyAtRestart(false);
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(boot));
  }

  @Test
  public void restartAlarmSchedulesTheSavedAlarmAgain() {
    Calendar later = Calendar.getInstance();
    later.add(Calendar.HOUR_OF_DAY, 3);
    seeyoulater.ExecuteOnce(2030, 3, 14, 9, 30, "Once", "a", "a", 1);
    seeyoulater.ExecuteFromStartTime(later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE), 40, true,
        "Start", "b", "b", 2);
    // (day + 1) % 7 + 1 moves two days on within 1 to 7: Friday 6 gives 7 % 7 + 1 = 1, Sunday, and
    // Saturday 7 gives 2, Monday.
    int twoDaysOn = (later.get(Calendar.DAY_OF_WEEK) + 1) % 7 + 1;
    seeyoulater.ExecuteInFixedDay(twoDaysOn, 10, 15, true, "Day", "c", "c", 3);
    // Snapshot taken before the empty loop drops every alarm, since getNextScheduledAlarm removes
    // each alarm it returns.
    List<ScheduledAlarm> saved = new ArrayList<>(alarms.getScheduledAlarms());
    assertEquals(3, saved.size());
    // Android forgets them, as at a reboot.
    while (alarms.getNextScheduledAlarm() != null) {
    }

    // Copied first, because each RestartAlarm raises AlarmSet again, which appends to
    // form.alarmSets while the loop reads it.
    List<String[]> lists = new ArrayList<>(form.alarmSets);
    for (String[] list : lists) {
      seeyoulater.RestartAlarm(YailList.makeList(Arrays.asList(list)));
    }
    List<ScheduledAlarm> restored = alarms.getScheduledAlarms();
    assertEquals(3, restored.size());
    // Restored alarms must match the saved ones in order, type, trigger and interval, and the
    // re-raised lists at indices 3 to 5 must equal their sources.
    for (int i = 0; i < 3; i++) {
      assertEquals(saved.get(i).getType(), restored.get(i).getType());
      assertAbout(saved.get(i).getTriggerAtMs(), restored.get(i).getTriggerAtMs());
      assertEquals(saved.get(i).getIntervalMs(), restored.get(i).getIntervalMs());
      assertEquals(Arrays.asList(lists.get(i)), Arrays.asList(form.alarmSets.get(3 + i)));
    }

    String[] otherType = lists.get(0).clone();
    // Kind 4 is not one the blocks produce; RestartAlarm schedules nothing for it, so the count
    // stays at 3.
    otherType[1] = "4";
    seeyoulater.RestartAlarm(YailList.makeList(Arrays.asList(otherType)));
    assertEquals(3, alarms.getScheduledAlarms().size());
  }

  @Test
  public void notificationSettingsShowOnThePostedNotification() throws Exception {
    // Style 2, priority level 1 and visibility level 1 should give BigTextStyle, PRIORITY_MAX and
    // VISIBILITY_SECRET on the posted notification.
    seeyoulater.SetStyle(2);
    seeyoulater.NotificationPriority(1);
    seeyoulater.NotificationVisibility(1);
    seeyoulater.SetChannel("news");
    seeyoulater.ExecuteAfterDelay(15, false, "News", "A long text", "news", 1);
    Notification big = fire(takeAlarm());
    assertEquals(Notification.BigTextStyle.class.getName(), big.extras.getString(Notification.EXTRA_TEMPLATE));
    assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), big.sound);
    assertEquals(Notification.PRIORITY_MAX, big.priority);
    assertEquals(Notification.VISIBILITY_SECRET, big.visibility);
    assertEquals("news", big.getChannelId());
    assertNotNull(notificationManager.getNotificationChannel("news"));

    // Out of range, the style and the priority fall back to their defaults.
    seeyoulater.SetStyle(7);
    seeyoulater.Sound(false);
    seeyoulater.NotificationPriority(9);
    seeyoulater.NotificationVisibility(2);
    seeyoulater.ExecuteAfterDelay(15, false, "News", "Short", "news", 2);
    Notification plain = fire(takeAlarm());
    assertNull(plain.extras.getString(Notification.EXTRA_TEMPLATE));
    assertNull(plain.sound);
    assertEquals(Notification.PRIORITY_DEFAULT, plain.priority);
    assertEquals(Notification.VISIBILITY_PRIVATE, plain.visibility);

    // An app icon that is no bitmap, as the adaptive default icon, is drawn into one.
    form.getApplicationInfo().icon = 0;
    seeyoulater.ExecuteAfterDelay(15, false, "News", "Short", "news", 3);
    assertNotNull(fire(takeAlarm()).getLargeIcon());
  }

  @Test
  public void priorityAndVisibilityLevelsRunFromHighestToLowest() {
    int[] priorities = {Notification.PRIORITY_MAX, Notification.PRIORITY_HIGH, Notification.PRIORITY_DEFAULT,
        Notification.PRIORITY_LOW, Notification.PRIORITY_MIN};
    for (int level = 1; level <= 5; level++) {
      // Levels count down from the top: level 1 gives PRIORITY_MAX (2) and level 5 PRIORITY_MIN
      // (−2), while visibility goes from SECRET (−1) through PRIVATE (0) to PUBLIC (1).
      assertEquals(priorities[level - 1], seeyoulater.SetPriority(level));
    }
    int[] visibilities = {Notification.VISIBILITY_SECRET, Notification.VISIBILITY_PRIVATE,
        Notification.VISIBILITY_PUBLIC};
    for (int level = 1; level <= 3; level++) {
      assertEquals(visibilities[level - 1], seeyoulater.SetVisibility(level));
    }
  }

  @Test
  public void showToastFalseShowsNoToast() {
    seeyoulater.ShowToast(false);
    seeyoulater.ExecuteOnce(2030, 3, 14, 9, 30, "Dentist", "At half past nine", "dentist", 7);
    takeAlarm();
    // Robolectric resets shown toasts between tests, so a count of 0 means this block showed none.
    assertEquals(0, ShadowToast.shownToastCount());
  }
}
