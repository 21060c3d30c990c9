// Stand-in for the SPDY library's session (native code, not in this build): the type only.
package org.android.spdy;

public class SpdySession {
}
