/*
 * Implemented by objects that can write themselves into a JSONObject.
 */
package priteRa;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonSource {
    JSONObject toJson() throws JSONException;
}
