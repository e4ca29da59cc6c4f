package util;

import android.util.Base64;

import com.android.billingclient.api.Purchase;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase against the store's RSA signature (SHA1withRSA over the purchase JSON).
 */
public final class PurchaseVerifier {

    private PurchaseVerifier() {
    }

    /**
     * @param base64PublicKey the store's X.509 public key, Base64-encoded
     * @return true only when the signature verifies; false with no key or no signature
     */
    public static boolean verify(Purchase purchase, String base64PublicKey) {
        String json = purchase.a();
        String signature = purchase.e();
        // Null json also fails. These checks run before any Base64 or key decoding.
        if (Strings.isNullOrEmpty(base64PublicKey) || Strings.isNullOrEmpty(signature) || json == null) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers these exact bytes, so json must reach here unaltered. Any
            // re-serialization fails the check.
            verifier.update(json.getBytes(StandardCharsets.UTF_8));
            // Bad Base64 throws IllegalArgumentException, which the catch below turns into false.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // A malformed key or signature fails the check rather than the caller.
            return false;
        }
    }
}
