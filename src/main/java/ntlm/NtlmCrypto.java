/*
 * NTLM hashing and response building: the NT hash, the NTLMv2 hash, the client blob, the NTLMv2
 * response and RC4 encryption. Every string is encoded as UTF-16LE through toBytes, and every
 * digest, MAC and cipher is obtained per call from the injected SecurityProvider.
 */
package ntlm;

import com.hierynomus.ntlm.NtlmException;
import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.protocol.commons.buffer.Endian;
import com.hierynomus.security.Cipher;

import java.nio.charset.Charset;
import java.util.Random;

import com.hierynomus.msdtyp.MsDataTypes;
import com.hierynomus.protocol.commons.Charsets;
import com.hierynomus.security.Mac;
import com.hierynomus.security.MessageDigest;
import com.hierynomus.security.SecurityProvider;

/**
 * NTLM hashing and response helpers built on the injected SecurityProvider. Provider
 * SecurityExceptions are rethrown as NtlmException.
 */
public class NtlmCrypto {

    static final byte[] magicKey = new byte[] {0x4B, 0x47, 0x53, 0x21, 0x40, 0x23, '$', '%'};
    public static final Charset charset = Charsets.UTF_16LE;
    private final Random random;
    private final SecurityProvider provider;

    /**
     * random supplies only the 8-byte client challenge in buildBlob.
     */
    public NtlmCrypto(Random random, SecurityProvider provider) {
        this.random = random;
        this.provider = provider;
    }

    /**
     * A new cipher is created and initialised on each call, so every encryption starts from the
     * key.
     */
    private Cipher createRc4Cipher(byte[] encryptionKey) {
        try {
            Cipher rc4 = provider.getCipher("RC4");
            rc4.init(Cipher.CryptMode.ENCRYPT, encryptionKey);
            return rc4;
        } catch (com.hierynomus.security.SecurityException e) {
            throw new NtlmException(e);
        }
    }

    public static byte[] toBytes(String s) {
        // Null maps to an empty array, so a null password or domain is encoded as empty input.
        if (s == null) return new byte[0];
        return s.getBytes(charset);
    }

    public byte[] ntHash(String password, String user, String domain) {
        byte[] bytes = toBytes(password);
        try {
            // The NT hash is the MD4 digest of the UTF-16LE password bytes.
            MessageDigest md4 = provider.getDigest("MD4");
            md4.update(bytes);
            return md4.digest();
        } catch (com.hierynomus.security.SecurityException e) {
            throw new NtlmException(e);
        }
    }

    public byte[] ntlmv2Hash(String password, String user, String domain) {
        byte[] ntHash = ntHash(password, user, domain);
        // Keyed by the NT hash, the MAC covers the upper-cased user followed by the domain. user
        // must be non-null because toUpperCase is called on it.
        return hmacMd5(ntHash, toBytes(user.toUpperCase()), toBytes(domain));
    }


    public byte[] rc4Encrypt(byte[] key, byte[] input) {
        Cipher rc4 = createRc4Cipher(key);
        // RC4 is a stream cipher, so the output is exactly as long as the input.
        byte[] encrypted = new byte[input.length];
        try {
            int updateLen = rc4.update(input, 0, input.length, encrypted, 0);
            updateLen += rc4.doFinal(encrypted, updateLen);
        } catch (com.hierynomus.security.SecurityException e) {
            throw new NtlmException(e);
        }

        return encrypted;
    }

    public byte[] buildBlob(byte[] targetInfo) {
        byte[] challengeBytes = new byte[8];
        random.nextBytes(challengeBytes);
        long timestamp = MsDataTypes.nowAsFileTime();
        if (targetInfo == null) targetInfo = new byte[0];

        // Little-endian layout: two version bytes of 1, 2 and 4 reserved zero bytes, the 8-byte
        // current FILETIME, the 8-byte client challenge, 4 zero bytes, the target info and 4
        // trailing zero bytes. That totals 32 bytes plus the target info.
        Buffer<Buffer.PlainBuffer> buffer = new Buffer.PlainBuffer(Endian.LE);
        buffer.putByte((byte) 1);
        buffer.putByte((byte) 1);
        buffer.putUInt16(0);
        buffer.putUInt32(0L);
        buffer.putLong(timestamp); // timestamp
        buffer.putRawBytes(challengeBytes); // client challenge
        buffer.putUInt32(0L);
        buffer.putRawBytes(targetInfo); // target info
        buffer.putUInt32(0L);

        return buffer.getCompactData();
    }

    public byte[] ntlmv2Response(byte[] ntlmv2Hash, byte[] challenge, byte[] blob) {
        byte[] challengeAndBlob = blob;

        // The MAC covers the server challenge followed by the blob, and HMAC-MD5 yields 16 bytes.
        byte[] ntChallengeResponse = hmacMd5(ntlmv2Hash, challenge, challengeAndBlob);

        // The response is the 16-byte MAC followed by the blob, so its length is 16 plus the blob
        // length.
        byte[] result = new byte[ntChallengeResponse.length + challengeAndBlob.length];
        System.arraycopy(ntChallengeResponse, 0, result, 0, ntChallengeResponse.length);
        System.arraycopy(challengeAndBlob, 0, result, ntChallengeResponse.length, challengeAndBlob.length);

        return result;
    }

    public byte[] hmacMd5(byte[] key, byte[]... components) {
        try {
            Mac mac = provider.getMac("HmacMD5");
            mac.init(key);
            // Components are fed in order, which gives the same MAC as one pass over their
            // concatenation.
            for (byte[] component : components) {
                mac.update(component);
            }
            return mac.doFinal();
        } catch (com.hierynomus.security.SecurityException e) {
            throw new NtlmException(e);
        }

    }
}
