/*
 * Builds Main_Activity directly, without the printer or AppDriver, and checks the start screen.
 * The two main buttons, the empty device list and the four hidden function buttons are read from
 * their RecyclerViews after the main looper has run. The options menu is created on a Menu
 * obtained from a PopupMenu, and its settings item is selected.
 */
package com.dravilia.huwald.susi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts on its main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    @Test
    public void startShowsMainScreenAndMenu() {
        Main_Activity activity = Robolectric.buildActivity(Main_Activity.class).setup().get();
        // Runs pending main-looper tasks so the RecyclerViews have laid out their view holders
        // before findViewHolderForAdapterPosition is called.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView buttons = activity.findViewById(R.id.MainBtnList);
        assertEquals(2, buttons.getAdapter().getItemCount());
        // the add button shows, the delete button is hidden
        assertEquals(View.VISIBLE, buttons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.main_btn_icon).getVisibility());
        // Checked as not VISIBLE, so the test accepts either way of hiding the button.
        assertTrue(buttons.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.main_btn_icon).getVisibility() != View.VISIBLE);

        RecyclerView devices = activity.findViewById(R.id.dev_List);
        assertEquals(0, devices.getAdapter().getItemCount());

        RecyclerView functions = activity.findViewById(R.id.func_list);
        assertEquals(4, functions.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(View.GONE, functions.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.fnk_icon).getVisibility());
        }

        // A PopupMenu is used only to get an empty Menu for the activity to fill in.
        Menu menu = new PopupMenu(activity, buttons).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));
        // True means the activity handled the settings item itself.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }
}
