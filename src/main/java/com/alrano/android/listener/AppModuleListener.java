/*
 * Reports a placement's failed load, with its error text, or its cached ad.
 */
package com.alrano.android.listener;

public interface AppModuleListener {
  void onModuleFailed(String placement, String error, boolean moduleToCache);

  void onModuleCached(String placement);
}
