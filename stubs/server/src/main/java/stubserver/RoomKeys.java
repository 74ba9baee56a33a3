/*
 * Part of the stand-in for the app's REST server (see StubServer): the RSA key pair of room
 * passwords. The app encrypts a room password with the public key it carries as the asset
 * rsa_public_key.pem (RSA/ECB/PKCS1Padding, then Base64); this server decrypts it with the private
 * key. The pair was made for this stand-in; publicKeyPem() is what the app's asset must hold.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

final class RoomKeys {

    private RoomKeys() {
    }

    /** X.509 SubjectPublicKeyInfo, Base64 */
    static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtAAzHaZ5xxuiXzuO43Dj7sqAvwkGS593"
            + "Tu8nkU1ItjHkkKLxA2ZrrATgW2fg8AftigVbyABwHDhM+ReD7AXcqSChUwtQwjEmCz8Dl/3/N3Bf"
            + "ER8KiEWkcnFf5TCFIKf1EMIntcwBpTfnqd3BVNkqAFA/Jn7EoyblhBL4W0AXTLH/basg9B9/HIKu"
            + "DhObNp9GtIXft5hjBqqb+sn+NrJlObvUYuxb1wlnZMMDlP1Nu4Fqwvc1lwfAG01pxOKuVcL7CF8k"
            + "QymK/bnedbZhikooW7VEisW0mhfUBgqXVrS5Qa1oOQbjlRklQyJtTgWISFyRc86H+ZWubpVl92Yi"
            + "eWdK2wIDAQAB";

    /** PKCS#8, Base64 */
    private static final String PRIVATE_KEY =
            "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQC0ADMdpnnHG6JfO47jcOPuyoC/"
            + "CQZLn3dO7yeRTUi2MeSQovEDZmusBOBbZ+DwB+2KBVvIAHAcOEz5F4PsBdypIKFTC1DCMSYLPwOX"
            + "/f83cF8RHwqIRaRycV/lMIUgp/UQwie1zAGlN+ep3cFU2SoAUD8mfsSjJuWEEvhbQBdMsf9tqyD0"
            + "H38cgq4OE5s2n0a0hd+3mGMGqpv6yf42smU5u9Ri7FvXCWdkwwOU/U27gWrC9zWXB8AbTWnE4q5V"
            + "wvsIXyRDKYr9ud51tmGKSihbtUSKxbSaF9QGCpdWtLlBrWg5BuOVGSVDIm1OBYhIXJFzzof5la5u"
            + "lWX3ZiJ5Z0rbAgMBAAECggEABeITyZ5NUKKolfA+ZVSlPoLD3nqPCB24Ko5KfsdF3x6WV9vbgL7y"
            + "OfcW1iX5Bh9cNiyiqVDKWUHF0kZge3Bdm/GDFFHEW/R7R9bRaUBV/RvhH5AiKf4Mt+jYt4b0cvLK"
            + "YbfW0GxQiXPgUH78+Kb4ZnY4+isehi6ZRc3Q7DqWCF2i4gL1/RQ8ABS/jv6bOgrQHK6n1JVhKV9M"
            + "lwbCtZCdBSwBgi8IgDICROopNktIDxtsih61FUzO+wZSg2apvyxfbW1lEj5HWAA0ZryTzR+3CJKN"
            + "NDqrmMqveJwPk7Y6TogLQ0xzAqsN6MPOMoI/w7KhvXWVLWT9l8UlCnAUGLSlYQKBgQDDu6hbY7O6"
            + "Vy/RZ4xm8MEYsPJmn6fwQfe5f+3bs0rkfLn/YfWSXYBTnM1GVH68Oa/5x1W+G1jbHrsnAjRYO0KI"
            + "syvrfWtny4Mn+acEJqt7laZOaNjWV7RtBVJbgNoJuKa+sNyxaJLS80SYStbxi/jOXdbgpeBWlVSV"
            + "PWpoYlqQqQKBgQDrbHjaHakR8H+aeGA3TYMXXdZXANkNzuwEYhQZZCwnXf1yvX48D9LhtrLLxz9s"
            + "LBGLF3K2WMxC8eX548PzZ3RsYYgEd+WgafYggD7eBb1AdY4mzRXDUDfeH5w+uxs4parmUuVRl5oX"
            + "iE+74HgtVJqRHizhiIOB06rY50PZjFL94wKBgB++nrZ7vBl7rHi055OGdnrPr/Cu8ijIOiousmAQ"
            + "exQFmpDtzUs4uOhWpQBEEe3rGTxUdPaJLucS292ewOiSa98J2BSwWawS2KmyFsFYmDVJ9xf+bzSM"
            + "Mun/k/TdN/+doAWLX6+yOyXVaImeka/JOMgXdhMnM/Q28enmdQyK7w9JAoGBAOXXZfmUgY7JHNtD"
            + "cLQtUbHLZEpWwpJPlW8GDhdoDA93HM0boZWj4T+KLe7zHMFQGOSRxOWvteQZ5GveaV1GgIybf77V"
            + "C3NcX/YFHtuGAOlgm6LYEMo5lAGhHNrFs2LPoxTwk3/gIYmeBDIpiUrAUZMiQbECpVlnvGG9Dyni"
            + "bNf/AoGAYn/26HFtsDjUxsZqGT3W5/sUh/CtdcAB2JxbUdswtJdPW6ZSl/VTRmrACGplv2rzGLwu"
            + "iEmNM9rv1ewg3ZX/wqLYTfYQxcaIHatE4zxZVSbUcibE7TgFTJnbmkRJ3Gt1rwz1C609Sen3xIA7"
            + "/DY7tA4CF3t8QrtdcuVpfTTiBUY=";

    static String publicKeyPem() {
        StringBuilder sb = new StringBuilder("-----BEGIN PUBLIC KEY-----\n");
        for (int i = 0; i < PUBLIC_KEY.length(); i += 64) {
            sb.append(PUBLIC_KEY, i, Math.min(PUBLIC_KEY.length(), i + 64)).append('\n');
        }
        return sb.append("-----END PUBLIC KEY-----\n").toString();
    }

    /** the text the app encrypted, or null when the value cannot be decrypted */
    static String decrypt(String base64) {
        try {
            byte[] der = Base64.getDecoder().decode(PRIVATE_KEY);
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] data = Base64.getMimeDecoder().decode(base64.trim());
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
