package com.xd.sdklib.helper;

import android.content.Context;

/**
 * What the progress dialog shows: where, which text, and whether it can be cancelled or has a
 * back button.
 */
public class XDProgressDialogInfo {
    private Context context;
    private String content;
    private boolean cancelable;
    private boolean returnButtonShow;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isReturnButtonShow() {
        return returnButtonShow;
    }

    public void setReturnButtonShow(boolean returnButtonShow) {
        this.returnButtonShow = returnButtonShow;
    }
}
