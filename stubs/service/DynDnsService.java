// Stands in for the DynDNS update service: a TLS server that answers /nic/update by the protocol's rules.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLServerSocketFactory;

public class DynDnsService {
	// Usage: PORT USER PASSWORD HOSTNAME...; binds the port, then serves in a thread of its own.
	public static void main(String[] args) throws Exception {
		ServerSocket ss = SSLServerSocketFactory.getDefault().createServerSocket(Integer.parseInt(args[0]));
		String auth = Base64.getEncoder().encodeToString((args[1]+":"+args[2]).getBytes());
		Map<String, String> hosts = new HashMap<String, String>();
		for(int i=3; i<args.length; i++)
			hosts.put(args[i], "");
		new Thread(() -> {
			while(true) {
				try(Socket s = ss.accept()) {
					BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream()));
					String request = br.readLine(), given = null, line;
					while((line = br.readLine()) != null && !line.isEmpty())
						if(line.startsWith("Authorization: Basic "))
							given = line.substring(21);
					Map<String, String> query = new HashMap<String, String>();
					for(String pair: request.split(" ")[1].replaceFirst(".*\\?", "").split("&"))
						query.put(pair.split("=")[0], pair.substring(pair.indexOf('=')+1));
					// The hostname is matched whole, so a comma-separated host list, which the
					// DynDNS protocol accepts, gets nohost here, and a missing myip is not
					// replaced by the caller's address.
					String host = query.get("hostname"), ip = query.get("myip"), reply;
					if(!auth.equals(given))
						reply = "badauth";
					else if(!hosts.containsKey(host))
						reply = "nohost";
					else if(hosts.get(host).equals(ip))
						reply = "nochg "+ip;
					else {
						hosts.put(host, ip);
						reply = "good "+ip;
					}
					System.out.println(request+" -> "+reply);
					PrintWriter pw = new PrintWriter(s.getOutputStream());
					pw.print("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nTransfer-Encoding: chunked\r\n\r\n"
						+Integer.toHexString(reply.length())+"\r\n"+reply+"\r\n0\r\n\r\n");
					pw.flush();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
