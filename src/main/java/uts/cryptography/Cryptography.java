package uts.cryptography;

/**
 * The super class for cryptographic facilities.&nbsp;
 * Cryptographic facilities are instanciated by the {@link #getCrypto} method.&nbsp;
 * Subclasses should override the {@link #encrypt}, {@link #decrypt},
 * {@link #setKey}, and {@link #getKey} methods.
 * <p>
 *
 */
public abstract class Cryptography {

  /**
   * Prefixed to the simple name given to getCrypto, so "IDEA" loads uts.cryptography.IDEA.
   */
  private final static String CRYPTO_PACAKAGE_NAME = "uts.cryptography";

  /**
   * Factory method for creating new objects of type <i>cryptoName</i>.&nbsp;
   * <i>cryptoName</i> should correspond to some subclass of Cryptography
   * that is in the <CODE>uts.cryptography</CODE> package.<p>
   * @exception NoSuchCryptoException is thrown when <i>cryptoName</i>
   * does not name any Cryptography subclass.
   */
  public static Cryptography getCrypto(String cryptoName)
                                       throws NoSuchCryptoException {
    String             classname = CRYPTO_PACAKAGE_NAME + "." + cryptoName;
    Class              cryptoClass;
    Cryptography       result;
    Class              tmpClass;

    try {
      // Class.forName also initialises the class, running its static initialisers.
      cryptoClass = Class.forName(classname);
      tmpClass = cryptoClass;
    } catch (ClassNotFoundException e) {
      String gripe = "No implementation for the " + cryptoName + 
                     " cryptosystem.";
      throw(new NoSuchCryptoException(gripe));
    }

    // Walks up the superclass chain, so indirect subclasses of Cryptography are accepted as well
    // as direct ones.
    do {
      if (tmpClass.getName().equals(
            "uts.cryptography.Cryptography")) {
        try {
              // The class needs an accessible no-argument constructor. Asking for "Cryptography"
              // itself reaches this point and fails with InstantiationException, because the class
              // is abstract.
              result = (Cryptography) cryptoClass.newInstance();
        } catch (InstantiationException e) {
          String gripe = "Cannot create instances of the " + cryptoName +
                         " class.";
          throw(new NoSuchCryptoException(gripe));
        } catch (IllegalAccessException e) {
          String gripe = "Illegal Access for " + cryptoName + " class.";
          throw(new NoSuchCryptoException(gripe));
        }
        return(result);
      }
      tmpClass = tmpClass.getSuperclass();
    } while (tmpClass != null);

    // The class exists but is not a Cryptography, as with "NoSuchCryptoException".
    String gripe = cryptoName + " is not a cryptosystem.";
    throw(new NoSuchCryptoException(gripe));
  }




  /**
   * Process some bytes according to this cryptosystem's encryption
   * algorithm.&nbsp;  Throws a {@link NoSuchMethodException} if
   * this method was not thouroghly overridden in the implementation.<p>
   */  
  public byte[] encrypt(byte[] plaintext) throws NoSuchMethodException {
    // These defaults make an operation that a subclass leaves out fail at call time, not at
    // compile time.
    String gripe = "Class " + this.getClass().getName() + 
                   " does not implement encrypt().";
    throw(new NoSuchMethodException(gripe));
  }




  /**
   * Informs the object that the current block of plaintext is complete.&nbsp;
   * Return any bytes that would have been returned by a subsequent
   * <CODE>encrypt</CODE> call.&nbsp;
   * Throws a {@link NoSuchMethodException} if
   * this method was not thouroghly overridden in the implementation.<p>
   */  
  public byte[] encryptFinish() throws NoSuchMethodException {
    String gripe = "Class " + this.getClass().getName() + 
                   " does not implement encryptFinish().";
    throw(new NoSuchMethodException(gripe));
  }




  /**
   * Process some bytes according to this cryptosystem's decryption
   * algorithm.&nbsp;  Throws a {@link NoSuchMethodException} if
   * this method was not thouroghly overridden in the implementation.<p>
   */  
  public byte[] decrypt(byte[] ciphertext) throws NoSuchMethodException {
    String gripe = "Class " + this.getClass().getName() + 
                   " does not implement decrypt().";
    throw(new NoSuchMethodException(gripe));
  }





  /**
   * Informs the object that the current block of ciphertext is complete.&nbsp;
   * Return any bytes that would have been returned by a subsequent
   * <CODE>decrypt</CODE> call.&nbsp;
   * Throws a {@link NoSuchMethodException} if
   * this method was not thouroghly overridden in the implementation.<p>
   */  
  public byte[] decryptFinish() throws NoSuchMethodException {
    String gripe = "Class " + this.getClass().getName() + 
                   " does not implement decryptFinish().";
    throw(new NoSuchMethodException(gripe));
  }




  /**
   * Set the encryption key for this cryptosystem.&nbsp;
   * Throws a {@link NoSuchMethodException} if
   * this method was not override in the implementation.<p>
   */
  public void setKey(byte[] key) throws NoSuchMethodException {
    String gripe = "Class " + this.getClass().getName() + 
                   " does not implement setKey().";
    throw(new NoSuchMethodException(gripe));
  }




  /**
   * Get the encryption key for this cryptosystem.&nbsp;
   * Throws a {@link NoSuchMethodException} if
   * this method was not override in the implementation.<p>
   */
  public byte[] getKey() throws NoSuchMethodException {
    String gripe = "Class " + this.getClass().getName() + 
                   " does not implement getKey().";
    throw(new NoSuchMethodException(gripe));
  }



}
