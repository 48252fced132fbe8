package zenvirel;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of the mail password kept in the settings file, as Base64 text. The 8-byte pass
 * phrase is the key.
 */
public class DesEncrypter {
	Cipher ecipher;
	Cipher dcipher;

	public DesEncrypter(String passPhrase) {
		try {
			SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(passPhrase.getBytes("UTF-8")));
			ecipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			dcipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			ecipher.init(Cipher.ENCRYPT_MODE, key);
			dcipher.init(Cipher.DECRYPT_MODE, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String encrypt(String str) {
		try {
			return Base64.getEncoder().encodeToString(ecipher.doFinal(str.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String decrypt(String str) {
		// nothing saved yet
		if (str == null || str.equals(""))
			return "";
		try {
			return new String(dcipher.doFinal(Base64.getDecoder().decode(str)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
