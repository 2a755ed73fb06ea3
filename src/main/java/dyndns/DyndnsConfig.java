/*
 * Holds dynamic DNS account settings and a short log of update attempts, and keeps them in an XML
 * file under the app's data directory. loadConfig fills the public fields from that file and
 * saveConfig writes them all back. UpdateDNS sends an update request over TLS when the given
 * address differs from the stored ip, logs the outcome and saves. Later calls compare against the
 * stored ip, so it changes only after an accepted reply.
 */
package dyndns;

import cumulusCloud.common.InformationPath;

import dyndns.tools.XML;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DyndnsConfig {
	public boolean enabled = false;
	public String ip; //IP to dyndns with
	public String hostname; //Hostname for this IP
	public String username;
	public String password;
	/**
	 * Recent attempts, oldest first; rollStatus keeps at most five, but loadConfig takes as many
	 * entries as the file holds.
	 */
	public Vector<String> status = new Vector<String>();
	/**
	 * Formats the timestamp at the start of each status entry, in the default locale's date-time
	 * style.
	 */
	private static DateFormat df = DateFormat.getDateTimeInstance();
	
	public void loadConfig() {
		// With no file, the fields keep their defaults: disabled, null strings and an empty log.
		if(!new File(InformationPath.getCloudAppsDataPath("DynDNS")+"config.xml").exists())
			return;
		try{
			Element xmld = XML.loadFromFile(InformationPath.getCloudAppsDataPath("DynDNS")+"config.xml").getDocumentElement();
			// Any text other than exactly "true" leaves updates disabled.
			enabled = XML.getTextValue(xmld, "enabled").equals("true");
			ip = XML.getTextValue(xmld, "ip");
			username = XML.getTextValue(xmld, "username");
			password = XML.getTextValue(xmld, "password");
			hostname = XML.getTextValue(xmld, "hostname");
			
			// The log is replaced, not appended to, so loading twice does not duplicate entries.
			status = new Vector<String>();
			Element statuse = (Element)xmld.getElementsByTagName("status").item(0);
			NodeList nl = statuse.getElementsByTagName("entry");
			for(int i=0; i<nl.getLength(); i++) {
				status.add(nl.item(i).getTextContent());
			}
		} catch(Exception e) {
			// A failure stops loading partway, and fields already read keep their new values.
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends, then drops from the front; with five entries, adding a sixth removes the oldest.
	 */
	private void rollStatus(String status_in) {
		status.add(status_in);
		while(status.size()>5)
			status.remove(0);
	}
	
	public void saveConfig() {
		try{
			Document doc = XML.createXmlDocument();
			Element root = doc.createElement("host");
			doc.appendChild(root);
			
			Element enabled = doc.createElement("enabled");
			enabled.appendChild(doc.createTextNode(this.enabled?"true":"false"));
			root.appendChild(enabled);

			Element ip = doc.createElement("ip");
			// Null fields are written as empty text, so every element is present in the file.
			ip.appendChild(doc.createTextNode(this.ip!=null?this.ip:""));
			root.appendChild(ip);

			Element hostname = doc.createElement("hostname");
			hostname.appendChild(doc.createTextNode(this.hostname!=null?this.hostname:""));
			root.appendChild(hostname);

			Element username = doc.createElement("username");
			username.appendChild(doc.createTextNode(this.username!=null?this.username:""));
			root.appendChild(username);
			
			Element password = doc.createElement("password");
			password.appendChild(doc.createTextNode(this.password!=null?this.password:""));
			root.appendChild(password);
			
			Element statuse = doc.createElement("status");
			for(String statuss: status) {
				Element statusentry = doc.createElement("entry");
				statusentry.appendChild(doc.createTextNode(statuss));
				statuse.appendChild(statusentry);
			}
			root.appendChild(statuse);
			
			// Rewrites the whole file, including the status log.
			XML.saveToFile(doc, InformationPath.getCloudAppsDataPath("DynDNS")+"config.xml");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String toString() {
		return "ip: "+ip+" hostname: "+hostname+" username: "+username;
	}

	/**
	 * Returns false when disabled or when hostname or credentials are missing, true without
	 * contacting the service when currentIP equals the stored ip, and otherwise whether the
	 * service accepted the new address.
	 */
	public boolean UpdateDNS(String currentIP) {
		//Check if dyndns support is enabled
		if(!enabled || hostname==null || username==null || password==null)
			return false;
		//See if IP has changed, and if so update.
		if(ip==null || !currentIP.equals(ip)) {
			// The new IP is stored only after a good reply, so a failed attempt is tried again on the
			// next call.
			//Perform the update
			String rs = df.format(new Date())+" Updating "+hostname+" with IP "+currentIP+" ";
			// This text stays if connecting or reading fails before the status line is read, so
			// the log still records the failure.
			String returnStatus = "ERROR CONTACTING SERVICE";
			Socket s = null;
			try {
				// Basic authentication: "username:password" in Base64, using the platform's
				// default charset for the bytes.
				String auth = Base64.encodeBase64String((username+":"+password).getBytes());
	            SocketFactory sf = SSLSocketFactory.getDefault() ;
	            // The server and port can be overridden with the system properties dyndns.server
	            // and dyndns.port.
	            String server = System.getProperty("dyndns.server", "members.dyndns.org");
	            s = sf.createSocket(server, Integer.getInteger("dyndns.port", 443)) ;

	            PrintWriter pw = new PrintWriter(s.getOutputStream()) ;
	            pw.println("GET /nic/update?hostname="+hostname+"&myip="+currentIP+" HTTP/1.1") ;
				pw.println("User-Agent: CCDynDNS 0.1");
				pw.println("Host: "+server) ;
				pw.println("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2") ;
				pw.println("Authorization: Basic "+auth);
				// The blank line ends the request headers.
				pw.println() ;
				pw.flush() ;
				
				BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream())) ;
				//TODO check response, hackish to do what we do now
				//Skip the headers and the line after them; the next line holds the status
				while(!br.readLine().isEmpty());
				br.readLine();
				returnStatus = br.readLine();
	
				s.close() ;
			} catch(Exception e){
				e.printStackTrace();
			} finally {
				// Closed on every path, so a failed attempt doesn't leak the socket.
				try { if(s != null) s.close(); } catch(Exception e) {}
			}

			rollStatus(rs+"["+returnStatus+"]");
			// Only a reply starting with "good" or "nochg" counts as accepted; null or any other
			// text keeps the old ip.
			if(returnStatus != null && (returnStatus.startsWith("good") || returnStatus.startsWith("nochg")))
				this.ip = currentIP;
			saveConfig();
			// True only after an accepted reply, since ip was set to currentIP only then.
			return currentIP.equals(ip);
		}
		return true; //IP hasn't changed, so this is working
	}
	
	
}
