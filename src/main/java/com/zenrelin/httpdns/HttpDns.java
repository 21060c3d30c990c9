package com.zenrelin.httpdns;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 
 * HttpDns is the main class to use the service.
 * 
 */
public class HttpDns {
	// Context
	private Context contextGloabl = null;
	// Reentrant read write lock
	private final ReadWriteLock lock = new ReentrantReadWriteLock();
	private HttpDnsArgs serverArgs;
	private HttpDnsCacheTable cacheTable;
	private ManagerListener manager;
	private NetworkManager networkManager;
	private TaskThreadPool threadPool;
	HttpDnsStorage storage;

	// the singleton
	private static class Singleton {
		static HttpDns instance = new HttpDns();
	}

	/**
	 * Constructor
	 */
	private HttpDns() {
		// init logs
		HttpDnsLog.enableLog(false);
		// server init args
		serverArgs = HttpDnsArgs.getInstance();
		// cache
		cacheTable = HttpDnsCacheTable.getInstance();
		// event manager
		manager = ManagerListener.getInstance();
		// network manager
		networkManager = NetworkManager.getInstance();
		// task thread pool
		threadPool = new TaskThreadPool();
		// http file Storage
		storage = HttpDnsStorage.getInstance();
		serverArgs.setDataCollection();
	}

	/**
	 * Gets HttpDns instance.
	 * 
	 * @return HttpDns instance
	 */
	public static HttpDns getInstance() {
		return Singleton.instance;
	}

	/**
	 * close resolver
	 */
	public void close() {
		networkManager.close();
	}

	/**
	 * Gets application context If needed, it Starts HttpDns
	 * 
	 * @param context
	 *            application context
	 */
	public void setHttpDnsContext(Context context) {
		
		if (context == null) {
			HttpDnsLog.Loge("httpdns", "setHttpDnsContext context: null");
			return;
		}
		
		HttpDnsLog.Logd("httpdns", "time begin setContext:" + System.currentTimeMillis() + "setHttpDnsContext:" + context);
		// A caller that finds the lock held returns at once instead of waiting, so a concurrent
		// second call is dropped, not queued.
		if (!lock.writeLock().tryLock()) {
			return;
		}
		
		try {
			// Only the first non-null context is kept; later calls do nothing.
			if (contextGloabl != null) {
				return;
			}

			serverArgs.setApplicationName(context);
			storage.setContext(context);
			HttpDnsBlockBox blockBox = HttpDnsBlockBox.getInstance();
			if (blockBox != null) {
				blockBox.setBlackContext(context);
			}
			// Start the read file thread
			HttpDnsTools
					.storageHandler(ThreadType.HTTPDNSFILE_READ);

			// Context network manager monitoring network environment
			networkManager.setNetworkContext(context);
			// Set last, so httpDnsRequest keeps refusing work until storage, block box and network
			// monitoring have all been given the context.
			contextGloabl = context;
		} finally {
			lock.writeLock().unlock();
			HttpDnsLog.Logd("httpdns", "time end setContext :带有打印时间不准" + System.currentTimeMillis());
		}
	}

	/**
	 * Set the application name and version.
	 * 
	 * @param applicationNameVersion
	 *            the application name version of the app
	 */
	public void setApplicationNameVersion(String applicationNameVersion) {
		serverArgs.setApplicationNameVersion(applicationNameVersion);
	}

	/**
	 * Turn on the debug log Default closed
	 * 
	 * @param isDebug
	 */
	public synchronized void enableHttpdnsLog(boolean isDebug) {
		HttpDnsLog.enableLog(isDebug);
	}

	/**
	 * Info set httpdns test mode yes/no
	 * 
	 * @param isSpdyTest
	 */
	public synchronized void enableSpdyTestMode(boolean isSpdyTest) {
		serverArgs.setTestMode(isSpdyTest);
	}
	
	/**
	 * Set the httpdns request timeout
	 * 
	 * @param httpdnstimeout
	 */
	public void setDnsRequestTimeout(int httpdnstimeout) {
		serverArgs.setHttpDnsTimeout(httpdnstimeout);
	}
	
	public synchronized void setManagerListener() {
		
	}

	/**
	 * Gets the EventManager object out to the user
	 * 
	 * @return EventManager
	 */
	public ManagerListener getManagerListener() {
		return manager;
	}

	/**
	 * Add listeners, and set up manager processor users add their own listeners
	 * and processors
	 * 
	 * @param listener
	 *            is user-defined listener
	 */
	public synchronized void addListener(HttpDnsEventListener listener) {
		if (manager == null) {
			return;
		}
		manager.addHttpDnsEventListener(listener);
	}

	/**
	 * upload multi host for resolve upoload the multi_host which you want
	 * 
	 * @param mutli_host
	 *            the hosts to resolve
	 */
	public void setHosts(ArrayList<String> mutli_host) {
		// Nothing is queued when the service is stopped; hosts passed meanwhile are not
		// remembered.
		if (!serverArgs.canClientService()) {
			return;
		}

		if (null == mutli_host || 0 == mutli_host.size()) {
			return;
		}

		int size = cacheTable.addHosts(mutli_host);
		// A request is started only when addHosts reports new hosts, so repeating a known list
		// sends nothing.
		if (size > 0) {
			HttpDnsLog.Logd("httpdns", "httpdns1 it has host to check " + size);
			// init request httpdns work
			this.httpDnsRequest( ThreadType.HTTPDNSREQUEST_INIT);
		}
	}

	/**
	 * upload multi host for resolve upoload the multi_host which you want
	 * 
	 * @param mutli_host
	 *            comma separated hosts to resolve
	 */
	public void setHosts(String mutli_host) {
		if (!serverArgs.canClientService()) {
			return;
		}

		// This overload also returns early when the cache table is null, which the list overload
		// does not check.
		if (null == mutli_host || cacheTable.isNull()) {
			return;
		}
		String[] hosts = mutli_host.split(",");
		ArrayList<String> list = new ArrayList<String>();
		if (null != hosts) {
			for (int i = 0; i < hosts.length; i++) {
				list.add(hosts[i]);
			}
		}
		setHosts(list);
	}

	/**
	 * add only one host need for resolve adding the host which you want
	 * 
	 * @param host
	 *            which you want
	 */
	public void setHost(String host) {
		if (!serverArgs.canClientService()) {
			return;
		}

		// Hosts that are already ip addresses are never resolved.
		if (HttpDnsTools.IsLogicIP(host)) {
			return;
		}

		boolean isAdd = cacheTable.addHost(host);
		// A host already in the table still triggers a request when clearFailCount returns true.
		if (isAdd || serverArgs.clearFailCount()) {
			
			HttpDnsLog.Logd("httpdns", "add host to nocachedomain!" + host);

			this.httpDnsRequest( ThreadType.HTTPDNSREQUEST_NEWADD);

		}
	}

	/**
	 * 前提：可以提供服务的状态下，如果用户没有设置域名列表，则该接口无意义
	 * 功能：根据用户已经设置的域名列表，向服务端请求最新的域名解析的结果
	 * 
	 */
	public void httpDnsRequest(ThreadType d) {
		if (!serverArgs.canClientService()) {
			return;
		}

		// Requests made before setHttpDnsContext succeeds are dropped, not deferred.
		if (null == contextGloabl) {
			HttpDnsLog.Loge("httpdns", "context null return,request type:" + d);
			return;
		} else {
			HttpDnsLog.Logd("httpdns", "context not null request type:" + d);
		}
		
		// The timeout start is recorded before the task is queued, so it is in place when the task
		// runs.
		if (ThreadType.HTTPDNSREQUEST_TIMEOUT == d) {
			serverArgs.setTimeoutBegin();
		}

		threadPool.addTaskToPool(d, null);
	}

	/**
	 * check the ip whethier support spdy
	 *
	 * @param ip
	 *            which you want to check
	 *            1、在可以提供服务的状态下，并且输入的ip不为空，对ip做spdy检验，返回结果
	 * 		      2、在不能提供服务的状态，或者输入的ip为空，返回false
	 * @return a boolean meaning suport spdy or not
	 */
	public boolean isSupportSpdy(String ip) {
		if (!serverArgs.canClientService()) {
			return false;
		}

		// Returns false for anything that is not an ip address, including null as far as IsLogicIP
		// rejects it.
		if (!HttpDnsTools.IsLogicIP(ip)) {
			return false;
		}

		return cacheTable.canWithSPDY(ip);
	}

	/**
	 * get the ip from httpdns
	 * 
	 * @param host
	 *            which you want to get
	 * @return the ip of the host, or null
	 */
	public String getIpByHttpDns(String host) {
		
		HttpDnsOrigin origin = this.getOriginByHttpDns(host);
		String result = null;
		
		if (null != origin) {
			// Logs
			if (null != origin.getOriginIP()) {
				HttpDnsLog.Logd("httpdns",
						"httpdns getIpByHttpDns :host " + host
								+ origin.toString());
			} else {
				HttpDnsLog.Logd("httpdns",
						"httpdns getIpByHttpDns :host " + host + " ip  null");
			}
			result = origin.getOriginIP();
		}  else {
			HttpDnsLog.Logd("httpdns",
					"httpdns getIpByHttpDns :host " + host + " ip  null");
		}

		return result;
	}

	/**
	 * get the origin containing ips and other info.
	 * Returns null when the service is unavailable or timed out, or when the
	 * host is an ip. A test origin wins over the cache. If the host is not
	 * cached it is added for resolving; an expired origin triggers a timeout
	 * request but is still returned.
	 * @param host which you want to get
	 * @return origin containing list<ip> type
	 */
	public HttpDnsOrigin getOriginByHttpDns(String host) {
		
		HttpDnsOrigin origin = null;
		
		if (!serverArgs.canClientService() || serverArgs.isTimeout()) {
			HttpDnsLog.Loge("httpdns", "return null 超过超时窗口或者服务端禁用！");
			return origin;
		}

		if (HttpDnsTools.IsLogicIP(host)) {
			return origin;
		}

		// A test origin overrides the cache and skips the expiry check below.
		if (null != cacheTable.getTestOrigin(host)) {
			return cacheTable.getTestOrigin(host);
		}

		origin = cacheTable.getHttpDnsOrigin(host);

		if (null == origin) {
			HttpDnsLog.Loge("httpdns", "getOriginByHttpDns :host " + host
					+ " origin null");
			// A miss queues the host for resolving; this call still returns null.
			this.setHost(host);
		} else {
			// cache have expired
			if (HttpDnsTools.currentTimeMillis() >= origin.getOriginTTL()) {
				HttpDnsArgs dnsArgs = HttpDnsArgs.getInstance();
				// The flag lets only the first caller to see an expired entry start a timeout
				// request; the stale origin is still returned to every caller.
				if( false == dnsArgs.getDomainTimeoutFlags())
				{
					HttpDnsLog.Logd("httpdns", "[getOriginByHttpDns] time out Trigger");
					dnsArgs.setDomainTimeoutFlags(true);
					this.httpDnsRequest(ThreadType.HTTPDNSREQUEST_TIMEOUT);
				}
			}

			// Logs
			if (null != origin && null != origin.getOriginIP()) {
				HttpDnsLog.Logd("httpdns", "getOriginByHttpDns :host " + host
						+ origin.toString());
			} else {
				HttpDnsLog.Logd("httpdns", "getOriginByHttpDns :host " + host
						+ " ip null");
			}

		}
		return origin;
	}

	
	
	@Deprecated
	public ArrayList<HttpDnsOrigin> getOriginsByHttpDns(String host) {
		ArrayList<HttpDnsOrigin> originList = null;
		HttpDnsOrigin origin;

		if (!serverArgs.canClientService() || serverArgs.isTimeout()) {
			return null;
		}

		if (HttpDnsTools.IsLogicIP(host)) {
			return null;
		}

		originList = cacheTable.getHttpDnsOrigins(host);

		if (null == originList || originList.isEmpty()) {
			HttpDnsLog.Logd("httpdns", "getOriginByHttpDns :host " + host
					+ " origin null");
			this.setHost(host);
		} else {
			long currentTime = HttpDnsTools.currentTimeMillis();
			origin = originList.get(0);
			if (null != origin && null != origin.getOriginIP()) {
				HttpDnsLog.Logd("httpdns", "getOriginByHttpDns :host " + host
						+ origin.toString());
			} else {
				HttpDnsLog.Logd("httpdns", "getOriginByHttpDns :host " + host
						+ " ip null");
			}

			// Only the first entry's TTL decides whether the whole list has expired.
			if (currentTime >= origin.getOriginTTL()) {
				HttpDnsArgs dnsArgs = HttpDnsArgs.getInstance();
				if (!dnsArgs.getDomainTimeoutFlags()) {
					dnsArgs.setDomainTimeoutFlags(true);
					this.httpDnsRequest( ThreadType.HTTPDNSREQUEST_TIMEOUT);
				} 

				// expired origins are not returned
				return null;
			}
		}

		return originList;
	}

	/**
	 * like reset one host
	 * @param host
	 */
	public void SetErrorByHost(String host) {
		if (HttpDnsTools.IsLogicIP(host)) {
			return;
		}
		
		cacheTable.removeHostFromOrigin(host);
	}

	/**
	 * like reset one host but add the ip parameter
	 * @param host
	 * @param ip
	 */
	public void SetErrorByHost(String host, String ip) {
		if (HttpDnsTools.IsLogicIP(host)) {
			return;
		}

		cacheTable.removeHostFromOrigin(host, ip);
		HttpDnsLog.Logd("httpdns", "SetErrorByHost" + host);

	}

	/**
	 * if you want to shut down the service parameeter is true, and reverse
	 * 
	 * @param isStopService
	 *            
	 */
	public void setStopHttpDns(boolean isStopService) {
		if (isStopService) {
			serverArgs.setCanClientService(false);
			HttpDnsLog.Logd("httpdns", "[setStopHttpDns] - stop httpdns");
		} else {
			serverArgs.setCanClientService(true);
			HttpDnsLog.Logd("httpdns", "[setStopHttpDns] - open httpdns");
		}
	}

	/**
	 * set the test origin for every host
	 * 
	 * @param host
	 * @param origin
	 */
	public void setTestOrigin(String host, HttpDnsOrigin origin) {
		if (null == host || null == origin || null == origin.getOriginIP()) {
			return;
		} else {
			// Only origins whose ip contains this prefix are accepted; others are ignored
			// silently.
			if (origin.getOriginIP().contains("10.125.50.")) {
				cacheTable.addTestOrigin(host, origin);
			}
		}
	}
	
	/**
	 * enable or disable the local file cache of origins' ips
	 * @param isCache
	 */
	public void enableLocalFileCache(boolean isCache) {
		HttpDnsArgs dnsArgs = HttpDnsArgs.getInstance();
		dnsArgs.isLocalFileCache.set(isCache);
	}
}
