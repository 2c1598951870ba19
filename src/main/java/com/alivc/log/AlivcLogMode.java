/*
 * Output modes sent to native code as int codes through getMode; the codes do not follow
 * declaration order.
 */
package com.alivc.log;

public enum AlivcLogMode {
    AlivcLogModePrint(1),//打印终端
    AlivcLogModeFile(2),//保存到本地
    AlivcLogModePrintAndFile(3),//打印到控制台同时保存到本地
    AlivcLogModeUploadToServer(0),//上传到服务端
    AlivcLogModeAll(7);//所有模式

    private int mode = 0;

    AlivcLogMode(int mode){
        this.mode = mode;
    }

    protected int getMode(){
        return mode;
    }
}
