/*
 * Resolves host names through an HTTP DNS service and keeps the answers in the shared cache table
 * and in a local file. sendRequest gathers names from HttpDnsArgs and HttpDnsCacheTable and splits
 * them into newline-joined batches of up to 29. It retries each batch up to SINGLE_MAXTIME times
 * through sendOneNetworkRequest, which POSTs the batch with a checksum header, follows one 302
 * redirect and checks the checksum of the reply. A reply that passes goes to answerJsonReslove,
 * which fills the cache or the server list and then asks storageHandler to write the cache to
 * file. Text read back from the file goes through answerJsonReslove with type 2, so it is not
 * written again.
 */
package com.zenrelin.httpdns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Http DNS
 */
public class HttpDnsTools {
	final static long DEFAULT_FILE_TTL = 30;
	/**
	 * Number of attempts sendRequest makes for each batch before moving to the next batch.
	 */
	final static int SINGLE_MAXTIME = 5;
	
	/**
	 * Checks characters only: the string must be non-null, 1 to 255 chars long and contain only
	 * ASCII letters, digits, '.' and '-', so "a.b-c" passes, "a_b" fails at '_', and label layout
	 * such as ".." is not checked.
	 */
	public static boolean isLogicHost(String host) {
		boolean result = false;
		if (host == null) {
			return result;
		}
		char[] hostArray = host.toCharArray();

		int i = 0;
		int srcLen = hostArray.length; // 源串的长度
		// The length can never be negative, so in practice this rejects the empty string and
		// anything over 255 chars.
		if (srcLen <= 0 || srcLen > 255) { // 如果长度大于255 或者 小于 0,那么说明不是合格的域名
			return result;
		}

		for (i = 0; i < srcLen; i++) {
			if ((hostArray[i] >= 'A' && hostArray[i] <= 'Z') || (hostArray[i] >= 'a' && hostArray[i] <= 'z')
					|| (hostArray[i] >= '0' && hostArray[i] <= '9') || (hostArray[i] == '.') || (hostArray[i] == '-')) {
				continue;
			} else {
				return result;
			}

		}

		result = true;
		return result;

	}

	/**
	 * A name passes only if isLogicHost accepts it and one of the three substrings appears
	 * anywhere in it, so "img.alicdn.com" passes and so would "xalicdnx".
	 */
	public static boolean lawDomain(String host) {
		boolean result = false;
		if (!isLogicHost(host)) {
			// 判断host是否合格
			return result;
		}

		if (host.contains("alicdn") || host.contains("taobaocdn") || host.contains("tb.cn")) {
			result = true;
		} else {
			return false;
		}

		return result;
	}
	
	public static boolean IsLogicIP(String ip) {
		if (ip == null) {
			return false;
		}
		Pattern pattern = Pattern.compile("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." + // 第一段
				"(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." + // 第二段
				"(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." + // 第三段
				"(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$"); // 第四段
		return pattern.matcher(ip).matches();
	}
	
	/**
	 * The pattern "[0-9]*" is used with matches(), so the empty string returns true and only ASCII
	 * digits are accepted.
	 */
	public static boolean isNumeric(String str){
		if (str == null) {
			return false;
		}
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();   
	}
	
	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}
	
	/**
	 * Builds one newline-joined string in this order: the server domain (only when it needs an
	 * update), then the queued query hosts, then, for timeout or network-change threads, the
	 * cached hosts. The result is null rather than "" when nothing was added. Example: update
	 * needed, no queued hosts, timeout thread with cached "a" gives "server\na".
	 */
	public static String getAllDomainsNeedQuery(ThreadType threadType) {
		String result = "";
		boolean needS = false;
		boolean need = false;
		HttpDnsCacheTable cacheTable = HttpDnsCacheTable.getInstance();
		HttpDnsArgs args = HttpDnsArgs.getInstance();
		if (cacheTable != null) {						
			// 如果httpdns服务器地址需要更新那么先加入httpdns服务器的地址
			if(args != null && args.isNeedUpdateHttpDnsServer()) {
				result += args.getHttpDnsServerDomain();
				need = true;
			}
			
			String temp = cacheTable.getStringAllQueryHost();
			
			if (temp != null) {
				if (need) {
					result += "\n";
				}
				result += temp;
				needS = true;
			} else {
				// needS carries over whether the server domain was written, so the cached hosts
				// still get a leading newline when the query part is null.
				needS = need;
			}
			
			//超时重传和网络切换 需要查询缓冲列表的域名
			if (threadType == ThreadType.HTTPDNSREQUEST_TIMEOUT || threadType == ThreadType.HTTPDNSREQUEST_NETWORKCHANGE) {
				String temp2 = cacheTable.getStringAllCacheHost();
				if (temp2 != null) {
					if (needS) {
						result += "\n";
					}
					result += temp2;				
				} 
			} 
		}
		return result.equals("")? null : result;
	}
	
	/**
	 * List form of getAllDomainsNeedQuery. Duplicates are not removed, so a host that is both
	 * queued and cached appears twice on timeout or network-change threads.
	 */
	public static ArrayList<String> getAllDomainsNeedQueryList(ThreadType threadType) {
		ArrayList<String> list  = new ArrayList<String>();

		HttpDnsCacheTable cacheTable = HttpDnsCacheTable.getInstance();
		HttpDnsArgs args = HttpDnsArgs.getInstance();
		if (cacheTable != null) {						
			// && binds tighter than ||, so a timeout thread always adds the server domain, even
			// when no update is flagged.
			if(args != null && args.isNeedUpdateHttpDnsServer() || threadType == ThreadType.HTTPDNSREQUEST_TIMEOUT) {
				list.add(args.getHttpDnsServerDomain());
			}
			
			ArrayList<String> queryList = cacheTable.getStringAllQueryHostList();
			if (queryList != null) {
				for (int i = 0; i < queryList.size(); i++){
					list.add(queryList.get(i));
				}
			}

			//超时重传和网络切换 需要查询缓冲列表的域名
			if (threadType == ThreadType.HTTPDNSREQUEST_TIMEOUT || threadType == ThreadType.HTTPDNSREQUEST_NETWORKCHANGE) {
				ArrayList<String> cacheList = cacheTable.getStringAllCacheHostList();
				if (cacheList != null) {				
					for (int i = 0; i < cacheList.size(); i++){
						list.add(cacheList.get(i));
					}
				} 
			} 
		}	
		
		return list;
	}
	
	/**
	 * Only for the new-add thread: if fewer than two hosts are queued, it pauses one second before
	 * sendRequest reads the host list. An interrupt is swallowed (printed only in debug mode), and
	 * anything else thrown is rethrown unchanged.
	 */
	public static void waitForNewAddHost(ThreadType threadType) {
		HttpDnsLog.Loge("httpdns", "启动新域名解析线程   name "
				+ Thread.currentThread().getName() + " id:"
				+ Thread.currentThread().getId());
		if (threadType == ThreadType.HTTPDNSREQUEST_NEWADD) {
			try {
				try {
					if ((HttpDnsCacheTable.getInstance()).queryHostNumber() < 2)
						Thread.sleep(1000);
				} catch (InterruptedException e) {
					if (HttpDnsArgs.enableDebug()) {
						e.printStackTrace();
					}
				}
			} catch (Throwable e) {
				throw e;
			}
		}
	}
	
	
	/**
	 * Compares the URL with args.getDomainUrl(); callers turn a true result on failure into return
	 * value 2, which makes sendRequest set isConByFixIp for the remaining attempts of that batch.
	 */
	static boolean isConnectByFixedServerIp(String urlStr) {
		HttpDnsArgs args = HttpDnsArgs.getInstance();
		return ((args.getDomainUrl()).equals(urlStr));
	}
	
	/**
	 * The hdns header is split on '&', and the check passes if any piece equals "mc=" plus the
	 * BlockBox checksum of the body. Example: "a=1&mc=X" passes when the checksum of the body is
	 * X.
	 */
	static boolean isCheckSumCorrect(String ver, String hdnsStr, StringBuffer answer) {
		boolean result = false;
		String[] hStr = hdnsStr.split("&");
		if (hStr.length >= 1) {
			if (HttpDnsBlockBox.getInstance() == null) {
				HttpDnsLog.Loge("httpdns", "请先初始化httpdns");
			}
			String hlpv2 = "mc=" + HttpDnsBlockBox.getInstance().getCheckSum(answer.toString());
			for (int i = 0; i < hStr.length; i++) {
				if (hlpv2.equals(hStr[i])) {
					result = true;
					break;
				}
			}
		}
		
		if (!result ) {
			HttpDnsLog.Loge("httpdns", "校验码错误" + "answer is:" + answer);
		}
		return result;
	}
	
	/**
	 * Returns null when args builds no hdns header. Auto-redirects are off so the caller sees a
	 * 302 itself, and the connect and read timeouts come from args.
	 */
	static HttpURLConnection getServerConnection(URL url, String checkSum, String reqStr, String cookie) throws IOException {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		HttpDnsArgs args = HttpDnsArgs.getInstance();
		String hdns = args.getQueryArgsSecurity(reqStr, checkSum);
		if (con != null && hdns != null) {
			HttpDnsLog.Logd("httpdns", "httpdns url : " + url.toString());
			
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod("POST");
			con.setConnectTimeout(args.getHttpDnsConnectionTimeout());
			con.setReadTimeout(args.getHttpDnsRequestTimeout());
			con.setRequestProperty("Connection", "close");
			con.setRequestProperty("hdns", hdns);
			//重定向设置cookie
			if (cookie != null && cookie.length() > 0) {
				HttpDnsLog.Logd("httpdns", "[getServerConnection] redirrect");
				// Only the text before the first ';' is sent, so "sid=abc; Path=/" sends
				// "sid=abc"; a cookie of only ';' characters splits to an empty array and gives a
				// null connection.
				String[] cookies = cookie.split(";"); 
				// 第一个作为cookie
				if (cookies.length < 1) {
					return null;
				} else {
					con.setRequestProperty("Cookie", cookies[0]);
					HttpDnsLog.Logd("httpdns", "cookie : " + cookies[0]);
				}
			}
			
			// 需写入数据
			con.setDoOutput(true);
		} else {
			con = null;
		}
		return con;
	}
	
	/*  网络请求发送  */
	public static int sendOneNetworkRequest(int count, String reqStr, ThreadType threadType, ArrayList<String> alist, 
			boolean isConByFixIp) {
		// 返回值分别代表 1 解析成功, 0 解析失败, 2 用固定ip建立连接
		int ret = 0;
		
		// Returns 1 on success, 0 on failure, and 2 when the failure happened on the domain URL,
		// so that sendRequest switches to fixed-IP mode.
		HttpDnsArgs args = HttpDnsArgs.getInstance();
		// Version 2.0 needs a 32-character checksum of the request; otherwise it falls back to 1.0
		// with a null checksum, and the reply checksum is not checked.
		String version = "2.0";
		
		// args picks the URL from the fixed-IP flag and the attempt count, so each retry may reach
		// a different server.
		String url = args.getUrl(isConByFixIp, count);
		String checkSum = HttpDnsBlockBox.getInstance().getCheckSum(reqStr);					
		if (checkSum.equals("") || checkSum.length() != 32) {
			// 检查md5 是否成功获取
			version = "1.0";
			checkSum = null;
		}						
		
		HttpURLConnection con = null;
		String cookie = null;
		// Two passes allow the first request plus one 302 follow-up; any other outcome breaks out.
		// A second 302 uses up the loop and leaves ret at 0 without counting a failure.
		for (int j = 0; j < 2; ++j) {
			try {
				con = getServerConnection(new URL(url), checkSum, reqStr, cookie);
				if (con != null) {						
					OutputStreamWriter osw = new OutputStreamWriter(con
							.getOutputStream());
					if (osw != null) {
						osw.write(reqStr);
						osw.flush();
					}

					StringBuffer answer = new StringBuffer();
					// HttpURLConnection throws an IOException here for status 400 and above, so
					// those replies take the exception branch rather than the non-200 branch.
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
					
					String s;
					while ((s = bufferedReader.readLine()) != null) {
						answer.append(s);
					}

					osw.close();
					bufferedReader.close();

					String hlpv2 = null;
					
					int responseCode = con.getResponseCode();
					if (responseCode == 200) {
						hlpv2 = con.getHeaderField("hdns");
						// A missing or shorter-than-32-character hdns header counts as failure
						// without raising the fail count.
						if ((hlpv2 == null) || (hlpv2.length() < 32)) {
							ret = 0;
							break;
						}
						hlpv2 = hlpv2.trim();

						if (version.equals("2.0")) {
							// 判断校验码是否正确
							boolean isCorrect = isCheckSumCorrect(version, hlpv2, answer);
							if (!isCorrect) {
								args.failCountInc(count);
								
								// A bad checksum counts as a failure, and gives 2 when the URL in
								// use is the domain URL.
								ret = isConnectByFixedServerIp(url)? 2 : 0;
								break;
							}
						}
						
						// 解析答案json串
						answerJsonReslove(answer.toString(), 1);
						
						// 数据获取成功之后置定时器恢复 成超时时间
						args.setTimeoutEnd();
						
						// answerJsonReslove is called with type 1 because the data came from the
						// network, so it also writes the cache to file.
						ret = 1;
						break;
					} else {
						HttpDnsLog.Loge("httpdns", "response code :" + responseCode);
						// On a 302 the cookie and the Location are kept, and the next pass sends
						// the request there with that cookie.
						if (responseCode == 302) {
							cookie = con.getHeaderField("Set-Cookie");
							HttpDnsLog.Loge("httpdns", "redirrectCookie" + cookie);
							url = con.getHeaderField("Location");
							continue;
						}
						args.failCountInc(count);
						ret = 0;
						break;
					}
				} else {							
					// A null connection means no hdns header or an unusable cookie; it is treated
					// like a network failure.
					isConByFixIp = isConnectByFixedServerIp(url);
					args.failCountInc(count);
					ret = isConByFixIp ? 2 : 0;
					break;
				}
			} catch (AssertionError e) {						
				HttpDnsLog.Loge("httpdns", "libcore bug");
				ret = isConByFixIp ? 2 : 0;
				break;
			} catch (Exception e) {
				e.printStackTrace();
				
				// Failing on the domain URL sets fixed-IP mode, so this attempt returns 2.
				if ((args.getDomainUrl()).equals(url)) {
					isConByFixIp = true;
				}
				args.failCountInc(count);							
				ret = isConByFixIp ? 2 : 0;
				break;
			} finally {
				// Runs on every exit, break and continue included, so the first connection of a
				// redirect is closed before the second one opens.
				if (threadType == ThreadType.HTTPDNSREQUEST_TIMEOUT)
					HttpDnsArgs.getInstance().setDomainTimeoutFlags(false);
				if (con != null)
					con.disconnect();
			}
		} // end for
		
		return ret;
	}
	
	/**
	 * Batches: with 30 names i runs 0 and 1, giving 29 names and then 1. With exactly 29 names the
	 * second batch is empty, and the "" check returns at once.
	 */
	public static void sendRequest(ThreadType threadType) {	
		String reqStr = null;						
		ArrayList<String> allDomains = new ArrayList<String>();
		waitForNewAddHost(threadType);
		
		HttpDnsArgs args = HttpDnsArgs.getInstance();
		allDomains = getAllDomainsNeedQueryList(threadType);
		if (allDomains != null && !allDomains.isEmpty()) {
			//对于每个query批量最大数处理, 每批最多29个域名
			for (int i = 0; i <= allDomains.size() / 29; i++) {
				reqStr = "";
				int base = i * 29;
				for (int j = 0; j + base < allDomains.size() && j < 29; j++) {
					if (j > 0) {
						reqStr += "\n";
					}
					reqStr += allDomains.get(base + j);
				}
				
				if (reqStr.equals("")) {
					return;
				}
				HttpDnsLog.Logd("httpdns", "Args is " + reqStr + "----ThreadType--- "
						+ threadType);
				
				boolean isConByFixIp = false;
				// isConByFixIp is reset for each batch; a result of 1 ends this batch's retries,
				// and 2 makes the remaining attempts use fixed-IP URLs.
				for (int count = 0 ; count < SINGLE_MAXTIME; count++) {
					// 不允许查询时就不再发 http 请求
					if (!args.canHttpDnsQuery()) {
						return;
					}						

					// 发送httpdns请求， 如果successFlag 等于 1 说明成功并退出下面循环
					int successFlag = sendOneNetworkRequest(count, reqStr, threadType, allDomains, isConByFixIp);
					// Returning above when queries are not allowed also drops every batch not yet
					// sent.
					if (successFlag == 1){
						break;
					} else if (successFlag == 2){
						isConByFixIp = true;
					}
				}	
			}
		}
	}
	
	/*  解析成功之后错误码的处理机制 */
	public static void errorNumberDeal(long no) {
		// The listed server error codes count as a failure on attempt index 0, and 1201 turns
		// client service off; any other code is ignored.
		HttpDnsArgs args = HttpDnsArgs.getInstance();

		if (no == 1001 || no == 1002 || no == 1003 || no == 1005 || no == 1006 || no == 500) {		
			args.failCountInc(0);
		//服务停止	
		} else if (no == 1201) {
			args.setCanClientService(false);
			HttpDnsLog.Loge("httpdns", "close service!!!!!!!!!!!!!!");
		}
	}
	
	// 解析网络返回的每一个httpdns 返回结果
	public static void answerJsonReslove(String str, long type) {
		// type 1 marks network data and type 2 file data. The finally block writes the cache back
		// to file for anything but type 2, even after the early returns inside try; the
		// empty-input return comes before try and skips that.
		HttpDnsCacheTable table = HttpDnsCacheTable.getInstance();
		HttpDnsArgs args = HttpDnsArgs.getInstance();
		ManagerListener listener = ManagerListener.getInstance();
		
		ArrayList<HttpDnsOrigin> list = new ArrayList<HttpDnsOrigin>();

		if (str == null || table.isNull() || str.length() == 0) {
			HttpDnsLog.Logd("httpdns", "answer is : empty.");
			return;
		}
		
		JSONObject json = null;
		String ip = null;
		int port = 0, sport = 0, eport=0;

		long timeNow = currentTimeMillis();			
		long expireTime = 0; //  timeNow
		if (type == 1) {
			HttpDnsLog.Logd("httpdns", "httpdns answer is : " + str);
		} else if (type == 2) {
			
			HttpDnsLog.Logd("httpdns", "from file answer is : " + str );
		}
		
		try {
			// A top-level value that is not a JSON object throws ClassCastException, which the
			// catch below reports as a RESLOVERROR event.
			json = (JSONObject) new JSONTokener(str).nextValue();
			if (json == null) {				
				if (listener != null && listener.getCountListener() > 0) {
					DnsEvent dnsEvent = new DnsEvent(HttpDns.getInstance(),
							MessageType.RESLOVERROR, 0);
					dnsEvent.setUserData(str);
					listener.fireHttpDnsEventListener(dnsEvent);
				}
				return;
			}
		
			// -1000000 marks a missing errno; an error code does not stop the dns entries from
			// being processed.
			long no = json.optLong("errno", -1000000);				
			if (no != -1000000) {
				HttpDnsLog.Logd("httpdns", "错误码" + no);
				errorNumberDeal(no);			
			}

			// 得到域名解析ip列表		
			JSONArray dns = json.optJSONArray("dns");			
			if (dns == null) {
				return;
			}
			
			int num2 = 0;
			for (; num2 < dns.length(); num2++) {
				JSONObject jsBase = dns.optJSONObject(num2);	
				if (jsBase == null)
					continue;

				String host = jsBase.optString("host");
				if (host == null)
					continue;

				expireTime = 0;
				// ttl is in seconds: ttl 300 gives timeNow + 300000 ms, and a missing or
				// non-positive ttl leaves expireTime at 0.
				int ttl = jsBase.optInt("ttl");
				if (ttl > 0) {
					expireTime = timeNow + (long) ttl * 1000;
				} 
				
				// A missing or zero port becomes 80; sport and eport default to 0 when absent.
				port = jsBase.optInt("port");	
				if (port == 0) {
					port = 80;
				}
				sport=jsBase.optInt("sport");
				eport=jsBase.optInt("eport");

				// 得到ips列表
				JSONArray ips = jsBase.optJSONArray("ips");
				// An entry with no ips array is dropped from the query list and not cached.
				if (ips == null) {	
					// 去除表query列表中该域名
				    table.removeHostFromQueryToEmpty(host);						
					continue;		
				}
										
				int num3 = ips.length();
				// The server domain's answer replaces the server list with its valid IPs; its ttl
				// and port are not used.
				if (host.equals(args.getHttpDnsServerDomain())) {
					// 得到httpdns服务器地址列表
					ArrayList<String> list1 = new ArrayList<String>();
					int k=0;
					for (; k < num3;
							k++) {	
						
						JSONObject jsIp2 = ips.optJSONObject(k);						
						if (jsIp2 == null)
							continue;
						
						ip = jsIp2.optString("ip");
						if (ip == null)
							continue;
											
						if (IsLogicIP(ip)) {
							list1.add(ip);						
						}
					}
					// 初始化httpdns服务器列表
					args.setServerArgs(-1, list1);					
				} else {
					// 得到普通域名解析的ip列表					
					ArrayList<HttpDnsOrigin> originList = new ArrayList<HttpDnsOrigin>();
					int j = 0;
					for (; j < num3;
							j++) {					
						JSONObject jsIp = ips.optJSONObject(j);						
						if (jsIp == null)
							continue;
						
						ip = jsIp.optString("ip");
						if (ip == null)
							continue;
							
						// Only spdy == 1 counts as support; a spdy value that is not a number
						// makes getInt throw, which ends the parse in the catch below.
						int spdy = 0;
						if(jsIp.has("spdy"))
							spdy = jsIp.getInt("spdy");						
						
						boolean supportSpdy = (spdy == 1);	
						
						if (IsLogicIP(ip)) {	
							HttpDnsOrigin httpdnsOrigin = 
								new HttpDnsOrigin(ip, port, sport, expireTime, supportSpdy, eport);
							originList.add(httpdnsOrigin);						
						}
					}
					
					if (originList.size() == 0) {
						// 去除表query列表中该域名
						table.removeHostFromQueryToEmpty(host);
					}
					
					//上报数据，给调度做日志
					if (HttpDnsArgs.canDataCollection() && host.equals("datacollection.com")) {
						table.removeHostFromQueryToEmpty(host);
						list = (ArrayList<HttpDnsOrigin>) originList.clone();
						list.add(new HttpDnsOrigin("测试使用", 1, 1));
					} else {
						// 将解析结果加入到httpdns解析的cache, 如果 list 为空则强行加入cache,
						// 供其他询问不到的实体为空
						if (originList.size() >= 0){
							table.addOriginListToCache(host, originList, 0);		
						}
					}
				}			
			}
		} catch (Exception e) {	
			
			e.printStackTrace();
			if (listener != null && listener.getCountListener() > 0) {
				DnsEvent dnsEvent = new DnsEvent(HttpDns.getInstance(),
						MessageType.RESLOVERROR, 0);
				dnsEvent.setUserData("ex:" + e.getMessage() + "," + str);
				listener.fireHttpDnsEventListener(dnsEvent);
			}
		} finally {
			//上报数据，给调度做日志
			if (list != null && list.size() > 0){
				// This runs in finally, so collected data is sent even if a later dns entry
				// throws.
				DataCollection.sendDataCollection("datacollection.com", list);
			}	
			
			// Skipped for file input so that text just read from the file is not written straight
			// back.
			if (type != 2) {
				storageHandler(ThreadType.HTTPDNSFILE_WRITE);
			}
		}	
	}
	
	/*
	 * 将缓冲中的httpdns host ips 列表信息存到文件
	 */
	public static String buildJsonFromLocal() {
		// Builds {"dns":[...]} from the cache entries plus the server-list entry, the same shape
		// answerJsonReslove reads, so the file can be loaded back. Because the return in finally
		// wins, a non-empty object is returned whatever path ran; otherwise the result is "".
		HttpDnsArgs args = HttpDnsArgs.getInstance();
		HttpDnsCacheTable table = HttpDnsCacheTable.getInstance();
		
		JSONObject hdnsJson = new JSONObject();
		try {
			JSONArray jsonArr = table.getAllCacheFromTable();
			JSONObject jtemp = args.getServerCacheLocal();
			if (jtemp != null) {
				jsonArr.put(jtemp);
			}
			if (jsonArr != null) {
				hdnsJson.put("dns", jsonArr);
			}

		} catch (Exception e) {
			HttpDnsLog.Loge("httpdns", "build Json From local failed " + e.getMessage());
			return "";
		}finally{
			if (hdnsJson.length() > 0){
				return hdnsJson.toString();
			}
		}
		return "";
	}
	
	/**
	 * Does nothing unless local file caching is on. A read feeds the file text to
	 * answerJsonReslove as type 2; a write is limited as shown below.
	 */
	public static void storageHandler(ThreadType type) {
		// 不允许本地文件缓存直接返回
		if (!HttpDnsArgs.getInstance().isLocalFileCache.get()) {
			return;
		}
		
		if (type == ThreadType.HTTPDNSFILE_READ) {
			String answerStirng = HttpDnsStorage.getInstance().read();
			if (answerStirng != null) {
				answerJsonReslove(answerStirng, 2);
			}
		} else if (type == ThreadType.HTTPDNSFILE_WRITE) {		
			HttpDnsStorage storage = HttpDnsStorage.getInstance();
			if (storage == null) {
				return;
			}
			
			long interval = (System.currentTimeMillis() - storage.getLastWriteTime()) / 1000;
			// The first three writes always go through; after that, a write happens only if more
			// than 300 whole seconds have passed since the last one, so a fourth write 120 s after
			// the third is skipped.
			if (storage.getWriteFileCount() < 3 || interval > 5 * 60) {
				String answerStirng = HttpDnsTools.buildJsonFromLocal();
				if (answerStirng != null) {
					storage.write(answerStirng);
				}
			}
		}
	}
}
