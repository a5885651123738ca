package com.soldevel.passport.xdsdk.fragment;

import android.support.v4.app.Fragment;

/** The terms to agree to. Issue 8 (screens) gives it its views and work. */
public class XDTermsFragment extends Fragment {
}
