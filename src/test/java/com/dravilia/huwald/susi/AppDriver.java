package com.dravilia.huwald.susi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.PrinterStandIn;

/** Works Main_Activity as a user does, against the printer stand-in on 127.0.0.1. */
class AppDriver {
    static final String SERIAL = "X1J000042";
    private static PrinterStandIn printer;

    final ActivityController<Main_Activity> controller;
    final Main_Activity activity;

    /** The stand-in starts once for the whole run and is reset for each test. */
    static PrinterStandIn printer() throws Exception {
        if (printer == null) {
            printer = new PrinterStandIn();
            printer.start();
        }
        printer.reset();
        return printer;
    }

    AppDriver() {
        controller = Robolectric.buildActivity(Main_Activity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Leaving the activity unselects the printer, which closes its connection. */
    void close() {
        controller.pause().stop().destroy();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the app's main looper until the condition holds, for at most 20 s. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    View item(int list, int position) {
        RecyclerView view = activity.findViewById(list);
        RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    View mainButton(int position) {
        return item(R.id.MainBtnList, position).findViewById(R.id.main_btn_icon);
    }

    /** The function buttons: print, status, info, settings. */
    View functionButton(int position) {
        return item(R.id.func_list, position).findViewById(R.id.fnk_icon);
    }

    int deviceCount() {
        return ((RecyclerView) activity.findViewById(R.id.dev_List)).getAdapter().getItemCount();
    }

    String deviceText(int id) {
        View device = item(R.id.dev_List, 0);
        return device == null ? null : ((TextView) device.findViewById(id)).getText().toString();
    }

    int deviceImage(int id) {
        View device = item(R.id.dev_List, 0);
        ImageView image = device == null ? null : device.findViewById(id);
        return image == null || image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    boolean deviceSelected() {
        View layout = item(R.id.dev_List, 0).findViewById(R.id.dev_layout);
        return ((ColorDrawable) layout.getBackground()).getColor() == ContextCompat.getColor(activity, R.color.dev_selected);
    }

    /** Taps the add button: the search runs and the add dialog opens. */
    AlertDialog openAddDialog() {
        mainButton(0).performClick();
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static EditText field(AlertDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    static void tapYes(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens a device screen with its function button (0 print, 1 status, 2 info, 3 settings). */
    ListView openScreen(int function) {
        waitFor("the function buttons", () -> item(R.id.func_list, function) != null
                && functionButton(function).getVisibility() == View.VISIBLE);
        functionButton(function).performClick();
        idle();
        return activity.findViewById(R.id.statuslist);
    }

    /** Taps a row of a screen's list as a user does. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        idle();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String rowText(ListView list, int position, int id) {
        TextView text = row(list, position).findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    static int rowImage(ListView list, int position, int id) {
        ImageView image = row(list, position).findViewById(id);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Waits until the printer got a command after the one named, so the app has read its reply. */
    void waitForReply(PrinterStandIn printer, String command) {
        waitFor("the reply to " + command, () -> {
            int at = -1;
            for (int i = 0; i < printer.received.size(); i++) {
                if (at < 0 && printer.received.get(i).contains(command)) at = i;
                else if (at >= 0 && printer.received.get(i).startsWith("got")) return true;
            }
            return false;
        });
    }

    /** Adds the stand-in by its default address and waits until it is polled and its functions show. */
    void addPrinter() {
        tapYes(openAddDialog());
        waitFor("the function buttons", () -> functionButton(0).getVisibility() == View.VISIBLE);
    }
}
