// Stand-in for the device's Widevine CDM: a Robolectric shadow of the native side of
// android.media.MediaDrm. It supports Widevine only, opens sessions, builds key and provisioning
// requests from a session's init data, takes a licence as a JSON object of key statuses, keeps
// offline key sets for the process, and answers the CDM's properties (an L3 device).
package stubs.host;

import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaDrm.class)
public class ShadowMediaDrm {
    static final UUID WIDEVINE = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Offline key sets, as the device keeps them across MediaDrm instances. */
    private static final Map<ByteBuffer, Map<String, String>> KEY_SETS = new HashMap<>();

    private final Map<ByteBuffer, Map<String, String>> sessions = new HashMap<>();
    private final Map<ByteBuffer, Integer> requestedKeyTypes = new HashMap<>();
    private final Map<String, String> properties = new HashMap<>();

    /**
     * Only the scheme UUID is checked here, and the MIME type and security level are ignored; the
     * platform's check also answers false for a MIME type the scheme cannot handle.
     */
    @Implementation
    protected static boolean isCryptoSchemeSupportedNative(byte[] uuid, String mimeType, int securityLevel) {
        ByteBuffer b = ByteBuffer.wrap(uuid);
        return WIDEVINE.equals(new UUID(b.getLong(), b.getLong()));
    }

    @Implementation
    protected void native_setup(Object mediaDrmThis, byte[] uuid, String appPackageName) {
        if (!isCryptoSchemeSupportedNative(uuid, null, 0)) {
            throw new IllegalArgumentException("unsupported scheme");
        }
        properties.put(MediaDrm.PROPERTY_VENDOR, "Google");
        properties.put(MediaDrm.PROPERTY_VERSION, "16.1.0");
        properties.put(MediaDrm.PROPERTY_DESCRIPTION, "Widevine CDM stand-in");
        properties.put(MediaDrm.PROPERTY_ALGORITHMS, "AES/CBC/NoPadding,HmacSHA256");
        properties.put("securityLevel", "L3");
        properties.put("systemId", "4464");
    }

    /**
     * The requested security level is ignored, so every session opens the same way, whereas the
     * platform opens the session at the level asked for.
     */
    @Implementation
    protected byte[] openSessionNative(int level) {
        byte[] id = new byte[8];
        RANDOM.nextBytes(id);
        sessions.put(ByteBuffer.wrap(id), new HashMap<String, String>());
        return id;
    }

    @Implementation
    protected void closeSessionNative(byte[] sessionId) {
        sessions.remove(ByteBuffer.wrap(sessionId));
    }

    /**
     * The request body is JSON text rather than a Widevine licence request, and the optional
     * parameters are ignored; NotProvisionedException is never thrown, unlike the platform's CDM
     * on a device that is not yet provisioned.
     */
    @Implementation
    protected MediaDrm.KeyRequest getKeyRequestNative(byte[] scope, byte[] init, String mimeType, int keyType, HashMap<String, String> optionalParameters)
            throws NotProvisionedException {
        String request = keyType == MediaDrm.KEY_TYPE_RELEASE
                ? "{\"type\":\"release\",\"keySetId\":\"" + Base64.encodeToString(scope, Base64.NO_WRAP) + "\"}"
                : "{\"type\":" + (keyType == MediaDrm.KEY_TYPE_OFFLINE ? "\"offline\"" : "\"streaming\"")
                        + ",\"mimeType\":\"" + mimeType + "\",\"initData\":\"" + Base64.encodeToString(init, Base64.NO_WRAP) + "\"}";
        if (keyType != MediaDrm.KEY_TYPE_RELEASE && !sessions.containsKey(ByteBuffer.wrap(scope))) {
            throw new IllegalStateException("no such session");
        }
        requestedKeyTypes.put(ByteBuffer.wrap(scope), keyType);
        MediaDrm.KeyRequest keyRequest = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
        ReflectionHelpers.setField(keyRequest, "mData", request.getBytes(StandardCharsets.UTF_8));
        ReflectionHelpers.setField(keyRequest, "mDefaultUrl", "");
        ReflectionHelpers.setField(keyRequest, "mRequestType",
                keyType == MediaDrm.KEY_TYPE_RELEASE ? MediaDrm.KeyRequest.REQUEST_TYPE_RELEASE : MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL);
        return keyRequest;
    }

    /** A licence is a JSON object whose members become the key statuses. */
    @Implementation
    protected byte[] provideKeyResponse(byte[] scope, byte[] response) {
        ByteBuffer key = ByteBuffer.wrap(scope);
        Integer keyType = requestedKeyTypes.remove(key);
        if (keyType != null && keyType == MediaDrm.KEY_TYPE_RELEASE) {
            KEY_SETS.remove(key);
            return null;
        }
        Map<String, String> status = new HashMap<>();
        try {
            JSONObject licence = new JSONObject(new String(response, StandardCharsets.UTF_8));
            for (Iterator<String> names = licence.keys(); names.hasNext(); ) {
                String name = names.next();
                status.put(name, licence.getString(name));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("not a licence", e);
        }
        sessions.get(key).putAll(status);
        if (keyType == null || keyType != MediaDrm.KEY_TYPE_OFFLINE) {
            return new byte[0];
        }
        byte[] keySetId = new byte[12];
        RANDOM.nextBytes(keySetId);
        KEY_SETS.put(ByteBuffer.wrap(keySetId), status);
        return keySetId;
    }

    @Implementation
    protected void restoreKeys(byte[] sessionId, byte[] keySetId) {
        Map<String, String> status = KEY_SETS.get(ByteBuffer.wrap(keySetId));
        if (status == null) {
            throw new IllegalArgumentException("unknown key set");
        }
        sessions.get(ByteBuffer.wrap(sessionId)).putAll(status);
    }


    @Implementation
    protected HashMap<String, String> queryKeyStatus(byte[] sessionId) {
        return new HashMap<>(sessions.get(ByteBuffer.wrap(sessionId)));
    }

    @Implementation
    protected MediaDrm.ProvisionRequest getProvisionRequestNative(int certType, String certAuthority) {
        MediaDrm.ProvisionRequest request = ReflectionHelpers.callConstructor(MediaDrm.ProvisionRequest.class);
        ReflectionHelpers.setField(request, "mData", ("{\"type\":\"provision\",\"systemId\":\"" + properties.get("systemId") + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        ReflectionHelpers.setField(request, "mDefaultUrl", "");
        return request;
    }

    /**
     * Any response becomes the certificate data without parsing or checks, whereas the platform
     * throws DeniedByServerException when the response shows that the server rejected the request.
     */
    @Implementation
    protected MediaDrm.Certificate provideProvisionResponseNative(byte[] response) {
        MediaDrm.Certificate certificate = ReflectionHelpers.callConstructor(MediaDrm.Certificate.class);
        ReflectionHelpers.setField(certificate, "mCertificateData", response);
        return certificate;
    }

    @Implementation
    protected String getPropertyString(String name) {
        String value = properties.get(name);
        if (value == null) {
            throw new IllegalArgumentException("unknown property " + name);
        }
        return value;
    }





    @Implementation
    protected void native_release() {
        sessions.clear();
    }
}
