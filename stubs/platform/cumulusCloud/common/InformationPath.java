// Stands in for the platform: apps' data folders under the cloudapps.data system property.
package cumulusCloud.common;

import java.io.File;

public class InformationPath {
	public static String getCloudAppsDataPath(String app) {
		File dir = new File(System.getProperty("cloudapps.data", "cloudapps"), app);
		dir.mkdirs();
		return dir.getAbsolutePath()+File.separator;
	}
}
