/*
 * Tests SecuritySerial, SnInfo and ValidateSerial through their public calls. Each SMS mode
 * constant goes to getSecuritySerial, and the result is compared with Encrypt.GetEncodeString of
 * the value that mode reads: a fixed constant, a properties file, a database row, an XML file in
 * the working directory or a network adapter address. The file-based tests first assert that their
 * input file does not exist, then create it under user.dir and delete it in finally, so a leftover
 * file fails the test instead of being overwritten. The serial tests build each serial as a
 * signature after a leading "4 ", followed by an encoded dash-separated suffix.
 */
package com.mirozo.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mirozo.TestDatabase;
import com.mirozo.encrypt.Encrypt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class SecurityTest {

    /**
     * Creates missing parent directories first, because the security directory under user.dir need
     * not exist. FileWriter writes in the platform default charset.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    @Test
    public void modesWithoutOutsideDataAnswerAtOnce() {
        // Null, blank and the literal text NULL all give null at once, and the two multi modes
        // give the same encoded constant.
        assertNull(SecuritySerial.getSecuritySerial(null));
        assertNull(SecuritySerial.getSecuritySerial(" "));
        assertNull(SecuritySerial.getSecuritySerial("NULL"));
        String multi = Encrypt.GetEncodeString(SecuritySerial.CHECK_MULTI_ITSELF);
        assertEquals(multi, SecuritySerial.getSecuritySerial(Const.SMS_MODE_MULTI_METONE21));
        assertEquals(multi, SecuritySerial.getSecuritySerial(Const.SMS_MODE_MULTI_COM_MODEM));
    }

    @Test
    public void comModemModeEncodesTheModemSerialOfItsFile() throws Exception {
        File dir = new File(System.getProperty("user.dir"), "security");
        File file = new File(dir, "wavecom.properties");
        // Asserting absence first keeps the test from overwriting a real configuration left in the
        // working directory.
        assertFalse(file.exists());
        try {
            // Three steps: a missing file, then a file without the SMS_WAVECOM_SN key, then a file
            // with it. Only the last gives a serial, and that serial is the key's value, encoded.
            assertNull(SecuritySerial.getSecuritySerial(Const.SMS_MODE_COM_MODEM));
            write(file, "OTHER=1\n");
            assertNull(SecuritySerial.getSecuritySerial(Const.SMS_MODE_COM_MODEM));
            write(file, "SMS_WAVECOM_SN=354826010812345\n");
            assertEquals(Encrypt.GetEncodeString("354826010812345"),
                         SecuritySerial.getSecuritySerial(Const.SMS_MODE_COM_MODEM));
        } finally {
            file.delete();
            dir.delete();
        }
    }

    @Test
    public void metoneModeEncodesTheClientSerialNumberOfTheDatabase() throws Exception {
        TestDatabase.createTables();
        // Saves the existing ClientSerialNumber value so the finally block can put it back after
        // the test deletes and rewrites the row.
        String[] saved = TestDatabase.row("select pvalue from sms_sysconfig where pname = 'ClientSerialNumber'");
        try {
            TestDatabase.update("delete from sms_sysconfig where pname = 'ClientSerialNumber'");
            // An absent row and a blank value both give null; only a non-blank value comes back
            // encoded.
            assertNull(SecuritySerial.getSecuritySerial(Const.SMS_MODE_METONE30));
            TestDatabase.update("insert into sms_sysconfig (pname, pvalue) values ('ClientSerialNumber', ' ')");
            assertNull(SecuritySerial.getSecuritySerial(Const.SMS_MODE_METONE30));
            TestDatabase.update("update sms_sysconfig set pvalue = 'CSN-0042' where pname = 'ClientSerialNumber'");
            assertEquals(Encrypt.GetEncodeString("CSN-0042"), SecuritySerial.getSecuritySerial(Const.SMS_MODE_METONE30));
        } finally {
            TestDatabase.update("delete from sms_sysconfig where pname = 'ClientSerialNumber'");
            // A null saved means there was no row to restore.
            if (saved != null) {
                TestDatabase.update("insert into sms_sysconfig (pname, pvalue) values ('ClientSerialNumber', ?)", saved[0]);
            }
        }
    }

    @Test
    public void toadstoneModesReadTheUserOfTheirConfigAsItIs() throws Exception {
        File file = new File(System.getProperty("user.dir"), "sendmsgconfig.xml");
        assertFalse(file.exists());
        try {
            // Unlike the other modes, the username comes back as read, without Encrypt, and the
            // single and multi modes read the same file.
            assertNull(SecuritySerial.getSecuritySerial(Const.SMS_MODE_TOADSTONE_SINGLE));
            write(file, "<SendMsgConfig><username>toad01</username></SendMsgConfig>");
            assertEquals("toad01", SecuritySerial.getSecuritySerial(Const.SMS_MODE_TOADSTONE_SINGLE));
            assertEquals("toad01", SecuritySerial.getSecuritySerial(Const.SMS_MODE_TOADSTONE_MILTI));
        } finally {
            file.delete();
        }
    }

    @Test
    public void hostModeEncodesTheAddressOfARealAdapter() throws Exception {
        // Collects each six-byte hardware address as upper-case colon-separated hex. %02X formats
        // a negative byte as unsigned, so byte -1 becomes FF.
        Set<String> macs = new HashSet<String>();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] mac = ni.getHardwareAddress();
            if (mac != null && mac.length == 6) {
                macs.add(String.format("%02X:%02X:%02X:%02X:%02X:%02X", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]));
            }
        }
        String serial = SecuritySerial.getSecuritySerial(Const.SMS_MODE_LAN_MODEM);
        // The serial is decoded and looked up, rather than each address being encoded, so any of
        // the machine's adapters may be the chosen one.
        assertTrue(macs + " holds the serial " + serial, macs.contains(Encrypt.GetDecodeString(serial)));
    }

    @Test
    public void serialIsSplitIntoSignatureAndFields() {
        // The first suffix field x is dropped and the next three fields become params 1 to 3.
        // Param 4 keeps the rest with its dashes, 2099-01-01, and getSuffix returns the whole
        // decoded suffix.
        String suffix = "x-a-b-c-2099-01-01";
        SnInfo sn = new SnInfo("4 abcd" + Encrypt.GetEncodeString(suffix));
        assertEquals(Arrays.asList("abcd", "a", "b", "c", "2099-01-01", suffix), Arrays.asList(sn.getSerial(),
                sn.getParam1(), sn.getParam2(), sn.getParam3(), sn.getParam4(), sn.getSuffix()));

        // Three bad inputs: no space after the 4, a 40 prefix, and a suffix without dashes. Each
        // keeps the raw text as validateInfo and leaves every parsed field null.
        String[] bad = {"4abcd", "40 abcd" + Encrypt.GetEncodeString(suffix), "4 abcd" + Encrypt.GetEncodeString("no dashes")};
        for (int i = 0; i < bad.length; i++) {
            sn = new SnInfo(bad[i]);
            assertEquals(bad[i], sn.getValidateInfo());
            assertEquals(Arrays.asList(null, null, null, null, null, null), Arrays.asList(sn.getSerial(),
                    sn.getParam1(), sn.getParam2(), sn.getParam3(), sn.getParam4(), sn.getSuffix()));
        }
    }

    @Test
    public void serialsThatCannotBeVerifiedAreRefused() throws Exception {
        String serial = "4 abcd" + Encrypt.GetEncodeString("x-a-b-c-2099-01-01");
        // A key path that does not exist makes validation return false instead of throwing.
        File missing = new File("target/no-such-key.pub");
        assertFalse(ValidateSerial.validateBackSerial("msg", serial, missing.getPath()));

        // Writes a serialized String where a key is expected, so loading the key cannot succeed.
        File notAKey = File.createTempFile("notakey", ".pub");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(notAKey))) {
            out.writeObject("not a public key");
        }
        try {
            assertFalse(ValidateSerial.validateBackSerial("msg", serial, notAKey.getPath()));
            // The list overload is run with sms.signature set to true. After the failed check, the
            // result is false, validateInfo is null and the property reads false.
            System.setProperty("sms.signature", "true");
            ValidateResult vr = ValidateSerial.validateBackSerial("msg", new ArrayList(Arrays.asList(serial, "4abcd")),
                                                                  notAKey.getPath());
            assertFalse(vr.getResult());
            assertNull(vr.getValidateInfo());
            assertEquals("false", System.getProperty("sms.signature"));
        } finally {
            notAKey.delete();
        }
        // Each pair of hex digits becomes one byte: 0a gives 10, and ff gives -1 as a signed byte.
        assertArrayEquals(new byte[] {0x0a, (byte) 0xff}, ValidateSerial.HexString2Bytes("0aff"));
    }
}
