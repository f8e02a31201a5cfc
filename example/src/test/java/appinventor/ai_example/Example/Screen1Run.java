/*
 * Runs Screen1 end to end and prints a transcript. It shows the first screen's capture state and
 * label, then its toasts, then each alarm AlarmManager holds, with due time, repeat interval and
 * wake type, and sends that alarm at once with the notification it posts. Finally it sends the
 * last notification's content intent, builds the recorded activity start into a second Screen1 and
 * shows that screen.
 */
package appinventor.ai_example.Example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Starts the example app under Robolectric, which stands for the device: it opens Screen1, plays
 * Android's alarm service by sending each alarm that Screen1 set, prints what a user would see,
 * then taps the last notification. Not a test: the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Screen1Run {
  @Test
  public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Screen1 screen = Robolectric.buildActivity(Screen1.class).setup().get();
    show(screen);
    for (Toast toast : shadowOf(app).getShownToasts()) {
      // The text is read by reflection from the toast's shadow, which keeps it in a field named
      // text.
      System.out.println("Toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
    }

    SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification last = null;
    for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
      System.out.println("\nAlarm due " + time.format(new Date(alarm.getTriggerAtMs()))
          + (alarm.getIntervalMs() > 0 ? ", every " + alarm.getIntervalMs() / 60000 + " min" : "")
          + (alarm.getType() == AlarmManager.RTC_WAKEUP ? ", wakes the device" : "") + ": sent");
      alarm.operation.send();
      // Sending only queues the broadcast; idling the main looper runs the receiver, so the
      // notification is posted before it is read.
      ShadowLooper.idleMainLooper();
      // Notifications posted within the same second share an id: the newest is the one shown.
      last = shadowOf(notifications).getAllNotifications().get(0);
      System.out.println("Notification: " + last.extras.getString(Notification.EXTRA_TITLE)
          + " / " + last.extras.getString(Notification.EXTRA_TEXT));
    }

    System.out.println("\nTap on the notification " + last.extras.getString(Notification.EXTRA_TITLE));
    last.contentIntent.send();
    // Under Robolectric the tap starts nothing; the shadow application records the intent, which
    // is fetched here and passed to the second buildActivity.
    Intent opened = shadowOf(app).getNextStartedActivity();
    System.out.println("Opens " + opened.getComponent().getClassName());
    show(Robolectric.buildActivity(Screen1.class, opened).setup().get());
  }

  private static void show(Screen1 screen) {
    // Any nonzero result means FLAG_SECURE is on, which keeps the window out of screenshots and
    // recordings.
    boolean secure = (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    System.out.println("Screen1 (" + (secure ? "screen capture blocked" : "screen capture allowed") + "):\n"
        + screen.Label1.getText());
  }
}
