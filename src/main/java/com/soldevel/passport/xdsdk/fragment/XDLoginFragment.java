package com.soldevel.passport.xdsdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.SP;

/** The account and password form of the sign-in screen: signs in or registers through CometPassport. */
public class XDLoginFragment extends Fragment implements View.OnClickListener {
    private EditText username;
    private EditText password;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(XDHelper.getIdentifier(getActivity(), "txwy_login", "layout"), container, false);
        username = (EditText) view.findViewById(id("et_username"));
        password = (EditText) view.findViewById(id("et_password"));
        username.setText(SP.getString(getActivity(), Constants.LAST_LOGIN_NAME, ""));
        view.findViewById(id("btn_signin")).setOnClickListener(this);
        view.findViewById(id("btn_register")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String name = username.getText().toString().trim();
        String pwd = password.getText().toString();
        if (name.isEmpty() || pwd.isEmpty()) {
            XDHelper.showToast(getActivity(), getString(XDHelper.getIdentifier(getActivity(), "TXWY_LOGIN_EMPTY", "string")));
        } else if (v.getId() == id("btn_signin")) {
            // The server keeps the password as registered and takes a sign-in's as md5(appid + password).
            String appid = SP.getString(getActivity(), Constants.APPID, "");
            CometPassport.model().signIn(getActivity(), name, CometUtility.md5(appid + pwd), "", "", 0, "");
        } else {
            CometPassport.model().registSubmit(getActivity(), name, pwd, "", pwd);
        }
    }

    private int id(String name) {
        return XDHelper.getIdentifier(getActivity(), name, "id");
    }
}
