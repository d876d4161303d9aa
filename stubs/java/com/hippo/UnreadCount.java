package com.hippo;

/**
 * Stand-in for the Hippo chat SDK's unread-count callback (the SDK is not served from a public
 * registry).
 */
public interface UnreadCount {

    void count(int count);
}
