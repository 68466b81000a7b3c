/*
 * Loads .ppk key files from the test resources and checks the signatures they make. For the RSA
 * keys, the public key blob is parsed into e and n, and the signature is verified with the JDK's
 * SHA1withRSA; for DSA only the signature's shape is checked. It also checks that a USERAUTH_PK_OK
 * packet reports the algorithm and blob it carries. Files with an unknown cipher, or holding only
 * a public key, must raise AppException.
 */
package userauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import arch.BinaryString;
import arch.UTF8String;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import util.AppException;

public class PrivateKeyFileTest {
	static final String KEYS = "src/test/resources/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theKeysLoadAndSign() throws Exception {
		byte[] data = "data to sign".getBytes();
		// Each pair is a file and its passphrase: the plain key with an empty one, the encrypted
		// key with its own.
		for (String[] key : new String[][] {{"rsa.ppk", ""}, {"rsa-aes.ppk", "pelnevik-key"}}) {
			PrivateKeyFile rsa = new PrivateKeyFile(KEYS + key[0], key[1]);
			assertEquals("ssh-rsa", rsa.getAlgorithm());
			ByteArrayInputStream blob = new ByteArrayInputStream(rsa.getPublicKeyBlob());
			// The algorithm string is skipped. e and n follow as mpints, whose bytes BigInteger
			// reads as two's complement, matching the mpint form.
			new UTF8String(blob);
			BigInteger e = new BigInteger(new BinaryString(blob).getByteArray());
			BigInteger n = new BigInteger(new BinaryString(blob).getByteArray());
			// The signature blob is the algorithm name followed by the raw RSA signature as a
			// string.
			ByteArrayInputStream signed = new ByteArrayInputStream(rsa.signData(data));
			assertEquals("ssh-rsa", new UTF8String(signed).toString());
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e)));
			verifier.update(data);
			assertTrue(key[0], verifier.verify(new BinaryString(signed).getByteArray()));
		}

		// The unencrypted DSA key is loaded with a null passphrase.
		PrivateKeyFile dsa = new PrivateKeyFile(KEYS + "dsa.ppk", null);
		ByteArrayInputStream signed = new ByteArrayInputStream(dsa.signData(data));
		assertEquals("ssh-dss", new UTF8String(signed).toString());
		assertEquals(40, new BinaryString(signed).length()); // r and s, 20 bytes each
	}

	@Test
	public void pkOkKeepsTheKeyItAccepts() throws Exception {
		ByteArrayOutputStream pkOk = new ByteArrayOutputStream();
		// 60 is the PK_OK message number, followed by the algorithm name and a three-byte public
		// key blob that toString must report.
		pkOk.write(60);
		new UTF8String("ssh-rsa").writeTo(pkOk);
		new BinaryString(new byte[] {1, 2, 3}).writeTo(pkOk);
		String text = new UserAuthPkOkPkt(pkOk.toByteArray()).toString();
		assertTrue(text, text.contains("Algorithm: ssh-rsa"));
		assertTrue(text, text.contains("Public Key Blob Length: 3"));
	}

	/**
	 * This passes only when the constructor throws AppException; any other exception propagates
	 * and fails the test.
	 */
	private void assertRefused(String file, String passphrase) throws Exception {
		try {
			new PrivateKeyFile(file, passphrase);
			fail(file + " was accepted");
		} catch (AppException e) {
		}
	}

	@Test
	public void unusableKeyFilesAreRefused() throws Exception {
		String key = new String(Files.readAllBytes(new File(KEYS + "rsa-aes.ppk").toPath()));
		File unknown = folder.newFile("unknown.ppk");
		FileWriter writer = new FileWriter(unknown);
		// Only the cipher name changes in an otherwise valid encrypted key, so the refusal comes
		// from the unknown cipher alone.
		writer.write(key.replace("Encryption: aes256-cbc", "Encryption: des-cbc"));
		writer.close();
		assertRefused(unknown.getPath(), "pelnevik-key");
		// A public key file is not a private key file and must be refused as well.
		assertRefused(KEYS + "rsa.pub", "");
	}
}
