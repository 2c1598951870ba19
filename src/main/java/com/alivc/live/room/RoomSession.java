package com.alivc.live.room;

import com.alivc.auth.AlivcSts;
import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.IAlivcBase;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.live.room.constants.AlivcLiveRole;
import com.alivc.live.room.model.AlivcRoomInfo;

/**
 * LiveRoom中的会话接口，包括登录、进入、退出以及踢人
 */
public interface RoomSession extends IAlivcBase {
    /**
     * 登录，使用sts鉴权
     * @param alivcSts sts鉴权
     */
    void login(AlivcSts alivcSts);

    /**
     * 刷新sts鉴权
     * @param sts 刷新所需参数
     */
    void refreshSts(AlivcSts sts);

    /**
     * 退出登录
     */
    void logout();

    /**
     * 进入房间
     *
     * @param appId    对应APPId
     * @param roomId   房间Id
     * @param userId   用户Id
     * @param liveRole 角色
     * @param callback 回调
     */
    void enter(String appId, String roomId, String userId, AlivcLiveRole liveRole, IAlivcCallback<AlivcRoomInfo, AlivcCommonError> callback);

    /**
     * 退出房间
     *
     * @param callback 回调
     */
    void quit(IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback);

    /**
     * 踢人
     *
     * @param roomId  房间ID
     * @param userId  用户ID
     * @param timeout 超时时间
     * @param callback 回调
     */
    void kickout(String roomId, String userId, long timeout, IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback);

    /**
     * 取消踢人
     *
     * @param userId   用户ID
     * @param callback 回调
     */
    void cancelKickout(String userId, IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback);

}
