package com.alvoto.expensesplitter.helperclasses;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for a runtime permission with request code 123, the code that the activities'
 * onRequestPermissionsResult handle.
 */
public class PermissionsManager {
  public static final int REQUEST_CODE = 123;

  /**
   * True when the permission is already held; otherwise the permission is requested and the
   * activity hears the answer in onRequestPermissionsResult.
   */
  public static boolean requestIfNotGranted(Activity activity, String permission) {
    if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
      return true;
    ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    return false;
  }
}
