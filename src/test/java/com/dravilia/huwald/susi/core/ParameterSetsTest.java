/*
 * Tests the reply parsers directly, without the app or a connection. dev_data_S1_cmd reads
 * colon-separated status fields, dev_data_MG_cmd reads semicolon-separated settings by field id
 * and enables items by the encoder mode, and dev_data_MGPC_cmd reads one hex digit per
 * configuration item. Each test feeds setfromreply a string and inspects the resulting items.
 */
package com.dravilia.huwald.susi.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules by which the status, settings and configuration replies are read. */
@RunWith(RobolectricTestRunner.class)
public class ParameterSetsTest {

    private static int intAt(param_Item item) {
        return ((param_Item_Int) item).getValAkt();
    }

    @Test
    public void statusReadsTheSameFieldsWithAndWithoutTheLeadingK() {
        // The same values with and without the leading K7 field: both must fill item 1 with 2,
        // item 2 with 45, and so on, one item per field.
        for (String reply : new String[] {"K7:2:45:7:1:0:LOGO:1:0:3:12", "2:45:7:1:0:LOGO:1:0:3:12"}) {
            dev_data_S1_cmd status = new dev_data_S1_cmd();
            status.setfromreply(reply);
            // Item 0 keeps the value 1 that it holds before any reply.
            assertEquals(reply, 1, intAt(status.getItemat(0))); // item 0 is never read
            assertEquals(reply, 2, intAt(status.getItemat(1)));
            assertEquals(reply, 45, intAt(status.getItemat(2)));
            assertTrue(reply, ((param_Item_Bool) status.getItemat(4)).FValAkt);
            assertFalse(reply, ((param_Item_Bool) status.getItemat(5)).FValAkt);
            assertEquals(reply, "LOGO", ((param_Item_Text) status.getItemat(6)).FValAkt);
            assertEquals(reply, 3, intAt(status.getItemat(9)));
            assertEquals(reply, 12, intAt(status.getItemat(10)));
        }
    }

    @Test
    public void settingsReadFieldsByIdAndSwitchWhatCanBeEdited() {
        int[] fields = new int[66];
        fields[0] = 1;   // encoder mode
        fields[15] = -3; // barcode, kept at list place 14
        fields[57] = 600;
        dev_data_MG_cmd settings = new dev_data_MG_cmd();
        // join ends every field with a semicolon, and the reply is closed with the literal text
        // <CR>.
        settings.setfromreply(join(fields) + "<CR>");
        assertEquals(-3, intAt(settings.getItemList().get(dev_data_MG_cmd.PARBarc.place)));
        assertEquals(600, intAt(settings.getItemList().get(dev_data_MG_cmd.PAREncDpi.place)));
        // With field 0 set to 1 (encoder mode), the encoder resolution is editable, and speed and
        // repeat distance are not.
        assertFalse(settings.getItemList().get(dev_data_MG_cmd.PARSpeed.place).enabled);
        assertTrue(settings.getItemList().get(dev_data_MG_cmd.PAREncDpi.place).enabled);
        assertFalse(settings.getItemList().get(dev_data_MG_cmd.PARRptDist.place).enabled);

        // Parsing the same instance again switches the editable items to match the new reply.
        fields[0] = 0;
        fields[8] = 5; // repeats
        settings.setfromreply(join(fields) + "<CR>");
        assertTrue(settings.getItemList().get(dev_data_MG_cmd.PARSpeed.place).enabled);
        assertFalse(settings.getItemList().get(dev_data_MG_cmd.PAREncDpi.place).enabled);
        assertFalse(settings.getItemList().get(dev_data_MG_cmd.PAREnc2.place).enabled);
        assertTrue(settings.getItemList().get(dev_data_MG_cmd.PARRptDist.place).enabled);
    }

    /**
     * Example: {1, 0} becomes "1;0;", with a semicolon after the last field too.
     */
    private static String join(int[] fields) {
        StringBuilder reply = new StringBuilder();
        for (int field : fields) reply.append(field).append(';');
        return reply.toString();
    }

    @Test
    public void configurationReadsOneHexDigitPerItemAndKeepsWhatAShortReplyLacks() {
        dev_data_MGPC_cmd config = new dev_data_MGPC_cmd();
        config.setfromreply("3A0120111101200F1");
        // The shorter reply overwrites only items 0 to 2, with 5, B and 2; the items after them
        // keep the first reply's digits.
        config.setfromreply("5B2");
        assertEquals(5, intAt(config.getItemList().get(0)));
        assertTrue(((param_Item_Bool) config.getItemList().get(1)).FValAkt); // any digit but 0
        assertEquals(2, intAt(config.getItemList().get(2)));
        assertEquals(1, intAt(config.getItemList().get(3)));
        // Position 15 of the first reply holds F, read as 15.
        assertEquals(15, intAt(config.getItemList().get(15)));
        // The first reply has 17 digits, positions 0 to 16, so item 17 is in neither reply and
        // stays 0.
        assertEquals(0, intAt(config.getItemList().get(17)));
    }
}
