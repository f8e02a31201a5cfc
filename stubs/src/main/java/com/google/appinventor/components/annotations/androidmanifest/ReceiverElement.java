// Stand-in for the App Inventor runtime (no registry serves it): only what the extensions use.
package com.google.appinventor.components.annotations.androidmanifest;

/** A <receiver> element of the app manifest. */
public @interface ReceiverElement {
  String name();
  IntentFilterElement[] intentFilters() default {};
}
