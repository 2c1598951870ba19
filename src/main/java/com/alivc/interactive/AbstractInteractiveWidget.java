package com.alivc.interactive;

import android.content.Context;

import com.alivc.auth.AlivcToken;
import com.alivc.interactive.listener.IAlivcInteractiveListener;
import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.message.MessageDelegateHolder;

/**
 * Adds lifecycle to the widget contract. init supplies the app, room and user identifiers,
 * release ends the instance, and IM tokens are refreshed through a callback.
 */
public abstract class AbstractInteractiveWidget implements IAlivcInteractiveWidget {
    /**
     * init
     *
     * @param context         上下文
     * @param appId           直播服务appId
     * @param roomId          直播roomId
     * @param userId          用户Id
     * @param userDesc        用户描述
     * @param messageCenter   消息响应监听
     * @param userRole        用户角色
     */
    public abstract void init(Context context, String appId, String roomId, String userId,
                              String userDesc, MessageDelegateHolder messageCenter, String userRole);


    /**
     * release
     */
    public abstract void release();


    /**
     * 设置对错误内容监听器
     */
    public abstract void setErrorListener(IAlivcInteractiveListener listener);


    /**
     * 刷新Token
     */
    public abstract void refreshToken(IAlivcCallback<AlivcToken, AlivcCommonError> callback);
}
