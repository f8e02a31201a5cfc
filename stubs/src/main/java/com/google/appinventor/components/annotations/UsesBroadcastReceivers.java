// Stand-in for the App Inventor runtime (no registry serves it): only what the extensions use.
package com.google.appinventor.components.annotations;

import com.google.appinventor.components.annotations.androidmanifest.ReceiverElement;

/** Receivers that the app manifest declares for the component. */
public @interface UsesBroadcastReceivers {
  ReceiverElement[] receivers();
}
