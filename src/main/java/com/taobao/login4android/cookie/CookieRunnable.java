/*
 * Periodically signs a login token and writes it as a "vst" cookie for a fixed list of domain
 * suffixes in the WebView cookie store. run() injects once and then reposts itself on its Handler
 * every 15 minutes. injectLoginCookie hands synCookies to CoordinatorWrapper.execute and only
 * prints any failure. synCookies needs a logged-in user id and a stored history account for it,
 * advances a per-session counter, signs app key, counter, sid, user id and the current time with
 * the account's token, and writes the result to every host in the list chosen by environment type.
 */
package com.taobao.login4android.cookie;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.app.init.Debuggable;
import com.ali.user.mobile.coordinator.CoordinatorWrapper;
import com.ali.user.mobile.log.AliUserLog;
import com.ali.user.mobile.login.data.AlibabaSecurityTokenService;
import com.ali.user.mobile.login.data.SecurityGuardManagerWraper;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.alibaba.wireless.security.open.SecException;
import com.taobao.login4android.Login;

import java.util.Random;

public class CookieRunnable implements Runnable {
    private static final String TAG = "login.CookieRunnable";
    /**
     * 15 minutes in milliseconds (900000), the delay between one injection and the next.
     */
    private static final int TIME = 15 * 60 * 1000;
    // 阿里巴巴域名
    public static String[] insertUrls = new String[] { ".alijk.com", ".jiyoujia.com", ".cainiao.com", ".pailitao.com", ".alitrip.hk", ".autonavi.com", ".alitrip.com", ".5xpin.com", ".xiami.com", ".juhuasuan.com", ".cnzz.com", ".yao.95095.com", ".aliqin.cn", ".aliyun.com", ".aliloan.com", ".umeng.com", ".alibado.com", ".alibaba.com.cn", ".tmall.hk", ".yunos.com", ".alimama.com", ".laiwang.com", ".im.alisoft.com", ".aliloan.com", ".tao123.com", ".hitao.com", ".taohua.com", ".koubei.com", ".alibaba.com", ".1688.com", ".tmall.com", ".taobao.com", ".wmlp.com", ".etao.com", ".tanx.com" };
    // 阿里巴巴域名(包括日常环境域名)
    public static String[] insertUrlsDaily = new String[] { ".alijk.com", ".jiyoujia.com", ".cainiao.com", ".pailitao.com", ".alitrip.hk", ".autonavi.com", ".alitrip.com", ".5xpin.com", ".xiami.com", ".juhuasuan.com", ".cnzz.com", ".yao.95095.com", ".aliqin.cn", ".aliyun.com", ".aliloan.com", ".umeng.com", ".alibado.com", ".alibaba.com.cn", ".tmall.hk", ".yunos.com", ".alimama.com", ".laiwang.com", ".im.alisoft.com", ".aliloan.com", ".tao123.com", ".hitao.com", ".taohua.com", ".koubei.com", ".alibaba.com", ".1688.com", ".tmall.com", ".taobao.com", ".wmlp.com", ".etao.com", ".tanx.com", ".daily.taobao.net" };
    /**
     * Cookie name written before "=" in every injected cookie.
     */
    public static String INSERT_KEY = "vst";
    private Handler mHandler;
    
    public CookieRunnable(Handler handler) {
        this.mHandler = handler;
    }
    
    @Override
    public void run() {
        injectLoginCookie();
        // Reposting this same instance makes injection repeat every TIME ms until the callback is
        // removed from the Handler, as InjectCookieInit.remove does.
        mHandler.postDelayed(this, TIME);
    }
    
    /**
     * 注入vst登录cookie到域名
     * 内部使用CookieManager
     */
    public static void injectLoginCookie() {
        CoordinatorWrapper coordinatorWrapper = new CoordinatorWrapper();
        coordinatorWrapper.execute(new Runnable() {
            
            @Override
            public void run() {
                try {
                    // Failures are only printed; nothing is retried before the next scheduled run.
                    synCookies();
                } catch (SecException exception) {
                    exception.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    private static void synCookies() throws SecException {
        // CookieSyncManager.getInstance() at the end of this method fails unless createInstance
        // has been called first.
        CookieSyncManager.createInstance(DataProviderFactory.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        
        final String appkey = DataProviderFactory.getDataProvider().getAppkey();
        
        // With no user id nothing is written and cookies from earlier runs are left as they are.
        if (TextUtils.isEmpty(Login.getUserId())) {
            return;
        }
        
        // Long.parseLong throws on a non-numeric id; the Throwable handler in injectLoginCookie
        // catches it.
        HistoryAccount historyAccount = SecurityGuardManagerWraper.findHistoryAccount(Long.parseLong(Login.getUserId()));
        if (historyAccount == null) {
            return;
        }
        
        int injectCookieCount;
        String token = historyAccount.tokenKey;
        injectCookieCount = Login.session.getInjectCookieCount();
        // A stored 0 means no count yet: nextInt(10000) gives 0 to 9999, so the start is 1 to
        // 10000. A stored 42 becomes 43.
        if (injectCookieCount == 0) {
            Random random = new Random();
            injectCookieCount = random.nextInt(10000) + 1;
        } else {
            injectCookieCount++;
        }
            
        // Saved before signing, so the counter still advances when signing returns nothing.
        Login.session.setInjectCookieCount(injectCookieCount);
                
        long ltime = System.currentTimeMillis();
        // Parts are joined without separators, e.g. appkey "A", count 43, sid "S", user id "7",
        // time 1000 gives "A43S71000".
        CharSequence vstInfo = new StringBuilder().append(appkey).append(injectCookieCount).append(Login.getSid()).append(Login.getUserId()).append(ltime);
        String vstValue = AlibabaSecurityTokenService.sign(token, vstInfo.toString());
        // An empty signature means no cookie is written and no sync happens.
        boolean empty = TextUtils.isEmpty(vstValue);
        if (!empty) {
            // 拼接vst cookie: 签名&计数&时间戳
            StringBuilder vstCookie = new StringBuilder();
            // Produces e.g. "vst=SIG&43&1000;", so the counter and timestamp that went into the
            // signature are carried next to it.
            vstCookie.append(INSERT_KEY).append("=").append(new StringBuilder().append(vstValue).append("&").append(injectCookieCount).append("&").append(ltime).toString()).append(";");
            if (Debuggable.isDebug()) {
                AliUserLog.d(TAG, vstCookie.toString());
            }
            String[] hosts = insertUrls;
            // Types 2 and 3 pick insertUrls; 0, 1, 4 and any other value pick insertUrlsDaily,
            // which adds one extra suffix.
            switch (DataProviderFactory.getDataProvider().getEnvType()) {
                case 0:
                    hosts = insertUrlsDaily;
                    break;
                case 1:
                    hosts = insertUrlsDaily;
                    break;
                case 2:
                    hosts = insertUrls;
                    break;
                case 3:
                    hosts = insertUrls;
                    break;
                case 4:
                    hosts = insertUrlsDaily;
                    break;
                default:
                    hosts = insertUrlsDaily;
                    break;    
            }
            
            for (String host : hosts) {
                // Each leading-dot suffix receives the same cookie string.
                cookieManager.setCookie(host, vstCookie.toString());
            }
            
            // Flushes the cookies set above to persistent storage.
            CookieSyncManager.getInstance().sync();
        }
    }
}
