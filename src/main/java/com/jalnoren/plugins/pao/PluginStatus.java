/*
 * Reports whether plugin mode is on, from the plugin_mode bool resource.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.utils.StartupUtils;
import com.ralbetec.jalnoren.selfcare.R;

public class PluginStatus {
    public static boolean isEnabled() {
        return StartupUtils.setting(R.bool.plugin_mode);
    }
}
