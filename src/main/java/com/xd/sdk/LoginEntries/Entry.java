package com.xd.sdk.LoginEntries;

/**
 * The login entries a login page can show; LoginEntriesUtils maps the entry names to these.
 */
public enum Entry {
  WECHAT, TAPTAP, XINDONG, GUEST, APPLE, QQ
}
