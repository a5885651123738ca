package com.soldevel.passport.xdsdk.firebase;

import android.app.Activity;

/** The page a push notification opens (extra url). Issue 9 (push) gives it its work. */
public class NotificationActivity extends Activity {
}
