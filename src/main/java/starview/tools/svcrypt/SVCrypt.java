/*
 * Encrypts and decrypts strings with the "IDEA" cipher obtained from the Cryptography factory,
 * using a single key held in the class. encrypt turns the text into bytes in chunks of at most
 * BUF_SIZE characters, passes each through the cipher, then calls encryptFinish and returns all
 * output bytes as hex text. decrypt turns that hex back into bytes and runs decrypt and
 * decryptFinish over the whole array in one pass. Both methods return null instead of throwing
 * when the cipher or one of its operations is unavailable, and main round-trips a sample sentence
 * and prints each length.
 */
package starview.tools.svcrypt;

import java.io.ByteArrayOutputStream;

import starview.util.Hex;

import uts.cryptography.Cryptography;
import uts.cryptography.NoSuchCryptoException;

/**
 * Purpose:  This class provides crypting and decrypting services using a
 * hard coded 16 byte key.
 *  
 * @ingroup starview_tools_svcrypt_group
 */
public class SVCrypt
{
    /**! Size of IO to encryption module */
    final private static int BUF_SIZE = 4096;

    /**! Name of cryptography type available */
    final private static String CRYPT_TYPE = "IDEA";

    /**! 16 byte (128-bit) key */
      private final static byte key[] = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		       (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		       (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		       (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};


/**
 * Encrypt a string (message).
 *
 * @param input string to be encrypted.
 * @return the encrypted string
 */
public static String encrypt(String input)
    {
	    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	    StringBuffer clearMessage = new StringBuffer(input);
	    
	    Cryptography crypt = null;
	    try
		{
		    // A failed lookup ends the call with null, so callers must check for null.
		    crypt = Cryptography.getCrypto(CRYPT_TYPE);
		} catch (NoSuchCryptoException e)
		    {
			return null;
		    }
	    byte inbuf[] = new byte[BUF_SIZE];
	    byte outbuf[];

	    int byteCount = clearMessage.length();
	    byte operateBuf[] = null;
	    
	    try
		{
		    // The key is set once, before the loop, and applies to every chunk and to the final
		    // flush.
		    crypt.setKey(key);
		} catch (NoSuchMethodException e)
		    {
			return null;
		    }
	    // A 9000-character message is fed as 4096, 4096, then 808 characters; an empty input skips
	    // the loop and only the encryptFinish output is written.
	    while(byteCount > 0)
		{
		    if(byteCount < BUF_SIZE)
			{
			    byte[] tmpBuf = new byte[byteCount];

			    System.arraycopy(clearMessage.toString().getBytes(),0,tmpBuf,0,byteCount);
			    operateBuf = tmpBuf;
			}
		    else
			{
			    operateBuf = clearMessage.substring(0,BUF_SIZE).getBytes();
			}
		    
                    // StringBuffer.delete clamps its end to the buffer length, so on the last,
                    // shorter chunk this empties the buffer and ends the loop.
                    clearMessage = clearMessage.delete(0,BUF_SIZE);
		    byteCount = clearMessage.length();
		    
		    try
	              {
			outbuf = crypt.encrypt(operateBuf);
		      } catch (NoSuchMethodException e)
			      {
			        return null;
			      }
		    
		    byteStream.write(outbuf,0,outbuf.length);
		}
	    try
		{
		    // This flushes whatever the cipher still holds after the last chunk; its bytes are
		    // appended after the chunk output.
		    outbuf = crypt.encryptFinish();
		}catch (NoSuchMethodException e)
		    {
			return null;
		    }
	    byteStream.write(outbuf,0,outbuf.length);

	    String returnHex = Hex.convertToHex(byteStream.toByteArray()).toString();

	    // For an 8-character input, only the first 16 hex digits are kept, which is the first 8
	    // output bytes.
	    if(input.length() == 8)
	       returnHex = returnHex.substring(0,16);
	    
	    return returnHex;
    }

/**
 * Decrypt a string (message).
 *
 * @param input  hex string to be decrypted
 * @return decrypted string
 */
public static String decrypt(String input)
    {
	ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	// The input is expected to be the hex text that encrypt returns.
	byte[] byteArray = Hex.convertFromHex(input);
	Cryptography crypt = null;
	    try
		{
		    crypt = Cryptography.getCrypto(CRYPT_TYPE);
		} catch (NoSuchCryptoException e)
		    {
			return null;
		    }
	    byte inbuf[] = new byte[BUF_SIZE];
	    byte outbuf[];
	    byte outbuf2[];
	    int byteCount = byteArray.length;

	    int i=0;

	    try
		{
		    crypt.setKey(key);
		} catch (NoSuchMethodException e)
		    {
			return null;
		    }
	    try
		{
		    // The whole byte array is decrypted in one call and then finished; any exception here,
		    // not only NoSuchMethodException, yields null.
		    outbuf = crypt.decrypt(byteArray);
		    outbuf2 = crypt.decryptFinish();
		}
	    catch (Exception e)
		{
		    return null;
		}
	    
	    byteStream.write(outbuf,0,outbuf.length);
	    byteStream.write(outbuf2,0,outbuf2.length);
	    
	    // Bytes become text with the platform default charset, the same one getBytes used in
	    // encrypt.
	    String returnString = byteStream.toString();
	    return returnString;
	    
    }

public static void main(String[] args)
    {
	String testin = new String("Now is the time for all good men to come to the aid of their country.");
	String testout = encrypt(testin);
	String testde = decrypt(testout);
	System.out.println(testin.length() + " " + testin);
	System.out.println(testout.length() + " " + testout);
	System.out.println(testde.length() + " " + testde);
    }
}
