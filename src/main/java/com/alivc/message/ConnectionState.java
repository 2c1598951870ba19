/*
 * Connection states, each with a label and a numeric code. AlivcMessageCenter keeps only the code
 * as its status, and toString gives "2_disconnected" for DISCONNECTED.
 */
package com.alivc.message;

public enum ConnectionState {
    CONNECTED("connected", 1),
    DISCONNECTED("disconnected", 2),
    UNKONW("unkown", 3);

    /**
     * Returns the state as "code_label".
     */
    @Override
    public String toString() {
        return code + "_" + label;
    }

    public String label;
    public int code;


    ConnectionState(String label, int code) {
        this.label = label;
        this.code = code;
    }

}
