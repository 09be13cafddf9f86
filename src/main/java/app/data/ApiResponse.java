/*
 * Plain response holder: each string field starts as an empty string rather than null.
 */
package app.data;

/**
 * 响应信封。
 */
public final class ApiResponse {
    public String url = "";

    /**
     * Defaults to 0 until set, so an unset code looks the same as a 0 code.
     */
    public int statusCode;
    public String message = "";
    public String data = "";

    public String requestId = "";
    public String timestamp = "";
    public String token = "";
    public String error = "";
    public String extra = "";
}
