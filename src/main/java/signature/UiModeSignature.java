/*
 * Cache key pairing the app-version signature with the night-mode bits of the current
 * configuration, so keys change when the installed version changes or the device switches between
 * day and night mode.
 */
package signature;

import android.content.Context;
import android.content.res.Configuration;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import support.HashUtil;

import option.CacheKey;

public final class UiModeSignature implements CacheKey {

    private final int uiMode;
    private final CacheKey signature;

    private UiModeSignature(int uiMode, CacheKey signature) {
        this.uiMode = uiMode;
        this.signature = signature;
    }

    public static CacheKey forContext(Context context) {
        CacheKey signature = AppVersionSignature.getOrCreate(context);
        int uiMode = context.getResources().getConfiguration().uiMode;
        // Only the night bits survive, so UI_MODE_TYPE_NORMAL | UI_MODE_NIGHT_YES (0x21) becomes
        // 0x20 and device-type bits never alter the key.
        uiMode &= Configuration.UI_MODE_NIGHT_MASK;
        return new UiModeSignature(uiMode, signature);
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        signature.updateDigest(messageDigest);
        // Four big-endian bytes written after the version signature; this order must stay fixed
        // for digests to match.
        byte[] uiModeBytes = ByteBuffer.allocate(Integer.BYTES).putInt(uiMode).array();
        messageDigest.update(uiModeBytes);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UiModeSignature) {
            UiModeSignature that = (UiModeSignature) o;
            return uiMode == that.uiMode && signature.equals(that.signature);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return HashUtil.hashCode(signature, uiMode);
    }
}
