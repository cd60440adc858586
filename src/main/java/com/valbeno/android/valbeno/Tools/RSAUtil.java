/*
 * Groups a SHA-1 hex digest with RSA key generation and PKCS#1 v1.5 encryption. init() makes a
 * 1024-bit key pair and keeps it as Base64 text in the instance. The encrypt and decrypt methods
 * instead take their key text as an argument and rebuild the key from it on every call.
 */
package com.valbeno.android.valbeno.Tools;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * SHA签名和RSA加解密。密钥都是Base64文本：公钥X.509编码，私钥PKCS#8编码。
 */
public class RSAUtil {
    private static final String KEY_ALGORITHM = "RSA";
    private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";

    private String publicKey;
    private String privateKey;

    public RSAUtil() {
    }

    /**
     * SHA-1摘要，返回40位小写十六进制
     */
    public static String shaEncrypt(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = digest.digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff keeps a negative byte positive, so -1 prints as "ff" rather
                // than as a sign-extended value.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this branch is treated as impossible.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 生成一对新的RSA密钥，保存在本实例中
     */
    public void init() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        generator.initialize(1024);
        KeyPair keyPair = generator.generateKeyPair();
        // NO_WRAP gives single-line text, which decoding with DEFAULT also accepts.
        publicKey = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
        privateKey = Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP);
    }

    public byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(spec));
        // With PKCS#1 padding, a 1024-bit key takes at most 117 bytes per call and always outputs
        // 128; longer data makes doFinal throw.
        return cipher.doFinal(data);
    }

    public byte[] decryptByPrivateKey(byte[] data, String privateKey) throws Exception {
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(spec));
        // The input must be one whole 128-byte block when the key is 1024-bit.
        return cipher.doFinal(data);
    }
}
