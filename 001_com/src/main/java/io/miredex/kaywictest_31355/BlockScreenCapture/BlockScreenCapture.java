/*
 * Lets an App Inventor app block or allow screenshots and screen recording of its own window by
 * turning the window's FLAG_SECURE on or off. Setting the DisableScreenCapture property stores the
 * choice and applies it to the host activity's window at once.
 */
package io.miredex.kaywictest_31355.BlockScreenCapture;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.ComponentContainer;

/**
 * Allows you to enable or disable ScreenCapture abilities on your device while the app is active.
 */
@DesignerComponent(
        version = 2,
        category = ComponentCategory.EXTENSION,
        description = "Extension by Alex and Sam.  Allows you to enable or disable ScreenCapture abbilities on your device while the app is active.",
        nonVisible = true,
        iconName = "")
@SimpleObject(external = true)
public class BlockScreenCapture extends AndroidNonvisibleComponent {

    /**
     * Starts false, so capture stays allowed until the property is set to true.
     */
    private boolean disableScreenCapture = false;
    private ComponentContainer container;
    private Context context;
    private Activity activity;

  public BlockScreenCapture(ComponentContainer container) {
      super(container.$form());
      this.container = container;
      this.context = container.$context();
      // The container's context must be an Activity, or this cast throws ClassCastException when
      // the component is created.
      this.activity = (Activity)context;
  }

  @SimpleProperty(
      description = "Set to true to disable Screen Capture")
  public void DisableScreenCapture(boolean disableScreenCapture) {
      // Stored before applying, because applyFlagSecure reads this field to pick a branch.
      this.disableScreenCapture = disableScreenCapture;
      applyFlagSecure();
  }


    /**
     * Running this again with the same value only repeats the flag change and the re-attach.
     */
    public void applyFlagSecure() {
        final Window window = activity.getWindow();
        final WindowManager wm = activity.getWindowManager();

        // The decor view is re-attached so the changed flag takes effect immediately.
        if (disableScreenCapture) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            wm.removeViewImmediate(window.getDecorView());
            // The view is added back with the window's current attributes, which now hold the
            // updated flag.
            wm.addView(window.getDecorView(), window.getAttributes());
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            wm.removeViewImmediate(window.getDecorView());
            wm.addView(window.getDecorView(), window.getAttributes());
        }
    }

}
