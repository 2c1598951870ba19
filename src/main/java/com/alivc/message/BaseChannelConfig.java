package com.alivc.message;

/**
 * current config for im.
 */
public abstract class BaseChannelConfig {

}
