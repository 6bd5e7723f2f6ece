/*
 * Wraps an int code read through getCode; errMessage is accepted but not kept.
 */
package priteRa;

public class ResultCode {
    public int code;

    public ResultCode(int code, String errMessage) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
