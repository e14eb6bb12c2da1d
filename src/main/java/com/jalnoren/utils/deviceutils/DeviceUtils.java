/*
 * Reports whether relaunch is allowed, from the relaunch_allowed bool resource.
 */
package com.jalnoren.utils.deviceutils;

import com.jalnoren.utils.StartupUtils;
import com.ralbetec.jalnoren.selfcare.R;

public class DeviceUtils {
    public static boolean isRelaunchAllowed() {
        return StartupUtils.setting(R.bool.relaunch_allowed);
    }
}
