/*
 * Encrypts and decrypts Breeze data packets with AES-128 and no cipher padding. A key is either
 * derived by generateKey or passed in directly. init then builds a matching encryptor and
 * decryptor, in ECB mode by default or in CBC mode with the fixed CBC_IV. encrypt zero-pads its
 * input to whole 16-byte blocks, and decrypt trims the result to a length the caller supplies,
 * because zero padding cannot be told apart from data. An init overload must run before either
 * method, and both methods lock the instance around the shared Cipher objects.
 */
package com.aliyun.iot.breeze.util;

import androidx.annotation.VisibleForTesting;

import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.breeze.api.Config;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对于Breezedata包的加密解密
 */
public class BreezeCipher {
    public static final String TAG = BreezeCipher.class.getSimpleName();
    public static final boolean DEBUG_LOCAL = Config.DEBUG;
    /**
     * Always equal to DEBUG_LOCAL, since and-ing with true changes nothing; it gates the
     * per-packet hex dumps.
     */
    public static final boolean DEBUG_VERBOSE = DEBUG_LOCAL & true;
    public static final String ALGORITHM_AES = "AES";
    // aes单个加密块16字节
    public static int ENCRYPT_BLOCK_SIZE = 16;
    /**
     * The block size that addPadding_NoPadding pads to, starting at 16 to match the AES block.
     * Padding never reads ENCRYPT_BLOCK_SIZE.
     */
    public static int OLD_ENCRYPT_BLOCK_SIZE = 16;

    /**
     * There is no cipher-level padding, so every doFinal input must be a whole number of 16-byte
     * blocks.
     */
    public static final String AES_CBC = "AES/CBC/NoPadding";
    /**
     * A fixed 16-byte IV used in both directions in CBC mode. Because doFinal resets the cipher to
     * its initialised state, every packet restarts the chain from this same IV.
     */
    public static final byte[] CBC_IV = "0123456789ABCDEF".getBytes();

    public static final String AES_ECB = "AES/ECB/NoPadding";

    /**
     * encrypt & decrypt 的 key
     */
    @VisibleForTesting
    public byte[] mKey;
    /**
     * Null until init runs; while it is null, encrypt returns null without encrypting.
     */
    public Cipher mEncryptor;
    /**
     * Built with the same key and mode as mEncryptor. decrypt uses it without a null check, so
     * init must run first.
     */
    public Cipher mDecryptor;

    public void init(byte[] secret, byte[] random, byte[] sn) {
        if (DEBUG_LOCAL) {
            Log.e(TAG, "init"
                    + " mac:" + com.aliyun.iot.ble.util.Util.toHexString(random)
                    + " random:" + com.aliyun.iot.ble.util.Util.toHexString(sn));
        }

        init(generateKey(secret, random, sn));
    }

    /**
     * Returns the static ENCRYPT_BLOCK_SIZE, so the value is shared by every instance.
     */
    public int getBlockSize() {
        return ENCRYPT_BLOCK_SIZE;
    }

    /**
     * Writes the static field, changing the reported size for all instances. It does not change
     * the 16-byte padding used by encrypt.
     */
    public void setBlockSize(int size) {
        ENCRYPT_BLOCK_SIZE = size;
    }

    /**
     * 生成秘钥: SHA-256(secret,random,sn) 的前16字节
     */
    public static byte[] generateKey(byte[] secret, byte[] random, byte[] sn) {
        // Builds secret, random and sn with a comma byte between each part. For example, secret
        // ab, random cd and sn ef produce the eight-byte digest input ab,cd,ef.
        secret = com.aliyun.iot.ble.util.Util.append(secret, new byte[]{','});
        secret = com.aliyun.iot.ble.util.Util.append(secret, random);
        secret = com.aliyun.iot.ble.util.Util.append(secret, new byte[]{','});
        secret = com.aliyun.iot.ble.util.Util.append(secret, sn);
        byte[] key = secret;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(secret);
            byte[] cipherData = md.digest();
            // SHA-256 yields 32 bytes, and keeping the first 16 gives an AES-128 key.
            key = Arrays.copyOfRange(cipherData, 0, 16);
        } catch (NoSuchAlgorithmException e) {
            // If SHA-256 is unavailable, key still holds the unhashed concatenation, and that is
            // what gets returned.
            e.printStackTrace();
        }
        return key;
    }

    public void init(byte[] key) {
        init(key, AES_ECB);
    }

    /**
     * 初始化
     */
    public void init(byte[] key, String transformation) {
        // The key is stored before the ciphers are built, so getKey returns it even if cipher
        // setup below fails.
        mKey = key;

        if (DEBUG_LOCAL) {
            Log.d(TAG, "init with transformation:" + transformation);
        }

        try {
            mEncryptor = Cipher.getInstance(transformation);
            SecretKeySpec secretKeySpec = new SecretKeySpec(mKey, ALGORITHM_AES);
            // The mode is chosen by comparing the transformation text, ignoring case. Only
            // AES/ECB/NoPadding skips the IV; every other transformation is given CBC_IV.
            if (AES_ECB.equalsIgnoreCase(transformation)) {
                mEncryptor.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            } else {
                if (DEBUG_LOCAL) {
                    Log.d(TAG, "init with iv            :" + com.aliyun.iot.ble.util.Util.toHexString(CBC_IV));
                }
                IvParameterSpec ivSpec = new IvParameterSpec(CBC_IV);
                mEncryptor.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
            }

            // The decryptor is a separate Cipher object, so encrypt and decrypt calls do not
            // disturb each other's state.
            mDecryptor = Cipher.getInstance(transformation);
            SecretKeySpec secretDecryptSpec = new SecretKeySpec(mKey, ALGORITHM_AES);
            if (AES_ECB.equalsIgnoreCase(transformation)) {
                mDecryptor.init(Cipher.DECRYPT_MODE, secretDecryptSpec);
            } else {
                IvParameterSpec ivSpec = new IvParameterSpec(CBC_IV);
                mDecryptor.init(Cipher.DECRYPT_MODE, secretDecryptSpec, ivSpec);
            }

        } catch (NoSuchAlgorithmException e) {
            // Setup failures are only printed. Fields assigned before the failing step keep their
            // new values, while later ones keep their old values.
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
    }

    public byte[] decrypt(byte[] input, int outputLen) {
        byte[] output = null;
        // Locks the instance because Cipher objects keep state between calls; encrypt takes the
        // same lock.
        synchronized (this) {
            try {
                // The input must be a whole number of 16-byte blocks; otherwise
                // IllegalBlockSizeException is printed and null is returned.
                byte[] rawData = mDecryptor.doFinal(input);
                // Trims the sender's zero padding. A 16-byte block with outputLen 5 yields its
                // first 5 bytes, and an outputLen beyond the decrypted length yields all of it.
                output = Arrays.copyOfRange(rawData, 0, Math.min(outputLen, rawData.length));
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }

            if (DEBUG_VERBOSE) {
                String format = "decrypt."
                        + " \n ENCRYPT_BLOCK_SIZE:" + ENCRYPT_BLOCK_SIZE
                        + " decrypt."
                        + " input  :" + com.aliyun.iot.ble.util.Util.toHexString(input)
                        + " output[" + outputLen + "]:" + com.aliyun.iot.ble.util.Util.toHexString(output);
                Log.d(TAG, format);
            }
        }
        return output;
    }

    /**
     * 加密，自动补零padding
     */
    public byte[] encrypt(byte[] rawData) {
        byte[] output = null;
        byte[] input = null;
        synchronized (this) {
            try {
                // Pads with zeros to a multiple of 16 bytes before encrypting: 5 bytes become 16,
                // and 32 bytes stay 32.
                input = addPadding_NoPadding(rawData);
                if (mEncryptor != null) {
                    output = mEncryptor.doFinal(input);
                }
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }

            if (DEBUG_VERBOSE) {
                String format = "encrypt. rawData:" + com.aliyun.iot.ble.util.Util.toHexString(rawData)
                        + " ENCRYPT_BLOCK_SIZE:" + ENCRYPT_BLOCK_SIZE
                        + " encrypt."
                        + " input  :" + com.aliyun.iot.ble.util.Util.toHexString(input)
                        + " output:" + com.aliyun.iot.ble.util.Util.toHexString(output);
                Log.d(TAG, format);
            }
        }
        return output;
    }

    public static byte[] addPadding_NoPadding(byte[] input) {
        int paddingBlockSize = OLD_ENCRYPT_BLOCK_SIZE;
        Log.d(TAG, "addPadding_NoPadding paddingBlockSize:" + paddingBlockSize + " data length:" + (input == null ? "0" : input.length));
        // An exact multiple, including an empty array, is returned unchanged. Otherwise 16 minus
        // the remainder zero bytes are appended, so 20 bytes get 12 more to reach 32.
        if (input.length % paddingBlockSize != 0) {
            int paddingCount = paddingBlockSize - input.length % paddingBlockSize;
            byte[] fullBlockBytes = new byte[paddingCount];
            for (int i = 0; i < paddingCount; i++) {
                fullBlockBytes[i] = (byte) 0;
            }
            input = com.aliyun.iot.ble.util.Util.append(input, fullBlockBytes);
        }
        return input;
    }

    /**
     * Returns the stored array itself, so any change the caller makes to it alters mKey.
     */
    public byte[] getKey() {
        return mKey;
    }
}
