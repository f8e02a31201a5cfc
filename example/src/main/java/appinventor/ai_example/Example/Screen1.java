/*
 * Builds the screen in code: onCreate makes one TextView the whole content, creates both
 * extensions on this screen and posts Initialize to the decor view, so Initialize runs once the
 * window is attached. Initialize either displays a start value from a tapped notification or sets
 * three notifications, and the AlarmSet events those raise come back through dispatchEvent.
 */
package appinventor.ai_example.Example;

import android.os.Bundle;
import android.widget.TextView;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.util.YailList;
import com.selmefen.seeyoulater.Seeyoulater;

import io.miredex.kaywictest_31355.BlockScreenCapture.BlockScreenCapture;

import java.util.Arrays;

/**
 * The example app's screen, as App Inventor builds it: its blocks keep the screen from capture and
 * set a few notifications, and a label shows each AlarmSet list, or the start value that a tapped
 * notification opened it with.
 */
public class Screen1 extends Form {
  Seeyoulater Seeyoulater1;
  BlockScreenCapture BlockScreenCapture1;
  TextView Label1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Label1 = new TextView(this);
    setContentView(Label1);
    Seeyoulater1 = new Seeyoulater(this);
    BlockScreenCapture1 = new BlockScreenCapture(this);
    // Screen1.Initialize's blocks run once the screen shows, as in App Inventor: the capture block
    // re-attaches the window's view, which is attached only then.
    getWindow().getDecorView().post(this::Initialize);
  }

  void Initialize() {
    BlockScreenCapture1.DisableScreenCapture(true);
    // A tapped notification opens this screen with the block's start value here, for example
    // "tea"; such a launch only shows that value and sets no alarms.
    String startValue = getIntent().getStringExtra("APP_INVENTOR_START");
    if (startValue != null) {
      Label1.setText("Start value: " + startValue);
      return;
    }
    Seeyoulater1.ExecuteAfterDelay(30, false, "Tea time", "The tea is ready", "tea", 1);
    Seeyoulater1.ExecuteOnce(2030, 1, 1, 9, 0, "Happy new year", "Here are this year's plans", "newyear", 2);
    Seeyoulater1.ExecuteFromStartTime(8, 0, 1440, true, "Good morning", "Time for the daily check", "morning", 3);
  }

  @Override
  public boolean dispatchEvent(Component component, String eventName, Object... args) {
    if (component == Seeyoulater1 && eventName.equals("AlarmSet")) {
      // args[0] is taken to be the YailList; any other component or event returns false and is
      // left unhandled.
      Label1.append("AlarmSet " + Arrays.toString(((YailList) args[0]).toStringArray()) + "\n");
      return true;
    }
    return false;
  }
}
