// Stand-in for the TapTap login SDK (not served here).
package com.taptap.sdk;

public enum LoginType {
    TapTap, QQ, WeiXin, Apple, Tourist, Custom
}
