/*
 * Runs the app's single screen for finding, adding, selecting and working with networked devices,
 * swapping between a main view and four sub-menus by calling setContentView again. The device list
 * datDevList is created once and survives every swap, while the views, adapters and button lists
 * are rebuilt each time a view is entered. Each device's fStateListener carries device state
 * changes back to the screen. The main view and each sub-menu install their own listener, and the
 * function buttons clear it before leaving the main view. Adding a device runs a UDP search, shows
 * an IP dialog, then opens a TCP connection whose callbacks replace or remove a placeholder entry.
 */
package com.dravilia.huwald.susi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.dravilia.huwald.susi.core.MOP_Device;
import com.dravilia.huwald.susi.core.MOP_Device_List;
import com.dravilia.huwald.susi.core.MOP_con_TCP;
import com.dravilia.huwald.susi.core.UDPSearch;
import com.dravilia.huwald.susi.view.ViewDevIconList;
import com.dravilia.huwald.susi.view.ViewFnkButtonList;
import com.dravilia.huwald.susi.view.ViewMainBtnList;
import com.dravilia.huwald.susi.view.View_Handler_DevInfo;
import com.dravilia.huwald.susi.view.View_Handler_Parameter;
import com.dravilia.huwald.susi.view.View_Handler_Print;
import com.dravilia.huwald.susi.view.View_Handler_Status1;
import com.dravilia.huwald.susi.view.View_Handler_addDev;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Objects;

public class Main_Activity extends AppCompatActivity {
    private static final String LOGTAG = "MOP_Life";

    /**
     * True only while the main view is shown; goMenueMain sets it, each sub-menu clears it, and
     * onBackPressed reads it.
     */
    private boolean canClose;
    private ViewMainBtnList viewMainBtnList;
    //View to manage the Device-List
    private ViewDevIconList vDevListAdapt;
    /**
     * Strip showing only the selected device's icon at the top of a sub-menu. Each sub-menu
     * rebuilds it, and that sub-menu's state listener redraws it.
     */
    private RecyclerView vDevListSingle;
    private RecyclerView.LayoutManager vDevListLaySingle;
    private ViewDevIconList vDevListAdaptSingle;
    //View to manage the Function-List
    private ViewFnkButtonList vFnkListAdapt;
    private View_Handler_DevInfo mInfoAdapter;
    private View_Handler_Status1 mStatusAdapter;
    private View_Handler_Parameter mParamAdapter;
    private View_Handler_Print mPrintAdapter;

    /**
     * The one list view of whichever sub-menu is showing; each sub-menu binds it to its own
     * adapter.
     */
    private ListView ParamItemsView;

    //data handler handling the device-List
    private MOP_Device_List datDevList;

    //result of UDP-search for add-handler
    private ArrayList<UDPSearch.SQF_UDP_struct> UDPDevList;

    /**
     * Like onRestart, onDestroy, onStop and onStart below, this only logs the lifecycle step under
     * LOGTAG before handing on to the superclass.
     */
    @Override
    protected void onResume() {
        Log.i(LOGTAG,"onResume");
        super.onResume();
    }
    @Override
    protected void onRestart() {
        Log.i(LOGTAG,"onRestart");
        super.onRestart();
    }
    @Override
    protected void onDestroy() {
        Log.i(LOGTAG,"onDestroy");
        super.onDestroy();
    }
    @Override
    protected void onStop() {
        Log.i(LOGTAG,"onStop");
        super.onStop();
    }
    @Override
    protected void onPause() {
        Log.i(LOGTAG,"onPause");
        // Every pause drops the selection and rebuilds the main view, so coming back shows the
        // main view with nothing selected, not the sub-menu that was open. datDevList is non-null
        // here because the goMenueMain call in onCreate created it.
        datDevList.unselect();
        goMenueMain();
        super.onPause();
    }
    @Override
    protected void onStart() {
        Log.i(LOGTAG,"onStart");
        super.onStart();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(LOGTAG,"onCreate");
        super.onCreate(savedInstanceState);
        // permitAll lifts every thread-policy check on the UI thread, including the ban on network
        // calls there. The UDP search and the TCP connection setup below are both started straight
        // from click handlers.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // On this first call datDevList is still null, so the listener loop is skipped, the list
        // is created and the delete button starts hidden.
        goMenueMain();
    }

    /**
     * Takes a dotted IPv4 string. If alreadyhas returns an empty ID, a TCP connection is opened
     * with a success and a failure callback, and a placeholder entry named "---" stands in the
     * list meanwhile. On success the placeholder gives way to an entry keyed by the serial from
     * the connection, which is selected and given a main-view state listener and an init hook. On
     * failure the placeholder is removed and nothing stays selected. Any other ID from alreadyhas
     * is simply selected again.
     */
    private void addDevice(final String aIPAddr) {
        try {
            String lcID = datDevList.alreadyhas(aIPAddr);
            if ("".equals(lcID)) {
                // neues Device aufmachen
                new MOP_con_TCP( InetAddress.getByName(aIPAddr),
                        (ASerial, aCon) -> {
                            datDevList.remDev("---");
                            datDevList.addDev(aCon, ASerial);
                            datDevList.select(ASerial);
                            MOP_Device lcDev = datDevList.getDev(ASerial);
                            lcDev.fStateListener = () -> {
                                // State-Log -> Konnect
                                vFnkListAdapt.setVisible(false);
                                // The function buttons are hidden first, so they end visible only
                                // when a device is selected, its type is known and fPollOK is set.
                                if (   (datDevList.getSelDev() != null)
                                        && (datDevList.getSelDev().fDevType != MOP_Device.tDeviceType.dtNone)
                                        && (datDevList.getSelDev().fPollOK) ) {
                                    vFnkListAdapt.setVisible(true);
                                }
                                vDevListAdapt.notifyDataSetChanged();
                            };
                            // Refreshes whichever device is selected when the hook runs, which is
                            // the new device only while it stays selected.
                            lcDev.fInitConnect = () -> datDevList.getSelDev().RefreshDevice();
                        },
                        () -> {
                            // Konnect failed
                            datDevList.unselect();
                            datDevList.remDev("---");
                            vDevListAdapt.notifyDataSetChanged();
                        } );
                // The name "---" is what both callbacks above remove.
                datDevList.addDev(null, "---"); // create Device with unknown State

            } else {
                datDevList.select(lcID); // Device alreadyy in List, select it
            }
        } catch (UnknownHostException e) {
            // An address that can't be resolved is only logged. No connection or placeholder is
            // made, but the list is still redrawn below.
            e.printStackTrace();
        }
        vDevListAdapt.notifyDataSetChanged(); //marks the DeviceList for Update
    }

    public void onBackPressed() {
        // In the main view, Back moves the whole task to the background instead of finishing the
        // activity, so the device list goes with it. In a sub-menu, Back returns to the main view.
        if (canClose) {
            moveTaskToBack(true);
        } else {
            goMenueMain();
        }
    }

    /**
     * Handles the add button: runs a UDP search, then shows a dialog with four octet fields and
     * the devices found. The octet fields are members of this listener shared with onYesClick, and
     * each press rebinds them to the new dialog's views.
     */
    private final View.OnClickListener onBtnAddListener = new View.OnClickListener() {
        EditText ipSegment_1;
        EditText ipSegment_2;
        EditText ipSegment_3;
        EditText ipSegment_4;
        String   ipString;

        // Keeps each octet field a whole number from min to max, fixed here at 0..255.
        class IPSegmentInputFilter implements InputFilter {
            private final int min, max;

            IPSegmentInputFilter() {
                this.min = 0;
                this.max = 255;
            }

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // accept the input only if the text as it would be after the edit stays within min..max
                String newVal = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length());
                try {
                    // The typed text takes the place of the replaced part (dstart..dend) of the
                    // existing text before the check. For example, "25" plus "6" gives 256, which is
                    // out of range and rejected, while "25" plus "5" gives 255, which is accepted,
                    // and "8" typed over a selected "255" gives 8. Non-digit input fails to parse
                    // and is rejected too.
                    int input = Integer.parseInt(newVal);
                    if (isInRange(this.min, this.max, input)) {
                        // Returning null tells Android to keep the edit unchanged; the empty
                        // string returned below discards it.
                        return null;
                    }
                } catch (NumberFormatException ignored) { }
                return "";
            }

            /**
             * Inclusive check that works whichever bound is larger: 0..255 and 255..0 both accept
             * 255 and reject 256.
             */
            private boolean isInRange(int from, int to, int value) {
                return to > from ? value >= from && value <= to
                        : value >= to && value <= from;
            }
        }

        // On OK, builds the address, starts adding the device and stores the address.
        private final DialogInterface.OnClickListener onYesClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Any segment left empty or unparseable is set to "0", so the string always has
                // four numbers. For example, fields 192, 168, empty and 5 give 192.168.0.5.
                try {
                    Integer.valueOf(ipSegment_1.getText().toString());
                } catch (NumberFormatException e) { ipSegment_1.setText("0"); }
                try {
                    Integer.valueOf(ipSegment_2.getText().toString());
                } catch (NumberFormatException e) { ipSegment_2.setText("0"); }
                try {
                    Integer.valueOf(ipSegment_3.getText().toString());
                } catch (NumberFormatException e) { ipSegment_3.setText("0"); }
                try {
                    Integer.valueOf(ipSegment_4.getText().toString());
                } catch (NumberFormatException e) { ipSegment_4.setText("0"); }

                ipString = ipSegment_1.getText().toString() + '.' +
                           ipSegment_2.getText().toString() + '.' +
                           ipSegment_3.getText().toString() + '.' +
                           ipSegment_4.getText().toString();
                // Drops the old selection and hides the function buttons before addDevice, which
                // selects the new or existing device.
                datDevList.unselect();
                vFnkListAdapt.setVisible(false);
                addDevice(ipString);
                // The delete button is shown at once, before the connection result is known.
                viewMainBtnList.setVisible(ViewMainBtnList.BtnType.mbtDelDev,true);
                // Keeps the address in the private preferences file "lastdevice"; apply returns at
                // once and writes the value to disk in the background.
                SharedPreferences settings = getSharedPreferences("lastdevice",MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("lastdeviceip", ipString);
                editor.apply();
                vDevListAdapt.notifyDataSetChanged(); //marks the DeviceList for Update
            }
        };

        private final DialogInterface.OnClickListener onNoClick = (dialog, which) -> {
            //Do nothing.
        };

        public void onClick(View view) {
            //Online-Search IP-Addresses
            Context lcAppContext = Main_Activity.this.getApplicationContext();
            Context lcActContext = Main_Activity.this;
            WifiManager lcWifi = (WifiManager) lcAppContext.getSystemService(Context.WIFI_SERVICE);
            // The multicast lock lets the Wi-Fi interface pass multicast packets to the app while
            // it is held. It is held only across the UDPSearch constructor, whose results are read
            // as soon as it returns.
            WifiManager.MulticastLock mLock = Objects.requireNonNull(lcWifi).createMulticastLock("lock");
            mLock.acquire();
            UDPSearch UDPsrch = new UDPSearch(datDevList.getIDList());
            mLock.release();
            UDPDevList = UDPsrch.results;

            //Create view
            View dialogView = Main_Activity.this.getLayoutInflater().inflate(R.layout.dialog_add_device, null);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(lcActContext);
            alertDialog.setView(dialogView);
            alertDialog.setTitle("Add IP-address of device");
            alertDialog.setPositiveButton(R.string.main_yes, onYesClick);
            alertDialog.setNegativeButton(R.string.main_no, onNoClick);

            ipSegment_1 = dialogView.findViewById(R.id.ip_in_1);
            ipSegment_2 = dialogView.findViewById(R.id.ip_in_2);
            ipSegment_3 = dialogView.findViewById(R.id.ip_in_3);
            ipSegment_4 = dialogView.findViewById(R.id.ip_in_4);
            ipSegment_1.setText(R.string.ip1);
            ipSegment_2.setText(R.string.ip2);
            ipSegment_3.setText(R.string.ip3);
            ipSegment_4.setText(R.string.ip4);

            // The filters are set after the preset text, so the resource strings are written
            // without the 0..255 check. Later typing, and the setText calls made when a UDP result
            // is picked, do pass through it.
            ipSegment_1.setFilters(new InputFilter[] { new IPSegmentInputFilter()});
            ipSegment_2.setFilters(new InputFilter[] { new IPSegmentInputFilter()});
            ipSegment_3.setFilters(new InputFilter[] { new IPSegmentInputFilter()});
            ipSegment_4.setFilters(new InputFilter[] { new IPSegmentInputFilter()});

            //Fill ListView with available devices
            View_Handler_addDev udpListViewAdapter =
                    new View_Handler_addDev(UDPDevList);
            ListView udpListView = dialogView.findViewById(R.id.udp_results);
            udpListView.setOnItemClickListener((parent, view1, position, id) -> {
                String[] separated = UDPDevList.get(position).ip_address.split("\\.");
                ipSegment_1.setText(separated[0]);
                ipSegment_2.setText(separated[1]);
                ipSegment_3.setText(separated[2]);
                ipSegment_4.setText(separated[3]);
            });
            udpListView.setAdapter(udpListViewAdapter);

            TextView autoHeadding = dialogView.findViewById(R.id.ownheadd);
            // With no search results, the list and its heading are hidden, leaving only the manual
            // fields.
            if (UDPDevList.size()==0) {
                udpListView.setVisibility(View.GONE);
                autoHeadding.setVisibility(View.GONE);
            } else {
                udpListView.setVisibility(View.VISIBLE);
                autoHeadding.setVisibility(View.VISIBLE);
            }
            alertDialog.show();
        }
    };

    /**
     * Builds the main view from scratch: the add and delete buttons, the horizontal device icon
     * list and the function buttons, each with a fresh adapter over the one datDevList. It is
     * called from onCreate, onPause, Back and each sub-menu's back button.
     */
    private void goMenueMain() {
        canClose = true;
        if (datDevList != null) for (MOP_Device lcDev : datDevList) {
            // The sub-menus replace the selected device's state listener with their own. This puts
            // back the main-view one, which toggles the function buttons and redraws the device
            // icons, also on a device that onPause has just unselected. Unlike the listener set in
            // addDevice, it does not check fPollOK.
            lcDev.fStateListener = () -> {
                // State-Log -> Konnect
                vFnkListAdapt.setVisible(false);
                if (   (datDevList.getSelDev() != null)
                    && (datDevList.getSelDev().fDevType != MOP_Device.tDeviceType.dtNone) ) {
                     vFnkListAdapt.setVisible(true);
                }
                vDevListAdapt.notifyDataSetChanged();
            };
        }
        // Inflating the layout replaces the whole view tree, so each recycler below needs a new
        // adapter. The listeners set above read vFnkListAdapt and vDevListAdapt only when they
        // run, so they use the adapters made here.
        setContentView(R.layout.main_view);
        //Init Button-List as recycler view
        RecyclerView vMainButtons = findViewById(R.id.MainBtnList);
        // The true argument is reverseLayout, so the main buttons stack from the bottom up, with
        // the add button lowest.
        RecyclerView.LayoutManager vMainButtonsLay = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,true);
        viewMainBtnList = new ViewMainBtnList();
        viewMainBtnList.AddButton(new ViewMainBtnList.MainBtn(ViewMainBtnList.BtnType.mbtAddDev,onBtnAddListener,true));
        // The delete button shows only while a device is selected.
        viewMainBtnList.AddButton(new ViewMainBtnList.MainBtn(ViewMainBtnList.BtnType.mbtDelDev,onDelListener,
                (datDevList != null) && (datDevList.getSelDev() != null)));
        vMainButtons.setHasFixedSize(true);
        vMainButtons.setLayoutManager(vMainButtonsLay);
        vMainButtons.setAdapter(viewMainBtnList);
        //Init data to device-List
        if (datDevList == null) {
            // Made only once; later calls reuse it, so the devices and the selection survive every
            // menu change.
            datDevList = new MOP_Device_List();
        }
        //Init Devices-List as recycler view
        RecyclerView vDevList = findViewById(R.id.dev_List);
        RecyclerView.LayoutManager vDevListLay = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);

        vDevListAdapt = new ViewDevIconList(datDevList);
        vDevListAdapt.setOnItemClickListener(onDevClkListener);
        vDevList.setHasFixedSize(true);
        vDevList.setLayoutManager(vDevListLay);
        vDevList.setAdapter(vDevListAdapt);
        //Init Function-List
        RecyclerView vFnkList = findViewById(R.id.func_list);
        RecyclerView.LayoutManager vFnkListLay = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        vFnkListAdapt = new ViewFnkButtonList();
        // All four buttons start hidden; setVisible below shows them together if the selected
        // device's type is known.
        vFnkListAdapt.AddButton(new ViewFnkButtonList.FuncBtn(ViewFnkButtonList.FuncType.fiPrint,onFnkBtnPrintClick,false));
        vFnkListAdapt.AddButton(new ViewFnkButtonList.FuncBtn(ViewFnkButtonList.FuncType.fiStatus,onFnkBtnStatusClick,false));
        vFnkListAdapt.AddButton(new ViewFnkButtonList.FuncBtn(ViewFnkButtonList.FuncType.fiInfo,onFnkBtnInfoClick,false));
        vFnkListAdapt.AddButton(new ViewFnkButtonList.FuncBtn(ViewFnkButtonList.FuncType.fiSettings,onFnkBtnParamClick,false));
        vFnkList.setHasFixedSize(true);
        vFnkList.setLayoutManager(vFnkListLay);
        vFnkList.setAdapter(vFnkListAdapt);
        if (   (datDevList.getSelDev() != null)
            && (datDevList.getSelDev().fDevType != MOP_Device.tDeviceType.dtNone) ) {
            vFnkListAdapt.setVisible(true);
        }
        // Redraws all three lists so they show the visibility and selection set above.
        viewMainBtnList.notifyDataSetChanged();
        vDevListAdapt.notifyDataSetChanged();
        vFnkListAdapt.notifyDataSetChanged();
    }

    /**
     * Delete button: asks for confirmation showing the selected ID, then removes the selected
     * device and hides the delete and function buttons.
     */
    private final View.OnClickListener onDelListener = new View.OnClickListener() {
        private final DialogInterface.OnClickListener onYesClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                datDevList.remSelDev();
                vFnkListAdapt.setVisible(false);
                viewMainBtnList.setVisible(ViewMainBtnList.BtnType.mbtDelDev,false);
                vDevListAdapt.notifyDataSetChanged(); //marks the DeviceList for Update
            }
        };

        private final DialogInterface.OnClickListener onNoClick = (dialog, which) -> {
            //Do nothing.
        };

        public void onClick(View view) {
            new AlertDialog.Builder(Main_Activity.this)
                .setTitle(R.string.dialog_2_text_1)
                .setMessage(datDevList.getSelID())
                .setPositiveButton(R.string.main_yes, onYesClick)
                .setNegativeButton(R.string.main_no,  onNoClick)
                .show();
        }
    };

    private final ViewDevIconList.onIconClickListener onDevClkListener
            = new ViewDevIconList.onIconClickListener() {
        public void onItemClick(int aIndex) {
            // Tapping the icon that is already selected unselects it and hides the delete and
            // function buttons. Tapping another icon selects that one, and the function buttons
            // show only if its type is known.
            if (datDevList.getPos() == aIndex) {
                datDevList.unselect();
                viewMainBtnList.setVisible(ViewMainBtnList.BtnType.mbtDelDev,false);
                vFnkListAdapt.setVisible(false);
            } else {
                datDevList.select(aIndex);
                viewMainBtnList.setVisible(ViewMainBtnList.BtnType.mbtDelDev,true);
                vFnkListAdapt.setVisible(datDevList.getSelDev().fDevType != MOP_Device.tDeviceType.dtNone);
            }
            vDevListAdapt.notifyDataSetChanged();
        }

    };

    /**
     * Each of the four function buttons clears the main-view state listener, refreshes the
     * selected device and opens its sub-menu. Clearing first leaves no main-view listener to
     * update the main-view adapters that are about to be replaced; the sub-menu installs its own
     * listener at its end.
     */
    private final View.OnClickListener onFnkBtnPrintClick = new View.OnClickListener() {
        public void onClick(View view) {
            // Print Menue open
            datDevList.getSelDev().fStateListener = null;
            datDevList.getSelDev().RefreshDevice();
            goMenuePrint();
        }
    };

    private final View.OnClickListener onFnkBtnParamClick = new View.OnClickListener() {
        public void onClick(View view) {
            // Param Menue open
            datDevList.getSelDev().fStateListener = null;
            datDevList.getSelDev().RefreshDevice();
            goMenueParam();
        }
    };

    private final View.OnClickListener onFnkBtnInfoClick = new View.OnClickListener() {
        public void onClick(View view) {
            // Info Menue open
            datDevList.getSelDev().fStateListener = null;
            datDevList.getSelDev().RefreshDevice();
            goMenueInfo();
        }
    };

    private final View.OnClickListener onFnkBtnStatusClick = new View.OnClickListener() {
        public void onClick(View view) {
            // Status Menue open
            datDevList.getSelDev().fStateListener = null;
            datDevList.getSelDev().RefreshDevice();
            goMenueStatus();
        }
    };

    /**
     * Print sub-menu: a label list backed by View_Handler_Print, a preview image, start, pause and
     * stop buttons, and the single device icon. The device's current preview is shown on entry,
     * picking a label shows that label's preview, and the current preview comes back when the
     * adapter's snackbar is dismissed by a dismiss call.
     */
    private void goMenuePrint() {
        canClose = false;
        setContentView(R.layout.menue_print);
        final View.OnClickListener Ongoback = v -> goMenueMain();
        ImageButton btn_back = findViewById(R.id.backbtn);
        btn_back.setOnClickListener(Ongoback);
        final AdapterView.OnItemClickListener onLabelClick = (arg0, v, position, id) -> {
            //set selected label
            mPrintAdapter.setselected(position);

            ImageView preview1 = findViewById(R.id.preview);
            Drawable lcImg1 = datDevList.getSelDev().getpreview(mPrintAdapter.getselected());
            // A null preview leaves the image already shown.
            if (lcImg1 != null) {
                preview1.setImageDrawable(lcImg1);
            }
        };

        // Each print action looks up the layoutprint view from the current layout at click time.
        final View.OnClickListener OnContinueClick = v -> mPrintAdapter.printselected(getApplicationContext(), findViewById(R.id.layoutprint));
        final View.OnClickListener OnPauseClick = v -> mPrintAdapter.pauseprint(findViewById(R.id.layoutprint));
        final View.OnClickListener OnStopClick = v -> mPrintAdapter.stopprint(findViewById(R.id.layoutprint));
        final Snackbar.Callback onCloseSnack =
                new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        // Only a dismissal made by calling dismiss puts the current preview back;
                        // timeouts, swipes and other events leave the image as it is.
                        if (event == DISMISS_EVENT_MANUAL) {
                            ImageView preview = findViewById(R.id.preview);
                            Drawable lcImg = datDevList.getSelDev().getActpreview();
                            if (lcImg != null) {
                                preview.setImageDrawable(lcImg);
                            }
                        }
                    }
                };

        ((TextView)findViewById(R.id.men_title)).setText(R.string.fnk_print);
        ImageView preview = findViewById(R.id.preview);
        Drawable lcImg = datDevList.getSelDev().getActpreview();
        if (lcImg != null) {
            preview.setImageDrawable(lcImg);
        }

        mPrintAdapter = new View_Handler_Print(datDevList.getSelDev(), onCloseSnack );
        ParamItemsView = findViewById(R.id.statuslist);
        ParamItemsView.setAdapter(mPrintAdapter);
        ParamItemsView.setDivider(null);
        ParamItemsView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        ParamItemsView.setSelector(R.color.dev_selected);
        ParamItemsView.setOnItemClickListener(onLabelClick);
        mPrintAdapter.notifyDataSetChanged();

        ImageButton btn_print = findViewById(R.id.btn_start_print);
        btn_print.setOnClickListener(OnContinueClick);
        ImageButton btn_pause = findViewById(R.id.btn_pause_print);
        btn_pause.setOnClickListener(OnPauseClick);
        ImageButton btn_stop = findViewById(R.id.btn_stop_print);
        btn_stop.setOnClickListener(OnStopClick);

        vDevListSingle = findViewById(R.id.deviconrec);
        vDevListLaySingle = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        vDevListAdaptSingle = new ViewDevIconList(datDevList.getSelDev());
        // Taps on the single icon do nothing in the sub-menus.
        vDevListAdaptSingle.setOnItemClickListener(realindex -> {} );
        vDevListSingle.setHasFixedSize(true);
        vDevListSingle.setLayoutManager(vDevListLaySingle);
        vDevListSingle.setAdapter(vDevListAdaptSingle);
        // Installed last because it uses vDevListAdaptSingle and mPrintAdapter, both made above.
        // It stays until goMenueMain replaces it.
        datDevList.getSelDev().fStateListener = () -> {
            vDevListAdaptSingle.notifyDataSetChanged();
            mPrintAdapter.notifyDataSetChanged();
        };
    }

    /**
     * Info sub-menu: lists the selected device's fConfig items together with its device type.
     * Tapping an item marks it active and redraws the list.
     */
    private void goMenueInfo() {
        canClose = false;
        setContentView(R.layout.menue_info);
        final View.OnClickListener Ongoback = v -> goMenueMain();
        ImageButton btn_back = findViewById(R.id.backbtn);
        btn_back.setOnClickListener(Ongoback);
        ((TextView)findViewById(R.id.men_title)).setText(R.string.fnk_info);
        mInfoAdapter = new View_Handler_DevInfo(this, datDevList.getSelDev().fConfig.getItemList(),datDevList.getSelDev().fDevType);
        ParamItemsView = findViewById(R.id.statuslist);
        ParamItemsView.setDivider(null);
        ParamItemsView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        ParamItemsView.setAdapter(mInfoAdapter);
        ParamItemsView.setOnItemClickListener((arg0, v, position, id) -> {
            mInfoAdapter.setactive(position);
            mInfoAdapter.notifyDataSetChanged();
        } );
        mInfoAdapter.notifyDataSetChanged();

        vDevListSingle = findViewById(R.id.deviconrec);
        vDevListLaySingle = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        vDevListAdaptSingle = new ViewDevIconList(datDevList.getSelDev());
        vDevListAdaptSingle.setOnItemClickListener(realindex -> {} );
        vDevListSingle.setHasFixedSize(true);
        vDevListSingle.setLayoutManager(vDevListLaySingle);
        vDevListSingle.setAdapter(vDevListAdaptSingle);
        datDevList.getSelDev().fStateListener = () -> vDevListAdaptSingle.notifyDataSetChanged();
    }

    /**
     * Status sub-menu over the selected device's fStatus1 items; tapping an item only redraws the
     * list.
     */
    private void goMenueStatus() {
        canClose = false;
        setContentView(R.layout.menue_status);
        final View.OnClickListener Ongoback = v -> goMenueMain();
        ImageButton btn_back = findViewById(R.id.backbtn);
        btn_back.setOnClickListener(Ongoback);
        ((TextView)findViewById(R.id.men_title)).setText(R.string.fnk_status);
        mStatusAdapter = new View_Handler_Status1(this, datDevList.getSelDev().fStatus1.getItemList());
        ParamItemsView = findViewById(R.id.statuslist);
        ParamItemsView.setDivider(null);
        ParamItemsView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        ParamItemsView.setAdapter(mStatusAdapter);
        ParamItemsView.setOnItemClickListener((arg0, v, position, id) -> mStatusAdapter.notifyDataSetChanged() );
        mStatusAdapter.notifyDataSetChanged();

        vDevListSingle = findViewById(R.id.deviconrec);
        vDevListLaySingle = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        vDevListAdaptSingle = new ViewDevIconList(datDevList.getSelDev());
        vDevListAdaptSingle.setOnItemClickListener(realindex -> {} );
        vDevListSingle.setHasFixedSize(true);
        vDevListSingle.setLayoutManager(vDevListLaySingle);
        vDevListSingle.setAdapter(vDevListAdaptSingle);
        // Besides the sub-menu lists, this also redraws viewMainBtnList, the adapter built by the
        // last goMenueMain.
        datDevList.getSelDev().fStateListener = () -> {
            vDevListAdaptSingle.notifyDataSetChanged();
            mStatusAdapter.notifyDataSetChanged();
            viewMainBtnList.notifyDataSetChanged();
        };
    }

    /**
     * Settings sub-menu over the selected device's fParam1 items. View_Handler_Parameter also
     * receives the device itself, and a tap passes the position to changeItem.
     */
    private void goMenueParam() {
        canClose = false;
        setContentView(R.layout.menue_param);
        final View.OnClickListener Ongoback = v -> goMenueMain();
        ImageButton btn_back = findViewById(R.id.backbtn);
        btn_back.setOnClickListener(Ongoback);
        ((TextView)findViewById(R.id.men_title)).setText(R.string.fnk_settings);

        mParamAdapter = new View_Handler_Parameter(this, datDevList.getSelDev().fParam1.getItemList(), datDevList.getSelDev());
        ParamItemsView = findViewById(R.id.statuslist);
        ParamItemsView.setDivider(null);
        ParamItemsView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        ParamItemsView.setAdapter(mParamAdapter);
        ParamItemsView.setOnItemClickListener((arg0, v, position, id) -> mParamAdapter.changeItem(position));
        mParamAdapter.notifyDataSetChanged();

        vDevListSingle = findViewById(R.id.deviconrec);
        vDevListLaySingle = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        vDevListAdaptSingle = new ViewDevIconList(datDevList.getSelDev());
        vDevListAdaptSingle.setOnItemClickListener(realindex -> {} );
        vDevListSingle.setHasFixedSize(true);
        vDevListSingle.setLayoutManager(vDevListLaySingle);
        vDevListSingle.setAdapter(vDevListAdaptSingle);
        datDevList.getSelDev().fStateListener = () -> vDevListAdaptSingle.notifyDataSetChanged() ;
    }

    /**
     * Returning true makes the inflated menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is reported as handled without doing anything; other items go to the
        // superclass.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
