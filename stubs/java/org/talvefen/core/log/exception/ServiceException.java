/*
 * Stand-in for the platform core library's ServiceException, which no registry serves: an unchecked business error.
 */
package org.talvefen.core.log.exception;

import lombok.Getter;
import org.talvefen.core.tool.api.ResultCode;

@Getter
public class ServiceException extends RuntimeException {

    private final ResultCode resultCode;

    public ServiceException(String message) {
        super(message);
        this.resultCode = null;
    }

    public ServiceException(ResultCode resultCode, Throwable cause) {
        super(resultCode.getMessage(), cause);
        this.resultCode = resultCode;
    }
}
