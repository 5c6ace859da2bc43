package cn.belnoro.android.encrypt;

/**
 * The server's public key for encrypted uploads. publicKey is a base64 X.509 key; the two algorithm
 * fields are Cipher transformations, e.g. "AES/GCM/NoPadding" and "RSA/ECB/PKCS1Padding".
 */
public class GESecreteKey {
    public String publicKey;
    public int version;
    public String symmetricEncryption;
    public String asymmetricEncryption;
}
