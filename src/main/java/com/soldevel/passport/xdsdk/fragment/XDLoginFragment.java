package com.soldevel.passport.xdsdk.fragment;

import android.support.v4.app.Fragment;

/** The account and password form. Issue 8 (screens) gives it its views and work. */
public class XDLoginFragment extends Fragment {
}
