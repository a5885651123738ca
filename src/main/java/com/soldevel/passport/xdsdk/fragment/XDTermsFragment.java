/*
 * Shows the terms layout. When the agree button is tapped, it saves TERMS_AGREE, restores
 * full-screen mode and pops itself off the back stack.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;

/** The terms shown before the sign-in screen; agreeing is remembered (TERMS_AGREE) until the server's terms change. */
public class XDTermsFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(XDHelper.getIdentifier(getActivity(), "txwy_terms", "layout"), container, false);
        view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_agree", "id")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // SP writes with commit, so the flag is saved synchronously before the fragment is popped.
        SP.putBoolean(getActivity(), Constants.TERMS_AGREE, true);
        Utils.setHideVirtualKey(getActivity().getWindow());
        // Pops the top back stack entry, so this fragment must have been added with addToBackStack
        // for this to remove it.
        getFragmentManager().popBackStack();
    }
}
