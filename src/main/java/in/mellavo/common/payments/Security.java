/*
 * Decodes the base64 key into an RSA public key, decodes the base64 signature, then verifies it
 * over signedData's bytes. Any exception on the way, such as bad base64, a key that is not X.509
 * or an unknown algorithm, is logged and returns false, so callers only ever get a boolean.
 */
package in.mellavo.common.payments;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature: the signed purchase data must verify with SHA1withRSA against the
 * store's base64 X.509 public key. Anything missing or malformed fails the check.
 */
public class Security {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // All three inputs must be non-empty, checked before any decoding, so a missing value
        // never reaches the crypto calls.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.w("WordBliss", "Purchase verification failed: missing data.");
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            // getBytes() with no charset uses the platform default, which is UTF-8 on Android.
            verifier.update(signedData.getBytes());
            return verifier.verify(signatureBytes);
        } catch (Exception e) {
            Log.w("WordBliss", "Purchase verification failed: " + e);
            return false;
        }
    }
}
