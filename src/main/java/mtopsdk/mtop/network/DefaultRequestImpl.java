/*
 * Holds the settings of one network request behind the h interface: target URL or URI, method,
 * charset, timeouts, retry count, business id, sequence number, parameters, body handler and SSL
 * callback. Most members store or return a single field with no checks. The header list is the
 * exception: it is created on the first addHeader or setHeader, and names are matched ignoring
 * case both when replacing and when looking up. A body handler such as DefaultBodyHandlerImpl is
 * attached through setBodyHandler for the network layer to read.
 */
package mtopsdk.mtop.network;

import anetwork.channel.a_2;
import anetwork.channel.g_2;
import anetwork.channel.h;
import anetwork.channel.ssl.e;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicHeader;

/**
 * 请求实现类
 */
@Deprecated
public class DefaultRequestImpl implements h{
	private int retryTime;
	private int bizId;
	private int connectTimeout;
	private int readTimeout;
	/**
	 * Stays null until setHeaders, addHeader or setHeader supplies a list. setHeaders keeps the
	 * caller's list object itself, so later adds go into that list.
	 */
	private List<Header> headers;
	/**
	 * Method and charset are the only fields with non-default starting values, GET and utf-8.
	 */
	private String method = "GET";
	private String charset = "utf-8";
	private String seqNo;
	@Deprecated
	private URI uri;
	private URL url;
	private boolean isRedirect;
	private List<g_2> params;
	private a_2 bodyHandler = null;
	private ProtocolVersion version;
	private e sslCallback = null;
	private boolean trySpdy;
	
	
	public DefaultRequestImpl(){
	}
	
	@Deprecated
	public DefaultRequestImpl(URI uri){
		this.uri = uri;
	}
	
	public DefaultRequestImpl(URL url) {
		this.url = url;
	}
	
	@Override
	@Deprecated
	public URI getURI() {
		return uri;
	}

	@Deprecated
	public void setUri(URI uri) {
		this.uri = uri;
	}

	@Override
	public boolean getFollowRedirects() {
		return isRedirect;
	}

	@Override
	public void setFollowRedirects(boolean isRedirect) {
		this.isRedirect = isRedirect;
	}

	@Override
	public List<Header> getHeaders() {
		return headers;
	}

	@Override
	public void setHeaders(List<Header> headers) {
		this.headers = headers;
	}

	@Override
	public void addHeader(String key, String value) {
		// A null key or value is ignored without error. An existing header of the same name is
		// kept, so duplicates pile up, unlike setHeader.
		if(key != null && value != null) {
			if(headers == null){
				headers = new ArrayList<Header>();
			}
			Header header = new BasicHeader(key, value);
			headers.add(header);
		}
		
	}

	public void removeHeader(Header header) {
		if(headers != null) {
			headers.remove(header);
		}
	}

	public void setHeader(Header header) {
		if(header != null) {
			if(headers == null){
				headers = new ArrayList<Header>();
			}
			// i is declared outside the loop so that, after it ends, i below size means a match
			// was replaced and the break was taken.
			int i = 0;
			for(i = 0; i< headers.size(); i++){
				String name = headers.get(i).getName();
				// Only the first entry whose name matches ignoring case is replaced; later entries
				// with the same name remain.
				if(header.getName().equalsIgnoreCase(name)){
					headers.set(i, header);
					break;
				}
			}
			// no header with this name was replaced, so append it
			if(i >= headers.size()){
				headers.add(header);
			}
		}
	}

	@Override
	public Header[] getHeaders(String name) {
		// Null rather than an empty array comes back when name is null, no headers exist, or
		// nothing matches.
		Header[] result = null;
		if(name != null){
			List<Header> headerList = new ArrayList<Header>(); 
			if(headers != null){
				for(int i = 0; i < headers.size(); i++) {
					// Matching ignores case, so asking for "content-type" also returns a header
					// stored as "Content-Type".
					if(headers.get(i).getName().equalsIgnoreCase(name)){
						headerList.add(headers.get(i));
					}
				}
				if(headerList.size() > 0) {
					result = new Header[headerList.size()];
					headerList.toArray(result);
				}else {
					result = null;
				}
			}else {
				result = null;
			}
		}
		return result;
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public void setMethod(String method) {
		this.method = method;
	}

	@Override
	public int getRetryTime() {
		return retryTime;
	}

	@Override
	public void setRetryTime(int retryTime) {
		this.retryTime = retryTime;
	}

	@Override
	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset){
		this.charset = charset;
	}

	@Override
	public ProtocolVersion getProtocolVersion() {
		return version;
	}


	public void setProtocolVersion(ProtocolVersion version) {
		this.version = version;
	}

	@Override
	public List<g_2> getParams() {
		return params;
	}

	@Override
	public void setParams(List<g_2> params) {
		this.params = params;
		
	}

	@Deprecated
	public anetwork.channel.d.a_2 getRetryCallback() {
		// Always returns null, whatever else is set.
		return null;
	}

	@Override
	public void setBodyHandler(a_2 bodyHandler) {
		this.bodyHandler = bodyHandler;
		
	}

	@Override
	public a_2 getBodyHandler() {
		return this.bodyHandler;
	}

	
	public void setTrySpdy(boolean trySpdy){
		this.trySpdy = trySpdy;
	}
	
	public boolean isTrySpdy() {
		return this.trySpdy;
	}
	
	public void setSslCallback(e sslCallback){
		this.sslCallback = sslCallback;
	}
	
	public e getSslCallback(){
		return this.sslCallback;
	}

	public long getHeartInterval() {
		// Always reports 0; no field backs this value.
		return 0;
	}
	
	@Override
	public URL getURL(){
		return this.url;
	}
	
	public void setUrl(URL url){
		this.url = url;
	}

	@Override
	public int getConnectTimeout() {
		return this.connectTimeout;
	}

	@Override
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	@Override
	public int getReadTimeout() {
		return this.readTimeout;
	}

	@Override
	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	@Override
	public int getBizId() {
		return this.bizId;
	}

	@Override
	public void setBizId(int bizId) {
		this.bizId = bizId;
	}
	
	@Override
	public String getSeqNo(){
		return this.seqNo;
	}

	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}

}
