/*
 * Connection settings filled by AlivcMessageCenter; AlivcMessageChannel builds topics and the
 * manager from them.
 */
package com.alivc.message.impl;

import com.alivc.message.BaseChannelConfig;

/**
 * current config for im channel.
 */
public class AlivcChannelConfig extends BaseChannelConfig {

    public String roomId;
    public String clientId;
    public String imToken;
    public String authExtra;
    public String appId;

}
