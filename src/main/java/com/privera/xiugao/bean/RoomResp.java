/*
 * One page of Room entries with its request id, total count and page count.
 */
package com.privera.xiugao.bean;

import java.util.List;

public class RoomResp {
    public String RequestId;
    public List<Room> RoomList;
    public int TotalNum;
    public int TotalPage;

}
