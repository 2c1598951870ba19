/*
 * Identifies SDK areas with a name and a negative code, e.g. ModuleIM gives "im" and -2004; codes
 * run from -2001 for player to -2005 for room, and the getters expose both.
 */
package com.alivc.live.base;

public enum  AlivcModule {
    ModulePlayer ("player",  -2001),
    ModulePusher ("pusher",  -2002),
    ModuleRTC ("rtc",  -2003),
    ModuleIM ("im",  -2004),
    ModuleRoom ("room",  -2005);

    private String mModuleName;
    private int mModuleCode;

    private AlivcModule(String name, int code) {
        mModuleName = name;
        mModuleCode = code;
    }

    /**
     * 返回当前模块的名称
     * @return
     */
    public String getModule() {
        return mModuleName;
    }

    /**
     * 返回当前模块的Code
     * @return
     */
    public int getModuleCode() {
        return mModuleCode;
    }


}
