package com.weldatix.encryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
	public static final String ENCRYPTED_PREFIX = "OBFUSCATED:";
	
	private String iv = "B88C4B70BBF6C92E";
	
	private Cipher cipher = null;
	private SecretKeySpec keySpec = null;
	private IvParameterSpec ivSpec = null;
	//when enc or dec read by buffer unit
	private int bufferSize = 1024 * 10;
	
	/**
	 * Init crypto cipher with the key read from a file
	 * @param keyFile file whose whole content is the AES key
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws KeyException
	 */
	public Crypto(File keyFile) throws NoSuchAlgorithmException, NoSuchPaddingException, KeyException, IOException {
		//read key from key file
		FileInputStream fis = new FileInputStream(keyFile);
		// AES needs a 16, 24 or 32 byte key; other lengths fail at the first cipher init, and an
		// empty file fails here.
		byte [] data = new byte [(int) keyFile.length()];
		fis.read(data);
		fis.close();
		//init crypto
		ivSpec = new IvParameterSpec(iv.getBytes());
		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		keySpec = new SecretKeySpec(data, "AES");
	}
	
	public static String bytesToHex(byte[] data) {
		if (data == null) {
			return null;
		}

		int len = data.length;
		String str = "";
		for (int i = 0; i < len; i++) {
			// Single-digit values get a leading zero so every byte is two lowercase digits, e.g.
			// 0x0A becomes "0a".
			if ((data[i] & 0xFF) < 16)
				str = str + "0" + Integer.toHexString(data[i] & 0xFF);
			else
				str = str + Integer.toHexString(data[i] & 0xFF);
		}
		return str;
	}
	
	/**
	 * Encrypt data by aes/cbc/pkcs5padding algorithm
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidAlgorithmParameterException
	 */
	public byte [] encrypt(byte [] data) throws InvalidKeyException,IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException{
		// Every call re-initialises the shared cipher with the same key and IV, so chunks decrypt
		// independently; one instance must not be used by several threads at once.
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		return cipher.doFinal(data);
	}
	
	public void encrypt(ByteBuffer input, ByteBuffer output) 
			throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, 
			InvalidAlgorithmParameterException, ShortBufferException{
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		cipher.doFinal(input, output);
	}
	
	/**
	 * AES Encrypt data to hex string
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidAlgorithmParameterException
	 */
	public String encryptToString(String plainData) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException{
		byte[] encrypted = encrypt(plainData.getBytes(StandardCharsets.UTF_8));
		return bytesToHex(encrypted);
	}
	
	public long decryptFileSize(long fileSize){
		// Each full 10240-byte chunk encrypts to 10256 bytes, so one block is subtracted per
		// chunk, e.g. 20512 encrypted bytes give ceil(20512/10256)=2 chunks and 20512-32=20480.
		long padCount = (long)Math.ceil((double)fileSize / (bufferSize + cipher.getBlockSize()));
		return fileSize - padCount * cipher.getBlockSize();
	}
	
	public long encrypt(InputStream ins, OutputStream os) 
			throws IOException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, 
			InvalidAlgorithmParameterException, ShortBufferException{
		
		long size = 0;
		int read = 0;
		byte[] buffer = new byte[bufferSize];
		//each buffer is encrypted as a separately padded chunk
		while((read = ins.readNBytes(buffer, 0, buffer.length)) > 0){
			if(read < bufferSize){
				buffer = Arrays.copyOf(buffer, read);
			}
			byte[] out = encrypt(buffer);
			size += out.length;
			os.write(out);
		}
		return size;
	}
	
	/**
	 * Decrypt a stream written by encrypt(InputStream, OutputStream), chunk by chunk
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws ShortBufferException
	 */
	public long decrypt(InputStream ins, OutputStream os) 
			throws IOException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, 
			InvalidAlgorithmParameterException, ShortBufferException{
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		
		long size = 0;
		int read = 0;
		// A full plaintext chunk is block-aligned, so PKCS5 adds a whole extra block: each
		// encrypted chunk is 10240+16 bytes, and reads must land on those boundaries or padding
		// checks fail.
		byte[] buffer = new byte[bufferSize + cipher.getBlockSize()];
		//dec
		while((read = ins.readNBytes(buffer, 0, buffer.length)) > 0){
			if(read < buffer.length){
				buffer = Arrays.copyOf(buffer, read);
			}
			byte[] out = decrypt(buffer);
			size += out.length;
			os.write(out);
		}
		return size;
	}
	
	public void decrypt(ByteBuffer input, ByteBuffer output) 
			throws ShortBufferException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException{
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		cipher.doFinal(input, output);
	}
	
	public byte[] decrypt(byte[] encData) 
			throws InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException{
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		return cipher.doFinal(encData);
	}
	
	/**
	 * AES decrypt hex string data to String
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public String decryptToString(String encrData) 
			throws InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException{
		byte[] encBytes = hexToBytes(encrData);
		byte[] outText =decrypt(encBytes);
		return new String(outText, StandardCharsets.UTF_8);
	}
	
	public static byte[] hexToBytes(String str) {
		if (str == null) {
			return null;
		} else if (str.length() < 2) {
			return null;
		} else {
			int len = str.length() / 2;
			byte[] buffer = new byte[len];
			for (int i = 0; i < len; i++) {
				buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
			}
			return buffer;
		}
	}
}
