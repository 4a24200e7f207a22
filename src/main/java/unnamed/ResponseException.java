/*
 * Checked exception carrying a BillingResponse; its message is the response's text, so code 110
 * gives R110. The integer constructors drop their message argument, keeping only the code and the
 * cause.
 */
package unnamed;

public class ResponseException extends Exception {
    BillingResponse response;

    public ResponseException(BillingResponse p_response) {
        this(p_response, null);
    }

    @SuppressWarnings({"UnusedDeclaration", "unused"})
    public ResponseException(int p_code, String p_msg) {
        this(BillingResponse.fromCode(p_code));
    }

    public ResponseException(BillingResponse p_response, Exception p_cause) {
        super(p_response.toString(), p_cause);
        response = p_response;
    }

    @SuppressWarnings({"UnusedDeclaration", "unused"})
    public ResponseException(int p_code, String p_msg, Exception p_cause) {
        this(BillingResponse.fromCode(p_code), p_cause);
    }

    public BillingResponse getResponse() { return response; }
}
