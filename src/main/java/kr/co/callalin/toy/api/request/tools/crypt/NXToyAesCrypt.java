/*
 * Encrypts and decrypts byte arrays with AES-128 through NXCrypto, using the key array given to
 * the constructor for both directions; the array is stored as passed, not copied.
 */
package kr.co.callalin.toy.api.request.tools.crypt;

import kr.co.callalin.mdev.crypt.NXCrypto;

public class NXToyAesCrypt implements NXToyCrypt{
	byte[] cryptKey = null;
	
	public NXToyAesCrypt(byte[] cryptKey) {
		this.cryptKey = cryptKey;
	}

	@Override
	public byte[] decrypt(byte[] data) throws Exception {
		return NXCrypto.decryptWithAES128( cryptKey, data );
	}

	@Override
	public byte[] encrypt(byte[] data) throws Exception {
		return NXCrypto.encryptWithAES128( cryptKey, data );
	}
}
