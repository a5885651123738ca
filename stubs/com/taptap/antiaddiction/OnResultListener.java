// Stand-in for the anti-addiction kit's result listener (TapTap's kit is not served here).
package com.taptap.antiaddiction;

public interface OnResultListener {
    void onResult(int code, String msg);
}
