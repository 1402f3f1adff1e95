/*
 * Tests the print, status, info and settings screens with the printer already added, polled and
 * selected by the @Before. Each test sets values on the PrinterStandIn fields, opens a screen
 * through AppDriver and waits until the list rows show them. In the other direction, taps, dialogs
 * and buttons must change the printer's fields or its received log. Because the app polls the
 * printer in the background, most checks go through waitFor instead of asserting at once.
 */
package com.dravilia.huwald.susi;

import static com.dravilia.huwald.susi.AppDriver.field;
import static com.dravilia.huwald.susi.AppDriver.idle;
import static com.dravilia.huwald.susi.AppDriver.row;
import static com.dravilia.huwald.susi.AppDriver.rowImage;
import static com.dravilia.huwald.susi.AppDriver.rowText;
import static com.dravilia.huwald.susi.AppDriver.tapRow;
import static com.dravilia.huwald.susi.AppDriver.tapYes;
import static com.dravilia.huwald.susi.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Locale;

import stubs.PrinterStandIn;

/** The device screens, with the stand-in added and selected. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    private PrinterStandIn printer;
    private AppDriver app;

    @Before
    public void addPrinter() throws Exception {
        printer = AppDriver.printer();
        app = new AppDriver();
        app.addPrinter();
    }

    @After
    public void closeApp() {
        app.close();
    }

    private String title() {
        return ((TextView) app.activity.findViewById(R.id.men_title)).getText().toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Looks up the snackbar text view through the material library's id. The view does not exist
     * until a snackbar shows, hence the null check.
     */
    private void waitForSnackbar(String message) {
        waitFor("the snackbar " + message, () -> {
            TextView text = app.activity.findViewById(com.google.android.material.R.id.snackbar_text);
            return text != null && message.equals(text.getText().toString());
        });
    }

    @Test
    public void infoShowsTheConfigurationInSectionsThatOpenAndClose() {
        ListView list = app.openScreen(2);
        assertEquals("Info", title());
        assertEquals("Machine info", rowText(list, 0, R.id.secheadding));
        assertEquals("Preset", rowText(list, 1, R.id.ownheadd));
        assertEquals("preset 3", rowText(list, 1, R.id.value));
        assertEquals("long", rowText(list, 4, R.id.value));
        // Rows of a closed section keep their positions but render without the ownheadd view, so
        // rowText returns null for them.
        assertNull(rowText(list, 6, R.id.ownheadd)); // section 2 is closed

        // Row 5 is the heading of section 2. Tapping it opens that section and closes section 1,
        // whose row 1 then loses its ownheadd view.
        tapRow(list, 5);
        assertEquals("Speed class", rowText(list, 6, R.id.ownheadd));
        assertEquals("high speed", rowText(list, 6, R.id.value));
        assertNull(rowText(list, 1, R.id.ownheadd));

        tapRow(list, 5);
        assertNull(rowText(list, 6, R.id.ownheadd));
    }

    @Test
    public void statusShowsThePrintersS1Values() {
        printer.activeLabel = "LOGO";
        printer.printing = true;
        ListView list = app.openScreen(1);
        assertEquals("Status", title());
        // Waits only for the label, as the first value that a fresh status read fills in; the rows
        // asserted next come from the same reply.
        waitFor("the active label", () -> "LOGO".equals(rowText(list, 6, R.id.value)));
        assertEquals("Ink", rowText(list, 0, R.id.ownheadd));
        assertEquals("ok", rowText(list, 0, R.id.value));
        assertEquals(R.mipmap.ctrl_ok, rowImage(list, 0, R.id.printicon));
        assertEquals("45°C", rowText(list, 1, R.id.value));
        assertEquals(80, ((ProgressBar) row(list, 3).findViewById(R.id.progressBar)).getProgress());
        assertEquals("printing", rowText(list, 7, R.id.value));
        assertEquals("HP", rowText(list, 9, R.id.value));
        assertEquals(R.mipmap.ink_hp, rowImage(list, 9, R.id.printicon2));

        // Changed on the printer while the screen stays open, so the status screen must keep
        // polling for row 7 to change.
        printer.paused = true;
        waitFor("the pause", () -> "paused".equals(rowText(list, 7, R.id.value)));
        assertEquals(R.mipmap.ctrl_warn, rowImage(list, 7, R.id.printicon));

        printer.headType = 0; // no such type: a blank value and the neutral icon
        waitFor("no head type", () -> "".equals(rowText(list, 9, R.id.value)));
        assertEquals(R.mipmap.dev_none, rowImage(list, 9, R.id.printicon2));
    }

    @Test
    public void settingsShowAndSendAParameter() {
        ListView list = app.openScreen(3);
        assertEquals("Settings", title());
        assertEquals("Print delay", rowText(list, 1, R.id.ownheadd));
        waitFor("the delay", () -> "20 mm".equals(rowText(list, 1, R.id.value)));

        tapRow(list, 1);
        ((EditText) dialog().findViewById(R.id.value)).setText("35");
        tapYes(dialog());
        // params[6] is the printer's delay value; the wait ends only once the set command has
        // reached the printer.
        waitFor("the new delay on the printer", () -> printer.params[6] == 35);
        // The row shows the sent value right away, without waiting for the printer to be read
        // again.
        assertEquals("35 mm", rowText(list, 1, R.id.value));

        // the next read of the printer shows its value
        printer.params[6] = 42;
        app.activity.onBackPressed();
        // Reopening the screen reads the printer again, so the 42 set directly on the printer
        // replaces the 35 sent earlier.
        ListView reopened = app.openScreen(3);
        waitFor("the delay read again", () -> "42 mm".equals(rowText(reopened, 1, R.id.value)));
    }

    @Test
    public void settingsClampNumbersAndSendDecimalsAndChoices() {
        ListView list = app.openScreen(3);
        waitFor("the zoom", () -> "100 %".equals(rowText(list, 3, R.id.value)));

        tapRow(list, 3); // zoom, 10..900 %
        ((EditText) dialog().findViewById(R.id.value)).setText("5000");
        tapYes(dialog());
        // The typed 5000 is above the zoom's 900 % limit, so 900 is what reaches params[10].
        waitFor("the clamped zoom", () -> printer.params[10] == 900);

        Locale.setDefault(Locale.GERMANY); // a decimal comma does not reach the field
        tapRow(list, 2); // speed in m/min, sent in 0.1 m/min
        EditText speed = dialog().findViewById(R.id.value);
        // Under the German locale the field still shows a point, not a decimal comma.
        assertEquals("25.0", speed.getText().toString());
        // Set back to US before typing, so the rest of the run uses a decimal point; the default
        // locale outlives the test.
        Locale.setDefault(Locale.US);
        speed.setText("25.1");
        tapYes(dialog());
        // 25.1 m/min is sent in tenths, so params[1] receives 251.
        waitFor("the speed", () -> printer.params[1] == 251);
        assertEquals("25.1 m/min", rowText(list, 2, R.id.value));

        tapRow(list, 4); // direction
        ListView choices = dialog().getListView();
        // Picks the second choice, index 1, which reaches params[3] as 1 and shows as right to
        // left.
        choices.performItemClick(row(choices, 1), 1, 1);
        tapYes(dialog());
        waitFor("the direction", () -> printer.params[3] == 1);
        assertEquals("right to left", rowText(list, 4, R.id.value));

        tapRow(list, 0); // closing the first section hides its rows
        assertNull(rowText(list, 1, R.id.ownheadd));
    }

    @Test
    public void printSelectsPreviewsStartsPausesAndStopsALabel() {
        ListView list = app.openScreen(0);
        assertEquals("Print", title());
        waitFor("the labels", () -> list.getAdapter().getCount() == 3);
        assertEquals("LOGO", rowText(list, 2, R.id.ownheadd));

        tapRow(list, 2);
        // Waits past the label selection command, so the app has read its reply before the preview
        // is checked.
        app.waitForReply(printer, "EL----;LOGO");
        // The preview image is fetched with this request after the label is selected.
        assertTrue(printer.received.contains("http /LOGO?hd=0&nr=2"));
        assertNotNull(((ImageView) app.activity.findViewById(R.id.preview)).getDrawable());

        app.activity.findViewById(R.id.btn_start_print).performClick();
        waitForSnackbar("start print");
        waitFor("the print start", () -> printer.printing && "LOGO".equals(printer.activeLabel));
        // The label's row gets the play icon only once a poll has seen the label printing.
        waitFor("the play icon", () -> rowImage(list, 2, R.id.printicon) == R.mipmap.ctrl_play);

        app.activity.findViewById(R.id.btn_pause_print).performClick();
        waitForSnackbar("pause print");
        waitFor("the pause", () -> printer.paused);
        waitFor("the pause icon", () -> rowImage(list, 2, R.id.printicon) == R.mipmap.ctrl_pause);

        // The same button pauses and continues; the next snackbar shows the continue text with the
        // label name in quotes.
        app.activity.findViewById(R.id.btn_pause_print).performClick();
        waitForSnackbar("continue print  \"LOGO\"");
        waitFor("the continue", () -> !printer.paused);

        app.activity.findViewById(R.id.btn_stop_print).performClick();
        waitForSnackbar("stop print");
        waitFor("the stop", () -> !printer.printing);
        waitFor("no state icon", () -> rowImage(list, 2, R.id.printicon) == R.mipmap.dev_none);
    }

    @Test
    public void printAsksForTheLabelsInputFieldsFirst() {
        ListView list = app.openScreen(0);
        waitFor("the labels", () -> list.getAdapter().getCount() == 3);
        tapRow(list, 1);
        app.waitForReply(printer, "EL----;BATCH");

        app.activity.findViewById(R.id.btn_start_print).performClick();
        idle();
        AlertDialog ask = dialog();
        ListView fields = ask.getListView();
        // The BATCH label has two input fields, so the dialog lists two rows, each prefilled with
        // its current value.
        assertEquals(2, fields.getChildCount());
        View lot = fields.getChildAt(0);
        assertEquals("Lot", ((TextView) lot.findViewById(R.id.fieldName)).getText().toString());
        assertEquals("L100", ((EditText) lot.findViewById(R.id.actionData)).getText().toString());
        ((EditText) lot.findViewById(R.id.actionData)).setText("L7");
        View best = fields.getChildAt(1);
        assertEquals("2027-01", ((EditText) best.findViewById(R.id.actionData)).getText().toString());
        ((EditText) best.findViewById(R.id.actionData)).setText("2027-05");
        tapYes(ask);

        // The field values reach the printer keyed by field number: Lot as 1 and the second field
        // as 2.
        waitFor("the print start", () -> "BATCH".equals(printer.activeLabel) && "2027-05".equals(printer.inputValues.get("2")));
        assertEquals("L7", printer.inputValues.get("1"));
        waitForSnackbar("start print");

        // a plain label printed next gets no input values
        tapRow(list, 2);
        app.waitForReply(printer, "EL----;LOGO");
        app.activity.findViewById(R.id.btn_start_print).performClick();
        waitFor("the next print start", () -> "LOGO".equals(printer.activeLabel));
        // Of the commands containing TZ, only the first carries values; the LOGO start has none,
        // so no values carry over from BATCH.
        assertEquals(List.of("got <STX>TZBATCH;11<CR>1<SOH>L7<CR>2<SOH>2027-05<CR><ETX>",
                "got <STX>TZLOGO;11<CR><ETX>"), printer.received.stream().filter(r -> r.contains("TZ")).toList());
    }

    @Test
    public void backKeyAndArrowReturnToTheMainScreen() {
        app.openScreen(1);
        // A full down-and-up back key press, then idle, closes the status screen without changing
        // the device list.
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(app.activity.findViewById(R.id.statuslist));
        assertEquals(1, app.deviceCount());
        assertEquals(AppDriver.SERIAL, app.deviceText(R.id.tv_serialnumber));

        app.openScreen(2);
        app.activity.findViewById(R.id.backbtn).performClick();
        idle();
        assertNull(app.activity.findViewById(R.id.statuslist));
        assertEquals(1, app.deviceCount());
        assertEquals(View.VISIBLE, app.functionButton(0).getVisibility());
        assertEquals(View.VISIBLE, app.mainButton(1).getVisibility()); // delete, for the selected printer
    }
}
