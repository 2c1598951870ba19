package com.alivc.interactive.listener;

/**
 * Callbacks for notifications from the interactive system; every method receives the instance that
 * raised the notification as an untyped Object.
 */
public interface IAlivcInteractiveNotifyListener {
    /**
     * 互动系统通知监听
     * @param interactiveInstance   互动实例
     * @param userId 用户ID
     * @param data 通知数据
     */
    void onNotifyUserJionRoom(Object interactiveInstance, String userId, String data);

    /**
     * 互动系统通知监听
     * @param interactiveInstance   互动实例
     * @param userId 用户ID
     * @param content 互动消息
     * @param data 附加数据
     */
    void onNotifyChatMsg(Object interactiveInstance, String userId, String content, String data);

    /**
     * 互动系统通知监听
     * @param interactiveInstance   互动实例
     * @param content 自定义消息
     */
    void onNotifyCustomMsg(Object interactiveInstance, String content);

    /**
     * 互动系统通知监听
     * @param interactiveInstance   互动实例
     * @param count 点赞数
     */

    void onNotifyLike(Object interactiveInstance, int count);

    /**
     * 通知消息
     * @param interactiveInstance   互动实例
     * @param data 通知数据
     */
    void onNotifyNotice(Object interactiveInstance, String data);

    /**
     * 用户发来的通知消息
     * @param interactiveInstance   互动实例
     * @param data 用户通知数据
     */
    void onNotifyUserNotice(Object interactiveInstance, String data);
}
