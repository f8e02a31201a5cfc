// Stand-in for the App Inventor runtime (no registry serves it): only what the extensions use.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/**
 * A screen of the app: the container of its components and the receiver of their events. An app's
 * screen extends it and handles the events it has blocks for.
 */
public class Form extends Activity implements ComponentContainer {
  @Override
  public Activity $context() {
    return this;
  }

  @Override
  public Form $form() {
    return this;
  }

  /** Receives an event that one of this screen's components raised; true when it was handled. */
  public boolean dispatchEvent(Component component, String eventName, Object... args) {
    return false;
  }
}
