/*
 * Integer codes exchanged with the SDK: protocol types, action results and payment results.
 * Protocol types reuse 0 through 2 from the action codes, so the two sets cannot be told apart by
 * value alone.
 */
package com.xd.xdsdk;

public class Constants {

    // 协议普通protocolType
    public static final int XD_PROTOCOL_TYPE_USER = 0;

    // 协议游戏弹开type
    public static final int XD_PROTOCOL_TYPE_GAME = 1;

    // 协议隐私protocolType
    public static final int XD_PROTOCOL_TYPE_PRIVACY = 2;

    /************************** ACTION相关 **************************/

    // 初始化相关
    public static final int XD_ACTION_RET_INIT_SUCCESS = 0;
    /**
     * Action and payment codes share one numbering, 0 through 30 and then 100 through 102, with no
     * two equal, so any of them can be compared against a single result value.
     */
    public static final int XD_ACTION_RET_INIT_FAIL = 1;

    // 登陆相关
    public static final int XD_ACTION_RET_LOGIN_SUCCESS = 2;
    public static final int XD_ACTION_RET_LOGIN_TIMEOUT = 3;
    public static final int XD_ACTION_RET_LOGIN_NO_NEED = 4;
    public static final int XD_ACTION_RET_LOGIN_CANCEL = 5;
    public static final int XD_ACTION_RET_LOGIN_FAIL = 6;

    // 登出相关
    public static final int XD_ACTION_RET_LOGOUT_SUCCESS = 7;
    public static final int XD_ACTION_RET_LOGOUT_FAIL = 8;

    // 切换页面入口后退退出
    public static final int XD_ACTION_RET_PLATFORM_ENTER = 9;
    public static final int XD_ACTION_RET_PLATFORM_BACK = 10;
    public static final int XD_ACTION_RET_PAUSE_PAGE = 11;
    public static final int XD_ACTION_RET_EXIT_PAGE = 12;

    // 防沉迷与实名
    public static final int XD_ACTION_RET_ANTIADDICTIONQUERY = 13;
    public static final int XD_ACTION_RET_REALNAMEREGISTER = 14;

    /**
     * Account-switch results have no group comment of their own and follow the anti-addiction
     * codes at 15 and 16.
     */
    public static final int XD_ACTION_RET_ACCOUNTSWITCH_SUCCESS = 15;
    public static final int XD_ACTION_RET_ACCOUNTSWITCH_FAIL = 16;

    // register payresultcallback
    public static final int XD_PAYRESULT_SUCCESS = 17;
    public static final int XD_PAYRESULT_FAIL = 18;
    public static final int XD_PAYRESULT_CANCEL = 19;
    public static final int XD_PAYRESULT_NETWORK_ERROR = 20;
    public static final int XD_PAYRESULT_PRODUCTIONINFOR_INCOMPLETE = 21;
    /**
     * Despite its PLATFORM prefix, this code continues the payment-result run at 22.
     */
    public static final int XD_PLATFORM_ERROR_ORDER_SERIAL_SUBMITTED = 22;

    // 游客登陆成功
    public static final int XD_ACTION_RET_LOGIN_GUESTMODE = 23;

    public static final int XD_ACTION_GUEST_BIND_SUCCESS = 24;
    public static final int XD_ACTION_RET_REALNAME_SUCCESS = 25;
    public static final int XD_ACTION_RET_REALNAME_FAILED = 26;

    /**
     * Guest-bind failure is 27, not adjacent to its success code 24, with the real-name results 25
     * and 26 between them.
     */
    public static final int XD_ACTION_GUEST_BIND_FAILED = 27;
    public static final int XD_ACTION_RET_BINDMOBILE_SUCCESS = 28;
    public static final int XD_ACTION_RET_BINDMOBILE_FAILED = 29;

    public static final int XD_ACTION_BIND_TAP_RESULT = 30;

    /**
     * No constant here uses 31 through 99; the protocol-related codes start at 100.
     */
    public static final int XD_ACTION_AGREE_PROTOCOL = 100;

    public static final int XD_ACTION_OPEN_PROTOCOL_SUCCESS = 101;
    public static final int XD_ACTION_OPEN_PROTOCOL_FAIL = 102;
}
