package e.g.v.l2.verification;

/**
 * 包含验证操作的回调
 */


public interface VerifyCallback {
    /**
     * Invoked through VerificationHelper once the verification that a response demanded has passed.
     */
    void onVerified();
}
