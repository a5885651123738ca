/*
 * Holds the SP key names for the passport's stored state. Each value is its constant's name in
 * lower case. Renaming a constant while keeping its string still reads values already stored,
 * while changing a string leaves those values under the old key.
 */
package com.soldevel.passport.xdsdk;

/**
 * The keys under which the passport keeps its state in {@link com.soldevel.passport.xdsdk.utils.SP}.
 */
public class Constants {
    /**
     * Sent as adid in every setPost request.
     */
    public static final String ADVERTISING_ID = "advertising_id";
    /**
     * Sent as appid in page URLs and pay posts, and prefixed to password hashes.
     */
    public static final String APPID = "appid";
    /**
     * In the code here it is only hashed into signs after the fields and is not sent as a field.
     */
    public static final String APPKEY = "appkey";
    /**
     * Written once as a random UUID and read when the device has no Android id.
     */
    public static final String CUSTOM_DEVICE_ID = "custom_device_id";
    /**
     * Sent as device_id in page URLs.
     */
    public static final String DEVICEID = "deviceid";
    /**
     * Written with the Google account's email after each Google sign-in or bind.
     */
    public static final String EMAIL = "email";
    /**
     * Written by FacebookHelper with the Facebook user id after sign-in or by me().
     */
    public static final String FACEBOOK_ID = "facebook_id";
    /**
     * Written with the same user id as FACEBOOK_ID.
     */
    public static final String FACEBOOK_TOKEN_FOR_BUSINESS = "facebook_token_for_business";
    /**
     * The key string keeps the same spelling as the constant, so any reader must use this
     * constant.
     */
    public static final String FACKBOOK_APP_ID = "fackbook_app_id";
    public static final String FIREBASE_MESSAGE_SWITCH = "firebase_message_switch";
    /**
     * Sent as fuid in page URLs.
     */
    public static final String FUID = "fuid";
    public static final String GLINK_CAN_SHOW = "glink_can_show";
    /**
     * Written with the Google account id after each Google result.
     */
    public static final String GOOGLE_OPENID = "google_openid";
    public static final String GOOGLE_THIRDPAY = "google_thirdpay";
    public static final String HAS_SHOW_PERMISSIONS_ALERT = "has_show_permissions_alert";
    public static final String INTYPE = "intype";
    public static final String INVITER_UID = "inviter_uid";
    public static final String IS_ALERT_GUEST_LOGIN = "is_alert_guest_login";
    public static final String IS_BINDPHONENUM = "is_bindphonenum";
    public static final String IS_GUEST_LOGIN = "is_guest_login";
    public static final String IS_SIGN = "is_sign";
    /**
     * Sent as l in page URLs; LocaleChangeReceiver falls back to "en" when it is unset.
     */
    public static final String LANGUAGE = "language";
    public static final String LAST_LOGIN_NAME = "last_login_name";
    public static final String LOGIN_MSG = "login_msg";
    public static final String LOGIN_PASSWORD = "login_password";
    /**
     * A non-empty value makes verifyPassword true.
     */
    public static final String LOGIN_PASSWORD_TEXT = "login_password_text";
    public static final String LOGIN_TYPE = "login_type";
    public static final String LOGIN_UNAME = "login_uname";
    public static final String MD5_TERMS = "md5_terms";
    public static final String NOTFIRST = "notfirst";
    public static final String PASSPORT = "passport";
    public static final String PAY_HOST = "pay_host";
    public static final String PHONENUMBER = "phonenumber";
    public static final String PUBKEY = "pubkey";
    public static final String PUSH_CONTENT = "push_content";
    public static final String ROLE_LEVEL = "role_level";
    /**
     * Sent URL-encoded as s with each Google Play re-payment.
     */
    public static final String SERVER_ID = "server_id";
    public static final String SID = "sid";
    public static final String STORE_REVIEW = "store_review";
    public static final String STORE_REVIEW_SDK = "store_review_sdk";
    public static final String TERMS_AGREE = "terms_agree";
    public static final String THIRD_PAY = "third_pay";
    public static final String THIRD_PAY_HOST = "third_pay_host";
    public static final String THIRD_PAY_LEVEL = "third_pay_level";
    public static final String TIMESTAMP = "timestamp";
    public static final String TOKEN = "token";
    public static final String TOKEN_UID = "token_uid";
    public static final String TWITTER_ID = "twitter_id";
    /**
     * Read as an int with SP.getInt, default 0, and sent as uid.
     */
    public static final String UID = "uid";
    public static final String UPDATE_CODE = "update_code";
    public static final String UPDATE_MSG = "update_msg";
    public static final String UPDATE_URL = "update_url";
    public static final String USERNAME = "username";
    public static final String WEB_PAYMENT_LEVEL = "web_payment_level";
    public static final String WEGAMES_PLATFORM_UID = "wegames_platform_uid";
    public static final String WEGAMES_PLATFORM_USERNAME = "wegames_platform_username";
    public static final String XD_OPENID = "xd_openid";
    public static final String XD_UID = "xd_uid";
    public static final String XD_UNAME = "xd_uname";
}
