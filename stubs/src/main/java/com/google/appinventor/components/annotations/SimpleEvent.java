// Stand-in for the App Inventor runtime (no registry serves it): only what the extensions use.
package com.google.appinventor.components.annotations;

/** An event that the component raises to its screen. */
public @interface SimpleEvent {
  String description() default "";
}
