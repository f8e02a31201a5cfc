/*
 * Schedules notifications through AlarmManager for an App Inventor app. An alarm can fire after a
 * delay, at a time of day with optional repeat, on a weekday with optional weekly repeat, or once
 * at a date and time. Each scheduling method packs the caller's title, message and start value,
 * plus the component's current sound, style, channel, priority and visibility, into extras of a
 * broadcast to AlarmReceiver, keyed by idNumber. The date, time-of-day and weekday methods then
 * fire AlarmSet with a list that describes the alarm, and RestartAlarm reads that list back to
 * schedule the alarm again. When an alarm fires, AlarmReceiver posts a notification that opens
 * Screen1 with the start value; BootReceiver, when enabled, posts one default notification after
 * boot.
 */
package com.selmefen.seeyoulater;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.PropertyCategory;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesBroadcastReceivers;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.annotations.androidmanifest.ActionElement;
import com.google.appinventor.components.annotations.androidmanifest.IntentFilterElement;
import com.google.appinventor.components.annotations.androidmanifest.ReceiverElement;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.util.YailList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The annotations declare two receivers in the manifest. AlarmReceiver has no intent filter, so it
 * is reached through explicit intents such as the ones built here. BootReceiver filters on
 * BOOT_COMPLETED, which needs the declared RECEIVE_BOOT_COMPLETED permission.
 */
@DesignerComponent(version = Seeyoulater.VERSION,
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        description = "Program a notification to be sent after a delay, at a fixed time, with wake-up capability and different nuances (with after reboot capability)",
        iconName = "aiwebres/shield.png")
@SimpleObject(external = true)
@UsesBroadcastReceivers(
    receivers = {
        @ReceiverElement(
            name = "com.selmefen.seeyoulater.Seeyoulater$AlarmReceiver")
        ,
        @ReceiverElement(
            intentFilters = {
                @IntentFilterElement(
                    actionElements = {
                        @ActionElement(
                            name = "android.intent.action.BOOT_COMPLETED")}
                )},
            name = "com.selmefen.seeyoulater.Seeyoulater$BootReceiver")
    }
)
@UsesPermissions(permissionNames = "android.permission.RECEIVE_BOOT_COMPLETED")

public class Seeyoulater extends AndroidNonvisibleComponent implements Component {
  
  public static final int VERSION = 25;

  private static final String LOG_TAG = "TizianoCM";

  // Fetched again from the context at the start of each scheduling method, so it is never used
  // before being set.
  private AlarmManager alarmMgr;
  
  private Context context;

  // Holds the PendingIntent built by the latest scheduling call, and each call overwrites it.
  // Cancelling goes by idNumber, not by this field.
  private PendingIntent alarmIntent;
  
  // Picks RTC_WAKEUP over RTC in the time-of-day, weekday and date methods. The delay method
  // always uses RTC.
  private boolean wakeUp = false;
  
  private boolean showToast = true;

  private boolean sound = true;
  
  // SetStyle keeps this in 0..2. AlarmReceiver reads 0 as plain with no sound, 1 as plain with
  // optional sound, and 2 as BigText with optional sound.
  private int style = STYLE_DEFAULT;
  
  private String channel = CHANNEL_DEFAULT;

  // Lower bound in minutes for ExecuteFromStartTime and ExecuteAfterDelay. MinimumDelay stores any
  // value as given.
  int minDelay = DEFAULT_MIN_DELAY;

  // Held on the 1..5 scale, not as a Notification constant. SetPriority converts it only when an
  // alarm is scheduled, so a change affects alarms set afterwards, not ones already pending.
  int priority = M_PRIORITY_DEFAULT;

  // Held on the 1..3 scale and converted by SetVisibility when an alarm is scheduled, like
  // priority.
  int visibility = M_VISIBILITY_DEFAULT;

  private static final int DEFAULT_MIN_DELAY = 15;

  // AlarmReceiver also falls back to this when an intent has no channel extra, as with the intent
  // from BootReceiver.
  private static final String CHANNEL_DEFAULT = "MChannel";

  // TITLE_DEFAULT, MESSAGE_DEFAULT and STARTVALUE_DEFAULT fill the single notification that
  // BootReceiver schedules after boot.
  private static final String TITLE_DEFAULT = "My app notification service";

  private static final String MESSAGE_DEFAULT = "This app request your attention, click to launch";

  private static final int M_PRIORITY_DEFAULT = 3;

  private static final int M_VISIBILITY_DEFAULT = 3;

  private static final int STYLE_DEFAULT = 1;

  private static final String STARTVALUE_DEFAULT = "Restart";

  private static final int TODAY = 0;

  // The container is kept for its context, which later calls use to reach system services and the
  // package manager.
  public Seeyoulater(final ComponentContainer container) {

    super(container.$form());

    this.container = container;

    context = container.$context();

    Log.d(LOG_TAG, "Seeyoulater Created");
    
  }

  private ComponentContainer container;


  @SimpleFunction(
      description = " Can start an activity at a certain time and can repeat it, " +
          " the device must be powered. If repeat is FALSE the alarm is triggered once" +
          " else it will repeat after minutesToNextAlarm"
  )
   public void ExecuteFromStartTime
      (int startHour, int startMinute, int minutesToNextAlarm, boolean repeat,
          String title, String message, String startValue, int idNumber
      ) {
    
    // Any value below minDelay is replaced by minDelay. Values at or above minDelay pass
    // unchanged.
    minutesToNextAlarm = (minutesToNextAlarm < minDelay) ? minDelay : minutesToNextAlarm;

    SetTimeStartAndRepeat(startHour, startMinute, minutesToNextAlarm, repeat, title, message, startValue, idNumber);

  }

  // Schedules an alarm at the given hour and minute (moved to the next day if that time is not
  // after now), optionally repeating every MinutesToNextAlarm minutes.
  public void SetTimeStartAndRepeat(int ScheduledHour, int ScheduledMinute, int MinutesToNextAlarm, boolean repeat,
                                    String title, String message, String startValue, int idNumber) {

    alarmMgr = (AlarmManager) container.$context().getSystemService(Context.ALARM_SERVICE);

    // Every extra the receiver reads is set here. Priority and visibility are already converted to
    // Notification constants. The other scheduling methods set the same nine keys.
    Intent intent = new Intent(context, AlarmReceiver.class);

    intent.putExtra("title", title);
    intent.putExtra("message", message);
    intent.putExtra("sound", sound);
    intent.putExtra("startvalue", startValue);
    intent.putExtra("priority", SetPriority(priority));
    intent.putExtra("visibility", SetVisibility(visibility));
    intent.putExtra("ident", idNumber);
    intent.putExtra("style", style);
    intent.putExtra("channel", channel);

    // The request code is idNumber, so scheduling again with the same idNumber replaces the
    // earlier alarm. Extras are ignored when PendingIntents are matched, so a different title does
    // not create a second alarm; FLAG_UPDATE_CURRENT puts the new extras into the matching one.
    alarmIntent = PendingIntent.getBroadcast(context, idNumber, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    // calNow is a copy taken at the same instant. It is the reference for the past-time test after
    // calendar's hour and minute change.
    Calendar calendar = Calendar.getInstance();
    Calendar calNow = (Calendar) calendar.clone();

    // Set the alarm's trigger time to the time specified.
    calendar.setTimeInMillis(System.currentTimeMillis());
    // Only hour and minute are replaced. Seconds and milliseconds stay those of now, so the
    // trigger falls at the current second within the chosen minute.
    calendar.set(Calendar.HOUR_OF_DAY, ScheduledHour);
    calendar.set(Calendar.MINUTE, ScheduledMinute);

    // A time equal to or before now moves one day ahead. Example at 14:30:20: a request for 14:30
    // gives 14:30:20 today, which compares equal and so becomes tomorrow. A request for 14:31
    // stays today at 14:31:20, and one for 9:00 moves to tomorrow.
    if (calendar.compareTo(calNow) <= 0) {
      calendar.add(Calendar.DATE, 1);
    }

    if (repeat) {
      if (wakeUp) {
        // The 60000L literal makes the product long. In int arithmetic, 60000 times 35792 minutes
        // would pass Integer.MAX_VALUE and wrap. Example: 20 minutes gives 1,200,000 ms. Inexact
        // repeating lets the system shift deliveries to batch them with other alarms.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
            60000L * MinutesToNextAlarm, alarmIntent);
      } else {
        alarmMgr.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
            60000L * MinutesToNextAlarm, alarmIntent);
      }
      if (showToast) {
        Toast.makeText(context, "Alarm set", Toast.LENGTH_LONG).show();
      }
    } else {
      if (wakeUp) {
        // set delivers once. The interval in minutes is not used on this path, though it is still
        // saved below.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
      } else {
        alarmMgr.set(AlarmManager.RTC, calendar.getTimeInMillis(), alarmIntent);
      }
      if (showToast) {
        Toast.makeText(context, "Alarm set", Toast.LENGTH_LONG).show();
      }
    }
    // Type 2 tells RestartAlarm which method to call again. The year, month, day and weekday slots
    // are written as 1 and are not read back by the type-2 branch.
    SaveAlarmFile(2, 1, 1, 1, ScheduledHour, ScheduledMinute, 1, MinutesToNextAlarm, repeat, wakeUp, sound,
        title, message, startValue, idNumber);

  }

  @DesignerProperty(
      editorType = "string",
      defaultValue = CHANNEL_DEFAULT)
  @SimpleProperty(category = PropertyCategory.BEHAVIOR)
  public void SetChannel(String channel) {
    // Stored unchecked. On API 26 and later, AlarmReceiver creates a channel with this text as
    // both its id and its name.
    this.channel = channel;
  }

  @SimpleProperty(
      description = "Channel of notification, if you want you can specify a different channel here for every notification"
  )
  public String SetChannel() {
    return channel;
  }

  @DesignerProperty(editorType = "non_negative_integer", defaultValue = "" + STYLE_DEFAULT)
  @SimpleProperty(category = PropertyCategory.BEHAVIOR)
  public void SetStyle(int style) {
    // Values outside 0..2 fall back to STYLE_DEFAULT, so 5 or -1 becomes 1.
    this.style = (style < 0 || style > 2) ? STYLE_DEFAULT : style;
  }

  @SimpleProperty(
      description = "Style of notification, where 1 is Simple Style with one row notification, 2 Long Text (BigText) " +
          "Style, for longest text"
  )
  public int SetStyle() {
    return style;
  }

  @DesignerProperty(
      editorType = "non_negative_integer",
      defaultValue = "" + M_PRIORITY_DEFAULT)
  @SimpleProperty(
      description = "Set the priority of notifications from 1 max priority to 5 min priority." +
          "Default is 3"
  )
  public void NotificationPriority(int priority) {
    // Out-of-range values such as 0 or 6 become 3, the default, not the nearest bound.
    this.priority = (priority < 1 || priority > 5) ? M_PRIORITY_DEFAULT : priority;
  }

  @SimpleProperty(
      description = "Set the priority of notifications from 1 max priority to 5 min priority."
  )
  public int NotificationPriority() {
    return priority;
  }

  @DesignerProperty(
      editorType = "non_negative_integer",
      defaultValue = "" + M_VISIBILITY_DEFAULT)
  @SimpleProperty(
      description = "Set the visibility of notifications: 1 secret, 2 private, 3 public visibility." +
          "Default is 3"
  )
  public void NotificationVisibility(int visibility) {
    // Out-of-range values such as 0 or 4 become 3, public visibility.
    this.visibility = (visibility < 1 || visibility > 3) ? M_VISIBILITY_DEFAULT : visibility;
  }

  @SimpleProperty(
          description = "Set the visibility of notifications from 1 min visibility to 3 max visibility." +
                  "Default is 3"
  )
  public int NotificationVisibility() {
    return visibility;
  }

  @SimpleFunction(
      description = " Can start an activity  at certain day of the week and can repeat it, " +
          " the device must be powered. Set 1 for SUNDAY, 2 for MONDAY, etc., default value is today "
  )
  public void ExecuteInFixedDay(int dayOfWeek, int startHour, int startMinute, boolean repeat,
                                String title, String message, String startValue, int idNumber) {

    SetTimeOnceADay(dayOfWeek, startHour, startMinute, repeat, title, message, startValue, idNumber);

  }

  // Schedules an alarm on the given day of the week at the given time, optionally repeating weekly.
  public void SetTimeOnceADay(int dayOfWeek, int ScheduledHour, int ScheduledMinute, boolean repeat,
                              String title, String message, String startValue, int idNumber) {

    alarmMgr = (AlarmManager) container.$context().getSystemService(Context.ALARM_SERVICE);

    Intent intent = new Intent(context, AlarmReceiver.class);

    intent.putExtra("title", title);
    intent.putExtra("message", message);
    intent.putExtra("sound", sound);
    intent.putExtra("startvalue", startValue);
    intent.putExtra("priority", SetPriority(priority));
    intent.putExtra("visibility", SetVisibility(visibility));
    intent.putExtra("ident", idNumber);
    intent.putExtra("style", style);
    intent.putExtra("channel", channel);

    // Same request-code rule as the time-of-day method: a new call with an existing idNumber
    // replaces that alarm and updates its extras.
    alarmIntent = PendingIntent.getBroadcast(context, idNumber, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    Calendar calendar = Calendar.getInstance();

    // Set the alarm's trigger time to the time specified.
    calendar.setTimeInMillis(System.currentTimeMillis());

    // Calendar numbers weekdays from 1 for SUNDAY to 7 for SATURDAY, the same scale callers use
    // for dayOfWeek.
    int today = calendar.get(Calendar.DAY_OF_WEEK);

    if (today != dayOfWeek) {
      // Adding 7 before the modulo keeps the delta non-negative. Example: today 5 (Thursday) and
      // target 2 (Monday) give 7-5+2=4, so four days ahead. Today 2 and target 5 give 10, and 10 %
      // 7 is 3.
      int dayDelta = 7 - today + dayOfWeek;
      dayDelta = dayDelta % 7;
      calendar.add(Calendar.DAY_OF_YEAR, dayDelta);
    }

    // Hour and minute are applied after the day shift. Seconds and milliseconds remain those of
    // now.
    calendar.set(Calendar.HOUR_OF_DAY, ScheduledHour);
    calendar.set(Calendar.MINUTE, ScheduledMinute);

    long timeInMillis = calendar.getTimeInMillis();

    // Today's weekday at a time not after now moves to next week.
    if (timeInMillis <= System.currentTimeMillis()) {
      calendar.add(Calendar.DAY_OF_YEAR, 7);
    }

    if (repeat) {
      if (wakeUp) {
        // 604800000 ms is seven days, so a repeating alarm recurs weekly on the chosen weekday.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
            604800000L, alarmIntent);
      } else {
        alarmMgr.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
            604800000L, alarmIntent);
      }
      if (showToast) {
        Toast.makeText(context, "Alarm set with daily interval", Toast.LENGTH_LONG).show();
      }
    } else {
      if (wakeUp) {
        alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
      } else {
        alarmMgr.set(AlarmManager.RTC, calendar.getTimeInMillis(), alarmIntent);
      }
      if (showToast) {
        Toast.makeText(context, "Alarm set once ", Toast.LENGTH_LONG).show();
      }

    }
    // Type 3 for RestartAlarm. The year, month, day and interval slots are written as 0, and the
    // weekday slot carries dayOfWeek.
    SaveAlarmFile(3, 0, 0, 0, ScheduledHour, ScheduledMinute, dayOfWeek, 0, repeat, wakeUp, sound, title,
        message, startValue, idNumber);

  }

  // Maps the 1..5 scale (1 highest) onto Notification priority constants. Any other value returns
  // PRIORITY_DEFAULT.
  public int SetPriority(int p) {

    // Starting from PRIORITY_DEFAULT means values outside 1..5 need no separate branch and behave
    // like 3.
    int mPriority = Notification.PRIORITY_DEFAULT;

    switch (p) {
      case 1:
        mPriority = Notification.PRIORITY_MAX;
        break;
      case 2:
        mPriority = Notification.PRIORITY_HIGH;
        break;
      case 3:
        mPriority = Notification.PRIORITY_DEFAULT;
        break;
      case 4:
        mPriority = Notification.PRIORITY_LOW;
        break;
      case 5:
        mPriority = Notification.PRIORITY_MIN;
        break;
      default:
        break;
    }

    return mPriority;
  }

  // Maps the 1..3 scale onto Notification visibility constants. Any other value returns
  // VISIBILITY_PUBLIC, the same as 3.
  public int SetVisibility(int v) {

    int mVisibility = Notification.VISIBILITY_PUBLIC;

    switch (v) {
      case 1:
        mVisibility = Notification.VISIBILITY_SECRET;
        break;
      case 2:
        mVisibility = Notification.VISIBILITY_PRIVATE;
        break;
      case 3:
        mVisibility = Notification.VISIBILITY_PUBLIC;
        break;
      default:
        break;
    }

    return mVisibility;
  }

  @SimpleFunction(
      description = " Can start an activity at a certain date, the device must be powered. "
  )
  public void ExecuteOnce(int startYear, int startMonth, int startDay, int startHour, int startMinute,
                          String title, String message, String startValue, int idNumber) {

    SetTimeOnce(startYear, startMonth, startDay, startHour, startMinute, title, message, startValue, idNumber);

  }

  // Schedules one exact alarm at a date and time. A time already passed is not moved forward, and
  // AlarmManager delivers a past trigger right away.
  public void SetTimeOnce(int startYear, int startMonth, int startDay, int startHour, int startminute,
                          String title, String message, String startValue, int idNumber) {

    alarmMgr = (AlarmManager) container.$context().getSystemService(Context.ALARM_SERVICE);

    Intent intent = new Intent(context, AlarmReceiver.class);

    intent.putExtra("title", title);
    intent.putExtra("message", message);
    intent.putExtra("sound", sound);
    intent.putExtra("startvalue", startValue);
    intent.putExtra("priority", SetPriority(priority));
    intent.putExtra("visibility", SetVisibility(visibility));
    intent.putExtra("ident", idNumber);
    intent.putExtra("style", style);
    intent.putExtra("channel", channel);

    alarmIntent = PendingIntent.getBroadcast(context, idNumber, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    Calendar calendar = Calendar.getInstance();

    // Set the alarm's trigger time to a specific time.
    calendar.setTimeInMillis(System.currentTimeMillis()); // keep the current time

    // Calendar months start at 0, so startMonth 3 becomes index 2, March. Seconds and milliseconds
    // are kept from now. The default lenient Calendar rolls overflowing fields forward, so day 32
    // of month 1 becomes day 1 of month 2.
    calendar.set(startYear, startMonth - 1, startDay, startHour, startminute);

    if (wakeUp) {
      // setExact asks for delivery at the set time, where set and setInexactRepeating let the
      // system defer it.
      alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
    } else {
      alarmMgr.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), alarmIntent);
    }

    // Type 1 for RestartAlarm. The weekday and interval slots are written as 0, and the full date
    // fills slots 2 to 6.
    SaveAlarmFile(1, startYear, startMonth, startDay, startHour, startminute, 0, 0, false,
        true, sound, title, message, startValue, idNumber);

    if (showToast) {
      Toast.makeText(context, "Alarm set", Toast.LENGTH_LONG).show();
    }

  }

  @SimpleFunction(
      description = " Can start an activity after a certain delay and can repeat it, " +
          " the device must be powered. "
  )
  public void ExecuteAfterDelay(int minutesToNextAlarm, boolean repeat, String title, String message,
                                String startValue, int idNumber) {
    // The same clamp applies as in ExecuteFromStartTime: below minDelay becomes minDelay.
    minutesToNextAlarm = (minutesToNextAlarm < minDelay) ? minDelay : minutesToNextAlarm;
    SetFixedDelayAndRepeat(minutesToNextAlarm, repeat, title, message, startValue, idNumber, false);
  }

  // Schedules relative to now and always with RTC, so wakeUp is not consulted. The stop flag
  // changes only the toast text. No AlarmSet event is fired from here, so these alarms leave no
  // list for RestartAlarm.
  public void SetFixedDelayAndRepeat(int MinutesToNextAlarm, boolean repeat, String title, String message,
                                     String startValue, int idNumber, boolean stop) {

    alarmMgr = (AlarmManager) container.$context().getSystemService(Context.ALARM_SERVICE);

    Intent intent = new Intent(context, AlarmReceiver.class);

    intent.putExtra("title", title);
    intent.putExtra("message", message);
    intent.putExtra("sound", sound);
    intent.putExtra("startvalue", startValue);
    intent.putExtra("priority", SetPriority(priority));
    intent.putExtra("visibility", SetVisibility(visibility));
    intent.putExtra("ident", idNumber);
    intent.putExtra("style", style);
    intent.putExtra("channel", channel);

    // FLAG_UPDATE_CURRENT, on the cancel path as on the others, makes the matching PendingIntent take
    // the new title and message extras instead of keeping the old ones.
    alarmIntent = PendingIntent.getBroadcast(context, idNumber, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    Calendar calendar = Calendar.getInstance();

    // Set the alarm's trigger time to now.
    calendar.setTimeInMillis(System.currentTimeMillis());

    long timeInMillis;

    if (repeat) {

      // The repeating path starts at now, so the first delivery comes at once and later ones
      // follow about every interval.
      alarmMgr.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
          60000L * MinutesToNextAlarm, alarmIntent);

    } else {

      // Example: 15 minutes adds 900,000 ms to now. With 0 minutes, as CancelAlarm passes, the
      // trigger time is now.
      timeInMillis = calendar.getTimeInMillis() + 60000L * MinutesToNextAlarm;

      alarmMgr.setExact(AlarmManager.RTC, timeInMillis, alarmIntent);

    }

    if (showToast) {
      if (stop) {
        Toast.makeText(context, "Alarm cancelled", Toast.LENGTH_LONG).show();
      } else {
        Toast.makeText(context, "Alarm set", Toast.LENGTH_LONG).show();
      }
    }
  }

  @SimpleFunction(description = "Cancel a pending alarm with idNumber")
  public void CancelAnEvent(int idNumber) {
    CancelAlarm(idNumber);
  }

  // Rebuilds idNumber's PendingIntent as a one-shot alarm at the current time, titled "Alarm
  // Cancelled". AlarmManager replaces any alarm set with a matching PendingIntent, so an earlier
  // repeating or future alarm with that idNumber stops firing on its old schedule. This new alarm
  // delivers a notification straight away. minDelay is not applied on this path.
  public void CancelAlarm(int idNumber) {
    SetFixedDelayAndRepeat(0, false, "Alarm Cancelled", "id: " + idNumber,
        "", idNumber, true);
  }

  @SimpleFunction(description = "Send a generic notification after the device booting")
  public void NotifyAtRestart(boolean notify) {
    NotifyAtBoot(notify);
  }

  public void NotifyAtBoot(boolean notifyAtRestart) {
    ReceiverBootEnabler(notifyAtRestart, BootReceiver.class);
  }

  // Turns the receiver declared in the manifest on or off through PackageManager. The setting
  // persists across app restarts, and DONT_KILL_APP keeps the running app alive while it changes.
  public void ReceiverBootEnabler(final boolean enabled, final Class mClass) {
    PackageManager pm = container.$context().getApplicationContext().getPackageManager();

    ComponentName compName = new ComponentName(context, mClass);
    pm.setComponentEnabledSetting(
        compName,
        enabled ?
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        PackageManager.DONT_KILL_APP);

    if (showToast) {
      if (enabled) {
        Toast.makeText(context, "Alarm Enabled After Reboot", Toast.LENGTH_SHORT).show();

      } else {
        Toast.makeText(context, "Alarm Disabled After Reboot", Toast.LENGTH_SHORT).show();

      }
    }
  }

  @DesignerProperty(
      editorType = "non_negative_integer",
      defaultValue = "" + DEFAULT_MIN_DELAY)
  @SimpleProperty(
      description = "Set the minimum time delay for alarm repeating. Default is 15 min."
  )
  public void MinimumDelay(int minDelay) {
    // Stored with no bound check. The clamps in ExecuteFromStartTime and ExecuteAfterDelay compare
    // against whatever is stored here.
    this.minDelay = minDelay;
  }

  @SimpleProperty(
      description = "Set the minimum time delay for alarm repeating. Default is 15 min."
  )
  public int MinimumDelay() {
    return minDelay;
  }

  @SimpleProperty(
      description = "Set TRUE if your alarm should sound or FALSE if should not. Default is FALSE"
  )
  public void Sound(boolean sound) {
    // Copied into the extras when an alarm is scheduled. AlarmReceiver applies it only for styles
    // 1 and 2.
    this.sound = sound;
  }

  @SimpleProperty(
      description = "Return TRUE if your alarm should sound or FALSE if should not. Default is " +
          "FALSE"
  )
  public boolean Sound() {
    return this.sound;
  }

  @SimpleProperty(
      description = "Set TRUE if your alarm should wake-up your device or FALSE if should not. Default is FALSE"
  )
  public void PersistentAlarm(boolean wakeUp) {
    this.wakeUp = wakeUp;
  }

  @SimpleProperty(
      description = "Return TRUE if your alarm should wake-up your device or FALSE if should not. " +
          "Default is FALSE"
  )
  public boolean PersistentAlarm() {
    return this.wakeUp;
  }

  @SimpleProperty(
      description = "Set TRUE if you want a toast message showing Alarm status after setting/unsetting " +
          "FALSE if you do not. Default is TRUE"
  )
  public void ShowToast(boolean showToast) {
    this.showToast = showToast;
  }

  @SimpleProperty(
      description = "Set TRUE if you want a toast message showing Alarm status after setting/unsetting " +
          "FALSE if should not. Default is TRUE"
  )
  public boolean ShowToast() {
    return this.showToast;
  }

  @SimpleEvent(
      description = "Retrieve a list with an alarm data, which can be saved and reused later"
  )
  public void AlarmSet(YailList setAlarm) {
    // Each date, time-of-day or weekday schedule fires this, so blocks can store the list and
    // later pass it to RestartAlarm.
    EventDispatcher.dispatchEvent(this, "AlarmSet", setAlarm);
  }

  public void SaveAlarmFile(int type, int startYear, int startMonth, int startDay, int startHour, int startminute,
                            int startDayWeek, int repeatingDelay, boolean repeat,
                            boolean wakeUp, boolean sound, String title, String message, String startValue
          , int idNumber) {

    // RestartAlarm reads these slots by index, so adding or reordering slots needs matching
    // changes there.
    List<Object> alarm = new ArrayList<>(15);
    YailList setAlarm;

    alarm.add(idNumber); // 0
    alarm.add(type); // 1
    alarm.add(startYear); // 2
    alarm.add(startMonth); // 3
    alarm.add(startDay); // 4
    alarm.add(startHour); // 5
    alarm.add(startminute); // 6
    alarm.add(startDayWeek); // 7
    alarm.add(repeatingDelay); // 8
    alarm.add(title); // 9
    alarm.add(message); // 10
    alarm.add(startValue); // 11
    alarm.add(sound); // 12
    alarm.add(wakeUp); // 13 Not used by functions
    alarm.add(repeat); // 14

    setAlarm = YailList.makeList(alarm);

    AlarmSet(setAlarm);

  }

  @SimpleFunction(
          description = "Restart a alarm retrieved with AlarmSet"
  )
  public void RestartAlarm(YailList resetAlarm) {

    // Values come back as strings and are parsed again. A non-numeric slot where a number is
    // expected makes Integer.valueOf throw NumberFormatException. Boolean.valueOf yields false for
    // anything other than "true" in any letter case.
    String[] al = resetAlarm.toStringArray();

    // 1 is a fixed date, 2 a time of day with optional repeat, and 3 a weekday. Any other type
    // schedules nothing.
    int typeOfAlarm = Integer.valueOf(al[1]);

    switch (typeOfAlarm) {

      case 1:
        // Rescheduling fires AlarmSet again. It uses the component's current sound, style,
        // channel, priority and visibility; the saved sound slot is not read.
        SetTimeOnce(Integer.valueOf(al[2]),   // startYear
                    Integer.valueOf(al[3]),  // startMonth
                    Integer.valueOf(al[4]),   // startDay
                    Integer.valueOf(al[5]),   // startHour
                    Integer.valueOf(al[6]),  // startMinute
                    al[9],  // title
                    al[10],  // message
                    al[11],  // startValue
                    Integer.valueOf(al[0]));   // idNumber
        break;

      case 2:
        // Going through ExecuteFromStartTime, not SetTimeStartAndRepeat, applies the current
        // minDelay clamp again. A saved interval below today's minimum is raised.
        ExecuteFromStartTime(Integer.valueOf(al[5]),  // startHour
                             Integer.valueOf(al[6]),  // startMinute
                             Integer.valueOf(al[8]),  // repeatingDelay
                             Boolean.valueOf(al[14]),  // repeat
                             al[9],  // title
                             al[10],  // message
                             al[11],  // startValue
                             Integer.valueOf(al[0]));   // idNumber
        break;

      case 3:
        SetTimeOnceADay(Integer.valueOf(al[7]),  // startDayWeek
                        Integer.valueOf(al[5]),  // startHour
                        Integer.valueOf(al[6]),  // startMinute
                        Boolean.valueOf(al[14]),  // repeat
                        al[9],  // title
                        al[10],  // message
                        al[11],  // startValue
                        Integer.valueOf(al[0]));   // idNumber
        break;

      default:
    }

  }

  // Runs when a scheduled broadcast arrives, so it reads everything from the intent extras and
  // static constants and uses no instance fields of the component.
  public static class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

      String newData = intent.getStringExtra("startvalue");
      String newMessage = intent.getStringExtra("message");
      String newTitle = intent.getStringExtra("title");
      // These defaults cover intents without the extras, such as the one from BootReceiver: sound
      // on, default priority, public visibility, style 1.
      boolean asound = intent.getBooleanExtra("sound", true);
      int newPriority = intent.getIntExtra("priority", Notification.PRIORITY_DEFAULT);
      int newVisibility = intent.getIntExtra("visibility", Notification.VISIBILITY_PUBLIC);
      int mStyle = intent.getIntExtra("style", STYLE_DEFAULT);
      String mChannelId =  intent.hasExtra("channel") ? intent.getStringExtra("channel") : CHANNEL_DEFAULT;

      Intent myIntent = new Intent();

      /*** Setup the application intent ***/
      String myApp = context.getPackageName();
      // Targets the activity named Screen1 in the app's package by class name. The alarm's start
      // value travels as APP_INVENTOR_START.
      myIntent.setClassName(myApp, myApp + ".Screen1");
      // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context.
      // CLEAR_TASK discards the existing task, so the app opens fresh.
      myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
          | Intent.FLAG_ACTIVITY_SINGLE_TOP
          | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      myIntent.putExtra("APP_INVENTOR_START", newData);

      // The request code idNumber gives each alarm its own PendingIntent, so a later notification
      // leaves an earlier one's tap working.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, intent.getIntExtra("ident", 0), myIntent,
          PendingIntent.FLAG_UPDATE_CURRENT);

      /*defining the notification tone*/
      Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

      NotificationManager notificationManager;
      notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      // Notification ID derived from the current time in seconds
      int idNew = (int) (new Date().getTime()/1000L % Integer.MAX_VALUE);

      Drawable drawable = context.getApplicationInfo().loadIcon(context.getPackageManager());
      // Drawn into a bitmap, since an adaptive or vector icon is no BitmapDrawable.
      Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
          Bitmap.Config.ARGB_8888);
      drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
      drawable.draw(new Canvas(bitmap));

      // Auto-cancel removes the notification when it is tapped. The small icon is a framework
      // drawable, and the large one is the app icon drawn above.
      Notification.Builder noti = new Notification.Builder(context)
              .setContentTitle(newTitle)
              .setContentText(newMessage)
              .setContentIntent(pendingIntent)
              .setAutoCancel(true)
              .setSmallIcon(android.R.drawable.ic_dialog_info)
              .setLargeIcon(bitmap)
              .setPriority(newPriority)
              .setVisibility(newVisibility);

      // Sound is attached only for styles 1 and 2. Style 0, or any unlisted value, never sets one.
      switch (mStyle) {
        case 0:
          break;
        case 1:
          {
            if (asound)
              noti.setSound(uri);
          }
          break;
        case 2:
          {
            Notification.BigTextStyle bts = new Notification.BigTextStyle()
                  .bigText(newMessage);
            noti.setStyle(bts);
            if (asound)
              noti.setSound(uri);
          }
          break;
        default:
          break;
      }

      // Notification channels exist only from API 26, so the channel, named by its id, is created
      // and set only on those versions.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
          notificationManager.createNotificationChannel(
              new NotificationChannel(mChannelId, mChannelId, NotificationManager.IMPORTANCE_DEFAULT));
          noti.setChannelId(mChannelId);
        } catch (Exception e) {
          // the notification is still sent without a channel
        }
      }

      Notification notifyme = noti.build();
      // idNew is whole seconds since the epoch, reduced modulo Integer.MAX_VALUE to fit an int;
      // for example, 1,700,000,000,123 ms gives 1,700,000,000. Two alarms delivered within the
      // same second share the id, so the later notification replaces the earlier one.
      notificationManager.notify(idNew, notifyme);

    }
  }

  // Runs on BOOT_COMPLETED only while NotifyAtRestart has enabled it. It restores no alarms set
  // before the reboot. It schedules one RTC_WAKEUP broadcast to AlarmReceiver at the current time
  // with the default title, message and start value, so a notification appears right after boot.
  public static class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

      AlarmManager alarmMgr;

      PendingIntent alarmIntent;

      Intent newintent = new Intent(context, AlarmReceiver.class);

      newintent.putExtra("title", TITLE_DEFAULT);
      newintent.putExtra("message", MESSAGE_DEFAULT);
      newintent.putExtra("startvalue", STARTVALUE_DEFAULT);

      // Request code 0 with FLAG_ONE_SHOT. The intent has no ident extra, so the PendingIntent
      // that AlarmReceiver builds for the tap also uses request code 0.
      alarmIntent = PendingIntent.getBroadcast(context, 0, newintent, PendingIntent.FLAG_ONE_SHOT);

      alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

      // Set the alarm to start immediately.
      alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), alarmIntent);
    }

  }

}
