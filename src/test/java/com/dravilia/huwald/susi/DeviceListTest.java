package com.dravilia.huwald.susi;

import static com.dravilia.huwald.susi.AppDriver.SERIAL;
import static com.dravilia.huwald.susi.AppDriver.field;
import static com.dravilia.huwald.susi.AppDriver.tapYes;
import static com.dravilia.huwald.susi.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

/** Search, add, select and delete printers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    private AppDriver app;

    @Before
    public void startApp() throws Exception {
        // Starts the shared printer on the first call and resets it on every call, so state from
        // an earlier test does not leak into this one.
        AppDriver.printer();
        app = new AppDriver();
    }

    @After
    public void closeApp() {
        app.close();
        // Puts back the search address that searchWithoutAnswerHidesListAndHeading changes. A
        // system property outlives the test, so without this reset every later search would get no
        // answer.
        System.setProperty("udpsearch.address", "127.0.0.1");
    }

    @Test
    public void searchListsThePrinterAndARowFillsTheAddress() {
        AlertDialog dialog = app.openAddDialog();
        ListView results = dialog.findViewById(R.id.udp_results);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ownheadd).getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        assertEquals(SERIAL, AppDriver.rowText(results, 0, R.id.ownheadd));
        assertEquals("127.0.0.1", AppDriver.rowText(results, 0, R.id.value));

        field(dialog, R.id.ip_in_1).setText("10");
        field(dialog, R.id.ip_in_4).setText("9");
        // The two fields were changed first so that the assertions show a tapped row overwrites
        // all four fields with the found address: 10 becomes 127 and 9 becomes 1.
        results.performItemClick(AppDriver.row(results, 0), 0, 0);
        assertEquals("127", field(dialog, R.id.ip_in_1).getText().toString());
        assertEquals("1", field(dialog, R.id.ip_in_4).getText().toString());

        // a printer already in the list is not offered again
        tapYes(dialog);
        waitFor("the serial", () -> SERIAL.equals(app.deviceText(R.id.tv_serialnumber)));
        // Once the only found printer is in the device list, the search has nothing left to offer,
        // so the result list is hidden.
        assertEquals(View.GONE, app.openAddDialog().findViewById(R.id.udp_results).getVisibility());
    }

    @Test
    public void addressFieldsAcceptOnly0To255() {
        AlertDialog dialog = app.openAddDialog();
        field(dialog, R.id.ip_in_2).setText("25");
        // Appending 6 to 25 would make 256, which is over 255, so the edit is rejected and the
        // field keeps 25.
        field(dialog, R.id.ip_in_2).getText().append("6");
        assertEquals("25", field(dialog, R.id.ip_in_2).getText().toString());
        field(dialog, R.id.ip_in_2).getText().append("5");
        assertEquals("255", field(dialog, R.id.ip_in_2).getText().toString());
        // A whole value set at once is checked too: 300 is rejected and the field stays empty
        // rather than being cut to a valid prefix.
        field(dialog, R.id.ip_in_3).setText("300");
        assertEquals("", field(dialog, R.id.ip_in_3).getText().toString());
        field(dialog, R.id.ip_in_2).getText().replace(0, 3, "8"); // typed over the selected digits
        assertEquals("8", field(dialog, R.id.ip_in_2).getText().toString());
    }

    @Test
    public void searchWithoutAnswerHidesListAndHeading() {
        System.setProperty("udpsearch.address", "127.0.0.2");
        AlertDialog dialog = app.openAddDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.udp_results).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ownheadd).getVisibility());
    }

    @Test
    public void yesAddsPollsAndSavesThePrinter() {
        // a mistaken address: the placeholder goes when nothing answers
        AlertDialog wrong = app.openAddDialog();
        // Clearing the last field makes the address end in 0. Nothing listens there, so the
        // placeholder is added at once and later removed.
        field(wrong, R.id.ip_in_4).setText("");
        tapYes(wrong);
        assertEquals(1, app.deviceCount());
        waitFor("the placeholder to go", () -> app.deviceCount() == 0);

        AlertDialog dialog = app.openAddDialog();
        field(dialog, R.id.ip_in_2).setText(""); // an empty field counts as 0
        tapYes(dialog);
        assertEquals(1, app.deviceCount());
        waitFor("the placeholder", () -> app.deviceText(R.id.tv_serialnumber) != null);
        // Until the first reply arrives, the placeholder shows the scanning text where the serial
        // will go.
        assertEquals(app.activity.getString(R.string.isscanning), app.deviceText(R.id.tv_serialnumber));

        waitFor("the serial", () -> SERIAL.equals(app.deviceText(R.id.tv_serialnumber)));
        waitFor("the type and state icons", () -> app.deviceImage(R.id.fnk_icon) == R.mipmap.dev_x1_hp_on
                && app.deviceImage(R.id.icon_status) == R.mipmap.ctrl_ok);
        assertTrue(app.deviceSelected());
        assertEquals("127.0.0.1", app.deviceText(R.id.tv_fnk_name));
        // The address that was added is stored under lastdeviceip in the lastdevice preferences.
        assertEquals("127.0.0.1", app.activity.getSharedPreferences("lastdevice", Context.MODE_PRIVATE)
                .getString("lastdeviceip", null));

        // the same address again only selects the printer
        tapYes(app.openAddDialog());
        assertEquals(1, app.deviceCount());
        waitFor("the selection", () -> app.deviceSelected());
        assertEquals(SERIAL, app.deviceText(R.id.tv_serialnumber));
    }

    private void assertNothingSelectedOrShown() {
        assertFalse(app.deviceSelected());
        // Checked as not VISIBLE rather than GONE, so the test accepts either way of hiding the
        // delete button.
        assertTrue(app.mainButton(1).getVisibility() != View.VISIBLE);
        for (int i = 0; i < 4; i++) assertEquals(View.GONE, app.functionButton(i).getVisibility());
    }

    @Test
    public void tappingThePrinterUnselectsAndSelectsIt() throws Exception {
        app.addPrinter();
        assertEquals(View.VISIBLE, app.mainButton(1).getVisibility());

        app.item(R.id.dev_List, 0).performClick();
        AppDriver.idle();
        assertNothingSelectedOrShown();

        app.item(R.id.dev_List, 0).performClick();
        AppDriver.idle();
        assertTrue(app.deviceSelected());
        assertEquals(View.VISIBLE, app.mainButton(1).getVisibility());
        waitFor("the function buttons", () -> app.functionButton(3).getVisibility() == View.VISIBLE);

        // leaving the app from a device screen and coming back: nothing selected, nothing shows
        app.openScreen(1);
        // Leaving the app from a device screen and coming back through restart and resume clears
        // the selection.
        app.controller.pause().stop().restart().resume();
        AppDriver.idle();
        assertNothingSelectedOrShown();
        app.item(R.id.dev_List, 0).performClick();
        AppDriver.idle();
        waitFor("the function buttons again", () -> app.functionButton(1).getVisibility() == View.VISIBLE);

        // adding another printer unselects this one; selecting the one still being added hides them
        try (ServerSocket silent = new ServerSocket(10200, 1, InetAddress.getByName("127.0.0.2"))) {
            AlertDialog dialog = app.openAddDialog();
            field(dialog, R.id.ip_in_4).setText("2");
            tapYes(dialog);
            assertEquals(View.GONE, app.functionButton(0).getVisibility());
            app.item(R.id.dev_List, 0).performClick();
            waitFor("the function buttons", () -> app.functionButton(0).getVisibility() == View.VISIBLE);
            // Row 1 is the placeholder still being added; selecting it hides the function buttons.
            app.item(R.id.dev_List, 1).performClick();
            AppDriver.idle();
            assertEquals(View.GONE, app.functionButton(0).getVisibility());
            waitFor("the placeholder to go", () -> app.deviceCount() == 1);
        }
    }

    @Test
    public void deleteAsksWithTheSerialAndRemovesThePrinter() {
        app.addPrinter();
        app.mainButton(1).performClick();
        AppDriver.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation dialog's message is the printer's serial.
        assertEquals(SERIAL, org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        tapYes(dialog);
        assertEquals(0, app.deviceCount());
        assertTrue(app.mainButton(1).getVisibility() != View.VISIBLE);
    }
}
