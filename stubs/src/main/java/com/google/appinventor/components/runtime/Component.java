// Stand-in for the App Inventor runtime (no registry serves it): only what the extensions use.
package com.google.appinventor.components.runtime;

/** Marks a component of an App Inventor app. */
public interface Component {
}
