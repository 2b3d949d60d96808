package uts.cryptography;

/**
 * This class an implementation of the IDEA encryption algorithm.&nbsp;
 * <p>
 *
 */
public class IDEA extends Cryptography {

  /**
   * 16-byte key, 8-byte block and 8 rounds. Each round uses 6 subkeys and the output step uses 4,
   * so 6 * 8 + 4 = 52.
   */
  private static final int KEYSIZE     = 16;
  private static final int BLOCKSIZE   = 8;
  private static final int ROUNDS      = 8;
  private static final int KEYLEN      = 6 * ROUNDS + 4;

  private byte[] userKey               = new byte[KEYSIZE];
  private int[] encryptKey             = new int[KEYLEN];
  private int[] decryptKey             = new int[KEYLEN];




  /**
   * Create a new IDEA cryptosystem.
   */
  public IDEA() {
    for (int i = 0; i < KEYSIZE; i++)
      userKey[i] = 0;
    // The subkeys are derived at once, so encrypt and decrypt work before setKey is called.
    expandKey();
    invertKey();
  }




  /**
   * Return the unsigned value of <CODE>b</CODE>.
   */
  private static int unsigned(byte b) {
    // Maps -128..-1 to 128..255; for example, byte -1 gives 255.
    return((b >= 0) ? (int) b : (256 + b));
  }




  /**
   * Multiply two numbers, modulo 2^16 + 1.&nbsp;
   * Both <CODE>a</CODE> and <CODE>b</CODE> must be less than 2^16.
   */
  private static int mul(int a, int b) {
    long result;

    // In this multiplication 0 stands for 2^16. For example, mul(0, 0) = 65536 * 65536 mod 65537 =
    // 1.
    if (a == 0) a = 0x10000;
    if (b == 0) b = 0x10000;

    // This uses a long because 65536 * 65536 = 2^32 overflows an int.
    result = ((long) a * b) % 0x10001;

    // A result of 65536 is masked to 0, keeping the same 0-means-2^16 rule for the output.
    return((int) (result & 0xFFFFL));
  }




  /**
   * Add two numbers, modulo 2^16
   */
  private static int add(int a, int b) {
    return((a + b) & 0xFFFF);
  }




  /**
   * Multiplicative inverse, modulo 2^16 + 1.&nbsp;
   * The number to find the inverse of must be less than 2^16.
   */
  private static int mulInv(int x) {
    int t0, t1, q, y;

    // 0 (standing for 65536, that is -1) and 1 are their own inverses.
    if (x <= 1) return(x);

    // Extended Euclid on 65537 and x. For example, mulInv(2): t1 = 32768 and y = 1, so it returns
    // 32769, and 2 * 32769 = 65538, which is 1 mod 65537.
    t1 = 0x10001 / x;
    y  = 0x10001 % x;
    if (y == 1) return((0x10001 - t1) & 0xFFFF);

    t0 = 1;
    do {
      q = x / y;
      x = x % y;
      t0 = t0 + q * t1;
      if (x == 1) return (t0);

      q = y / x;
      y = y % x;
      t1 = t1 + q * t0;
    } while (y != 1);

    return((0x10001 - t1) & 0xFFFF);
  }




  /**
   * Build the encryption key from the <CODE>userKey</CODE>
   */
  private void expandKey() {
    int i, j;
    int ekStart = 0;

    /* First 8 16-bit values = userkey */
    for (i = 0; i < 8; i++) {
      // Big-endian: bytes 0 and 1 form the first subkey.
      encryptKey[i] = (unsigned(userKey[2 * i]) << 8)
                      | unsigned(userKey[2 * i + 1]);
    }

    /* Define rest as combination of previous */
    for (i = 0, j = 8; j < KEYLEN; j++) {
      i++;
      // This takes the low 7 bits of one subkey and the high 9 bits of the next. As a result, each
      // group of eight is the previous group's 128 bits rotated left by 25.
      encryptKey[ekStart + i + 7] = ((encryptKey[ekStart + ( i      & 7)] << 9) |
                                     (encryptKey[ekStart + ((i + 1) & 7)] >>> 7)) & 0xFFFF;
      /* advance to the next group of eight subkeys once i reaches 8 */
      ekStart += i & 8;
      i &= 7;
    }
  }




  /**
   * Reverse the encryption key.&nbsp;
   * Pre-Condition: encryptKey must be defined.
   */
  private void invertKey() {
    // Decryption uses the encryption subkeys in reverse round order. Multiplicative subkeys are
    // inverted mod 65537, additive ones are negated mod 65536, and the two mixing subkeys per
    // round are copied.
    int k, i;

    i = 0;
    k = KEYLEN;
    decryptKey[--k] = mulInv(encryptKey[i + 3]);
    // In the first and last groups the additive subkeys keep their places; in the middle rounds
    // below they swap, matching the x2/x3 swap in ideaCipher.
    decryptKey[--k] = (0x10000 - encryptKey[i + 2]) & 0xFFFF;
    decryptKey[--k] = (0x10000 - encryptKey[i + 1]) & 0xFFFF;
    decryptKey[--k] = mulInv(encryptKey[i]);
    i += 4;
    for (int r = 0; r < ROUNDS - 1; r++) {
      decryptKey[--k] = encryptKey[i + 1];
      decryptKey[--k] = encryptKey[i];
      i += 2;
      decryptKey[--k] = mulInv(encryptKey[i + 3]);
      decryptKey[--k] = (0x10000 - encryptKey[i + 1]) & 0xFFFF;
      decryptKey[--k] = (0x10000 - encryptKey[i + 2]) & 0xFFFF;
      decryptKey[--k] = mulInv(encryptKey[i]);
      i += 4;
    }
    decryptKey[--k] = encryptKey[i + 1];
    decryptKey[--k]= encryptKey[i];
    i += 2;
    decryptKey[--k] = mulInv(encryptKey[i + 3]);
    decryptKey[--k] = (0x10000 - encryptKey[i + 2]) & 0xFFFF;
    decryptKey[--k] = (0x10000 - encryptKey[i + 1]) & 0xFFFF;
    decryptKey[--k] = mulInv(encryptKey[i]);
  }




  /**
   * Encrypt or decrypt a BLOCKSIZE sized block of data
   */
  private static byte[] ideaCipher(byte[] text, int[] key) {
    // The same routine serves both directions; only the subkey array differs. Only the first 8
    // bytes of text are read.
    int x1, x2, x3, x4, s2, s3;
    int keyPtr = 0;

    x1 = (unsigned(text[0])<<8) + unsigned(text[1]);
    x2 = (unsigned(text[2])<<8) + unsigned(text[3]);
    x3 = (unsigned(text[4])<<8) + unsigned(text[5]);
    x4 = (unsigned(text[6])<<8) + unsigned(text[7]);

    for (int r = 0; r < ROUNDS; r++) {
      x1 = mul(x1, key[keyPtr++]);
      x2 = add(x2, key[keyPtr++]);
      x3 = add(x3, key[keyPtr++]);
      x4 = mul(x4, key[keyPtr++]);
      s3 = x3;
      x3 ^= x1;
      x3 = mul(x3, key[keyPtr++]);
      s2 = x2;
      x2 ^= x4;
      x2 = add(x2, x3);
      x2 = mul(x2, key[keyPtr++]);
      x3 = add(x3, x2);
      x1 ^= x2;
      x4 ^= x3;
      // The halves are swapped each round. Writing x3 before x2 in the output below cancels the
      // last round's swap.
      x2 ^= s3;
      x3 ^= s2;
    }
    x1 = mul(x1, key[keyPtr++]);
    x3 = add(x3, key[keyPtr++]);
    x2 = add(x2, key[keyPtr++]);
    x4 = mul(x4, key[keyPtr]);

    byte[] outBuf = new byte[BLOCKSIZE];
    outBuf[0] = (byte) ((x1 >> 8) & 0xFF);
    outBuf[1] = (byte) (x1 & 0xFF);
    outBuf[2] = (byte) ((x3 >> 8) & 0xFF);
    outBuf[3] = (byte) (x3 & 0xFF);
    outBuf[4] = (byte) ((x2 >> 8) & 0xFF);
    outBuf[5] = (byte) (x2 & 0xFF);
    outBuf[6] = (byte) ((x4 >> 8) & 0xFF);
    outBuf[7] = (byte) (x4 & 0xFF);

    return(outBuf);

  }




  private byte[] encryptBuffer = new byte[BLOCKSIZE];
  private int    encryptBufferPtr = 0;

  /**
   * Encrypt plaintext.<p>
   * Pre-condition: encryptKey must be defined.
   */
  private byte[] ecbEn(byte[] plain) {
    int plainPtr  = 0;
    int cipherPtr = 0;
    int numblocks;

    numblocks = (encryptBufferPtr + plain.length) / BLOCKSIZE;

    byte[] cipher = new byte[BLOCKSIZE * numblocks];

    while (plainPtr < plain.length) {
      int room = Math.min(BLOCKSIZE - encryptBufferPtr,
                          plain.length - plainPtr);
      System.arraycopy(plain, plainPtr, encryptBuffer, encryptBufferPtr, room);
      plainPtr += room;
      encryptBufferPtr += room;
      if (encryptBufferPtr == BLOCKSIZE) {
        byte[] cipherText = ideaCipher(encryptBuffer, encryptKey);
        System.arraycopy(cipherText, 0, cipher, cipherPtr, BLOCKSIZE);
        cipherPtr += BLOCKSIZE;
        encryptBufferPtr = 0;
      }
    }
    return(cipher);
  }




  private byte[] ecbEnFinish() {
    // The last byte records the padding length, 1 to 8. With 5 bytes buffered, bytes 5 and 6
    // become 0 and byte 7 becomes 3. An empty buffer gives a full block whose last byte is 8.
    encryptBuffer[BLOCKSIZE - 1] = (byte) (BLOCKSIZE - encryptBufferPtr);
    while (encryptBufferPtr < BLOCKSIZE - 1) {
      encryptBuffer[encryptBufferPtr] = 0;
      encryptBufferPtr++;
    }
    // Reset so the next encrypt starts a new message.
    encryptBufferPtr = 0;

    return(ideaCipher(encryptBuffer, encryptKey));
  }




  private byte[] decryptBuffer = new byte[BLOCKSIZE];
  private int    decryptBufferPtr = 0;
  private byte[] lastBlock = null;

  /**
   * Decrypt ciphertext.<p>
   * Pre-condition: decryptKey must be defined.
   */
  private byte[] ecbDe(byte[] cipher) {
    int plainPtr  = 0;
    int cipherPtr = 0;
    int numblocks;

    numblocks = (decryptBufferPtr + cipher.length) / BLOCKSIZE;
    if (lastBlock == null && numblocks > 0)
        numblocks--;

    byte[] plain = new byte[BLOCKSIZE * numblocks];
    while (cipherPtr < cipher.length) {
      int room = Math.min(BLOCKSIZE - decryptBufferPtr,
                          cipher.length - cipherPtr);
      System.arraycopy(cipher, cipherPtr, decryptBuffer, 
                       decryptBufferPtr, room);
      cipherPtr += room;
      decryptBufferPtr += room;
      if (decryptBufferPtr == BLOCKSIZE) {
        if (lastBlock != null) {
          System.arraycopy(lastBlock, 0, plain, plainPtr, BLOCKSIZE);
          plainPtr += BLOCKSIZE;
        }
        lastBlock = ideaCipher(decryptBuffer, decryptKey);
        decryptBufferPtr = 0;
      }
    }
    return(plain);
  }




  private byte[] ecbDeFinish() {
    // Leftover bytes that do not fill a block are dropped, and nothing more is returned.
    if (decryptBufferPtr != 0) {
      lastBlock = null;
      return(new byte[0]);
    }

    // At least one whole block must have been decrypted; otherwise lastBlock is null here. A final
    // byte of 3 returns the first 5 bytes.
    byte[] plain = new byte[BLOCKSIZE - lastBlock[BLOCKSIZE - 1]];
    System.arraycopy(lastBlock, 0, plain, 0, plain.length);
    lastBlock = null;
    return(plain);
  }




  /**
   * Encrypt with the IDEA encryption algorithm.&nbsp;
   * <p>
   * @exception NoSuchMethodException will NOT be thrown.
   */  
  public byte[] encrypt(byte[] plaintext) throws NoSuchMethodException {
    return(ecbEn(plaintext));
  }




  /**
   * Inform the object that the current block of plaintext is complete.&nbsp;
   * Returns the final, padded block of ciphertext.
   * @exception NoSuchMethodException will NOT be thrown.
   */  
  public byte[] encryptFinish() throws NoSuchMethodException {
    return(ecbEnFinish());
  }




  /**
   * Decrypt with the IDEA encryption algorithm.&nbsp;
   * <p>
   * @exception NoSuchMethodException will NOT be thrown.
   */
  public byte[] decrypt(byte[] ciphertext) throws NoSuchMethodException {
    return(ecbDe(ciphertext));
  }




  /**
   * Inform the object that the current block of ciphertext is complete.&nbsp;
   * Returns the remaining plaintext with the padding removed.
   * @exception NoSuchMethodException will NOT be thrown.
   */  
  public byte[] decryptFinish() throws NoSuchMethodException {
    return(ecbDeFinish());
  }




  /**
   * Set the encryption key for this cryptosystem.&nbsp;
   * Only the first 16 bytes are used.&nbsp;
   * If less than 16 bytes are given, the key will be filled in with nulls.
   * @exception NoSuchMethodException will NOT be thrown.
   */
  public void setKey(byte[] key) throws NoSuchMethodException {
    // A shorter key is zero-filled up to 16 bytes, and bytes past 16 are ignored.
    if (key.length < KEYSIZE) {
      System.arraycopy(key, 0, userKey, 0, key.length);
      for (int i = key.length; i < KEYSIZE; i++)
        userKey[i] = 0;
    } else {
      System.arraycopy(key, 0, userKey, 0, KEYSIZE);
    }

    // Both schedules are rebuilt, so every later call uses the new key.
    expandKey();
    invertKey();
  }




  /**
   * Get the encryption key for this cryptosystem.&nbsp;
   * The key will be returned in an array 16 bytes long.
   * @exception NoSuchMethodException will NOT be thrown.
   */
  public byte[] getKey() throws NoSuchMethodException {
    // Returns a copy, so the caller cannot change the key in use.
    byte[] key = new byte[KEYSIZE];

    System.arraycopy(userKey, 0, key, 0, KEYSIZE);

    return(key);
  }




}
