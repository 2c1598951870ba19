/*
 * Plain data holder for a user account record. Every field is public and mutable, with sex and the
 * disable and skip flags stored as ints.
 */
package com.aliyun.svideo.base.bean;

public class User {

    public String id;
    public String school;
    public String real_name;
    public String number_id;
    public String phone;
    public String password;
    public String hobbies;
    public String tags;
    public String nickname;
    public String profile_photo;
    public int sex;
    public String balance;
    public int is_disable;
    public String create_at;
    public String update_at;
    public String disable_time;
    public int is_skip;

}
