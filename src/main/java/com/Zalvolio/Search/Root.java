package com.Zalvolio.Search;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device is rooted: a build signed with test keys, or a su binary or Superuser
 * app on one of the usual paths.
 */
public class Root {
	private static final String[] SU_PATHS = { "/system/app/Superuser.apk", "/system/bin/su", "/system/xbin/su",
			"/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su" };

	public boolean isDeviceRooted() {
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
