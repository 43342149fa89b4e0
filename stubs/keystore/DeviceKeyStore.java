package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the device's key store (the "AndroidKeyStore" security provider), which
 * Robolectric lacks and EncryptedSharedPreferences needs for its master key. install() registers
 * a provider of that name: its key generator makes the AES key a KeyGenParameterSpec asks for and
 * files it under the spec's alias, and its key store hands that key back by alias. The keys stay
 * in this process's memory only.
 */
public final class DeviceKeyStore extends Provider {

	static final Map<String, Key> keys = new ConcurrentHashMap<>();

	DeviceKeyStore() {
		super("AndroidKeyStore", "1.0", "Stand-in for the device key store");
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyGenerator.AES", Generator.class.getName());
	}

	/** Registers the provider, in place of one an earlier run registered. */
	public static void install() {
		Security.removeProvider("AndroidKeyStore");
		Security.addProvider(new DeviceKeyStore());
	}

	public static final class Generator extends KeyGeneratorSpi {
		private KeyGenParameterSpec spec;
		private SecureRandom random = new SecureRandom();

		@Override
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom secureRandom) throws InvalidAlgorithmParameterException {
			if (!(params instanceof KeyGenParameterSpec)) {
				throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is needed");
			}
			spec = (KeyGenParameterSpec) params;
			if (secureRandom != null) {
				random = secureRandom;
			}
		}

		@Override
		protected void engineInit(SecureRandom secureRandom) {
			throw new UnsupportedOperationException("A KeyGenParameterSpec is needed");
		}

		@Override
		protected void engineInit(int keySize, SecureRandom secureRandom) {
			throw new UnsupportedOperationException("A KeyGenParameterSpec is needed");
		}

		@Override
		protected SecretKey engineGenerateKey() {
			// Only the spec's alias and key size are used here. The purposes, block modes, padding
			// and other limits the device key store enforces are ignored.
			byte[] bytes = new byte[spec.getKeySize() / 8];
			random.nextBytes(bytes);
			// The key material can be read through getEncoded here, unlike a device key store key,
			// whose material stays inside the store.
			SecretKey key = new SecretKeySpec(bytes, "AES");
			keys.put(spec.getKeystoreAlias(), key);
			return key;
		}
	}

	public static final class Store extends KeyStoreSpi {
		@Override
		public Key engineGetKey(String alias, char[] password) {
			return keys.get(alias);
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return keys.containsKey(alias);
		}

		@Override
		public void engineDeleteEntry(String alias) {
			keys.remove(alias);
		}

		@Override
		public Enumeration<String> engineAliases() {
			return Collections.enumeration(keys.keySet());
		}

		@Override
		public int engineSize() {
			return keys.size();
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return keys.containsKey(alias);
		}

		@Override
		public void engineLoad(InputStream stream, char[] password) {
		}

		// The master key is a secret key: the store holds no certificates and takes no keys from
		// outside.
		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			return null;
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			return null;
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			return null;
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			// The device key store can import keys, but here every write throws.
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
			throw new UnsupportedOperationException();
		}
	}
}
