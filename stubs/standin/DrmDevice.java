// Stand-in for the device's DRM system (MediaDrm/CDM): builds key requests from the manifest's pssh or key id and takes licences, with no real CDM.
package standin;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DrmUuids;

public final class DrmDevice {
    /**
     * The key request for the scheme: for Widevine the pssh box itself (a CDM would sign a request
     * around it), for ClearKey the W3C JSON request for the key id. Null without the data it needs.
     */
    public static byte[] getKeyRequest(UUID scheme, byte[] pssh, byte[] keyId) {
        if (DrmUuids.WIDEVINE.equals(scheme)) {
            return pssh;
        }
        if (keyId == null) {
            return null;
        }
        String kid = Base64.encodeToString(keyId, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return ("{\"kids\":[\"" + kid + "\"],\"type\":\"temporary\"}").getBytes(StandardCharsets.UTF_8);
    }

    /** Whether the licence gives keys: any Widevine licence does; a ClearKey one must hold the key id (any key without one). */
    public static boolean provideKeyResponse(UUID scheme, byte[] keyId, byte[] response) {
        if (DrmUuids.WIDEVINE.equals(scheme)) {
            return response.length > 0;
        }
        try {
            JSONArray keys = new JSONObject(new String(response, StandardCharsets.UTF_8)).getJSONArray("keys");
            for (int index = 0; index < keys.length(); index++) {
                byte[] kid = Base64.decode(keys.getJSONObject(index).getString("kid"), Base64.URL_SAFE);
                if ((keyId == null || Arrays.equals(kid, keyId)) && keys.getJSONObject(index).has("k")) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
