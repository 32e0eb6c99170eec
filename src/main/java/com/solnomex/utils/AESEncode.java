/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, using a 256-bit key made
 * by SHA-256 hashing the UTF-8 bytes of MLFunc.getEnKey(). The constructor builds the key, IV and
 * a single Cipher once; encrypt and decrypt both re-initialise that shared Cipher on every call,
 * so calls on one instance share its state. Ciphertext is carried as Base64 text.
 */
package com.solnomex.utils;

import android.util.Base64;

import com.solnomex.account.MLFunc;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEncode {
	private Cipher cipher;
	private SecretKeySpec key;
	private AlgorithmParameterSpec iv;
	
	public AESEncode() throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException{
		final MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(MLFunc.getEnKey().getBytes("UTF-8"));
		byte[] keyBytes = new byte[32];
		// A SHA-256 digest is exactly 32 bytes, so the whole digest is copied and the key length
		// selects AES-256.
		System.arraycopy(md.digest(), 0, keyBytes, 0, keyBytes.length);
        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        key = new SecretKeySpec(keyBytes, "AES");
        iv = getIV();
	}
	
	public String decrypt(String content) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, 
	InvalidKeyException, BadPaddingException, IllegalBlockSizeException{
		// Null and empty input both return "" without touching the cipher, so encrypt("") gives ""
		// rather than one padded block.
		if(content == null || "".equals(content)){
    		return "";
    	}
		// Re-initialising before each doFinal resets the shared cipher, so a mode set by an
		// earlier encrypt call does not carry over.
		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		byte[] ec =  Base64.decode(content, Base64.DEFAULT);
		byte[] result = cipher.doFinal(ec);
		return  new String(result, "UTF-8");
    }
    
    public String encrypt(String content) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
    InvalidKeyException, BadPaddingException, IllegalBlockSizeException{
    	if(content == null || "".equals(content)){
    		return "";
    	}
    	cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		byte[] ec = cipher.doFinal(content.getBytes("UTF-8"));
		// Base64.DEFAULT wraps lines and appends a newline; for example "abc" pads to one 16-byte
		// block, giving 24 Base64 characters plus a trailing newline.
		String result =  new String(Base64.encode(ec, Base64.DEFAULT), "UTF-8");
		return result;
    }

	// all-zero IV
	public AlgorithmParameterSpec getIV() {
		byte[] iv = new byte[16];
		return new IvParameterSpec(iv);
	}
}
