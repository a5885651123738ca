// Stand-in for the perosdk host framework, which is not here: the host's app ids, one per sign-in
// platform, read from the system property "perosdk.appid.<platform>" ("" when unset).
package net.synevik.perosdk.isdk;

public class AuthorizeSDK {
    public static String getAppID(String platformName) {
        return System.getProperty("perosdk.appid." + platformName, "");
    }
}
