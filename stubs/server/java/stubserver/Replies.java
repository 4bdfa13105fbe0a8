// A stand-in for the app's backend, which can't be had: small helpers that build its JSON replies.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

/** The reply envelope ({"result":"true"|"false", ...}) and comma-list parsing. */
final class Replies {

    private Replies() {
    }

    static JSONObject result(boolean ok) throws JSONException {
        return new JSONObject().put("result", ok ? "true" : "false");
    }

    /** {"result":"true","data":[...]}. */
    static JSONObject data(Object data) throws JSONException {
        return result(true).put("data", data);
    }

    /** A listing that is "false" when empty, as the app expects of several lookups. */
    static JSONObject nonEmpty(JSONArray items) throws JSONException {
        return items.length() == 0 ? result(false) : data(items);
    }

    /** The trimmed, non-empty items of a comma list such as "4, 9,". */
    static Set<String> ids(String commaList) {
        Set<String> ids = new LinkedHashSet<>();
        for (String id : commaList.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }
}
