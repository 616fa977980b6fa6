/*
 * Stand-in for the platform core library's ResultCode, which no registry serves: the one code this project uses.
 */
package org.talvefen.core.tool.api;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ResultCode {

    INTERNAL_SERVER_ERROR(500, "服务器异常");

    private final int code;
    private final String message;
}
