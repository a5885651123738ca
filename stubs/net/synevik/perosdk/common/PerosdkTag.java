// Stand-in for the perosdk host framework, which is not here: the host's log tags.
package net.synevik.perosdk.common;

public class PerosdkTag {
    public static String Error(String subfix) {
        return "Perosdk.Error." + subfix;
    }
}
