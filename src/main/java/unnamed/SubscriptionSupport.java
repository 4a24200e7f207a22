/*
 * Three-state answer to whether subscriptions are supported, with UNKNOWN as a third value.
 */
package unnamed;

public enum SubscriptionSupport {
    SUPPORTED,
    NOT_SUPPORTED,
    UNKNOWN
}
