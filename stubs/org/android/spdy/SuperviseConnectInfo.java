// Stand-in for the SPDY library's connect timings (native code, not in this build): the type only.
package org.android.spdy;

public class SuperviseConnectInfo {
}
