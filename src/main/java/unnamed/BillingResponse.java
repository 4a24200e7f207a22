/*
 * Carries an integer billing response code; toString prefixes it with R, so code 114 prints as
 * R114.
 */
package unnamed;

public class BillingResponse {
    private int responseCode;

    public static BillingResponse fromCode(int p_responseCode) {
        final BillingResponse response = new BillingResponse();
        response.responseCode = p_responseCode;
        return response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "R" + Integer.toString(responseCode);
    }
}
