/*
 * One payment channel: a numeric id and its description text.
 */
package com.valnonor.sdk.domain;

/**
 * 充值方式
 */
public class ChannelMessage {
    public int channelId;
    public String channelDes;
}
