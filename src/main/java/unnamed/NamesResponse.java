/*
 * Pairs an inbound message's status byte with names taken from the JSON "names" string split on
 * semicolons. Names are read only when the status is 0, and any other status leaves them null.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class NamesResponse {

	private byte type;
	private String[] names;

    public NamesResponse(byte errorCode, String[] namesArg) {
        names = namesArg;
        type = errorCode;
    }

    public static NamesResponse parseNames(InboundMessage msg) throws JSONException {
        String[] nameArr = null;
        if (msg.getStatus() == 0) {
            JSONObject obj = new JSONObject(new String(msg.getPayload()));
            // An empty names string is split rather than skipped, giving a one-element array that
            // holds an empty string.
            nameArr = obj.getString("names").split(";");
        }

        NamesResponse iResp = new NamesResponse(msg.getStatus(), nameArr);
        return iResp;
    }
}
