/*
 * Encrypts byte data with an RSA public key that is read as X.509-encoded bytes from a raw
 * resource. The constructor loads the key from RawIds.public_key, and loadPublicKey can replace it
 * from another resource; both only log on failure, leaving publicKey as it was, or null if no load
 * ever succeeded. encryptAll cuts the input into 245-byte chunks with splitIntoBlocks and encrypts
 * each through encrypt. It can Base64-encode each result, then concatenates them with joinBlocks.
 */
package com.selletor.dse.ebridge.acme.common.nfc;

import android.content.Context;
import android.content.res.Resources;
import android.util.Base64;
import android.util.Log;

import res.RawIds;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

/**
 * Used to encrypt credentials with a public key
 */
public class RsaCipher {
    /**
     * Package-visible and null until a load succeeds; with a null key, Cipher.init throws inside
     * encrypt, which then returns null.
     */
    PublicKey publicKey;
    private Context context;

    public RsaCipher(Context context)
    {
        this.context=context;

        try {
            Resources resources = context.getResources();
            InputStream inputStream = resources.openRawResource(RawIds.public_key);
            // The buffer is sized from available(), so the key parses only if that reports the
            // whole resource.
            byte[] certBytes = new byte[inputStream.available()];
            while (inputStream.read(certBytes)!=-1){
            }
            inputStream.close();
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(certBytes);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            publicKey = factory.generatePublic(keySpec);
        } catch (Exception ex) {
            Log.e("RSA", ex.toString());
        }
    }

    public static List<byte[]> splitIntoBlocks(byte[] bytesToSplit, int blockSize)
    {
        List<byte[]> blocksOfBytes = new ArrayList<byte[]>();

        // The block count is (length-1)/blockSize+1, the ceiling of length/blockSize: 500 bytes
        // with size 245 give 499/245+1 = 3 blocks. For empty input, Java's truncating division
        // gives -1/245 = 0, so one empty block is produced.
        for (int i=0;i<(bytesToSplit.length-1)/blockSize+1;i++)
        {
            // Every block except the last is full, and the last takes the rest: 500 bytes give
            // 245, 245 and 10, and an exact multiple such as 490 gives 245 and 245.
            if (i!=(bytesToSplit.length-1)/blockSize+1-1)
            {
                byte[] block = new byte[blockSize];
                System.arraycopy(bytesToSplit, i*blockSize, block, 0, blockSize);
                blocksOfBytes.add(block);
            }
            else{
                byte[] block = new byte[bytesToSplit.length-i*blockSize];
                System.arraycopy(bytesToSplit, i*blockSize, block, 0, bytesToSplit.length-i*blockSize);
                blocksOfBytes.add(block);
            }
        }

        return blocksOfBytes;
    }

    public static byte[] joinBlocks(List<byte[]> blocks)
    {
        // The first pass totals the lengths so the output is allocated once; an empty list yields
        // an empty array.
        int bytesLengthToJoin=0;

        for (int i=0;i<blocks.size();i++)
        {
            bytesLengthToJoin+=blocks.get(i).length;
        }


        byte[] joinedBytes = new byte[bytesLengthToJoin];

        int fillUpIndex=0;

        for (int i=0; i<blocks.size();i++)
        {
            System.arraycopy(blocks.get(i), 0, joinedBytes, fillUpIndex, blocks.get(i).length);
            // fillUpIndex marks where the next block starts, so the blocks keep their list order.
            fillUpIndex+=blocks.get(i).length;
        }

        return joinedBytes;
    }

    private final String transformation = "RSA/ECB/PKCS1Padding";
    /**
     * A new Cipher is built on each call; any exception, such as input too long for one RSA block
     * or a missing key, is logged and null is returned.
     */
    public byte[] encrypt(byte[] bytes) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, this.publicKey);
            return cipher.doFinal(bytes);
        } catch (Exception ex) {
            Log.e("RSA(encrypt)", ex.toString());
        }
        return null;
    }

    public byte[] encryptAll(byte[] bytesToEncrypt, boolean encoding)
    {
        // Each chunk is encrypted on its own, so the output holds one ciphertext per 245-byte
        // chunk rather than one for the whole input.
        List<byte[]> blocks = splitIntoBlocks(bytesToEncrypt, 245);
        List<byte[]> encryptedBlocks = new ArrayList<byte[]>();

        for (int i=0;i<blocks.size();i++)
        {
            byte[] encryptedBlock = this.encrypt(blocks.get(i));
            if (encoding) // if it's necessary to encode encrypted block before joining
            {
                // Base64.DEFAULT wraps lines and ends each encoded block with a newline, so the
                // joined result is the blocks' Base64 texts one after another.
                encryptedBlocks.add(Base64.encode(encryptedBlock, Base64.DEFAULT));
            }
            else{
                encryptedBlocks.add(encryptedBlock);
            }
        }

        return joinBlocks(encryptedBlocks);
    }

    /**
     * Reads the key the same way as the constructor but from the given resource; on success it
     * overwrites publicKey, and on failure the previous key stays.
     */
    public void loadPublicKey(int resourceId) {
        try {
            Resources resources = context.getResources();
            InputStream inputStream = resources.openRawResource(resourceId);
            byte[] certBytes = new byte[inputStream.available()];
            while (inputStream.read(certBytes)!=-1){
            }
            inputStream.close();
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(certBytes);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            publicKey = factory.generatePublic(keySpec);
        } catch (Exception ex) {
            Log.e("RSA", ex.toString());
        }
    }

}
