/*
 * Schedules notifications for an App Inventor app through AlarmManager and posts them from a
 * broadcast receiver. The public blocks check their input and hand off to the Set* methods. Each
 * of these builds an Intent for AlarmReceiver whose extras copy the component's current sound,
 * priority, visibility, style and channel settings, then registers a PendingIntent keyed by the
 * caller's ident. Three of the Set* methods also emit the alarm's parameters as a list through the
 * AlarmSet event, and RestartAlarm reads that list back by position. BootReceiver is switched on
 * or off through the package manager and posts a generic notification after the device boots.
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
 * The manifest annotations declare both receivers and the boot permission, because AlarmReceiver
 * and BootReceiver are created by the system and not by the component.
 */
@DesignerComponent(version = Seeyoulater.VERSION,
    description = "Program a notification to be sent after a delay, at a fixed time, with wake-up capability and different nuances (with after reboot capability)",
    category = ComponentCategory.EXTENSION,
    nonVisible = true,
    iconName = "aiwebres/shield.png")
@SimpleObject(external = true)
@UsesBroadcastReceivers(
        receivers = {
                @ReceiverElement( name = "com.selmefen.seeyoulater.Seeyoulater$AlarmReceiver"),
                @ReceiverElement(
                        name = "com.selmefen.seeyoulater.Seeyoulater$BootReceiver",
                        intentFilters = {
                                @IntentFilterElement(
                                        actionElements = @ActionElement( name = "android.intent.action.BOOT_COMPLETED"))
                        }
                )
        }
)
@UsesPermissions(permissionNames = "android.permission.RECEIVE_BOOT_COMPLETED")

public class Seeyoulater extends AndroidNonvisibleComponent implements Component {

    // Tag for Logging
    private static final String LOG_TAG = "TizianoCM";
    // Passed to DesignerComponent as the extension's version number.
    public static final int VERSION = 25;
    // Application context from the container; every system service, PendingIntent and Toast in the
    // instance methods goes through it.
    private Context context;
    private ComponentContainer container;
    // Replaced by each scheduling call and not read back afterwards; cancelling is done by ident
    // and not through this field.
    private PendingIntent alarmIntent;
    // Fetched again at the start of every scheduling method, so it never needs an order of setup
    // calls.
    private AlarmManager alarmMgr;
    // Chooses the RTC_WAKEUP clock over RTC for the alarms that check it, which lets the alarm
    // wake a sleeping device.
    private boolean wakeUp = false;
    private boolean showToast = true;
    private boolean sound = true;
    // Stored here as 1 or 2 and passed unchanged in the "style" extra; AlarmReceiver's switch
    // reads it.
    private int style = STYLE_DEFAULT;
    private String channel = CHANNEL_DEFAULT;
    // The lower bound in minutes that ExecuteFromStartTime and ExecuteAfterDelay apply to a
    // requested interval.
    int minDelay = DEFAULT_MIN_DELAY;
    // Kept on the 1 to 5 scale of the block; SetPriority converts it to a Notification constant
    // only when an intent is built.
    int priority = M_PRIORITY_DEFAULT;
    int visibility = M_VISIBILITY_DEFAULT;
    // Saved as the day-of-week slot for one-shot date alarms, which ignore that slot when
    // restarted.
    private static final int TODAY = 0;
    private static final int STYLE_DEFAULT = 1; //1 for short style, 2 for Long Text (big) style.
    private static final int M_PRIORITY_DEFAULT = 3; // from 1 (max priority to 5 min priority), do not set below 1 or above 5
    private static final int M_VISIBILITY_DEFAULT = 3; //from 1 secret (not visible unlocked) to 3 (always visible). Do not set below 1 or above 3
    private static final int DEFAULT_MIN_DELAY = 15; //15 minutes
    private static final String CHANNEL_DEFAULT = "MChannel";
    private static final String TITLE_DEFAULT = "My app notification service";
    private static final String MESSAGE_DEFAULT = "This app request your attention, click to launch";
    private static final String STARTVALUE_DEFAULT = "Restart";

    // Keeps the container and its context for the scheduling methods, since the static receivers
    // get their own context from the system.
    public Seeyoulater(ComponentContainer container) {
        super(container.$form());
        this.container = container;
        this.context = container.$context();
        Log.d(LOG_TAG, "Seeyoulater Created");
    }

    // Set a one-shot exact alarm at the given date and time
    public void SetTimeOnce(int year, int month, int day, int startHour, int startMinute, String newTitle, String newMessage, String newStart, int ident) {
        // Every scheduling method builds the same nine extras; AlarmReceiver reads them back by
        // these exact key names.
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("title", newTitle);
        intent.putExtra("message", newMessage);
        intent.putExtra("sound", sound);
        intent.putExtra("startvalue", newStart);
        // The 1 to 5 priority and the 1 to 3 visibility are turned into Notification constants
        // here, so the receiver gets values it can pass straight to the builder.
        intent.putExtra("priority", SetPriority(priority));
        intent.putExtra("visibility", SetVisibility(visibility));
        intent.putExtra("ident", ident);
        intent.putExtra("style", style);
        intent.putExtra("channel", channel);
        // The request code ident tells alarms apart, because Intent equality ignores extras. With
        // FLAG_UPDATE_CURRENT, an existing PendingIntent for the same ident takes the new extras.
        alarmIntent = PendingIntent.getBroadcast(context, ident, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Starting from the current time leaves seconds and milliseconds at their present values,
        // because the call below sets only date, hour and minute.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar months count from zero, so a month of 3 becomes index 2, March. Out-of-range
        // fields are rolled over by the lenient Calendar rather than rejected.
        calendar.set(year, month - 1, day, startHour, startMinute);

        // setExact fires at the given instant rather than within a batching window.
        if (wakeUp) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        } else {
            alarmMgr.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), alarmIntent);
        }

        // to save it for later
        int typeOfAlarm = 1;
        // Type 1 marks a fixed-date alarm for RestartAlarm. Day of week and delay are stored as 0
        // and repeat as false, since this alarm fires once.
        SaveAlarmFile(typeOfAlarm, year, month,  day, startHour, startMinute, TODAY, 0, false, true, sound, newTitle, newMessage, newStart, ident);

        if (showToast){
          Toast.makeText(context, "Alarm set", Toast.LENGTH_LONG).show();
        }
    }

    // Set an alarm repeated each x minutes (repeat true) or fired once after x minutes (repeat false)
    public void SetFixedDelayAndRepeat(int minutesToNextAlarm, boolean repeat, String newTitle, String newMessage, String newStart, int ident, boolean cancel) {
        long delta;
        // FLAG_CANCEL_CURRENT drops any PendingIntent already registered for this ident before a
        // new one is made. FLAG_UPDATE_CURRENT keeps the old one and only swaps its extras.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (cancel){
            flag = PendingIntent.FLAG_CANCEL_CURRENT;
        }
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("title", newTitle);
        intent.putExtra("message", newMessage);
        intent.putExtra("sound", sound);
        intent.putExtra("startvalue", newStart);
        intent.putExtra("priority", SetPriority(priority));
        intent.putExtra("visibility", SetVisibility(visibility));
        intent.putExtra("ident", ident);
        intent.putExtra("style", style);
        intent.putExtra("channel", channel);
        alarmIntent = PendingIntent.getBroadcast(context, ident, intent, flag);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // A repeating alarm starts at the current time, so its first firing comes at once. Later
        // firings come about every minutesToNextAlarm, for example 20 minutes, which is 1,200,000
        // ms. This path always uses RTC, whatever wakeUp holds.
        if (repeat){
        alarmMgr.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), (long)minutesToNextAlarm * 60 * 1000, alarmIntent);
        } else {
            // The cast to long comes before the multiplication, so a large minute count can't
            // overflow int. A delay of 30 gives now plus 1,800,000 ms.
            delta = 60 * 1000 * (long)minutesToNextAlarm;
            delta += calendar.getTimeInMillis();
            alarmMgr.setExact(AlarmManager.RTC, delta, alarmIntent);
        }

        // This method calls no SaveAlarmFile, so an alarm set through it raises no AlarmSet event.
        if (showToast){
            if (cancel){
        Toast.makeText(context, "Alarm cancelled", Toast.LENGTH_LONG).show();
            } else {
        Toast.makeText(context, "Alarm set", Toast.LENGTH_LONG).show();
            }
         }
    }

//Set an alarm on a certain day (Sunday is 1- Dayofweek) and at a fixed time each week.
    public void SetTimeOnceADay(int Dayofweek, int ScheduledHour, int ScheduledMinute, boolean repeat, String newTitle, String newMessage, String newStart, int ident) {
        // 1000 × 60 × 60 × 24 × 7 is 604,800,000 ms, which still fits in int before it widens to
        // long.
        long oneWeek = 1000 * 60 * 60 * 24 * 7;
        long when = 0;
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("title", newTitle);
        intent.putExtra("message", newMessage);
        intent.putExtra("sound", sound);
        intent.putExtra("startvalue", newStart);
        intent.putExtra("priority", SetPriority(priority));
        intent.putExtra("visibility", SetVisibility(visibility));
        intent.putExtra("ident", ident);
        intent.putExtra("style", style);
        intent.putExtra("channel", channel);
        alarmIntent = PendingIntent.getBroadcast(context, ident, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Calendar numbers the days from 1, Sunday, to 7, Saturday, on the same scale as the
        // Dayofweek argument.
        int today = calendar.get(Calendar.DAY_OF_WEEK);  // this is Android:1 is Sunday.
        if (today != Dayofweek){
        // Adding 7 before the modulo keeps the result from 0 to 6. Today Tuesday (3) with target
        // Monday (2) gives (2 − 3 + 7) % 7 = 6 days ahead.
        int dayDelta = (Dayofweek - today + 7) % 7;
        calendar.add(Calendar.DAY_OF_YEAR, dayDelta);
        }
        // Only hour and minute are set, so seconds and milliseconds keep the values of the moment
        // of the call.
        calendar.set(Calendar.HOUR_OF_DAY, ScheduledHour); //ora
        calendar.set(Calendar.MINUTE, ScheduledMinute); //minuti
        // When the weekday is today and the time has already passed, the alarm moves to next week.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()){
            calendar.add(Calendar.DAY_OF_YEAR, 7);
        }

        // A repeat fires about once a week from the first computed time. Without repeat a single
        // inexact set is used, which the system may defer.
        if (repeat){
         when = calendar.getTimeInMillis();
         if (wakeUp){
          alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, when, oneWeek, alarmIntent); //oneWeek
         } else {
         alarmMgr.setInexactRepeating(AlarmManager.RTC, when, oneWeek, alarmIntent); //oneWeek
         }
         if (showToast){
         Toast.makeText(context, "Alarm set with daily interval", Toast.LENGTH_LONG).show();
         }
        } else {
         if (wakeUp){
         alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
         } else {
         alarmMgr.set(AlarmManager.RTC, calendar.getTimeInMillis(), alarmIntent);
         }
         if (showToast){
         Toast.makeText(context, "Alarm set once ", Toast.LENGTH_LONG).show();
         }
        }

        //To save it for later
        int typeOfAlarm = 3;
        // Type 3 marks a weekday alarm. Year, month and day are saved as 0 because RestartAlarm
        // recomputes the date from the day of week.
        SaveAlarmFile(typeOfAlarm, 0,0,0, ScheduledHour, ScheduledMinute, Dayofweek, 0, repeat, wakeUp, sound, newTitle, newMessage, newStart, ident);
    }

    // Fires at the next occurrence of ScheduledHour:ScheduledMinute, then either repeats every
    // MinutesToNextAlarm minutes or fires only that once.
    public void SetTimeStartAndRepeat(int ScheduledHour, int ScheduledMinute, int MinutesToNextAlarm, boolean repeat, String newTitle, String newMessage, String newStart, int ident) {

        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("title", newTitle);
        intent.putExtra("message", newMessage);
        intent.putExtra("sound", sound);
        intent.putExtra("startvalue", newStart);
        intent.putExtra("priority", SetPriority(priority));
        intent.putExtra("visibility", SetVisibility(visibility));
        intent.putExtra("ident", ident);
        intent.putExtra("style", style);
        intent.putExtra("channel", channel);
        alarmIntent = PendingIntent.getBroadcast(context, ident, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        // The clone holds the current time and is the reference for deciding whether the chosen
        // time of day has already gone by.
        Calendar calNow = (Calendar) calendar.clone();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, ScheduledHour); //ora
        calendar.set(Calendar.MINUTE, ScheduledMinute); //minuti

        // At 14:30 a request for 09:00 compares as past, so the first firing moves to 09:00 the
        // next day.
        if(calendar.compareTo(calNow) <= 0){
            calendar.add(Calendar.DATE,1);// time already passed today: start tomorrow
        }

        // The interval is cast to long before multiplying, so 60 minutes becomes 3,600,000 ms
        // without int overflow.
        if (repeat){
            if (wakeUp){
            alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), (long)MinutesToNextAlarm * 60 * 1000, alarmIntent);  //ripete ogni? miinuti dopo l'ora specificata
            }else{
            alarmMgr.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), (long)MinutesToNextAlarm * 60 * 1000, alarmIntent);  //ripete ogni? miinuti dopo l'ora specificata
            }
            if (showToast){
            Toast.makeText(context, "Alarm set", Toast.LENGTH_LONG).show();
            }
        } else {
            if (wakeUp){
            alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
            }else{
            alarmMgr.set(AlarmManager.RTC, calendar.getTimeInMillis(), alarmIntent);
            }
            if (showToast){
            Toast.makeText(context, "Alarm set", Toast.LENGTH_LONG).show();
            }
        }
        //To save it for later
        int typeOfAlarm = 2;
        // Type 2 marks a daily start-time alarm. The date fields and day of week are saved as 1,
        // and only hour, minute, delay and repeat are read back by RestartAlarm.
        SaveAlarmFile(typeOfAlarm, 1,1,1, ScheduledHour, ScheduledMinute, 1, MinutesToNextAlarm, repeat, wakeUp, sound, newTitle, newMessage, newStart, ident);
    }

    // Cancels through SetFixedDelayAndRepeat with cancel true. FLAG_CANCEL_CURRENT discards the
    // PendingIntent for this ident, and the replacement is set with a zero delay. AlarmReceiver
    // therefore posts a notification titled "Alarm Cancelled" with the message "id: " followed by
    // the ident.
    public void CancelAlarm(int ident){
        SetFixedDelayAndRepeat(0, false, "Alarm Cancelled", "id: " + ident, "", ident, true);
    }

    // Maps 1 to 5 onto the Notification priority constants from MAX down to MIN. Any other value,
    // such as 0 or 9, leaves PRIORITY_DEFAULT.
    public int SetPriority(int p){
        int mPriority = Notification.PRIORITY_DEFAULT;
        switch (p){
          case 1:
           mPriority =Notification.PRIORITY_MAX;
           break;
          case 2:
           mPriority =Notification.PRIORITY_HIGH;
           break;
          case 3:
           mPriority =Notification.PRIORITY_DEFAULT;
           break;
          case 4:
           mPriority =Notification.PRIORITY_LOW;
           break;
          case 5:
           mPriority =Notification.PRIORITY_MIN;
           break;
        }
        return mPriority;
    }
    // Maps 1, 2 and 3 onto SECRET, PRIVATE and PUBLIC. Any other value falls back to
    // VISIBILITY_PUBLIC.
    public int SetVisibility(int v){
        int mVisibility= Notification.VISIBILITY_PUBLIC;
        switch (v){
            case 1:
                mVisibility =Notification.VISIBILITY_SECRET;
                break;
            case 2:
                mVisibility =Notification.VISIBILITY_PRIVATE;
                break;
            case 3:
                mVisibility =Notification.VISIBILITY_PUBLIC;
                break;
        }
        return mVisibility;
    }

    // Packs the alarm into 15 slots in a fixed order: 0 id, 1 type, 2 year, 3 month, 4 day, 5
    // hour, 6 minute, 7 day of week, 8 delay, 9 title, 10 message, 11 start value, 12 sound, 13
    // wakeup, 14 repeat. RestartAlarm reads these same positions, so both must change together.
    public void SaveAlarmFile(int type, int year, int month, int day, int starthour, int startminute, int dayofweek, int delay, boolean repeat, boolean wakeup, boolean sound, String title, String message, String start, int id){
        List <Object> alarmSet = new ArrayList<Object>(15);
        alarmSet.add(id);
        alarmSet.add(type);
        alarmSet.add(year);
        alarmSet.add(month);
        alarmSet.add(day);
        alarmSet.add(starthour);
        alarmSet.add(startminute);
        alarmSet.add(dayofweek);
        alarmSet.add(delay);
        alarmSet.add(title);
        alarmSet.add(message);
        alarmSet.add(start);
        alarmSet.add(sound);
        alarmSet.add(wakeup);
        alarmSet.add(repeat);
        // The list is handed to the blocks through the AlarmSet event so the app can store it and
        // later pass it to RestartAlarm.
        YailList yailList = YailList.makeList(alarmSet);
        AlarmSet(yailList);
    }
    // Both branches only forward the flag to ReceiverBootEnabler for BootReceiver.
    public void NotifyAtBoot(boolean restart){
      if (restart) {
          ReceiverBootEnabler(true, BootReceiver.class);
      } else {
          ReceiverBootEnabler(false, BootReceiver.class);
      }
    }

    // setComponentEnabledSetting switches the receiver's manifest entry on or off, and the setting
    // stays in force across reboots until changed again. DONT_KILL_APP keeps the running app alive
    // while the change is applied.
    public void ReceiverBootEnabler(boolean enabled, Class mClass) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        ComponentName compName = new ComponentName(context, mClass);

        pm.setComponentEnabledSetting(compName, enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,  PackageManager.DONT_KILL_APP);
        if (showToast){
            if (enabled){
            Toast.makeText(context, "Alarm Enabled After Reboot", Toast.LENGTH_SHORT).show();
            } else {
            Toast.makeText(context, "Alarm Disabled After Reboot", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SimpleProperty(category = PropertyCategory.BEHAVIOR)

    @DesignerProperty(editorType = "string",
            defaultValue = CHANNEL_DEFAULT)
    public void SetChannel(String v){
        channel = v;
    }
    @SimpleProperty(description = "Channel of notification, if you want you can specify a different channel here for every notification")
    public String SetChannel(){
     return channel;
    }

    @SimpleProperty(category = PropertyCategory.BEHAVIOR)

    @DesignerProperty(editorType = "non_negative_integer",
            defaultValue = "" + STYLE_DEFAULT)
    public void SetStyle(int v){
     // The accepted range is 0 to 2. A value outside it, such as 5, becomes the short style 1. A
     // stored 0 reaches AlarmReceiver's switch, which has no case for it.
     if (v < 0 || v > 2) {
         v = STYLE_DEFAULT;
     }
     style = v;
    }

    @SimpleProperty(description = "Style of notification, where 1 is Simple Style with one row notification, 2 Long Text (BigText) Style, for longest text")
    public int SetStyle(){
      return style;
    }

    @SimpleProperty(description = "Set the priority of notifications from 1 max priority to 5 min priority.Default is 3")
    @DesignerProperty(editorType = "non_negative_integer",
            defaultValue = "" + M_PRIORITY_DEFAULT)
    public void NotificationPriority(int v){
        // Values outside 1 to 5, for example 0 or 7, are reset to 3, so SetPriority always gets a
        // number it maps.
        if (v < 1 || v > 5){
        v = M_PRIORITY_DEFAULT;
        }
        priority = v;
    }
    @SimpleProperty(description = "Set the priority of notifications from 1 max priority to 5 min priority.")
    public int  NotificationPriority(){
        return priority;
    }
    @SimpleProperty(description = "Set the visibility of notifications: 1 secret, 2 private, 3 public visibility.Default is 3")
    @DesignerProperty(editorType = "non_negative_integer",
            defaultValue = "" + M_VISIBILITY_DEFAULT)
    public void NotificationVisibility(int v){
        // Values outside 1 to 3 are reset to 3, public visibility.
        if (v < 1 || v > 3){
            v = M_VISIBILITY_DEFAULT;
        }
        visibility = v;
    }
    @SimpleProperty(description = "Set the visibility of notifications from 1 min visibility to 3 max visibility.Default is 3")
    public int  NotificationVisibility(){
        return visibility;
    }

    @SimpleProperty(description = "Set the minimum time delay for alarm repeating. Default is 15 min.")
    @DesignerProperty(editorType = "non_negative_integer", defaultValue = "" + DEFAULT_MIN_DELAY)

    public void MinimumDelay(int d){
     // Stored without a range check; a value of 0 disables the interval floor in the Execute
     // blocks.
     minDelay = d;
    }
    @SimpleProperty(description = "Set the minimum time delay for alarm repeating. Default is 15 min.")
    public int MinimumDelay(){
        return minDelay;
    }

    @SimpleProperty(description = "Set TRUE if your alarm should sound or FALSE if should not. Default is FALSE")
    public void Sound(boolean v){
        sound = v;
    }
    @SimpleProperty(description = "Return TRUE if your alarm should sound or FALSE if should not. Default is FALSE")
    public boolean Sound(){
        return sound;
     }
    @SimpleProperty(description = "Set TRUE if your alarm should wake-up your device or FALSE if should not. Default is FALSE")
    public void PersistentAlarm(boolean v){
        wakeUp = v;
    }
    @SimpleProperty(description = "Return TRUE if your alarm should wake-up your device or FALSE if should not. Default is FALSE")
    public boolean PersistentAlarm(){
        return wakeUp;
    }
    @SimpleProperty(description = "Set TRUE if you want a toast message showing Alarm status after setting/unsetting FALSE if you do not. Default is TRUE")
    public void ShowToast(boolean v){
        showToast = v;
    }
    @SimpleProperty(description = "Set TRUE if you want a toast message showing Alarm status after setting/unsetting FALSE if should not. Default is TRUE")
    public boolean ShowToast(){
        return showToast;
    }

    @SimpleFunction(description = " Can start an activity at a certain time and can repeat it,  the device must be powered. If repeat is FALSE the alarm is triggered once else it will repeat after minutesToNextAlarm")
    public void ExecuteFromStartTime(int startHour, int startMinute, int minutesToNextAlarm, boolean repeat, String title, String message, String startValue, int idNumber){
      // Any interval below minDelay is replaced by minDelay. With minDelay 30, a request of 20
      // becomes 30.
      if (minutesToNextAlarm < minDelay) {
          minutesToNextAlarm = minDelay;
      }
      // The interval reaching SetTimeStartAndRepeat is at least minDelay. RestartAlarm also goes
      // through this method for type 2, so a restored alarm is clamped again.
      SetTimeStartAndRepeat(startHour, startMinute, minutesToNextAlarm, repeat, title, message, startValue, idNumber);
    }

    @SimpleFunction(description = " Can start an activity  at certain day of the week and can repeat it,  the device must be powered. Set 1 for SUNDAY, 2 for MONDAY, etc., default value is today ")
    public void ExecuteInFixedDay( int dayOfWeek, int startHour, int startMinute, boolean repeat, String title, String message, String startValue, int idNumber) {
      // Passed through without a check, so a day of week outside 1 to 7 feeds straight into the
      // modulo arithmetic in SetTimeOnceADay.
      SetTimeOnceADay( dayOfWeek, startHour, startMinute, repeat, title, message, startValue, idNumber);
    }

    @SimpleFunction(description = " Can start an activity at a certain date, the device must be powered. ")
    public void ExecuteOnce(
            int startYear, int startMonth, int startDay, int startHour, int startMinute,
            String title,
            String message,
            String startValue,
            int idNumber) {
        // Passed through without a check; the date is used even if it is already past.
        SetTimeOnce(
                startYear,
                startMonth,
                startDay,
                startHour,
                startMinute,
                title,
                message,
                startValue,
                idNumber);
    }

    @SimpleFunction(description = " Can start an activity after a certain delay and can repeat it,  the device must be powered. ")
    public void ExecuteAfterDelay( int minutesToNextAlarm, boolean repeat, String title, String message, String startValue, int idNumber) {
      // Same clamp as ExecuteFromStartTime. It applies even when repeat is false, so a one-shot
      // delay is also at least minDelay.
      if (minutesToNextAlarm < minDelay) {
          minutesToNextAlarm = minDelay;
          }
      // Passes cancel as false, so an existing alarm with the same ident keeps its PendingIntent
      // and only gets new extras.
      SetFixedDelayAndRepeat( minutesToNextAlarm, repeat, title, message, startValue, idNumber, false);
    }

    @SimpleFunction(description = "Cancel a pending alarm with idNumber")
    public void CancelAnEvent(int idNumber){
      // The same idNumber as the one used when scheduling selects the PendingIntent, since Intent
      // equality ignores the extras.
      CancelAlarm(idNumber);
    }

    @SimpleFunction(description = "Send a generic notification after the device booting")
    public void NotifyAtRestart(boolean notify){
          // Turns the boot receiver on when notify is true and off when it is false.
          NotifyAtBoot(notify);
    }

    @SimpleEvent(description = "Retrieve a list with an alarm data, which can be saved and reused later")
    public void AlarmSet(YailList setAlarm){
        // Raises the AlarmSet event on the blocks side with the 15-slot list built by
        // SaveAlarmFile.
        EventDispatcher.dispatchEvent(this, "AlarmSet", setAlarm);
    }

    // Rebuilds an alarm from a list made by SaveAlarmFile. Sound and wakeup in slots 12 and 13 are
    // not read, so the component's current settings apply instead.
    @SimpleFunction(description = "Restart a alarm retrieved with AlarmSet")
    public void RestartAlarm(YailList resetAlarm) {

        // Every element is read as a string and parsed again. A non-numeric value in a number slot
        // throws NumberFormatException from Integer.valueOf.
        String [] al = resetAlarm.toStringArray();
        int typeOfAlarm = Integer.valueOf(al[1]);

        // A type other than 1, 2 or 3 matches no case and schedules nothing.
        switch (typeOfAlarm){
            case 1:
                SetTimeOnce(
                        Integer.valueOf(al[2]),
                        Integer.valueOf(al[3]),
                        Integer.valueOf(al[4]),
                        Integer.valueOf(al[5]),
                        Integer.valueOf(al[6]),
                        al[9],
                        al[10],
                        al[11],
                        Integer.valueOf(al[0]));
                break;
            // Boolean.valueOf yields true only for the text "true", ignoring case, so any other
            // text in slot 14 means no repeat.
            case 2:
                ExecuteFromStartTime(
                        Integer.valueOf(al[5]),
                        Integer.valueOf(al[6]),
                        Integer.valueOf(al[8]),
                        Boolean.valueOf(al[14]),
                        al[9],
                        al[10],
                        al[11],
                        Integer.valueOf(al[0]));
                break;
            // The weekday alarm is recomputed from slots 7, 5 and 6, so it lands on the next
            // matching day after the restart and not on the original date.
            case 3:
                SetTimeOnceADay(
                        Integer.valueOf(al[7]),
                        Integer.valueOf(al[5]),
                        Integer.valueOf(al[6]),
                        Boolean.valueOf(al[14]),
                        al[9],
                        al[10],
                        al[11],
                        Integer.valueOf(al[0]));
                break;
        }
    }

    // Runs when an alarm fires. It reads the extras, builds a notification that opens the app's
    // Screen1 and posts it.
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri SoundURI = null;
            boolean asound;
            int newPriority;
            int newVisibility;
            int mStyle;
            String mChannelId;
            // Any string extra that is absent comes back null and reaches the builder as it is.
            String newData = intent.getStringExtra("startvalue");
            String newMessage = intent.getStringExtra("message");
            String newTitle = intent.getStringExtra("title");
            // Missing extras fall back to sound true, to the default priority, public visibility,
            // the short style and the default channel. This happens for the intent built by
            // BootReceiver, which sets only title, message and startvalue.
            asound = intent.getBooleanExtra("sound", true);
            newPriority = intent.getIntExtra("priority", Notification.PRIORITY_DEFAULT);
            newVisibility = intent.getIntExtra("visibility", Notification.VISIBILITY_PUBLIC);
            mStyle = intent.getIntExtra("style", STYLE_DEFAULT);
            mChannelId = intent.hasExtra("channel") ? intent.getStringExtra("channel") : CHANNEL_DEFAULT;
            // The launch intent targets Screen1 in the receiving app's own package. The flags
            // start it in a new task, as a receiver has no activity of its own.
            Intent myIntent = new Intent();
            String myApp = context.getPackageName();
            myIntent.setClassName(myApp, myApp + ".Screen1");
            myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // App Inventor hands this extra to the screen as its start value, which lets the app
            // tell which alarm opened it.
            myIntent.putExtra("APP_INVENTOR_START", newData);
            // The request code ident gives each alarm its own PendingIntent, so a later notification
            // leaves an earlier one's tap working.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, intent.getIntExtra("ident", 0), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            SoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Date now = new Date();
            // Seconds since the epoch, reduced modulo Integer.MAX_VALUE, serve as the notification
            // id. Alarms firing in different seconds, say at 5,000 ms and 6,000 ms (ids 5 and 6),
            // stack. Two in the same second share an id, and the later one replaces the earlier.
            int idNew = (int)(now.getTime()/1000L % Integer.MAX_VALUE);
            Drawable dr = context.getApplicationInfo().loadIcon(context.getPackageManager());
            // Drawn into a bitmap, since an adaptive or vector icon is no BitmapDrawable.
            Bitmap largeIcon = Bitmap.createBitmap(dr.getIntrinsicWidth(), dr.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            dr.setBounds(0, 0, largeIcon.getWidth(), largeIcon.getHeight());
            dr.draw(new Canvas(largeIcon));
            // setAutoCancel removes the notification once it is tapped. The small icon is a
            // platform drawable, and the large icon is the app's own.
            Notification.Builder noti = new Notification.Builder(context)
                    .setContentTitle(newTitle)
                    .setContentText(newMessage)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setLargeIcon(largeIcon)
                    .setPriority(newPriority)
                    .setVisibility(newVisibility);

            //Use different notification style and check if sound is required
            switch(mStyle){
                // Style 1 keeps the single-line layout and only adds the default notification
                // sound when asound is set.
                case 1:
                if (asound){
                noti.setSound(SoundURI);
                }
                break;
                // Style 2 shows the whole message through BigTextStyle when expanded, with the
                // same sound rule as style 1.
                case 2:
                noti.setStyle(new Notification.BigTextStyle().bigText(newMessage));
                 if (asound){
                noti.setSound(SoundURI);
                 }
                break;
            }
            // Channels exist only from API 26. The channel is created, named by its id, before the
            // notification is posted to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                try {
                    // The channel id doubles as its visible name. Creating a channel that already
                    // exists does not change its importance.
                    notificationManager.createNotificationChannel(new NotificationChannel(mChannelId, mChannelId, NotificationManager.IMPORTANCE_DEFAULT));
                    noti.setChannelId(mChannelId);
                }catch (Exception ee){
                }
            }
            Notification notifyme = noti.build();
            // notify posts or replaces the notification with the id computed above.
            notificationManager.notify(idNew, notifyme);
        }
    }
    // Runs on BOOT_COMPLETED while enabled through NotifyAtBoot. It posts one generic notification
    // and does not reschedule the alarms set before the reboot.
    public static class BootReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Set the alarm here.
            Intent newintent = new Intent(context, AlarmReceiver.class);
            newintent.putExtra("title", TITLE_DEFAULT);
            newintent.putExtra("message", MESSAGE_DEFAULT);
            newintent.putExtra("startvalue", STARTVALUE_DEFAULT);

            // Request code 0 and FLAG_ONE_SHOT give a PendingIntent that can be sent only once.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, newintent, PendingIntent.FLAG_ONE_SHOT);

            AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // The trigger time is the current time, so AlarmReceiver runs almost at once, waking
            // the device if needed. The missing extras make it use its default sound, priority,
            // visibility, style and channel.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), alarmIntent);
        }
    }
}
