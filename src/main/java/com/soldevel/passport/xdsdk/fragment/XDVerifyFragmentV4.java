package com.soldevel.passport.xdsdk.fragment;

import android.support.v4.app.Fragment;

/** The verify-code form. Issue 8 (screens) gives it its views and work. */
public class XDVerifyFragmentV4 extends Fragment {
}
