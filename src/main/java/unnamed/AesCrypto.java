/*
 * Builds one secret string at class load by passing a fixed starting string through eight rounds
 * of password-based AES encryption, with each round's Base64 output becoming the next round's
 * input, and returns it from getSecret. encrypt and decrypt derive a 256-bit AES key from the
 * caller's password and the class salt with PBKDF2 (HMAC-SHA256, 65536 iterations). They use CBC
 * with PKCS5 padding and a fixed IV, so the same text and password always give the same output.
 * Both print a message and return null on any failure.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

class AesCrypto {

    /**
     * Computed once during class initialization. salt is a compile-time constant, so its value is
     * already in place when buildSecret runs, even though salt is declared after this field.
     */
    private static final String secret = buildSecret();
    private static final String salt = "kKN!{g;fj#lJ[A{EL'7I6gItO1E/\"iL4?70{{!!'=9)ub5h_Wsis%~PX:Jp)c]A";

    private static String buildSecret() {
        String[] sequence;
        String encrypted;
        sequence = new String[]{"~s?^GAzE@>Fll>p*LIvJRooR\"&]XK}", "bR2Dzv+m]28O!'OHY%?OBfcBRwOK:0", "{\"UQ-_D~Zo6[zgHB_A0U&?&O,X&hO?", "re3%\"%~iu-TZ/`fgS?]WM2|@^{hK[e"};
        encrypted = "z+RrNEV4_hgaAG'(JuHafdsg]R>qyWGU+wla`$vwLhx_t)qf%Dx*~2M$WwFs'd%";
        // Four rounds run here and four more in applyKeyLayers. If any round returns null, each
        // later round fails inside its own try and returns null, so the secret ends up null.
        for (String password : sequence)
            encrypted = encrypt(encrypted, password);
        return applyKeyLayers(encrypted);
    }

    private static String applyKeyLayers(String encodedLayer) {
        String[] sequence = new String[]{ "VD*=f~z-wJ1R;!%ogc^X|-{/]}LR/}4iqQ/x+g!u1.e9mPVc:G]MI_WghSY|wh%",  "#t/[6&&F0S,oTCd[ti#j?w7f.:yK?2bR%MBT;}OlANZ.li1d2NMTYP)ROfWI9KR","'&=K=MA$Lr^-[B9w:;v%0C+P&$yGb;K?0#v/B]cpwS4B4}dWRcrv@xmAnl|CT[j", "re8tXL7`!#~#qO;2reT'xW!>+/`3p1xv}bzCd4<n*d].|>g|S9c%)xi8&PfJ\"px" };
        String encrypted = encodedLayer;
        for (String streamPart : sequence)
            encrypted = encrypt(encrypted, streamPart);
        return encrypted;
    }

    static String encrypt(String strToEncrypt, String common)
    {
        try
        {
            byte[] iv = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            // The key uses the password characters and the salt bytes in the default charset. The
            // iteration count and key length must match decrypt exactly, or decryption of this
            // output fails.
            KeySpec spec = new PBEKeySpec(common.toCharArray(), salt.getBytes(), 65536, 256);
            SecretKey tmp = factory.generateSecret(spec);
            SecretKeySpec secretKey = new SecretKeySpec(tmp.getEncoded(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivspec);
            return Base64.getEncoder()
                    .encodeToString(cipher.doFinal(strToEncrypt.getBytes(StandardCharsets.UTF_8)));
        }
        catch (Exception e)
        {
            System.out.println("Error while encrypting");
        }
        return null;
    }

    static String decrypt(String strToDecrypt, String common)
    {
        try
        {
            byte[] iv = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            KeySpec spec = new PBEKeySpec(common.toCharArray(), salt.getBytes(), 65536, 256);
            SecretKey tmp = factory.generateSecret(spec);
            SecretKeySpec secretKey = new SecretKeySpec(tmp.getEncoded(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivspec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt)));
        }
        catch (Exception e)
        {
            System.out.println("Error while decrypting");
        }
        return null;
    }

    static String getSecret() { return secret; }

}
