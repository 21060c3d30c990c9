/*
 * Keeps a process-wide snapshot of the current connection type and mobile access point type, and
 * answers questions about usability, proxies and Wi-Fi from it. init registers a receiver for
 * connectivity broadcasts and takes a first snapshot. Each later broadcast calls
 * updateNetworkStatus again, which rewrites the static status fields and then notifies
 * NetworkMonitor on the default executor. Most getters read the cached fields without locking.
 * isNetworkUsable in the background and the proxy lookups query the system directly.
 * hasActiveNetwork and getSystemProxy give false or null until init has stored the context.
 */
package anetwork.channel.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import anetwork.channel.monitor.NetworkMonitor;

import mtopsdk.common.util.StringUtils;
import mtopsdk.xstate.NetworkClassEnum;
import mtopsdk.xstate.XState;

import org.apache.http.HttpHost;

/**
 * 网络状态判断工具类 这里网络状态只考虑三大运营商的2G，3G，4G
 */
public class NetworkStatusHelper {

    /**
     * Set by init only after the first update, which works from the context passed in.
     */
    static Context               appContext       = null;

    /**
     * Last recognized access point class such as cmwap or ctnet; only mobile updates with extra
     * info change it, so it can keep a value from an earlier network.
     */
    private static String        networkSubType   = "other";

    /**
     * Volatile so that updates made on the receiver thread are seen by request threads; it stays
     * NONE until the first update.
     */
    static volatile NetworkStatus networkStatus   = NetworkStatus.NONE;

    private static boolean       initialized      = false;

    /**
     * Value that isDirectNetwork returns on cmwap, in place of the proxy check.
     */
    public static boolean        cmwapProxyAllowed = true;

    private static BroadcastReceiver networkReceiver = new BroadcastReceiver() {

                                                         @Override
                                                         public void onReceive(Context context, Intent intent) {
                                                             updateNetworkStatus(context);
                                                         }
                                                     };

    /**
     * Synchronized and guarded by initialized so the receiver is registered only once; a null
     * context returns without setting the flag, so a later call can still succeed.
     */
    public static synchronized void init(Context app) {
        if (initialized)
            return;
        if (app == null) {
            return;
        }
        initialized = true;
        registerReceiver(app); // 监听网络变化
        updateNetworkStatus(app);
        appContext = app;
    }

    public static NetworkStatus getNetworkStatus() {
        return networkStatus;
    }

    /**
     * 判断网络状况是否可用
     */
    public static boolean isNetworkUsable() {
        // In the background the system is asked directly; in the foreground the cached status is
        // used, and anything but NO, including the initial NONE, counts as usable.
        boolean appBackground = XState.isAppBackground();
        return (appBackground && hasActiveNetwork())
                || (!appBackground && networkStatus != NetworkStatus.NO);
    }

    /**
     * 判断是否存在可用的网络
     */
    private static boolean hasActiveNetwork() {
        if (appContext != null) {
            try {
                ConnectivityManager conn = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = conn.getActiveNetworkInfo();
                if (network != null) {
                    return network.isAvailable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * 用在请求中详细区分是代理还是漫游或本网接入 目前只有三大运营商wap，net
     */
    public static String getNetworkSubType() {
        return networkSubType;
    }

    /**
     * 判断当前网络是否是代理接入：WIFI代理或运营商wap接入
     */
    public static boolean isProxyNetwork() {
        // Wi-Fi counts as a proxy only when getWifiProxy finds a proxy host; mobile counts when
        // the subtype contains wap, e.g. cmwap or ctwap but not cmnet.
        if (networkStatus == NetworkStatus.WIFI
                && getWifiProxy() != null) {
            return true;
        }
        return networkStatus.isMobile() && networkSubType.contains("wap");
    }

    /**
     * 判断当前网络是否是直接接入 cmwap时取cmwapProxyAllowed，其余情况为非代理接入
     */
    public static boolean isDirectNetwork() {
        // Example: on G3 with cmwap the answer is cmwapProxyAllowed; on G3 with cmnet it is true.
        return (networkStatus.isMobile() && networkSubType.equals("cmwap")) ? cmwapProxyAllowed
                : !isProxyNetwork();
    }

    /**
     * 返回接入类型 proxy|wap
     */
    public static String getProxyType() {
        if (networkStatus == NetworkStatus.WIFI && getWifiProxy() != null) {
            return "proxy";
        } else if (networkStatus.isMobile() && networkSubType.contains("wap")) {
            return "wap";
        } else {
            return "";
        }
    }

    private static void registerReceiver(Context context) {
        if (context != null) {
            // Locks on the context object, the same lock that updateNetworkStatus takes around its
            // ConnectivityManager query.
            synchronized (context) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                try {
                    context.registerReceiver(networkReceiver, filter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void updateNetworkStatus(Context context) {
        if (context != null) {
            NetworkInfo nt = null;
            synchronized (context) {
                ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (conn != null) {
                    try {
                        nt = conn.getActiveNetworkInfo();
                    } catch (Throwable e) {
                    }
                }
            }
            // No active network, or one that is not connected, becomes NO; types other than mobile
            // and Wi-Fi leave the previous status in place.
            if (nt == null || !nt.isConnected()) {
                networkStatus = NetworkStatus.NO;
            } else {
                if (nt.getType() == ConnectivityManager.TYPE_MOBILE) {
                    int subType = nt.getSubtype();
                    // The subtype is classed by the mtopsdk helper. 2G is refined to CDMA, EDGE or
                    // GPRS from the raw subtype, and an unknown class gives NONE.
                    NetworkClassEnum networkClass = mtopsdk.xstate.NetworkStatus.getNetworkClass(subType);
                    switch (networkClass) {
                    case NET_NO:
                        networkStatus = NetworkStatus.NO;
                        break;
                    case NET_2G:
                        if (subType == TelephonyManager.NETWORK_TYPE_CDMA) {
                            networkStatus = NetworkStatus.CDMA;
                        } else if (subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                            networkStatus = NetworkStatus.EDGE;
                        } else
                            networkStatus = NetworkStatus.GPRS;
                        break;
                    case NET_3G:
                        networkStatus = NetworkStatus.G3;
                        break;
                    case NET_4G:
                        networkStatus = NetworkStatus.G4;
                        break;
                    default:
                        networkStatus = NetworkStatus.NONE;
                        break;
                    }
                    String extraInfo = nt.getExtraInfo();
                    // Extra info is lower-cased and matched by substring in this order, wap names
                    // first; empty extra info leaves networkSubType unchanged, and an unmatched
                    // name gives other.
                    if (!TextUtils.isEmpty(extraInfo)) {
                        extraInfo = extraInfo.toLowerCase();
                        if (extraInfo.contains("cmwap")) {
                            networkSubType = "cmwap";
                        } else if (extraInfo.contains("uniwap")) {
                            networkSubType = "uniwap";
                        } else if (extraInfo.contains("3gwap")) {
                            networkSubType = "3gwap";
                        } else if (extraInfo.contains("ctwap")) {
                            networkSubType = "ctwap";
                        } else if (extraInfo.contains("cmnet")) {
                            networkSubType = "cmnet";
                        } else if (extraInfo.contains("uninet")) {
                            networkSubType = "uninet";
                        } else if (extraInfo.contains("3gnet")) {
                            networkSubType = "3gnet";
                        } else if (extraInfo.contains("ctnet")) {
                            networkSubType = "ctnet";
                        } else {
                            networkSubType = "other";
                        }
                    }
                } else if (nt.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkStatus = NetworkStatus.WIFI;
                }
            }
        }
        // Reached on every path, including a null context, so the monitor always gets the status
        // as it now stands.
        notifyMonitor(networkStatus);
    }
    
    private static void notifyMonitor(final NetworkStatus status){
        try {            
            // The monitor is called on the default pool rather than on the caller's thread; errors
            // from submit or from the monitor are swallowed.
            ExecutorPool.getDefaultExecutor().submit(new Runnable(){
                @Override
                public void run(){
                    try {
                        NetworkMonitor.onNetworkStatusChanged(status);
                    } catch (Throwable e) {
                        
                    }
                }
            });
        } catch (Exception e) {
            
        }
    }

    /**
     * 取系统的代理设置
     */
    public static HttpHost getSystemProxy() {
        // Without a stored context the result is null; before SDK 11 the proxy comes from
        // android.net.Proxy, and only on an available mobile network.
        if (appContext == null) {
            // return null
        } else if (Build.VERSION.SDK_INT < 11) {
            NetworkInfo networkInfo = null;
            HttpHost proxy = null;
            try {
                ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = manager.getActiveNetworkInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {// 移动网络上的代理设置
                String host = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();
                if (host != null) {
                    proxy = new HttpHost(host, port);
                }
            }
            return proxy;
        }
        // From SDK 11 onwards, the proxy is read from the
        // https.proxyHost / https.proxyPort system properties
        else {
            String proxyHost = System.getProperty("https.proxyHost");
            String proxyPort = System.getProperty("https.proxyPort");
            if (!TextUtils.isEmpty(proxyHost)) {
                // The port is parsed only when a proxy host is set.
                int port = Integer.parseInt(proxyPort);
                return new HttpHost(proxyHost, port);
            }
        }
        return null;
    }
    
    /**
     * 使用此函数要注意：目前只用在WIFI代理应用层连接时使用
     * 此函数返回的HttpHost对象“目标”为WIFI的proxy
     * 而不是要连接的服务器
     */
    public static HttpHost getWifiProxy() {
        // Any status other than WIFI gives null without reading proxy settings.
        if (networkStatus == NetworkStatus.WIFI) {
            HttpHost proxy = null;
            if (Build.VERSION.SDK_INT < 11) {
                String host = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();
                if (host != null) {
                    proxy = new HttpHost(host, port);
                }
            } else {
                try {
                    // A missing or non-numeric http.proxyPort makes parseInt throw
                    // NumberFormatException, which is caught and yields null even when a host is
                    // set.
                    int port = Integer.parseInt(System.getProperty("http.proxyPort"));
                    String host = System.getProperty("http.proxyHost");
                    if (!StringUtils.isEmpty(host)) {
                        proxy = new HttpHost(host, port);
                    }
                } catch (NumberFormatException e) {
                    //return null
                }
            }
            return proxy;
        }
        return null;
    }

    public static String getWifiBssid() {
        if (networkStatus == NetworkStatus.WIFI) {
            // Reads the Wi-Fi connection info through the stored app context; any status other
            // than WIFI gives null.
            WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiConInfo = wifiManager.getConnectionInfo();
                if (wifiConInfo != null) {
                    return wifiConInfo.getBSSID();
                }
            }
        }
        return null;
    }

    public static String getWifiSsid() {
        if (networkStatus == NetworkStatus.WIFI) {
            WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiConInfo = wifiManager.getConnectionInfo();
                if (wifiConInfo != null) {
                    return wifiConInfo.getSSID();
                }
            }
        }
        return null;
    }

    /**
     * 获取网络详细描述
     */
    public static String getNetworkDetail() {
        try {
            // On Wi-Fi without a proxy the text has status, type, BSSID and SSID, e.g. " Network
            // detail:  status=WIFI type=other BSSID=… SSID=…"; any exception while building it
            // gives null.
            StringBuilder strBuilder = new StringBuilder(" Network detail: ");
            strBuilder.append(" status=").append(getNetworkStatus())
                    .append(" type=").append(getNetworkSubType());
            if (networkStatus == NetworkStatus.WIFI) {
                strBuilder.append(" BSSID=").append(getWifiBssid());
                strBuilder.append(" SSID=").append(getWifiSsid());
            }
            if (isProxyNetwork()) {
                strBuilder.append(" proxy=").append(getProxyType());
                // Proxy host and port are added only when getWifiProxy finds one, so a mobile wap
                // network lists only the proxy type.
                HttpHost proxy = getWifiProxy();
                if (proxy != null) {
                    strBuilder.append(" proxyHost=")
                            .append(proxy.getHostName());
                    strBuilder.append(" proxyPort=").append(proxy.getPort());
                }
            }
            return strBuilder.toString();
        } catch (Exception e) {
            //return null
        }
        return null;
    }

    public static enum NetworkStatus {
        /**
         * NONE is both the initial state and the result for an unknown mobile class, while NO
         * means no connected network.
         */
        NONE, // 默认状态
        NO, // 网络不可用状态
        GPRS, /* 2G网络 */
        CDMA, /* 2G网络 */
        EDGE, /* 2G网络 */
        G3, /* 3G网络 */
        G4,
        WIFI, /* wifi网络 */;

        public boolean is2G() {
            return this == GPRS || this == CDMA || this == EDGE;
        }

        public boolean isMobile() {
            return is2G() || this == G3 || this == G4;
        }

        /**
         * The three 2G states all map to 2G, G3 and G4 map to 3G and 4G, and the rest give their
         * enum names, such as WIFI or NO.
         */
        public String getType() {
            if (is2G()) {
                return "2G";
            } else if (this == G3) {
                return "3G";
            } else if (this == G4) {
                return "4G";
            } else {
                return this.toString();
            }
        }


    }
}
