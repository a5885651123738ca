// Stand-in for the perosdk host framework, which is not here: the platform a plug-in is created for;
// the plug-ins here only keep it.
package net.synevik.perosdk.sdk;

public class Platform {
}
