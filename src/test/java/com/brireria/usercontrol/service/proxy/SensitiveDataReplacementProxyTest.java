/*
 * Wires a SensitiveDataReplacementProxy subclass around a CredentialService that is registered as
 * a Spring singleton, and checks the swap in both directions. Passwords in the results of get,
 * list and array reach the caller as the placeholder, while the proxy keeps each real password by
 * credential name. When save is called, the store gets that password back again. The proxy's map
 * is the only state the two directions share, and CredentialStore.received records what the
 * delegate actually got.
 */
package com.brireria.usercontrol.service.proxy;

import static org.junit.Assert.assertEquals;

import com.brireria.example.Example;
import com.brireria.usercontrol.service.SessionPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

public class SensitiveDataReplacementProxyTest {

	private static final String PLACEHOLDER = "********";

	public static class Credential {
		final String name;
		String password;

		Credential(String name, String password) {
			this.name = name;
			this.password = password;
		}
	}

	public interface CredentialService {
		Credential get(String name);

		List<Credential> list();

		Credential[] array();

		void save(Credential credential);

		void removeCredential(Credential credential);
	}

	/** The small service behind the proxy: it notes the passwords it is given. */
	static class CredentialStore implements CredentialService {
		final List<String> received = new ArrayList<String>();

		public Credential get(String name) {
			return new Credential(name, name + "-pass");
		}

		public List<Credential> list() {
			return Arrays.asList(get("db"), get("mail"));
		}

		public Credential[] array() {
			return new Credential[] { get("db") };
		}

		public void save(Credential credential) {
			received.add(credential.password);
		}

		public void removeCredential(Credential credential) {
			received.add(credential.password);
		}
	}

	/** The caller's part: it hands out placeholders and remembers the passwords behind them. */
	static class CredentialProxy extends SensitiveDataReplacementProxy<CredentialService> {
		/**
		 * Keyed by name, so a later result for db overwrites the password stored earlier.
		 */
		final Map<String, String> passwords = new HashMap<String, String>();

		public Class<?> getProtectedClass() {
			// Both replace methods cast to Credential without a check, so this is the only type
			// they can handle.
			return Credential.class;
		}

		protected void replacePasswordWithPlaceholder(Object source) {
			Credential credential = (Credential) source;
			passwords.put(credential.name, credential.password);
			credential.password = PLACEHOLDER;
		}

		protected void replacePlaceholderWithPassword(Object source) {
			Credential credential = (Credential) source;
			// Only the exact placeholder is swapped back, so any other password passes through
			// unchanged; a name never seen gives null.
			if (PLACEHOLDER.equals(credential.password)) {
				credential.password = passwords.get(credential.name);
			}
		}
	}

	private final Example example = new Example();

	@After
	public void close() {
		example.close();
	}

	@Test
	public void passwordsBecomePlaceholdersAndComeBackInArguments() {
		CredentialStore store = new CredentialStore();
		((ConfigurableApplicationContext) example.context).getBeanFactory().registerSingleton("credentialStore", store);
		CredentialProxy proxy = new CredentialProxy();
		proxy.setServiceInterface(CredentialService.class);
		// Must match the singleton name registered just above.
		proxy.setDelegateBeanName("credentialStore");
		proxy.setSessionPlugin(example.context.getBean(SessionPlugin.class));
		proxy.setApplicationContext(example.context);
		// Called by hand because the proxy is built outside the container.
		proxy.afterPropertiesSet();
		CredentialService service = proxy.getObject();
		example.openSession();
		example.login("eve", "eve-secret");

		Credential db = service.get("db");
		assertEquals(PLACEHOLDER, db.password);
		assertEquals(PLACEHOLDER, service.list().get(1).password);
		assertEquals(PLACEHOLDER, service.array()[0].password);

		service.save(db);
		service.removeCredential(new Credential("db", PLACEHOLDER));
		// db came back with the placeholder and maps to db-pass, so save restores it; the test
		// expects the placeholder given to removeCredential to arrive unchanged.
		assertEquals(Arrays.asList("db-pass", PLACEHOLDER), store.received);
	}
}
