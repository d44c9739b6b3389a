/*
 * Runs RsaKeyGenerator.main with System.out and System.err redirected into buffers, then reads hex
 * settings from the printed text. The keypair is checked by an encrypt and decrypt round trip
 * through RemoteUserServicesProxyImpl. The default size is checked by the bit length of the
 * modulus, and a bad argument by the error text.
 */
package com.brireria.usercontrol.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brireria.usercontrol.service.impl.RemoteUserServicesProxyImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class RsaKeyGeneratorTest {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();

	/**
	 * The streams are restored in finally so that a failing main does not leave later tests
	 * writing into the buffers; err stays in a field for the caller to read.
	 */
	private String run(String... args) throws Exception {
		PrintStream stdout = System.out, stderr = System.err;
		System.setOut(new PrintStream(out));
		System.setErr(new PrintStream(err));
		try {
			RsaKeyGenerator.main(args);
		} finally {
			System.setOut(stdout);
			System.setErr(stderr);
		}
		return out.toString();
	}

	private static String setting(String printed, String name) {
		// The name is quoted so that its dots match literally; the value must be one or more hex
		// digits after " = ".
		Matcher m = Pattern.compile(Pattern.quote(name) + " = (\\p{XDigit}+)").matcher(printed);
		assertTrue(name + " printed", m.find());
		return m.group(1);
	}

	@Test
	public void printedKeypairRoundTripsAPassword() throws Exception {
		String printed = run("1024");
		String modulus = setting(printed, "realm.rsa.encryption.public_modulus");
		String exponent = setting(printed, "realm.rsa.encryption.private_exponent");

		String encrypted = RemoteUserServicesProxyImpl.encrypt("42.secret", modulus);
		assertEquals("42.secret", RemoteUserServicesProxyImpl.decrypt(encrypted, exponent, modulus));
	}

	@Test
	public void defaultKeySizeIs2048Bits() throws Exception {
		assertEquals(2048, new BigInteger(setting(run(), "realm.rsa.encryption.public_modulus"), 16).bitLength());
	}

	@Test
	public void nonNumericKeySizeIsReportedAndNoKeypairPrinted() throws Exception {
		assertFalse(run("big").contains("public_modulus"));
		assertTrue(err.toString().contains("Unable to parse program argument keysize=big"));
	}
}
