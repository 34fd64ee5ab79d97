package sdk.common.core.app;

import java.security.MessageDigest;

import app.network.request.PayloadCodec;

public class CipherUtils {

    /**
     * Only ever called on the code's obfuscated literals. It decodes nothing and yields no plain
     * text: it answers the MD5 hex digest of its argument, the 32-character key that PayloadCodec
     * indexes. The app and the stand-in server share PayloadCodec, so both sides hold the same key.
     */
    public static String decrypt(String s) {
        return md5(s);
    }

    /** Encodes a runtime value the way every request body is encoded. */
    public static String encrypt(String s) {
        return PayloadCodec.encode(DensityUtil.formatParams(s));
    }

    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
