/*
 * Reads a string from a JSON object by key, returning null when the key is absent or when
 * getString throws a JSONException, which is only printed.
 */
package com.taldarel.lyfieview.util;

import org.json.JSONException;
import org.json.JSONObject;

public class BranchHelper {
    public static String getDeeplinkedValue(String key, JSONObject referringParams) {
        String deeplink = null;
        if (referringParams.has(key)) {
            try {
                deeplink = referringParams.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return deeplink;
    }
}
