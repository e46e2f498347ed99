/*
 * Command-line demo of Crypto. It reads the key from the file named by the first argument. It
 * encrypts the file named by the second argument into a .enc sibling, then decrypts that into a
 * .dec sibling. It prints the three file sizes and then round-trips the third argument through a
 * hex string.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import com.weldatix.encryption.Crypto;

/** Encrypts FILE to FILE.enc, decrypts that to FILE.dec, then encrypts and decrypts TEXT. */
public class CryptoExample {
	public static void main(String[] args) throws Exception {
		Crypto crypto = new Crypto(new File(args[0]));
		File file = new File(args[1]);
		File enc = new File(args[1] + ".enc");
		File dec = new File(args[1] + ".dec");
		// Each try block closes both streams before the next step runs, so the .enc file is
		// complete before it is read back for decryption.
		try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(enc)) {
			crypto.encrypt(in, out);
		}
		try (InputStream in = new FileInputStream(enc); OutputStream out = new FileOutputStream(dec)) {
			crypto.decrypt(in, out);
		}
		System.out.println(file + ": " + file.length() + " bytes");
		System.out.println(enc + ": " + enc.length() + " bytes, decryptFileSize " + crypto.decryptFileSize(enc.length()));
		System.out.println(dec + ": " + dec.length() + " bytes");
		String hex = crypto.encryptToString(args[2]);
		System.out.println("encryptToString: " + hex);
		System.out.println("decryptToString: " + crypto.decryptToString(hex));
	}
}
