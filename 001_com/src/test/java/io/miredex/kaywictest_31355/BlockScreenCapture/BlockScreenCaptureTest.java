/*
 * Builds a Form activity under Robolectric and attaches BlockScreenCapture to it. It then checks
 * that DisableScreenCapture(true) sets FLAG_SECURE on that screen's window and that
 * DisableScreenCapture(false) clears it again.
 */
package io.miredex.kaywictest_31355.BlockScreenCapture;

import static org.junit.Assert.assertEquals;

import android.view.WindowManager;

import com.google.appinventor.components.runtime.Form;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockScreenCaptureTest {
  @Test
  public void disableScreenCaptureSetsAndClearsTheSecureFlagOfTheScreen() {
    Form form = Robolectric.buildActivity(Form.class).setup().get();
    BlockScreenCapture capture = new BlockScreenCapture(form);

    capture.DisableScreenCapture(true);
    // Masking with FLAG_SECURE isolates that one bit, so other flags the window carries don't
    // affect either comparison.
    assertEquals(WindowManager.LayoutParams.FLAG_SECURE,
        form.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    capture.DisableScreenCapture(false);
    assertEquals(0, form.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
  }
}
