/*
 * Computes the SHA-256 fingerprint of an installed package's first signing certificate and formats
 * it as colon-separated uppercase hex pairs. getSha256Hash passes the package name to
 * getSignatureHash, which fetches the signatures from PackageManager, digests the first one's
 * bytes and formats the digest. A blank name, an unknown package, an empty signature list or a
 * failed digest all end as an empty string, since a null digest formats to "".
 */
package app.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.fc.tjlib.base.AppContext;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtils {

    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        int n = bytes.length;
        if (n <= 0) {
            return "";
        }
        // Two characters per byte, high nibble first. Example: byte 0xA0 is negative and >>
        // sign-extends it, but & 15 keeps only the nibble, giving 'A' then '0'.
        char[] chars = new char[n << 1];
        int i = 0;
        for (int index = 0; i < n; i++) {
            int index2 = index + 1;
            chars[index] = hexDigits[(bytes[i] >> 4) & 15];
            index = index2 + 1;
            chars[index2] = hexDigits[bytes[i] & 15];
        }
        return new String(chars);
    }

    @SuppressWarnings("ConstantConditions")
    private static Signature[] getSignatures(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        try {
            // GET_SIGNATURES is the flag that makes PackageInfo.signatures populated.
            PackageInfo pi = AppContext.getContext().getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            if (pi != null) {
                return pi.signatures;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String toHexSeparated(byte[] bytes) {
        // The lookbehind puts a colon before each hex pair that follows another pair, so "AB12CD"
        // becomes "AB:12:CD".
        return toHex(bytes).replaceAll("(?<=[0-9A-F]{2})[0-9A-F]{2}", ":$0");
    }

    private static String getSignatureHash(String pkg, String algorithm) {
        if (TextUtils.isEmpty(pkg)) {
            return "";
        }
        Signature[] sigs = getSignatures(pkg);

        if (sigs != null && sigs.length > 0) {
            // Only the first signature is hashed; any further signers are ignored.
            byte[] data = sigs[0].toByteArray();
            byte[] digest = digest(data, algorithm);
            return toHexSeparated(digest);
        } else {
            return "";
        }
    }

    public static String getSha256Hash(String pkg) {
        return getSignatureHash(pkg, "SHA256");
    }

    private static byte[] digest(byte[] bytes, String algorithm) {
        byte[] digest = null;
        // Null or empty input skips hashing and returns null, as does an algorithm MessageDigest
        // does not know.
        if (bytes != null && bytes.length > 0) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                messageDigest.update(bytes);
                digest = messageDigest.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return digest;
    }
}
