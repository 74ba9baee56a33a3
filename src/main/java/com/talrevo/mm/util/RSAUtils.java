package com.talrevo.mm.util;

import android.util.Base64;
import android.util.Log;

import com.talrevo.mm.app.VactorApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with the server's public key (room passwords are sent encrypted).
 * The key is the app asset {@value #PUBLIC_KEY_ASSET}: an X.509 SubjectPublicKeyInfo in Base64,
 * PEM header and footer lines allowed. The server holds the matching private key.
 */
public class RSAUtils {

    private static final String TAG = "RSAUtils";
    public static final String PUBLIC_KEY_ASSET = "rsa_public_key.pem";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /** null until initPublicKey() has read the key. */
    public static RSAPublicKey publicKey;

    public static void initPublicKey() {
        try {
            StringBuilder base64 = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    VactorApplication.getInstance().getAssets().open(PUBLIC_KEY_ASSET), StandardCharsets.US_ASCII));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.startsWith("-----")) {
                        base64.append(line.trim());
                    }
                }
            } finally {
                reader.close();
            }
            byte[] der = Base64.decode(base64.toString(), Base64.DEFAULT);
            publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            Log.e(TAG, "cannot load the RSA public key", e);
        }
    }

    /** Encrypts data with key; null when it cannot (no key, data too long for the key). */
    public static byte[] encrypt(RSAPublicKey key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            Log.e(TAG, "RSA encrypt failed", e);
            return null;
        }
    }
}
