package starview.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import starview.tools.svcrypt.SVCrypt;
import starview.util.Hex;

public class SVCryptTest {

    @Test
    public void hexGivesTwoDigitsAByteAndBack() {
        byte[] bytes = { 0, 15, 16, (byte) 0xab, (byte) 0xff };
        assertEquals("000f10abff", Hex.convertToHex(bytes).toString());
        assertEquals(java.util.Arrays.toString(bytes), java.util.Arrays.toString(Hex.convertFromHex("000f10abff")));
    }

    @Test
    public void encryptedTextDecryptsToItselfWhateverItsLength() {
        for (String s : new String[] { "pw", "sixteen chars!!!", "archive_username jdoe\narchive_password secret\n" }) {
            String hex = SVCrypt.encrypt(s);
            assertTrue(hex, hex.matches("[0-9a-f]+"));
            assertEquals(s, SVCrypt.decrypt(hex).substring(0, s.length()));
        }
    }
}
