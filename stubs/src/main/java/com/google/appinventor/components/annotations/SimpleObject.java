// Stand-in for the App Inventor runtime (no registry serves it): only what the extensions use.
package com.google.appinventor.components.annotations;

/** A class whose simple members become blocks. */
public @interface SimpleObject {
  boolean external() default false;
}
