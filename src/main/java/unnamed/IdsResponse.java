/*
 * Pairs an inbound message's status byte with the ids parsed from its payload.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class IdsResponse {

	private byte type;
	private String[] ids;

    public IdsResponse(byte errorCode, String[] idsArg) {
        ids = idsArg;
        type = errorCode;
    }

    public byte getType() {
        return type;
    }

    public String[] getIds() {
        return ids;
    }

    /**
     * Ids are read only when the status is 0, by splitting the JSON "ids" string on semicolons, so
     * "a;b" gives [a, b]. An empty string or any other status leaves the array null.
     */
    public static IdsResponse parseIds(InboundMessage msg) throws JSONException {
        String[] idArr = null;
        if (msg.getStatus() == 0) {
            JSONObject obj = new JSONObject(new String(msg.getPayload()));
            String tmpStr = obj.getString("ids");

            if (tmpStr.length() > 0) {
                idArr = tmpStr.split(";");
            }
        }

        return new IdsResponse(msg.getStatus(), idArr);
    }
}
