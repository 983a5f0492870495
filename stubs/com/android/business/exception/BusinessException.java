// Stand-in for the business library's BusinessException (the vendor library is not part of this project): carries the platform's error code and description.
package com.android.business.exception;

public class BusinessException extends Exception {
    public int errorCode;
    public String errorDescription;

    public BusinessException() {
    }

    public BusinessException(int errorCode, String errorDescription) {
        super(errorDescription);
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }
}
