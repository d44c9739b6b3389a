/*
 * A command-line tool that creates an RSA key pair, checks it by encrypting and decrypting a fixed
 * sample string with plain modular exponentiation, and prints the modulus and private exponent as
 * hex property lines. main reads an optional key size, runs the generator, then calls encode and
 * decode in turn, and stops with a RuntimeException if the round trip does not give back the
 * sample.
 */
package com.brireria.usercontrol.utils;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;

/**
 * OSS/BSS program to generate keypair with specified or default keysize and
 * default exponent. (private exponent, modulus) Keypair is generated in HEX
 * format. (base 16)
 */
public class RsaKeyGenerator {

	/**
	 * Also read directly by encode, so the sanity check only holds while the exponent in main
	 * equals this value.
	 */
	public static String DEFAULT_EXPONENT = "10001"; // base16
	public static int DEFAULT_KEY_SIZE = 2048;

	public static void main(String[] args) throws NoSuchAlgorithmException, NoSuchProviderException,
			InvalidAlgorithmParameterException {
		System.out.println("Starting OSS/BSS RSA Key Generator.");

		int keySize = DEFAULT_KEY_SIZE;
		String exponent = DEFAULT_EXPONENT;

		// Only the first argument is read; for example 4096 sets the key size, while abc prints an
		// error and returns before any key is made.
		if (args.length > 0) {
			try {
				keySize = Integer.parseInt(args[0]);
				System.out.println("Using keysize " + keySize + " as specified by argument.");
			} catch (NumberFormatException e) {
				System.err.println("Unable to parse program argument keysize=" + args[0]
						+ ". Integer number is expected.");
				System.err.println(e.getMessage());
				return;
			}
		} else {
			System.out.println("Using default keysize " + keySize
					+ ". You may specify different keysize as a program argument.");
		}

		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		// Configure the generator with keysize and public exponent
		RSAKeyGenParameterSpec spec = new RSAKeyGenParameterSpec(keySize, new BigInteger(exponent, 16));
		kpg.initialize(spec);

		System.out.println("Generating keypair: keysize=" + keySize + ", public_exponent=" + exponent + ".");
		KeyPair keyPair = kpg.genKeyPair();
		System.out.println("Keypair generation complete. ");
		RSAPublicKey pubKey = (RSAPublicKey) keyPair.getPublic();
		RSAPrivateKey privKey = (RSAPrivateKey) keyPair.getPrivate();
		// Both values are printed in base 16 without leading zeros, so a 2048-bit modulus gives up
		// to 512 hex digits.
		String modulus = pubKey.getModulus().toString(16);
		String privateExponent = privKey.getPrivateExponent().toString(16);

		// Sanity Check, take an token and try encoding/decoding it
		String sourceString = "abcd12345_fzzXxxxaaa";

		String encodedString = encode(sourceString, modulus);
		if (encodedString == null) {
			System.err.println("FAIL: public_modulus = " + modulus);
			System.err.println("FAIL: private_exponent = " + privateExponent);
			throw new RuntimeException("FAIL: Key gerated keypair verification failed. Encoded string is null.");
		}

		String decodedString = decode(encodedString, privateExponent, modulus);
		if (decodedString == null) {
			System.err.println("FAIL: public_modulus = " + modulus);
			System.err.println("FAIL: private_exponent = " + privateExponent);
			System.err.println("FAIL: encodedString = " + encodedString);
			throw new RuntimeException("FAIL: Key gerated keypair verification failed. Decoded string is null.");
		}

		System.out.println("Keypair veryfied.");
		System.out.println();

		// A round trip can only match while the sample's value is below the modulus; its 20 bytes
		// make a 160-bit number, far under a 2048-bit modulus.
		if (!sourceString.equals(decodedString)) {
			System.err.println("FAIL: public_modulus = " + modulus);
			System.err.println("FAIL: private_exponent = " + privateExponent);
			System.err.println("FAIL: encodedString = " + encodedString);
			System.err.println("FAIL: decodedString = " + decodedString);
			System.err.println("FAIL: sourceString = " + sourceString);
			throw new RuntimeException("Key gerated keypair verification failed. Decoded string is different than source text.");
		}

		System.out.println("# RSA keypair specification (exponent used: " + exponent + ").");
		System.out.println("realm.rsa.encryption.public_modulus = " + modulus);
		System.out.println("realm.rsa.encryption.private_exponent = " + privateExponent);
	}

	/**
	 * Takes input s, and encrypts using public exponent
	 */
	private static String encode(String s, String modulus) {
		// Reads the default-charset bytes as a big-endian signed number; the hex format and
		// reparse give back that same value, which is then raised to the public exponent modulo
		// the modulus.
		String intermed = String.format("%x", new BigInteger(s.getBytes()));
		BigInteger messageBigInt = new BigInteger(intermed, 16);
		BigInteger modbigInt = new BigInteger(modulus, 16);
		BigInteger encoded = messageBigInt.modPow(new BigInteger(DEFAULT_EXPONENT, 16), modbigInt);

		return encoded.toString(16);
	}

	/**
	 * Decodes output of encode
	 */
	private static String decode(String encodedString, String privateKey, String modulus) {
		BigInteger encodedBigInt = new BigInteger(encodedString, 16);
		BigInteger nPrivKey = new BigInteger(privateKey, 16);
		BigInteger nPublicKey = new BigInteger(modulus, 16);
		// Raises the ciphertext to the private exponent modulo the modulus, which undoes encode
		// for values below the modulus.
		BigInteger decoded = encodedBigInt.modPow(nPrivKey, nPublicKey);

		// toByteArray gives the minimal big-endian bytes, which match the original bytes when the
		// text starts with a byte above zero and below 0x80, as the sample does.
		return new String(decoded.toByteArray());
	}

}
