package com.android.sns.sdk.msg;

/**
 * 消息投递，由 ISnsPlacement.setMessageDelivery 接收
 */
public interface MessageDelivery {
}
