/*
 * Reports whether a module was shown, and its completion status text.
 */
package com.alrano.android.listener;

public interface AppModuleLoaderListener {
  void onModuleDisplayed(boolean displayed);

  void onModuleCompleted(String status);
}
