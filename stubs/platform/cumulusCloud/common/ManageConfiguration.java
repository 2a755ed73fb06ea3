// Stands in for the platform: holds the pending configuration in memory.
package cumulusCloud.common;

import cumulusCloud.common.objects.CloudConfiguration;

public class ManageConfiguration {
	private static CloudConfiguration pending = new CloudConfiguration();
	
	public static CloudConfiguration getPendingConfig() {
		return pending;
	}
	
	public static void setNewConfig(CloudConfiguration config) {
		pending = config;
		System.out.println("Pending configuration: host name "+config.hostName);
	}
}
