/*
 * Creates the update engine with the configuration loaded from disk when the servlet starts, and
 * stops it when the servlet is destroyed.
 */
package dyndns;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/*
 * This servlet starts the DynDNS update engine.
 */
public class UpdateServlet extends HttpServlet{
	public static UpdateEngine ue;
	
	public void init() throws ServletException{
		ue = new UpdateEngine();
		DyndnsConfig dc = new DyndnsConfig();
		dc.loadConfig();
		ue.setDC(dc);
	}
	
	public void destroy(){
		ue.askStop();
		super.destroy();
	}
}
