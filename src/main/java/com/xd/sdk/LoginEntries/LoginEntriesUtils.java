/*
 * Turns a login-page Config into the ordered array of Entry values to show.
 * resolveLoginEntriesSequence builds a list in one of two ways: from the configured name sequence,
 * each name parsed by parseEntryName, or from one of two default orders chosen by hideTapTap. It
 * then strips the entries flagged by the hide booleans, and finally those named in withoutEntries,
 * so withoutEntries wins over everything else.
 */
package com.xd.sdk.LoginEntries;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginEntriesUtils {

  /**
   * Options read directly by resolveLoginEntriesSequence. The constructor sets every flag to false
   * and both arrays to null, which means the default order with nothing hidden.
   */
  public static class Config {
    public boolean hideWX;
    public boolean hideQQ;
    public boolean hideGuester;
    public boolean hideTapTap;
    public boolean hideApple;

    /**
     * 登录页各Entry的排列顺序，可选值：
     * {"WX_LOGIN","TAPTAP_LOGIN","XD_LOGIN","GUEST_LOGIN","APPLE_LOGIN","QQ_LOGIN"}
     */
    public String[] loginEntriesSequence;

    /**
     * 登录页需要去掉的Entry，可选值同loginEntriesSequence
     */
    public String[] withoutEntries;


    public Config() {
      hideWX = false;
      hideQQ = false;
      hideGuester = false;
      hideTapTap = false;
      hideApple = false;
      loginEntriesSequence = null;
      withoutEntries = null;
    }
  }

  /**
   * Used for a null config, or when no sequence is given and TapTap is not hidden. The other
   * default order puts XINDONG in the same slot instead of TAPTAP.
   */
  private static final Entry[] defaultTapTapSequence = new Entry[]
      {Entry.WECHAT, Entry.TAPTAP, Entry.GUEST, Entry.APPLE, Entry.QQ};
  private static final Entry[] defaultXindongSequence = new Entry[]
      {Entry.WECHAT, Entry.XINDONG, Entry.GUEST, Entry.APPLE, Entry.QQ};

  public static Entry[] resolveLoginEntriesSequence(Config config) {

    // A null config returns this shared default array itself, and none of the hide rules run.
    if (config == null) {
      return defaultTapTapSequence;
    }

    List<Entry> sequenceList = new ArrayList<>();

    if (config.loginEntriesSequence != null) {
      // 根据loginEntriesSequence字段来决定显示&排列顺序
      for (String entryName : config.loginEntriesSequence) {
        // Empty or unrecognised names parse to null and are dropped, so a sequence made only of
        // unknown names yields an empty array.
        Entry entry = parseEntryName(entryName);
        if (entry == null) {
          continue;
        }
        // Whichever of XD_LOGIN and TAPTAP_LOGIN comes first is kept, and later ones of either
        // kind are skipped. For example, TAPTAP_LOGIN, QQ_LOGIN, XD_LOGIN, TAPTAP_LOGIN gives
        // TAPTAP, QQ. Other names are not de-duplicated.
        if (sequenceList.contains(Entry.XINDONG) || sequenceList.contains(Entry.TAPTAP)) {
          // XD_LOGIN 和 TAPTAP_LOGIN 互斥
          if (entry == Entry.XINDONG || entry == Entry.TAPTAP) {
            continue;
          }
        }
        sequenceList.add(entry);
      }
    } else {
      // loginEntriesSequence没填则根据默认规则显示
      if (config.hideTapTap) {
        for (Entry entry : defaultXindongSequence) {
          if (entry != null) {
            sequenceList.add(entry);
          }
        }
      } else {
        for (Entry entry : defaultTapTapSequence) {
          if (entry != null) {
            sequenceList.add(entry);
          }
        }
      }
    }

    // Loops are needed because remove(Object) drops only the first match, and an explicit sequence
    // can repeat an entry.
    if (config.hideWX) {
      while (sequenceList.contains(Entry.WECHAT)) {
        sequenceList.remove(Entry.WECHAT);
      }
    }
    if (config.hideQQ) {
      while (sequenceList.contains(Entry.QQ)) {
        sequenceList.remove(Entry.QQ);
      }
    }
    if (config.hideApple) {
      while (sequenceList.contains(Entry.APPLE)) {
        sequenceList.remove(Entry.APPLE);
      }
    }
    if (config.hideGuester) {
      while (sequenceList.contains(Entry.GUEST)) {
        sequenceList.remove(Entry.GUEST);
      }
    }
    if (config.hideTapTap) {
      while (sequenceList.contains(Entry.TAPTAP)) {
        sequenceList.remove(Entry.TAPTAP);
      }
    }

    if (config.withoutEntries != null) {
      // withoutEntries最后处理，优先级最高
      for (String withoutEntryName : config.withoutEntries) {
        // Unknown names parse to null, and the list never holds null, so contains is false and
        // those names are ignored.
        Entry withoutEntry = parseEntryName(withoutEntryName);
        while (sequenceList.contains(withoutEntry)) {
          sequenceList.remove(withoutEntry);
        }
      }
    }

    Entry[] resultArray = new Entry[sequenceList.size()];
    return sequenceList.toArray(resultArray);
  }

  private static Entry parseEntryName(String entryName) {
    Entry entry = null;
    if (!TextUtils.isEmpty(entryName)) {
      if (entryName.equals("WX_LOGIN")) {
        entry = Entry.WECHAT;
      } else if (entryName.equals("TAPTAP_LOGIN")) {
        entry = Entry.TAPTAP;
      } else if (entryName.equals("QQ_LOGIN")) {
        entry = Entry.QQ;
      } else if (entryName.equals("APPLE_LOGIN")) {
        entry = Entry.APPLE;
      } else if (entryName.equals("GUEST_LOGIN")) {
        entry = Entry.GUEST;
      } else if (entryName.equals("XD_LOGIN")) {
        entry = Entry.XINDONG;
      }
    }
    return entry;
  }
}
