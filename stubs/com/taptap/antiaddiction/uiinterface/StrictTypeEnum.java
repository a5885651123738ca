// Stand-in for TapTap's anti-addiction kit (not served here): the strictness of a tip.
package com.taptap.antiaddiction.uiinterface;

public enum StrictTypeEnum {
}
