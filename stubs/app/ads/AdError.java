// Stand-in for the mobile ads SDK's load error (app.ads.AdError): the reason an ad did not load.
package app.ads;

public class AdError {
    public static final int ERROR_CODE_NO_FILL = 3;
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
