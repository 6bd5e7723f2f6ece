/*
 * Success and failure reports, each carrying a numeric code and message.
 */
package priteRa;

public interface TaskCallback {
    void onSuccess(int code, String msg);

    void onFailure(int code, String msg);
}
