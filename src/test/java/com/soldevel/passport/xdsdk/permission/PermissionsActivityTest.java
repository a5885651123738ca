/*
 * Checks SDKTxwyPassport's permission calls: a request starts PermissionsActivity only while the
 * permission is missing. The test builds that activity from the started intent and answer() plays
 * the system dialog by returning a result for the request the activity started. A refused
 * necessary permission leads to an alert that either asks again or ends the screen with
 * RESULT_CANCELED. For the whole declared list, only dangerous permissions are asked, and only
 * once.
 */
package com.soldevel.passport.xdsdk.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.soldevel.passport.sdk.SDKTxwyPassport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** The game's permission requests: the screen that asks opens only for a permission not granted yet. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
  /**
   * The extra that carries permission names in the platform's request intent; the reply repeats it
   * so the results line up with the names.
   */
  private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

  /** The system's permission request that the screen made, answered with the player's choice. */
  private static void answer(PermissionsActivity asking, int result) {
    // The intent the screen started is the system permission request; the reply holds one result,
    // so this serves single-permission requests only.
    Intent request = shadowOf(asking).getNextStartedActivity();
    shadowOf(asking).receiveResult(request, Activity.RESULT_OK, new Intent()
        .putExtra(NAMES, request.getStringArrayExtra(NAMES))
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void aMissingPermissionOpensTheScreenThatAsksAndAGrantedOneDoesNot() {
    Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    SDKTxwyPassport.requstPermissionForResult(game, Manifest.permission.CAMERA, 7, false);
    Intent started = shadowOf(game).getNextStartedActivity();
    assertEquals(PermissionsActivity.class.getName(), started.getComponent().getClassName());

    PermissionsActivity asking = Robolectric.buildActivity(PermissionsActivity.class, started).setup().get();
    // Granted before answering, so that the later request for CAMERA finds it granted and starts
    // nothing.
    shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    answer(asking, PackageManager.PERMISSION_GRANTED);
    assertTrue(asking.isFinishing());
    // A granted answer finishes the screen with RESULT_OK.
    assertEquals(Activity.RESULT_OK, shadowOf(asking).getResultCode());

    SDKTxwyPassport.requstPermissionForResult(game, Manifest.permission.CAMERA, 7, false);
    assertNull(shadowOf(game).getNextStartedActivity());
  }

  @Test
  public void aRefusedNecessaryPermissionIsAskedForAgainUntilThePlayerGivesUp() {
    Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    SDKTxwyPassport.requstPermissionForResult(game, Manifest.permission.RECORD_AUDIO, 8, true);
    PermissionsActivity asking = Robolectric.buildActivity(PermissionsActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    answer(asking, PackageManager.PERMISSION_DENIED);
    // The refusal shows an alert; its positive button asks again, so the screen stays open for a
    // second answer.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(asking.isFinishing());
    answer(asking, PackageManager.PERMISSION_DENIED);
    // After the second refusal, the negative button gives up: the screen finishes with
    // RESULT_CANCELED.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(asking.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(asking).getResultCode());
  }

  @Test
  public void theWholeListAsksOnceForTheDangerousPermissionsTheGameDeclares() {
    Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    ShadowPackageManager pm = shadowOf(game.getPackageManager());
    // The game declares INTERNET as a normal and CAMERA as a dangerous permission; only CAMERA
    // ends up in the "permissions" extra.
    pm.getInternalMutablePackageInfo(game.getPackageName()).requestedPermissions =
        new String[] {Manifest.permission.INTERNET, Manifest.permission.CAMERA};
    for (String name : new String[] {Manifest.permission.INTERNET, Manifest.permission.CAMERA}) {
      PermissionInfo info = new PermissionInfo();
      info.name = name;
      info.protectionLevel = name.equals(Manifest.permission.CAMERA) ? PermissionInfo.PROTECTION_DANGEROUS : PermissionInfo.PROTECTION_NORMAL;
      pm.addPermissionInfo(info);
    }
    SDKTxwyPassport.startPermissionsAlert(game, 9, false);
    Intent started = shadowOf(game).getNextStartedActivity();
    assertArrayEquals(new String[] {Manifest.permission.CAMERA}, started.getStringArrayExtra("permissions"));
    // The asking screen is built once and its start cleared; the second call then starts nothing
    // although CAMERA is still not granted.
    Robolectric.buildActivity(PermissionsActivity.class, started).setup();
    shadowOf(game).clearNextStartedActivities();
    SDKTxwyPassport.startPermissionsAlert(game, 9, false);
    assertNull(shadowOf(game).getNextStartedActivity());
  }
}
