/*
 * Keeps a process-wide flag recording whether the online-video traffic verification has passed.
 * showFlowVerify shows that verification through VerifyPao with a wrapping listener that forwards
 * both outcomes, and setVerified sets or clears the flag directly.
 */
package com.jalnoren.plugin.videool.ad;

import com.jalnoren.listeners.VerifyListener;
import com.jalnoren.plugins.pao.VerifyPao;

/**
 * 类描述：在线播放流量验证
 */
public class FlowVerifyHelper {

    private static boolean verified = false;

    public static void setVerified(boolean hasVerified) {
        verified = hasVerified;
    }

    public static void showFlowVerify(int verifyId, final VerifyListener listener) {
        VerifyPao.showVerify(4, verifyId, "在线视频",
                2, new VerifyListener() {
                    @Override
                    public void verifyFailure(boolean b) {
                        listener.verifyFailure(b);
                    }

                    @Override
                    public void verifySuccessful() {
                        // The flag is set before the caller is told, so isVerified is already true
                        // inside its verifySuccessful; a failure leaves the flag unchanged.
                        verified = true;
                        listener.verifySuccessful();
                    }
                });
    }

    public static boolean isVerified() {
        return verified;
    }
}
