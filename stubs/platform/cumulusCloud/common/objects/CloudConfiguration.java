// Stands in for the platform's configuration object.
package cumulusCloud.common.objects;

public class CloudConfiguration {
	public String hostName;
}
