// Stands in for the platform: this machine's address as its internet IP.
package cumulusCloud.common;

import java.net.InetAddress;

public class InformationServer {
	public static String getInternetIP() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch(Exception e) {
			return null;
		}
	}
}
