// Stand-in for the web container's web page fragment: the name of the extra holding its URL.
package android.taobao.windvane.fragment;

public class WVWebViewFragment {
    public static final String URL = "url";
}
