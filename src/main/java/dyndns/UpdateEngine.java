package dyndns;

import cumulusCloud.common.InformationServer;
import cumulusCloud.common.ManageConfiguration;
import cumulusCloud.common.objects.CloudConfiguration;

public class UpdateEngine extends Thread{
	private boolean running = false;
	private DyndnsConfig dc;
	public void run(){
		while(running){
			update();
			try {
				// Poll once a minute; askStop interrupts this wait.
				sleep(60*1000);
			} catch (InterruptedException e) {}
		}
	}
	
	public void setDC(DyndnsConfig dc){
		askStop();
		this.dc = dc;
		// The hostname is applied after a good first update. A failed one still starts the polling
		// loop, so it is tried again; a disabled config starts nothing.
		if(update()) {
			CloudConfiguration config = ManageConfiguration.getPendingConfig();
			config.hostName = this.dc.hostname;
			ManageConfiguration.setNewConfig(config);
		} else if(!dc.enabled)
			return;

		//Start me up!
		running = true;
		// start() throws on a thread that was already started; this is caught so repeated setDC
		// calls don't throw.
		try {
			start();
		} catch(IllegalThreadStateException e){}
	}
	
	private boolean update(){
		// No known external IP counts as failure.
		String myIP = InformationServer.getInternetIP();
		if(myIP != null)
			return dc.UpdateDNS(myIP);
		else
			return false;
	}
	
	public DyndnsConfig getDC(){
		return dc;
	}
	
	public void askStop(){
		running = false;
		try {
			interrupt();
		} catch(IllegalThreadStateException e){}
	}
}
