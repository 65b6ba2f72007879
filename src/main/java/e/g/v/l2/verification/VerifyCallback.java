package e.g.v.l2.verification;

/**
 * 包含验证操作的回调
 */


public interface VerifyCallback {
    /**
     * Invoked through VerificationHelper when a response carries no verification error.
     */
    void onVerified();
}
