/*
 * Measures the time of two network steps in milliseconds: a system DNS lookup of a host name, and
 * a TCP connect to port 80 of an IP. Each returns -1 when the step fails, logging the error
 * instead of throwing. Both take their times from HttpDnsTools.currentTimeMillis. The connect
 * method overwrites the shared static socket address on every call.
 */
package com.zenrelin.httpdns;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public class DataCollection {
	/**
	 * Connect timeout in milliseconds passed to Socket.connect.
	 */
	private static int TIME_OUT = 2000;
	private static InetSocketAddress isa = null;
	
	public static long getIpBySystemDns(String url, DnsEvent ev) {
		long costSystemDns = -1;
		InetAddress socketAddress = null;
		long beginSocket;
		beginSocket = HttpDnsTools.currentTimeMillis();
		long systemBeginSocket = beginSocket;
		try {
			socketAddress = InetAddress.getByName(url);
			if (socketAddress == null) {
				return costSystemDns;
			}
			costSystemDns = HttpDnsTools.currentTimeMillis() - systemBeginSocket;
			return costSystemDns;
		} catch (Exception e) {
			HttpDnsLog.Logd("httpdns", "local dns relslove failed" + e.getMessage());
		} catch (Throwable e) {
			// any other failure leaves the cost unmeasured
		}
		finally {
			if (socketAddress != null) {
				costSystemDns = HttpDnsTools.currentTimeMillis() - systemBeginSocket;
			} 
		}
		return costSystemDns;
		
	}
	
	public static long getHttpByTestMode(String ip, DnsEvent ev) {
		long costHttp = -1;
		Socket socket = null;
		long beginSocket = 0;
		try {
			beginSocket = HttpDnsTools.currentTimeMillis();
			socket = new Socket();
			isa = new InetSocketAddress(ip, 80);
			socket.connect(isa, TIME_OUT);
		}  catch (IOException e) {
			HttpDnsLog.Logd("httpdns", "socket connect failed" + e.getMessage());
		} catch (Throwable e) {
			// any other failure leaves the cost unmeasured
		}
		finally {
			// The cost is set only when the connect succeeded, and the end time is taken before
			// close, so closing is not counted. For example, a start of 1000 and a sample of 1150
			// give 150.
			if (socket != null && socket.isConnected()) {
				long sc = HttpDnsTools.currentTimeMillis();
				try {
					socket.close();
				} catch (IOException e) {
					HttpDnsLog.Logd("httpdns", "socket close failed" + e.getMessage());
				}
				costHttp = sc - beginSocket;
			}
		}
		return costHttp;
	}
	
	protected static void sendDataCollection(String url, ArrayList<HttpDnsOrigin> ips) {
		return;
	}
	
	
}
