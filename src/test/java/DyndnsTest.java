/*
 * JUnit tests of DyndnsConfig and UpdateServlet against the TLS service stub, which is started
 * once on the dyndns.port system property and accepts user/secret for home.example.org. Every test
 * gets a fresh temporary data folder, so the saved settings start empty. saved() reloads the
 * settings from disk to check what was written.
 */
import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cumulusCloud.common.InformationServer;
import cumulusCloud.common.ManageConfiguration;
import dyndns.DyndnsConfig;
import dyndns.UpdateServlet;

public class DyndnsTest {
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	
	@BeforeClass
	public static void startService() throws Exception {
		// dyndns.port must be set, or parseInt gets null and every test fails. The service keeps
		// its remembered IPs across tests.
		DynDnsService.main(new String[]{System.getProperty("dyndns.port"), "user", "secret", "home.example.org"});
	}
	
	@Before
	public void useDataFolder() {
		// This runs before every test, so each test writes its settings to its own empty folder.
		System.setProperty("cloudapps.data", data.getRoot().getPath());
	}
	
	private DyndnsConfig config(boolean enabled, String password) {
		DyndnsConfig dc = new DyndnsConfig();
		dc.enabled = enabled;
		dc.hostname = "home.example.org";
		dc.username = "user";
		dc.password = password;
		return dc;
	}
	
	private DyndnsConfig saved() {
		DyndnsConfig dc = new DyndnsConfig();
		dc.loadConfig();
		return dc;
	}
	
	@Test
	public void settingsRoundTrip() {
		DyndnsConfig dc = config(true, null);
		dc.status.add("first");
		dc.status.add("second");
		dc.saveConfig();
		DyndnsConfig loaded = saved();
		assertTrue(loaded.enabled);
		assertEquals("home.example.org user", loaded.hostname+" "+loaded.username);
		assertNull(loaded.password);
		assertEquals(dc.status, loaded.status);
	}
	
	@Test
	public void noConfigKeepsDefaults() {
		DyndnsConfig dc = saved();
		assertFalse(dc.enabled);
		assertNull(dc.hostname);
	}
	
	@Test
	public void disabledStartAppliesNothing() throws Exception {
		DyndnsConfig dc = config(false, "secret");
		dc.hostname = "off.example.org";
		dc.saveConfig();
		new UpdateServlet().init();
		assertFalse(UpdateServlet.ue.isAlive());
		assertNotEquals("off.example.org", ManageConfiguration.getPendingConfig().hostName);
	}
	
	@Test
	public void startUpdatesAppliesHostnameAndPolls() throws Exception {
		config(true, "secret").saveConfig();
		UpdateServlet servlet = new UpdateServlet();
		servlet.init();
		assertTrue(UpdateServlet.ue.isAlive());
		assertEquals("home.example.org", ManageConfiguration.getPendingConfig().hostName);
		String ip = InformationServer.getInternetIP();
		assertTrue(saved().status.get(0).endsWith("[good "+ip+"]"));
		servlet.destroy();
		UpdateServlet.ue.join(5000);
		assertFalse(UpdateServlet.ue.isAlive());
	}
	
	@Test
	public void goodUpdateSavesAndSameIPSendsNothing() {
		DyndnsConfig dc = config(true, "secret");
		assertTrue(dc.UpdateDNS("192.0.2.1"));
		// The repeat call with the same IP still returns true, but it adds no status line, so no
		// request was sent.
		assertTrue(dc.UpdateDNS("192.0.2.1"));
		assertEquals(1, dc.status.size());
		assertEquals("192.0.2.1", saved().ip);
		assertTrue(saved().status.get(0).endsWith("[good 192.0.2.1]"));
		DyndnsConfig again = config(true, "secret");
		assertTrue(again.UpdateDNS("192.0.2.1"));
		assertTrue(again.status.get(0).endsWith("[nochg 192.0.2.1]"));
	}
	
	@Test
	public void refusedOrIncompleteUpdatesFail() {
		DyndnsConfig dc = config(true, "wrong");
		assertFalse(dc.UpdateDNS("192.0.2.2"));
		assertTrue(dc.status.get(0).endsWith("[badauth]"));
		assertNull(saved().ip);
		assertFalse(dc.UpdateDNS("192.0.2.2"));
		// With no password, or when disabled, no request is made, so no status is recorded.
		for(DyndnsConfig skipped: new DyndnsConfig[]{config(true, null), config(false, "secret")}) {
			assertFalse(skipped.UpdateDNS("192.0.2.2"));
			assertTrue(skipped.status.isEmpty());
		}
	}
	
	@Test
	public void noServiceGivesErrorStatus() throws Exception {
		// Binding port 0 and then closing it gives a port that is very likely free, so the
		// connection is refused.
		ServerSocket free = new ServerSocket(0);
		free.close();
		String port = System.getProperty("dyndns.port");
		System.setProperty("dyndns.port", ""+free.getLocalPort());
		try {
			DyndnsConfig dc = config(true, "secret");
			assertFalse(dc.UpdateDNS("192.0.2.3"));
			assertTrue(saved().status.get(0).endsWith("[ERROR CONTACTING SERVICE]"));
			UpdateServlet servlet = new UpdateServlet();
			servlet.init();
			assertTrue(UpdateServlet.ue.isAlive());
			servlet.destroy();
			UpdateServlet.ue.join(5000);
		} finally {
			System.setProperty("dyndns.port", port);
		}
	}
	
	@Test
	public void sixthStatusDropsOldest() {
		DyndnsConfig dc = config(true, "secret");
		for(int i=1; i<=6; i++)
			dc.UpdateDNS("192.0.2.1"+i);
		assertEquals(5, dc.status.size());
		assertTrue(dc.status.get(0).contains("192.0.2.12"));
	}
}
