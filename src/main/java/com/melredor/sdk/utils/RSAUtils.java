/*
 * RSA helpers that turn Base64 text keys into key objects and use them to encrypt, decrypt, sign
 * and verify strings. Private keys are read as PKCS#8 and public keys as X.509, the encodings that
 * getPrivateKey and getPublicKey produce from the map generateKeys returns. Payloads longer than
 * one RSA block are split: rsaPublicKeyEncrypt cuts plaintext into KEYSIZE/8 − 11 byte chunks, and
 * the decrypt methods cut ciphertext into whole blocks and join each block's output. encrypt, sign
 * and verify catch every exception and return an empty string, null or false, while the other
 * methods throw.
 */
package com.melredor.sdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAUtils {

	/**
	 * Modulus length in bits; KEYSIZE/8 is the block size in bytes (128 for 1024), which
	 * rsaPrivateKeyDecrypt and rsaPublicKeyEncrypt use to size chunks, while decrypt hard-codes
	 * 128.
	 */
	private static int KEYSIZE = 1024;
	public final static String KEY_ALGORITHM = "RSA";// 加密算法RSA
	public final static String SIGNATURE_ALGORITHM = "MD5withRSA";// 签名算法

	/**
	 * Map keys under which generateKeys stores the two key objects and getPrivateKey/getPublicKey
	 * read them back.
	 */
	private final static String PRIVATE_KEY = "RSAPrivateKey";
	private final static String PUBLIC_KEY = "RSAPublicKey";

	/**
	 * 私钥解密
	 * 
	 * @param text
	 *            b64 格式的密文
	 * @param privateKey
	 *            私钥 b64 格式
	 * @param charsetName
	 *            编码
	 * @return 解密后的明文
	 */
	public static String decrypt(String text, String privateKey,
			String charsetName) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		// 解析私钥
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(
				Base64.decode(privateKey));
		PrivateKey mPrivateKey = KeyFactory.getInstance(KEY_ALGORITHM)
				.generatePrivate(spec);

		// The bare "RSA" transformation leaves mode and padding to the provider default, whereas
		// the encrypt methods name RSA/ECB/PKCS1Padding explicitly.
		Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, mPrivateKey);

		InputStream ins = new ByteArrayInputStream(Base64.decode(text));
		ByteArrayOutputStream writer = new ByteArrayOutputStream();
		// rsa解密的字节大小最多是128，将需要解密的内容，按128字节拆开解密
		byte[] buf = new byte[128];
		int bufl;

		// From a ByteArrayInputStream each read fills the buffer while bytes remain, so only the
		// last read can be short; e.g. 300 ciphertext bytes are read as 128, 128 and 44.
		while ((bufl = ins.read(buf)) != -1) {
			byte[] block = null;

			// A full read reuses buf directly; a short one is copied into an exact-length array so
			// doFinal sees no stale bytes left from the previous pass.
			if (buf.length == bufl) {
				block = buf;
			} else {
				block = new byte[bufl];
				for (int i = 0; i < bufl; i++) {
					block[i] = buf[i];
				}
			}

			writer.write(cipher.doFinal(block));
		}

		// Bytes are decoded only after all blocks are joined, so a multi-byte character that spans
		// two blocks still decodes correctly.
		return new String(writer.toByteArray(), charsetName);
	}

	/**
	 * 公钥加密，失败时返回空字符串
	 * 
	 * @param plainTextData
	 * @param publicKey
	 * @param charsetName
	 */
	public static String encrypt(String plainTextData, String publicKey,
			String charsetName) {

		// Any failure, from a malformed key to an unknown charset or a plaintext too long for one
		// block, is printed and becomes an empty string.
		try {
			KeyFactory mKeyFactory = KeyFactory.getInstance("RSA");
			byte[] data = Base64.decode(publicKey);
			PublicKey mPublicKey = mKeyFactory
					.generatePublic(new X509EncodedKeySpec(data));

			// The whole plaintext goes through a single doFinal, so it must fit one PKCS#1 block:
			// at most the modulus length in bytes minus 11, e.g. 117 bytes for a 1024-bit key.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, mPublicKey);
			byte[] b = plainTextData.getBytes(charsetName);
			return Base64.encode(cipher.doFinal(b));

		} catch (Exception e) {
			e.printStackTrace();

		}
		return "";
	}

	/**
	 * 初始化密钥
	 * 
	 * @throws NoSuchAlgorithmException
	 */
	public static Map generateKeys() throws NoSuchAlgorithmException {

		KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
		keyPairGen.initialize(KEYSIZE); // 密钥长度
		KeyPair keyPair = keyPairGen.generateKeyPair(); // 生成密钥
		RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic(); // 获取公钥
		RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate(); // 获取私钥

		// The map holds the key objects themselves; pass it to getPrivateKey or getPublicKey to
		// get Base64 text.
		Map keyMap = new HashMap(2);
		keyMap.put(PUBLIC_KEY, publicKey);
		keyMap.put(PRIVATE_KEY, privateKey);

		return keyMap;
	}

	/**
	 * 获取私钥
	 * 
	 * @param keyMap
	 */
	public static String getPrivateKey(Map keyMap) {

		// The stored value must be a Key; an RSA private key encodes as PKCS#8, the form decrypt
		// and sign parse.
		Key key = (Key) keyMap.get(PRIVATE_KEY);
		return Base64.encode((key.getEncoded()));
	}

	/**
	 * 获取公钥
	 * 
	 * @param keyMap
	 */
	public static String getPublicKey(Map keyMap) {

		Key key = (Key) keyMap.get(PUBLIC_KEY);
		return Base64.encode((key.getEncoded()));
	}

	/**
	 * 私钥解密
	 * 
	 * @param privateKey
	 * @param encryptedData
	 */
	public static String rsaPrivateKeyDecrypt(RSAPrivateKey privateKey,
			byte[] encryptedData) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		// Takes raw ciphertext bytes rather than Base64 text and splits them into KEYSIZE/8-byte
		// blocks via splitArray.
		Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, privateKey);

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		int factor = KEYSIZE / 8;

		byte[][] arrays = splitArray(encryptedData, factor);

		for (byte[] array : arrays) {
			outputStream.write(cipher.doFinal(array));
		}

		byte[] temp = outputStream.toByteArray();
		// Decodes with the platform default charset, unlike decrypt, which takes charsetName.
		return new String(temp);
	}

	/**
	 * 公钥加密
	 * 
	 * @param publicKey
	 * @param plainTextData
	 */
	public static String rsaPublicKeyEncrypt(String publicKey,
			String plainTextData) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		byte[] data = Base64.decode(publicKey);
		X509EncodedKeySpec spec = new X509EncodedKeySpec(data);
		PublicKey mPublicKey = KeyFactory.getInstance("RSA").generatePublic(
				spec);

		Cipher cipher = null;

		cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, mPublicKey);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		// RSA加密的字节位数
		int factor = KEYSIZE / 8;
		// RSA一次最多只能加密(大小-11) 字节,按字节拆分
		byte[] bytes = plainTextData.getBytes();

		// The step factor − 11 is 117 bytes for KEYSIZE 1024; e.g. 250 bytes encrypt as chunks of
		// 117, 117 and 16, each giving one full ciphertext block, while empty plaintext produces
		// no blocks at all.
		for (int i = 0; i < bytes.length; i += factor - 11) {
			// 分段加密
			outputStream.write(cipher.doFinal(bytes, i, Math.min(factor - 11, bytes.length - i)));
		}

		// Each encrypted chunk is as long as the key's modulus in bytes, so the output is a whole
		// number of blocks, the unit the decrypt methods read back.
		return Base64.encode(outputStream.toByteArray());
	}

	/**
	 * 用私钥对信息生成数字签名，失败时返回 null
	 * 
	 * @param text
	 *            待签名数据
	 * @param privateKey
	 *            私钥
	 * @param charsetName
	 *            编码
	 */
	public static String sign(String text, String privateKey, String charsetName) {

		// Signs the text's bytes in charsetName with SIGNATURE_ALGORITHM; any failure is printed
		// and yields null, so callers must check the result.
		try {
			PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(
					Base64.decode(privateKey));
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);

			Signature signature = Signature
					.getInstance(SIGNATURE_ALGORITHM);
			signature.initSign(priKey);

			signature.update(text.getBytes(charsetName));
			return Base64.encode(signature.sign());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 按指定长度拆分 byte[]
	 * 
	 * @param describedBytes
	 * @param length
	 */
	public static byte[][] splitArray(byte[] describedBytes, int length) {

		byte[][] bytesGroup = null;
		// The chunk count rounds up: 300 bytes with length 128 gives group 2, remainder 44,
		// allsize 3; length must be positive, and empty input gives an empty array.
		int group = describedBytes.length / length;
		int remainder = describedBytes.length % length;
		int allsize = group + (remainder == 0 ? 0 : 1);

		bytesGroup = new byte[allsize][];

		for (int i = 0; i < allsize; i++) {

			// Every chunk is allocated at full length, so the last one holds its remainder bytes
			// followed by zeros.
			byte[] bytes = new byte[length];
			if ((i == allsize - 1) && remainder != 0) {
				System.arraycopy(describedBytes, i * length, bytes, 0,
						remainder);
			} else {
				System.arraycopy(describedBytes, i * length, bytes, 0, length);
			}
			bytesGroup[i] = bytes;
		}
		return bytesGroup;
	}

	/**
	 * 按指定长度拆分 String
	 * 
	 * @param describedBytes
	 * @param length
	 */
	public static String[] splitString(String describedBytes, int length) {

		String[] bytesGroup = null;
		int group = describedBytes.length() / length;
		int remainder = describedBytes.length() % length;
		// Same rounding as splitArray, but the last piece keeps only the leftover characters:
		// "abcdefg" with length 3 gives "abc", "def", "g".
		int allsize = group + (remainder == 0 ? 0 : 1);

		bytesGroup = new String[allsize];

		for (int i = 0; i < allsize; i++) {

			if ((i == allsize - 1) && remainder != 0) {
				bytesGroup[i] = describedBytes.substring(i * length, i * length + remainder);
			} else {
				bytesGroup[i] = describedBytes.substring(i * length, i * length + length);
			}

		}
		return bytesGroup;
	}

	/**
	 * 校验数字签名
	 * 
	 * @param data
	 *            待校验数据
	 * @param sign
	 *            数字签名
	 * @param publicKey
	 *            公钥
	 * @param charsetName
	 *            编码
	 * 
	 * @return 校验成功返回true 失败返回false
	 */
	public static boolean verify(String data, String sign, String publicKey,
			String charsetName) {

		// A bad key, undecodable signature or unknown charset is printed and returns false, so
		// false does not tell a mismatch apart from an error.
		try {
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			byte[] encodedKey = Base64.decode(publicKey);
			PublicKey pubKey = keyFactory
					.generatePublic(new X509EncodedKeySpec(encodedKey));

			Signature signature = Signature
					.getInstance(SIGNATURE_ALGORITHM);
			signature.initVerify(pubKey);
			// data must be encoded with the same charset used when signing, or the check fails.
			signature.update(data.getBytes(charsetName));

			return signature.verify(Base64.decode(sign));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
