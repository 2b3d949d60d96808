package uts.cryptography;

/**
 * This class an implementation of the ROT13 encryption algorithm.&nbsp;
 * ROT13 is a simple algorithm that rotates the character
 * &quot;a&quot; into the character &quot;n&quot;, &quot;b&quot; into
 * &quot;o&quot;, and so on, rotating around to &quot;z&quot; moving into
 * &quot;m&quot;.
 * <p>
 *
 */
public class ROT13 extends Cryptography {

  private static final byte CHAR_a = (byte) 'a';
  private static final byte CHAR_z = (byte) 'z';
  private static final byte CHAR_A = (byte) 'A';
  private static final byte CHAR_Z = (byte) 'Z';




  /**
   * Rotate the bytes the 13 characters ahead.
   */
  private byte[] rotate(byte[] plain) {
    // Only ASCII letters change. Every other byte, including those above 127, passes through
    // unchanged.
    byte[] cipher = new byte[plain.length];

    for (int i = 0; i < plain.length; i++) {
      if (CHAR_a <= plain[i] && plain[i] <= CHAR_z) {
        // For example, 'x' is 23 from 'a': (23 + 13) % 26 = 10, which gives 'k'.
        cipher[i] = (byte) (((plain[i] - CHAR_a + 13) % 26) + CHAR_a);
      } else if (CHAR_A <= plain[i] && plain[i] <= CHAR_Z) {
        cipher[i] = (byte) (((plain[i] - CHAR_A + 13) % 26) + CHAR_A);
      } else {
        cipher[i] = plain[i];
      }
    }

    return(cipher);
  }




  /**
   * Encrypt with the ROT13 encryption algorithm.&nbsp;
   * Each byte in <CODE>plaintext</CODE> is converted to a ciphertext
   * byte.
   * <p>
   * @exception NoSuchMethodException will NOT be thrown.
   */  
  public byte[] encrypt(byte[] plaintext) throws NoSuchMethodException {
    // Encrypting and decrypting share one routine, because two shifts of 13 make 26, which returns
    // every letter to itself.
    return(rotate(plaintext));
  }




  /**
   * Inform the object that the current block of plaintext is complete.&nbsp;
   * This does nothing by default.&nbsp;  Subclasses can override if
   * appropriate.
   * @exception NoSuchMethodException will NOT be thrown.
   */  
  public byte[] encryptFinish() throws NoSuchMethodException {
    // Nothing is buffered, so finishing always returns an empty array.
    byte[] retVal = new byte[0];
    return(retVal);
  }




  /**
   * Decrypt with the ROT13 encryption algorithm.&nbsp;
   * Each byte in <CODE>ciphertext</CODE> is converted to a plaintext
   * byte.
   * <p>
   * @exception NoSuchMethodException will NOT be thrown.
   */
  public byte[] decrypt(byte[] ciphertext) throws NoSuchMethodException {
    return(rotate(ciphertext));
  }




  /**
   * Inform the object that the current block of ciphertext is complete.&nbsp;
   * This does nothing by default.&nbsp;  Subclasses can override if
   * appropriate.
   * @exception NoSuchMethodException will NOT be thrown.
   */  
  public byte[] decryptFinish() throws NoSuchMethodException {
    byte[] retVal = new byte[0];
    return(retVal);
  }




}
