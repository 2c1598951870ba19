// Stands in for the Aliyun client-info-report SDK's RLog (not served by any registry). That SDK
// logs its report traffic through RLog; the stand-in has no report traffic, so there is nothing to
// print and only the switch is kept.
package com.aliyun.clientinforeport.util;

/**
 * Switch for the report SDK's own log output.
 */
public class RLog {

    private static boolean sOpen = true;

    public static void setOpen(boolean open) {
        sOpen = open;
    }
}
