package kr.co.callalin.toy.api.request.tools.crypt;

/**
 * Encrypts a request body and decrypts the response body.
 */
public interface NXToyCrypt {

    byte[] encrypt(byte[] data) throws Exception;

    byte[] decrypt(byte[] data) throws Exception;
}
