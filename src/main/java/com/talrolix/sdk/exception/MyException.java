/*
 * Checked exception with an optional error code; only the two-argument constructor logs the
 * message and sets errorCode, while the others leave it at 0.
 */
package com.talrolix.sdk.exception;

import com.talrolix.sdk.uitl.CrzyLog;

public class MyException extends Exception {
    public int errorCode;

    public MyException() {
        super();
    }

    public MyException(String msg) {
        super(msg);
    }

    public MyException(String msg, int errorcode) {
        super(msg);
        CrzyLog.e("CubeMsg", msg);
        this.errorCode = errorcode;
    }
}
