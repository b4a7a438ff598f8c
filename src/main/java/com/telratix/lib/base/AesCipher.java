/*
 * Encrypts strings to Base64 text with AES in CBC mode and PKCS5 padding, and decrypts such text
 * back. The key and IV are fixed when the object is built. Both directions reuse one Cipher
 * object, which is initialised again on each call. Any failure is printed and the method returns
 * null.
 */
package com.telratix.lib.base;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private static final byte[] ZERO_IV = 
        new byte[] { 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 };

    private SecretKeySpec key;
    private IvParameterSpec iv;
    private Cipher cipher;

    public AesCipher(byte[] key) {
        this(key, ZERO_IV);
    }

    public AesCipher(byte[] key, byte[] iv) {
        this.key = new SecretKeySpec(key, "AES");
        this.iv = new IvParameterSpec(iv);
        // A lookup failure is only printed and leaves cipher null. Later encrypt and decrypt calls
        // then fail inside their try blocks and return null.
        Cipher c = null;
        try {
             c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        }catch(Exception e){
            e.printStackTrace();
        }
        this.cipher =c ;
    }

    /**
     * Encodes str as UTF-8, encrypts the bytes, then Base64-encodes the result. A null str also
     * ends in the catch block and returns null.
     */
    public String encrypt(String str){
        String rs= null;
        Cipher cipher;
        try {
            cipher = initCipher(Cipher.ENCRYPT_MODE);
            byte[] bs = cipher.doFinal(str.getBytes("UTF-8"));
            Base64Coder base64 = new Base64Coder();
            rs = base64.encode(bs);
        }catch(Exception e){
            e.printStackTrace();
        }
        return rs;
    }

    public String decrypt(String str){
        String rs= null;
        Cipher cipher;
        try {
            cipher = initCipher(Cipher.DECRYPT_MODE);
            Base64Coder base64 = new Base64Coder();
            byte[] bs =base64.decode(str);
            bs = cipher.doFinal(bs);
            rs = new String(bs);
        }catch(Exception e){
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Initialising again resets the cipher, so each call starts fresh in the requested mode with
     * the stored key and IV.
     */
    private Cipher initCipher(int mode)  throws InvalidAlgorithmParameterException, InvalidKeyException{
        cipher.init(mode, getKey(), iv);
        return cipher;
    }

    private SecretKeySpec getKey() {
        return key;
    }

}
