// Stand-in for the App Inventor runtime (no registry serves it): only what the extensions use.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** What holds components: the screen they live on. */
public interface ComponentContainer {
  Activity $context();

  Form $form();
}
