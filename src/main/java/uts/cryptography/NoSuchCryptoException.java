package uts.cryptography;

/**
 * This exception is thrown when a request is made to create a new cryptography
 * object, but the request does not correspond to any object in the
 * uts.cryptography package.<p>
 *
 */
public class NoSuchCryptoException extends IllegalArgumentException {

  /**
   * This is unchecked because it extends IllegalArgumentException, so callers of getCrypto need
   * not catch it.
   */
  public NoSuchCryptoException() {
    super();
  }


  public NoSuchCryptoException(String reason) {
    super(reason);
  }


}
