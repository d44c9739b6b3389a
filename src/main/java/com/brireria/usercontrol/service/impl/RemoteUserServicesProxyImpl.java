/*
 * Sits in front of a remote user service for Flex/AMF clients and adds client IP addresses,
 * session-count limits and an RSA-based exchange that protects passwords in transit. The client
 * first calls getAuthSeed, which stores a random seed in the session. authenticateUser then
 * expects the password RSA-encrypted with that seed as prefix; it checks and strips the seed,
 * re-encrypts the rest with the public key and passes it on. The user and password end up in the
 * session plugin, and saveUser later decrypts a session attribute to fill in the previous
 * password. Most other methods delegate directly.
 */
package com.brireria.usercontrol.service.impl;

import com.brireria.common.dto.SimpleUserDTO;
import com.brireria.common.dto.UserDTO;
import com.brireria.common.service.ProfileServices;
import com.brireria.common.service.RemoteCommonUserServices;
import com.brireria.common.service.RemoteUserServicesProxy;
import com.brireria.usercontrol.service.SessionPlugin;
import com.brireria.usercontrol.utils.RsaKeyGenerator;

import flex.messaging.FlexContext;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collection;

import net.sf.dozer.util.mapping.MapperIF;

import org.apache.log4j.Logger;

public class RemoteUserServicesProxyImpl extends RemoteBaseServices implements
		RemoteCommonUserServices, RemoteUserServicesProxy {

	private RemoteCommonUserServices remoteUserServices;
	private ProfileServices profileServices;
	private SessionPlugin sessionPlugin;
	/**
	 * The getter and setter below override the base class ones, so the inherited convertCollection
	 * methods also use this field rather than the base class field.
	 */
	private MapperIF mapperIF;

	protected Logger logger = Logger.getLogger(RemoteUserServicesProxyImpl.class);

	/**
	 * Hex-encoded RSA modulus shared by encrypt and decrypt; both key parts can be replaced
	 * through their setters.
	 */
	private String publicModulus = "130ebebd67b16a9ab2c53a437badbf8f01a80c750095a7fcfe95742c3d5ed1abb318babc5cb5d9350fee4da65ee074f65e1758117e6945f0fcfc8137528053ce9d1da8618890dee24e5e0bf8c87795bb1d09eddd544640824ee0dd0ea9fd908d27b0f8a1ae5c37f3647fbf2f5795500ad76c195b3387d0458a8f51b701472301";
	/**
	 * Hex-encoded private exponent, used only by decryptPassword together with publicModulus.
	 */
	private String privateExponent = "PRIVATE_EXPONENT_PLACEHOLDER";
	
	/**
	 * The seed check runs first and throws SecurityException on failure, before any remote call.
	 * When the backend reports a previous password, that value replaces the re-encrypted one that
	 * goes into the session, and it is cleared from the returned user so it is not passed back. A
	 * session limit of N rejects the login once N sessions already exist; for example, limit 2
	 * with 2 open sessions throws MAX_CONCURRENT_SESSIONS.
	 */
	public UserDTO authenticateUser(String login, String password) {

		String passwordToCompare = removeAuthSeed(password);
		String ipAddress = "";
		// Outside an HTTP request the address stays empty.
		if(FlexContext.getHttpRequest() != null) {
			ipAddress = FlexContext.getHttpRequest().getRemoteAddr();
		}

		UserDTO result = remoteUserServices.authenticateUserWithIP(login,
				passwordToCompare, ipAddress);

		if (result != null && result.getPreviousPassword() != null) {
			passwordToCompare = result.getPreviousPassword();
			result.setPreviousPassword(null);
		}

		if (result != null) {
			if (this.sessionPlugin.isSessionManagementEnabled()) {
				long maxSessionCount = result.getProfile()
						.getSession_concurent();
				int currentSessionCount = this.sessionPlugin
						.getSessionCount(login);
				logger.debug("max sessions for user " + result.getUser_login()
						+ " = " + maxSessionCount + ", currentCount="
						+ currentSessionCount);
				if (currentSessionCount >= maxSessionCount) {
					throw new RuntimeException("MAX_CONCURRENT_SESSIONS");
				}
			}
		}

		// On a failed login both the password and the user in the session plugin are set to null.
		this.sessionPlugin
				.setPassword(result == null ? null : passwordToCompare);
		this.sessionPlugin.setUser(result);
		return result;
	}

	public UserDTO authenticateUserWithIP(String login, String password,
			String ipAddress) {

		return authenticateUser(login, password);
	}

	public Collection<UserDTO> getAllUsers() {
		return remoteUserServices.getAllUsers();
	}

	public Collection<UserDTO> getAllUsersLight() {
		return remoteUserServices.getAllUsersLight();
	}

	/**
	 * When the user carries no previous password, the password kept in the session is decrypted
	 * with the private key and set as the previous password before saving.
	 */
	public void saveUser(UserDTO userToSave) {
	    if(userToSave.getPreviousPassword() == null) {
		    userToSave.setPreviousPassword(decryptPassword((String)sessionPlugin.getSessionAttribute("authenticatedUserPassword")));
	    }

		remoteUserServices.saveUser(userToSave);
	}

	public UserDTO saveUserWithImage(UserDTO userDTO) {
		return remoteUserServices.saveUserWithImage(userDTO);
	}

	/**
	 * Removes this HTTP session's entry for the login only when session management is on and a
	 * session already exists, because getSession(false) never creates one. It then informs the
	 * backend with the caller's address and logs how many sessions remain.
	 */
	public void logoutUser(SimpleUserDTO userDTO) {
		if (userDTO != null) {
			logger.debug("logout called for " + userDTO.getUser_login());
			if (this.sessionPlugin.isSessionManagementEnabled()
					&& FlexContext.getHttpRequest() != null
					&& FlexContext.getHttpRequest().getSession(false) != null) {
				this.sessionPlugin.removeSession(userDTO.getUser_login(),
						FlexContext.getHttpRequest().getSession(false).getId());
			}

			String ipAddress = "";
			if(FlexContext.getHttpRequest() != null) {
				ipAddress = FlexContext.getHttpRequest().getRemoteAddr();
			}
			remoteUserServices.logoutUserWithIP(userDTO, ipAddress);

			logger.debug(this.sessionPlugin.getSessionCount(userDTO
					.getUser_login())
					+ "sessions remainng for " + userDTO.getUser_login());
		} else {
			logger.debug("logout called for null DTO");
		}
	}

	public void logoutUserWithIP(SimpleUserDTO dto, String ipAddress) {
		this.logoutUser(dto);
	}

	public RemoteCommonUserServices getRemoteUserServices() {
		return remoteUserServices;
	}

	public void setRemoteUserServices(
			RemoteCommonUserServices remoteUserServices) {
		this.remoteUserServices = remoteUserServices;
	}

	public SessionPlugin getSessionPlugin() {
		return sessionPlugin;
	}

	public void setSessionPlugin(SessionPlugin sessionPlugin) {
		this.sessionPlugin = sessionPlugin;
	}

	public MapperIF getMapperIF() {
		return this.mapperIF;
	}

	public void setMapperIF(MapperIF mapperIF) {
		this.mapperIF = mapperIF;
	}

	public UserDTO getById(long userId) {
		
		return remoteUserServices.getById(userId);
	}

	public void remindUserPassword(String login) {
		remoteUserServices.remindUserPassword(login);
	}

	/**
	 * Returns a random auth seed, stored in the session, to be returned to the
	 * calling AMF client and used to encrypt some sensible data. The decrypted
	 * value must start with the seed, which is validated and stripped against
	 * the previously sent seed
	 */
	public String getAuthSeed() {
		// Java's remainder keeps the sign of nextLong, so the number lies between -(10^18 - 1) and
		// 10^18 - 1 and the seed may start with a minus sign. The trailing dot marks where the
		// seed ends; for example 123 gives "123.".
		final Long randomNumber = Long.valueOf(new SecureRandom().nextLong()
				% 1000000000000000000L);
		final String authSeed = (randomNumber.toString()+".");
		// Overwrites any earlier seed, so only the most recent one is accepted.
		this.sessionPlugin.setSessionAttribute("auth.seed.session.key",
				authSeed);
		return authSeed;
	}

	protected String decryptPassword(String password) {
		
		return decrypt(password, getPrivateExponent(),
				getPublicModulus());
	}

	public String rsaEncrypt(String valueToEncrypt) {
		return encrypt( valueToEncrypt, getPublicModulus());
	}
	
	/**
	 * Textbook RSA: reads value as hex, raises it to e modulo m, and turns the result's
	 * two's-complement bytes into a String using the platform charset; null or empty input is
	 * treated as 0.
	 */
	public static String decrypt(String value, String e, String m) {

		value = value == null ? "" : value;

		BigInteger encrypted = new BigInteger(value.length() == 0 ? "0"
				: value, 16);

		BigInteger exponent = new BigInteger(e, 16);
		BigInteger modulus = new BigInteger(m, 16);
		BigInteger result = encrypted.modPow(exponent, modulus);

		return new String(result.toByteArray());
	}
	
	/**
	 * Counterpart of decrypt using RsaKeyGenerator's public exponent. The text's platform-charset
	 * bytes are read as a signed big integer, for example "ab" gives bytes 0x61 0x62 and so the
	 * number 0x6162. That number is raised modulo m and returned as lowercase hex without leading
	 * zeros.
	 */
	public static String encrypt(String value, String m) {

		value = value == null ? "" : value;

		BigInteger exponent = new BigInteger(RsaKeyGenerator.DEFAULT_EXPONENT, 16);
		BigInteger modulus = new BigInteger(m, 16);
		String convertedValue = value.length() == 0 ? "0" : String.format("%x",
				new BigInteger(value.getBytes()));

		BigInteger toEncrypt = new BigInteger(convertedValue, 16);

		return toEncrypt.modPow(exponent, modulus).toString(16);
	}


	/**
	 * Consumes the seed: it is removed from the session before decrypting, so each seed works for
	 * one attempt only, and a missing seed is a hard failure. The decrypted password must begin
	 * with the seed text, and the remainder is encrypted again with the public key; for seed
	 * "123." a decrypted "123.secret" leaves "secret".
	 */
	protected String removeAuthSeed(String password) {
		String result = password;
		if (this.sessionPlugin.getSessionAttribute("auth.seed.session.key") != null) {
			String authSeed = this.sessionPlugin.getSessionAttribute(
					"auth.seed.session.key").toString();
			this.sessionPlugin.removeSessionAttribute("auth.seed.session.key");
			String decr = decryptPassword(password);
			if (!decr.startsWith(authSeed)) {
				throw new SecurityException(
						"AuthSeed validation failed by AMF security proxy");
			} else {
				result = rsaEncrypt(decr.substring(authSeed.length()));
			}
		} else {
			logger.warn("No session-bound auth-seed detected. Is the calling AMF client up to date?");
			throw new SecurityException("AuthSeed validation failed by AMF security proxy");
		}
		return result;
	}

	public String getPublicModulus() {
		return publicModulus;
	}

	public void setPublicModulus(String publicModulus) {
		this.publicModulus = publicModulus;
	}

	public String getPrivateExponent() {
		return privateExponent;
	}

	public void setPrivateExponent(String privateExponent) {
		this.privateExponent = privateExponent;
	}

	public boolean getPassChangeFlag(String username) {
		return remoteUserServices.getPassChangeFlag(username);
	}
}
