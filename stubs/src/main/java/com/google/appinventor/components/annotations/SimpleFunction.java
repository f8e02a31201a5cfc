// Stand-in for the App Inventor runtime (no registry serves it): only what the extensions use.
package com.google.appinventor.components.annotations;

/** A method that becomes a block. */
public @interface SimpleFunction {
  String description() default "";
}
