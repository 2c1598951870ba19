/*
 * Declares the interactive operations a widget offers: STS credential refresh, IM login with STS,
 * logout, a notification listener, likes and the like total, sending chat, and fetching chat
 * history. Results come back asynchronously through IAlivcCallback success and error types rather
 * than as return values.
 */
package com.alivc.interactive;

import com.alivc.auth.AlivcSts;
import com.alivc.interactive.listener.IAlivcInteractiveNotifyListener;
import com.alivc.interactive.model.AlivcChatHistoryMsg;
import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.IAlivcCallback;

import java.util.List;

/**
 * All methods return void, so callers learn outcomes only through the passed callback or the
 * notify listener.
 */
public interface IAlivcInteractiveWidget {

    /**
     * 刷新Sts
     */
    void refreshSts(AlivcSts sts);

    /**
     * 设置通知监听器
     */
    void setInteractiveNotifyListener(IAlivcInteractiveNotifyListener listener);


    /**
     * 登录im系统
     */
    void login(AlivcSts sts);

    /**
     * 登出IM系统
     */
    void logout();

    /**
     * 喜欢
     */
    void sendLike(int count, IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback);

    /**
     * 获取当前喜欢数目
     */
    void getLikeCount(IAlivcCallback<Long, AlivcCommonError> callback);

    /**
     * 发送消息
     *
     * @param message  消息
     * @param userData 本次发送消息携带的userData
     */
    void sendChatMessage(String message, String userData, IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback);


    /**
     * 拉取历史评论
     */
    void getHistoryChatMessage(IAlivcCallback<List<AlivcChatHistoryMsg>, AlivcCommonError> callback);
}
