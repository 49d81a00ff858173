/*
 * Holds the three numbers that NetworkRequest reads in its retry loop; it only stores them and
 * checks no ranges.
 */
package com.beldedor.playableads.network;

/**
 * How long one try may take and how often a failed request is tried again. Each retry lengthens
 * the timeout by backoffMultiplier times itself.
 */
public class DefaultRetryPolicy {
    final int timeoutMs;
    final int maxRetries;
    final float backoffMultiplier;

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
