/*
 * Looks up the package named by HiCarConstants.HICAR_PACKAGE. isAvailable asks only whether that
 * package is installed. checkDigest compares the SHA-256 of each of its signing certificates with
 * trustedDigests.
 */
package hicar.client.remote.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.huawei.hicarsdk.constant.HiCarConstants;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks that the hicar APP is installed and that it is signed with a trusted certificate.
 */
public class HiCarAvailability {
    /**
     * SHA-256 digests (upper-case hex) of the signing certificates the hicar APP is trusted
     * under. Empty until the app adds one, so no caller passes checkDigest before that.
     */
    public static final Set<String> trustedDigests = new HashSet<>();

    public static boolean isAvailable(Context context) {
        return getHiCarInfo(context, 0) != null;
    }

    public static boolean checkDigest(Context context) {
        PackageInfo info = getHiCarInfo(context, PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null) {
            return false;
        }
        // One matching certificate is enough for true, even if the package has several.
        for (Signature signature : info.signatures) {
            if (trustedDigests.contains(digest(signature))) {
                return true;
            }
        }
        return false;
    }

    public static String digest(Signature signature) {
        try {
            // The hash covers the certificate's encoded bytes as returned by
            // Signature.toByteArray.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // %02X prints each byte as two upper-case hex digits, so 32 bytes give 64
                // characters. Set entries must use the same case, since contains is an exact
                // match.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * A null context or package manager, or a package that is not installed, gives null instead of
     * an exception.
     */
    private static PackageInfo getHiCarInfo(Context context, int flags) {
        if (context == null || context.getPackageManager() == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(HiCarConstants.HICAR_PACKAGE, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
