/*
 * Inflates the login layout by resource name, fills the account field with the last saved login
 * name, and uses one click handler for both buttons. On a click it checks for empty fields, then
 * either hashes the password for the chosen server and calls signIn, or passes the plain password
 * to registSubmit.
 */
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
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.SP;

/** The account and password form of the sign-in screen: signs in or registers through CometPassport. */
public class XDLoginFragment extends Fragment implements View.OnClickListener {
    private EditText username;
    private EditText password;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Views are found by id name at run time, so the txwy_login layout must hold et_username,
        // et_password, btn_signin and btn_register.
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
        // Only the name is trimmed; the password keeps any spaces, and those spaces go into the
        // hash.
        String name = username.getText().toString().trim();
        String pwd = password.getText().toString();
        // This check runs before the button is identified, so sign-in and register both refuse
        // empty fields with the same toast.
        if (name.isEmpty() || pwd.isEmpty()) {
            XDHelper.showToast(getActivity(), getString(XDHelper.getIdentifier(getActivity(), "TXWY_LOGIN_EMPTY", "string")));
        } else if (v.getId() == id("btn_signin")) {
            // signIn passes the hash on to the server it picks: the passport's own takes md5(appid + password)
            // (a name starting with "@" always goes there), partner-two md5(urlencode(password)), partner-one md5(password).
            String appid = SP.getString(getActivity(), Constants.APPID, "");
            String md5Password = CometUtility.md5(appid + pwd);
            // indexOf("@") != 0 means the name does not start with @. For example, "@abc" skips
            // both branches and keeps the appid hash, while "a@b" can take either platform branch.
            if (name.indexOf("@") != 0 && ThirdParty.isPlatform(getActivity(), "wegames")) {
                md5Password = CometUtility.md5(CometUtility.urlencode(pwd));
            } else if (name.indexOf("@") != 0 && ThirdParty.isPlatform(getActivity(), "xindong")) {
                md5Password = CometUtility.md5(pwd);
            }
            CometPassport.model().signIn(getActivity(), name, md5Password, "", "", 0, "");
        } else {
            CometPassport.model().registSubmit(getActivity(), name, pwd, "", pwd);
        }
    }

    private int id(String name) {
        return XDHelper.getIdentifier(getActivity(), name, "id");
    }
}
