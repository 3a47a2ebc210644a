// Stand-in for the SSO SDK's utilities, and the one cipher that the SDK stand-in and the SSO
// server stand-in (stubs.StandInServer) share: AES-GCM from the JDK, Base64 URL-safe.
package oracle.security.sso.enabler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class SSOEnablerUtil {

    private static final SecureRandom m_random = new SecureRandom();

    /** A blank 1x1 GIF: the logout image's art is not part of this project. */
    public static byte[] getLogoutImage() throws IOException {
        ByteArrayOutputStream l_out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "gif", l_out);
        return l_out.toByteArray();
    }

    public static String encrypt(String p_key, String p_text) throws GeneralSecurityException {
        byte[] l_iv = new byte[12];
        m_random.nextBytes(l_iv);
        byte[] l_data = cipher(Cipher.ENCRYPT_MODE, p_key, l_iv).doFinal(p_text.getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(
                ByteBuffer.allocate(12 + l_data.length).put(l_iv).put(l_data).array());
    }

    /** Throws GeneralSecurityException, or IllegalArgumentException, on text that was not made by encrypt with the key. */
    public static String decrypt(String p_key, String p_text) throws GeneralSecurityException {
        byte[] l_data = Base64.getUrlDecoder().decode(p_text);
        Cipher l_cipher = cipher(Cipher.DECRYPT_MODE, p_key, Arrays.copyOf(l_data, 12));
        return new String(l_cipher.doFinal(l_data, 12, l_data.length - 12), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int p_mode, String p_key, byte[] p_iv) throws GeneralSecurityException {
        byte[] l_key = MessageDigest.getInstance("SHA-256").digest(p_key.getBytes(StandardCharsets.UTF_8));
        Cipher l_cipher = Cipher.getInstance("AES/GCM/NoPadding");
        l_cipher.init(p_mode, new SecretKeySpec(l_key, "AES"), new GCMParameterSpec(128, p_iv));
        return l_cipher;
    }
}
