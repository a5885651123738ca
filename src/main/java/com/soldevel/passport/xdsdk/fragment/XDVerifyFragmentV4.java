package com.soldevel.passport.xdsdk.fragment;

import android.support.v4.app.Fragment;

/** The verify-code form: only the type of the sign-in screen's mXDVerifyFragmentV4 field, which nothing sets or shows. */
public class XDVerifyFragmentV4 extends Fragment {
}
