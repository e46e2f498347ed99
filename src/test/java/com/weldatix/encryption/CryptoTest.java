/*
 * JUnit 5 tests checking that Crypto round-trips data through strings (as hex), byte arrays,
 * ByteBuffers and streams. Each test builds its Crypto from a key file written into a per-test
 * temp directory with bytes 0, 1, 2 and so on, so outputs such as the expected hex are repeatable.
 * The stream test also checks the returned byte counts and decryptFileSize, and checks that a
 * short read partway through the input leaves the output unchanged. Other tests cover the hex
 * helpers and the refusal of a 5-byte key.
 */
package com.weldatix.encryption;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class CryptoTest {
	@TempDir
	Path dir;

	/**
	 * Key byte i is i, and each call overwrites key.bin in the temp directory.
	 */
	private Crypto crypto(int keyLength) throws Exception {
		byte[] key = new byte[keyLength];
		for (int i = 0; i < keyLength; i++) {
			key[i] = (byte) i;
		}
		File keyFile = Files.write(dir.resolve("key.bin"), key).toFile();
		return new Crypto(keyFile);
	}

	@Test
	void stringEncryptsToKnownHexAndBack() throws Exception {
		Crypto crypto = crypto(16);
		String hex = crypto.encryptToString("hello");
		// Fixed expected value for the 16-byte key 0..15; any change to the key pattern in
		// crypto() changes it.
		assertEquals("ac2f29b9418cf16eca5024aacca1b892", hex);
		assertEquals("hello", crypto.decryptToString(hex));
		// Non-ASCII text checks that multibyte characters survive the string round trip.
		String text = "Grüße, 日本";
		assertEquals(text, crypto.decryptToString(crypto.encryptToString(text)));
	}

	@Test
	void byteArrayAndByteBufferRoundTrip() throws Exception {
		Crypto crypto = crypto(32);
		byte[] data = "some plain bytes".getBytes();
		byte[] encrypted = crypto.encrypt(data);
		assertArrayEquals(data, crypto.decrypt(encrypted));

		// After writing, flip limits each buffer to the bytes written. ByteBuffer.equals compares
		// only the remaining bytes, so the spare capacity of the 64-byte buffers does not matter.
		ByteBuffer encryptedBuffer = ByteBuffer.allocate(64);
		crypto.encrypt(ByteBuffer.wrap(data), encryptedBuffer);
		encryptedBuffer.flip();
		assertEquals(ByteBuffer.wrap(encrypted), encryptedBuffer);
		ByteBuffer decryptedBuffer = ByteBuffer.allocate(64);
		crypto.decrypt(encryptedBuffer, decryptedBuffer);
		decryptedBuffer.flip();
		assertEquals(ByteBuffer.wrap(data), decryptedBuffer);
	}

	@ParameterizedTest
	@ValueSource(ints = {10230, 20480, 25000})
	void streamRoundTripsChunkByChunk(int size) throws Exception {
		Crypto crypto = crypto(24);
		byte[] data = new byte[size];
		// Seeding with the size gives the same data on every run.
		new Random(size).nextBytes(data);

		ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
		long encryptedSize = crypto.encrypt(new ByteArrayInputStream(data), encrypted);
		// The value encrypt returns must equal the number of bytes it wrote.
		assertEquals(encrypted.size(), encryptedSize);

		ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
		long decryptedSize = crypto.decrypt(new ByteArrayInputStream(encrypted.toByteArray()), decrypted);
		assertArrayEquals(data, decrypted.toByteArray());
		assertEquals(size, decryptedSize);
		// exact for a multiple of 16, otherwise rounded down to one
		assertEquals(size - size % 16, crypto.decryptFileSize(encryptedSize));

		// a stream that returns a short read partway gives the same chunks
		ByteArrayOutputStream again = new ByteArrayOutputStream();
		crypto.encrypt(inTwoParts(data), again);
		assertArrayEquals(encrypted.toByteArray(), again.toByteArray());
		decrypted.reset();
		crypto.decrypt(inTwoParts(encrypted.toByteArray()), decrypted);
		assertArrayEquals(data, decrypted.toByteArray());
	}

	/**
	 * SequenceInputStream reads from one part at a time, so the first read stops after 100 bytes
	 * even when more are requested; every size tested exceeds 100.
	 */
	private static InputStream inTwoParts(byte[] data) {
		return new SequenceInputStream(new ByteArrayInputStream(data, 0, 100),
				new ByteArrayInputStream(data, 100, data.length - 100));
	}

	@Test
	void hexHelpers() {
		assertNull(Crypto.hexToBytes(null));
		// An odd-length string gives null, the same as a null input.
		assertNull(Crypto.hexToBytes("a"));
		// Each byte becomes two lowercase digits, zero-padded, so 5 gives 05 and 0xab gives ab.
		assertEquals("05ab", Crypto.bytesToHex(new byte[] {5, (byte) 0xab}));
	}

	@Test
	void shortKeyIsRefused() throws Exception {
		Crypto crypto = crypto(5);
		// Building Crypto with the 5-byte key does not throw; the refusal shows up on the first
		// encrypt.
		assertThrows(InvalidKeyException.class, () -> crypto.encrypt(new byte[1]));
	}
}
