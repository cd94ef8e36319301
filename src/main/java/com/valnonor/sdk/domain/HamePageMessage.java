/*
 * Callback a page fires when it closes. Both callers shown ignore the boolean.
 */
package com.valnonor.sdk.domain;

public interface HamePageMessage {
    void sendMessage(boolean b);
}
