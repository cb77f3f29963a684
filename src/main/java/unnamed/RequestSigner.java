/*
 * Keys an HMAC-SHA256 with the UTF-8 bytes of the secret, signs the UTF-8 bytes of the value and
 * returns 64 lowercase hex digits; any failure becomes an IllegalStateException.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request value: the hex HMAC-SHA256 of the value with the secret.
 */
public class RequestSigner {

    public static String sign(String value, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(value.getBytes(StandardCharsets.UTF_8))) {
                // Two digits per byte: a byte of 10 gives "0a", and a byte of -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("can't sign", e);
        }
    }
}
