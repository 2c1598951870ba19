package com.alivc.live.room.environment;

import com.alivc.live.base.AlivcLiveEnvironment;
import com.alivc.live.room.manager.LiveRoomManager;

/**
 * Points the room service at an environment's hosts: the room API (LiveRoomManager) goes to its
 * live host. The IM broker and the interactive widget's host are set by their own classes.
 */
public class AlivcEnvironmentConfig {
    public static void setEnvironment(AlivcLiveEnvironment environment) {
        // Only the room API host changes here; the IM and widget hosts keep their own settings
        // until their classes are set.
        LiveRoomManager.setEnvironment(environment);
    }
}
