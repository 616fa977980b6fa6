/*
 * Stand-in for the platform core library's R, which no registry serves: the JSON answer of every endpoint
 * and of the system service's Feign client.
 */
package org.talvefen.core.tool.api;

import lombok.Data;

@Data
public class R<T> {

    private int code;
    private boolean success;
    private T data;
    private String msg;

    private static <T> R<T> of(int code, boolean success, T data, String msg) {
        R<T> r = new R<>();
        r.setCode(code);
        r.setSuccess(success);
        r.setData(data);
        r.setMsg(msg);
        return r;
    }

    public static <T> R<T> success(String msg) {
        return of(200, true, null, msg);
    }

    public static <T> R<T> fail(String msg) {
        return of(400, false, null, msg);
    }

    public static <T> R<T> data(T data) {
        return of(200, true, data, "操作成功");
    }
}
