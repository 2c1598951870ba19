/*
 * Lazily creates one shared manager on the first getInstance call and holds the current user,
 * which stays null until it is assigned.
 */
package com.aliyun.svideo.base.utils;

import com.aliyun.svideo.base.bean.User;

public class UserManger {

    public static UserManger instance;

    public static UserManger getInstance(){
        if(instance == null){
            instance = new UserManger();
        }
        return instance;
    }
    public User user;
}
