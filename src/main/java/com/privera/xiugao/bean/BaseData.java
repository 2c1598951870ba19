/*
 * Wraps a typed payload with a status code; zero means success.
 */
package com.privera.xiugao.bean;

public class BaseData<T> {
    public int code;//0=success
    public String msg;//错误提示
    public T data;

    public boolean isSuccessfull() {
        return code == 0;
    }
}
