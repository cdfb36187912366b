/*
 * Full-screen host activity that shows one controller at a time. Each startActivity overload
 * stores its controller in a static field, clears the other field, and launches this activity in a
 * new task with the ad's orientation code as an extra. onCreate applies that orientation and then
 * lets the stored controller build the content; it finishes at once if there is no intent or no
 * controller. onDestroy clears both fields, so every display needs a fresh startActivity call.
 */
package com.alrano.android.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.alrano.android.util.AppLog;

public class AppModuleActivity extends Activity{

  

  /**
   * Static VideoController to be shared between activities
  */
  private static AppVideoModuleController videoModuleController;
  /**
   * Static ModuleController to be shared between activities
   */
  static AppModuleController moduleController;
  private int requestedOrientation;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    // requestWindowFeature has to run before any content is set, and the controller sets the
    // content last, in displayModuleInCurrentActivity.
    if (intent != null && (videoModuleController != null || moduleController != null)) { // only if the start intent is specified and a controller is not null
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // The extra's codes map as follows: 1 is landscape, 2 is portrait, and anything else follows
      // the sensor. A missing extra defaults to 0.
      requestedOrientation = intent.getIntExtra("orientation", 0);
      if(requestedOrientation == 1) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }
      else if(requestedOrientation == 2){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
      else {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      }
      displayModuleInCurrentActivity();
    }
    else {
      AppLog.e("AlraNo", AppModuleControllerBase.decode(""));
      finish();
    }

  }

/**
 * Returns false without launching if any argument is null. Otherwise it returns true as soon as
 * the launch is requested, before onCreate has run.
 */
public static boolean startActivity(Context context, AppVideoModuleController videoModuleController, AppAd ad) {
    boolean success = true;
    if( context == null || ad == null || videoModuleController == null  ) // only if context, ad and controller are specified
    {
        AppLog.e( "AlraNo", AppModuleControllerBase.decode(""));
        success = false;
    } else {
        // The static field must be set before the launch because onCreate reads it. Clearing the
        // other field means only this controller receives the display and lifecycle calls.
        AppModuleActivity.videoModuleController = videoModuleController;
        AppModuleActivity.moduleController = null;
        Intent intent = new Intent(context, AppModuleActivity.class);
        // NEW_TASK lets a context that is not an activity, such as the application, start this
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("orientation",ad.getOrientation());
        context.startActivity(intent);
    }
    return success;
}


  private void displayModuleInCurrentActivity() {
    if (videoModuleController != null) {
      videoModuleController.displayModuleInCurrentActivity(this);
    }

    if (moduleController != null) {
      moduleController.displayModuleInCurrentActivity(this);
    }
  
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clearing the controllers here drops the references once the activity is gone; a relaunch
    // without startActivity will then finish immediately in onCreate.
    videoModuleController = null;
    moduleController = null;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Any orientation other than landscape or portrait is ignored.
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      if (videoModuleController!=null) {
        videoModuleController.updateLayout(newConfig.orientation);
      }

      if (moduleController!=null) {
        // The module controller's update is a class-level call with the new orientation, not a
        // call on the stored instance.
        AppModuleController.updateLayout(newConfig.orientation);
      }
    }

  }

 public static boolean startActivity(Context context, AppModuleController moduleController, AppAd ad) {
    boolean success = true;
    if( context == null || ad == null || moduleController == null  ) // only if context, ad and controller are specified
    {
        AppLog.e( "AlraNo", AppModuleControllerBase.decode(""));
        success = false;
    } else {
        AppModuleActivity.moduleController = moduleController;
        AppModuleActivity.videoModuleController = null;
        Intent intent = new Intent(context, AppModuleActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("orientation",ad.getOrientation());
        context.startActivity(intent);
    }
    return success;
}



  @Override
  protected void onResume() {
    super.onResume();

    if (videoModuleController != null) {
      videoModuleController.resume();
    }

  }

  @Override
  public void onBackPressed() {
    // super is not called, so the back key never closes this activity; closing has to go through
    // the controller.
    AppLog.d("AlraNo", AppModuleControllerBase.decode(""));
  }

  @Override
  protected void onPause() {
    super.onPause();

    if (videoModuleController!=null) {
      // Only the video controller receives pause and resume.
      videoModuleController.pause();
    }
  }

  
}
