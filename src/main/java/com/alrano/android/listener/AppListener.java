package com.alrano.android.listener;

import java.util.ArrayList;

public interface AppListener {
  /**
   * @param response the server's answer, or null when the request failed
   */
  void onServerSync(ArrayList<String> response);
}
