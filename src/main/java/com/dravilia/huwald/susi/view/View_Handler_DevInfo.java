/*
 * Adapts a device configuration list into a collapsible, three-section list of labelled settings.
 * The constructor reads the main head technology from the item with FID 13, then builds a fixed
 * sequence of section headers and data rows taken from chosen positions of the configuration list.
 * getView always draws headers, but draws a data row only when its section matches selectedID;
 * other rows get an empty layout. setactive changes selectedID, and DataToString turns each item's
 * FID and current value into a heading and a value text, using the device type and head
 * technology.
 */
package com.dravilia.huwald.susi.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilia.huwald.susi.R;
import com.dravilia.huwald.susi.core.MOP_Device;
import com.dravilia.huwald.susi.core.param_Item;
import com.dravilia.huwald.susi.core.param_Item_Bool;
import com.dravilia.huwald.susi.core.param_Item_Int;

import java.util.ArrayList;
import java.util.Iterator;

public class View_Handler_DevInfo extends BaseAdapter {
    /**
     * Decides which heading, if any, DataToString uses for FIDs 8, 9, 13 and 14.
     */
    private final MOP_Device.tDeviceType FDevType;
    private final Context fContext;
    private final ArrayList<tViewItem> mViewList;
    /**
     * Section whose data rows are shown; 0 means none is open, since headers use IDs 1 to 3.
     */
    private int selectedID;
    /**
     * Stays null when no item has FID 13; then FID 11 matches neither branch in DataToString and
     * its row is drawn empty.
     */
    private MOP_Device.tHeadTech FMainTech;

    public View_Handler_DevInfo(Context context, ArrayList<param_Item> lcConfig, MOP_Device.tDeviceType ADevType) {
        param_Item lcItem;
        param_Item_Int lcIntItem;
        int lcTecID;
        FDevType = ADevType;
        fContext = context;
        selectedID = 1; // Section Machine Info

        // get Mainhead technoligy
        for (Iterator<param_Item> it = lcConfig.iterator(); it.hasNext(); ) {
            lcItem = it.next();
            if (lcItem.FID == 13) {
                lcIntItem = (param_Item_Int) lcItem;
                lcTecID = lcIntItem.getValAkt();

                // Codes 0 to 5 pick a head technology and anything else gives htnone; for example
                // a value of 4 selects htHPMK2.
                switch (lcTecID) {
                    case 0:
                        FMainTech = MOP_Device.tHeadTech.htHP;
                        break;
                    case 1:
                        FMainTech = MOP_Device.tHeadTech.htMX;
                        break;
                    case 2:
                        FMainTech = MOP_Device.tHeadTech.htLX;
                        break;
                    case 3:
                        FMainTech = MOP_Device.tHeadTech.htXR;
                        break;
                    case 4:
                        FMainTech = MOP_Device.tHeadTech.htHPMK2;
                        break;
                    case 5:
                        FMainTech = MOP_Device.tHeadTech.htSX;
                        break;
                    default:
                        FMainTech = MOP_Device.tHeadTech.htnone;
                        break;
                }
            }
        }

        // Row order here is the display order, and each data row takes the lcConfig entry at a
        // fixed position, so lcConfig needs at least 17 entries or get throws
        // IndexOutOfBoundsException. Section 1 shows positions 15, 10, 11 and 12; section 2 shows
        // positions 0, 16, 5 to 9, 13 and 14; section 3 shows positions 1 to 4.
        mViewList = new ArrayList<>();
        mViewList.add(new tViewItem(tViewType.vtsection, 1, null));
        mViewList.add(new tViewItem(tViewType.vtdata, 1, lcConfig.get(15)));
        mViewList.add(new tViewItem(tViewType.vtdata, 1, lcConfig.get(10)));
        mViewList.add(new tViewItem(tViewType.vtdata, 1, lcConfig.get(11)));
        mViewList.add(new tViewItem(tViewType.vtdata, 1, lcConfig.get(12)));
        mViewList.add(new tViewItem(tViewType.vtsection, 2, null));
        mViewList.add(new tViewItem(tViewType.vtdata, 2, lcConfig.get(0)));
        mViewList.add(new tViewItem(tViewType.vtdata, 2, lcConfig.get(16)));
        mViewList.add(new tViewItem(tViewType.vtdata, 2, lcConfig.get(5)));
        mViewList.add(new tViewItem(tViewType.vtdata, 2, lcConfig.get(6)));
        mViewList.add(new tViewItem(tViewType.vtdata, 2, lcConfig.get(7)));
        mViewList.add(new tViewItem(tViewType.vtdata, 2, lcConfig.get(8)));
        mViewList.add(new tViewItem(tViewType.vtdata, 2, lcConfig.get(9)));
        mViewList.add(new tViewItem(tViewType.vtdata, 2, lcConfig.get(13)));
        mViewList.add(new tViewItem(tViewType.vtdata, 2, lcConfig.get(14)));
        mViewList.add(new tViewItem(tViewType.vtsection, 3, null));
        mViewList.add(new tViewItem(tViewType.vtdata, 3, lcConfig.get(1)));
        mViewList.add(new tViewItem(tViewType.vtdata, 3, lcConfig.get(2)));
        mViewList.add(new tViewItem(tViewType.vtdata, 3, lcConfig.get(3)));
        mViewList.add(new tViewItem(tViewType.vtdata, 3, lcConfig.get(4)));
    }

    /**
     * Touching the header of the open section closes it; touching any other row opens that row's
     * section. With selectedID 1, position 0 (header 1) gives 0, while position 5 (header 2) or
     * position 6 (a section 2 row) gives 2. The list is not redrawn here.
     */
    public void setactive(int position) {
        // The header check matters: touching a data row of the open section leaves it open rather
        // than closing it.
        if ((selectedID == mViewList.get(position).sectionID) && (mViewList.get(position).Viewtype == tViewType.vtsection)) {
            // switch off
            selectedID = 0;
        } else {
            selectedID = mViewList.get(position).sectionID;
        }

    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public Object getItem(int i) {
        return mViewList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {


        // This inflated view survives only for a data row whose item is null; headers and other
        // data rows replace it below. Because of that, a recycled view is never reused.
        if (view == null)
            view = LayoutInflater.from(fContext).inflate(R.layout.list_entry_text, viewGroup, false);

        tViewItem lcVItem = mViewList.get(position);
        // Headers are drawn whatever selectedID is, so the section titles stay visible while their
        // rows are collapsed.
        if (lcVItem.Viewtype == tViewType.vtsection) {
            view = LayoutInflater.from(fContext).inflate(R.layout.list_entry_section, viewGroup, false);
            TextView ViewHeadding;
            ImageView secIcon;
            ViewHeadding = view.findViewById(R.id.secheadding);
            secIcon = view.findViewById(R.id.secicon);
            // A sectionID outside 1 to 3 keeps the layout's default title and icon.
            switch (lcVItem.sectionID) {
                case 1:
                    ViewHeadding.setText(R.string.info_sec_if);
                    secIcon.setImageResource(R.mipmap.icon_info);
                    break;
                case 2:
                    ViewHeadding.setText(R.string.info_sec_perf);
                    secIcon.setImageResource(R.mipmap.icon_perform);
                    break;
                case 3:
                    ViewHeadding.setText(R.string.info_sec_field);
                    secIcon.setImageResource(R.mipmap.icon_field);
                    break;
                default:
                    break;
            }
        } else {
            if (lcVItem.viewItem != null) {
                view = LayoutInflater.from(fContext).inflate(R.layout.list_entry_text, viewGroup, false);
                // Rows of a closed section become null here, and the check below swaps in the
                // empty layout, which collapses the section.
                if (lcVItem.sectionID == selectedID) {
                    view = DataToString(view, lcVItem.viewItem);
                } else view = null;
            }
        }
        // Also catches the null that DataToString returns for an FID that does not apply to this
        // device type or head technology.
        if (view == null)
            view = LayoutInflater.from(fContext).inflate(R.layout.list_entry_empty, viewGroup, false);

        return view;
    }

    /**
     * The value index comes from the item: a bool gives 0 or 1, an int gives its current value,
     * and any other type keeps 0. The FID then picks a heading string and a value string array,
     * and the index selects the text. Returns null when the FID has no heading for this device. If
     * the layout lacks the heading view, the view is returned untouched.
     */
    private View DataToString(View view, param_Item AItem) {
        int lcIdx = 0;
        param_Item_Bool lcBoolItem;
        param_Item_Int lcIntItem;
        TextView ViewHeadding;
        TextView ViewValue;
        String lcHeadding;
        String lcValue = "";
        String[] lcValues;

        ViewHeadding = view.findViewById(R.id.ownheadd);
        ViewValue = view.findViewById(R.id.value);

        if (ViewHeadding != null) {
            if (AItem.FParamType == param_Item.tParamType.ptBool) {
                lcBoolItem = (param_Item_Bool) AItem;
                if (lcBoolItem.FValAkt) {
                    lcIdx = 1;
                } else {
                    lcIdx = 0;
                }
            }
            if (AItem.FParamType == param_Item.tParamType.ptInt) {
                lcIntItem = (param_Item_Int) AItem;
                lcIdx = lcIntItem.getValAkt();
            }


            // The heading and value array are chosen by the item's FID, not by its position in
            // lcConfig or in the list.
            switch (AItem.FID) {
                case 0:
                    lcHeadding = view.getResources().getString(R.string.confSpeedHead);
                    lcValues = view.getResources().getStringArray(R.array.confSpeedVal);
                    break;
                case 1:
                    lcHeadding = view.getResources().getString(R.string.confCounterHead);
                    lcValues = view.getResources().getStringArray(R.array.confCounterVal);
                    break;
                case 2:
                    lcHeadding = view.getResources().getString(R.string.confDateTimeHead);
                    lcValues = view.getResources().getStringArray(R.array.confDateTimeVal);
                    break;
                case 3:
                    lcHeadding = view.getResources().getString(R.string.confVarHead);
                    lcValues = view.getResources().getStringArray(R.array.confVarVal);
                    break;
                case 4:
                    lcHeadding = view.getResources().getString(R.string.confBarHead);
                    lcValues = view.getResources().getStringArray(R.array.confBarVal);
                    break;
                case 5:
                    lcHeadding = view.getResources().getString(R.string.confPassHead);
                    lcValues = view.getResources().getStringArray(R.array.confPassVal);
                    break;
                case 6:
                    lcHeadding = view.getResources().getString(R.string.confUSBHead);
                    lcValues = view.getResources().getStringArray(R.array.confUSBVal);
                    break;
                case 7:
                    lcHeadding = view.getResources().getString(R.string.confTCPHead);
                    lcValues = view.getResources().getStringArray(R.array.confTCPVal);
                    break;
                case 8:
                    // FID 8 is labelled differently on X1Jet and iJet devices. Any other device
                    // type gets no row.
                    if (FDevType == MOP_Device.tDeviceType.dtX1Jet) {
                        lcHeadding = view.getResources().getString(R.string.confCStHead);
                        lcValues = view.getResources().getStringArray(R.array.confCStVal);
                    } else if (FDevType == MOP_Device.tDeviceType.dtiJet) {
                        lcHeadding = view.getResources().getString(R.string.confBTHead);
                        lcValues = view.getResources().getStringArray(R.array.confBTVal);
                    } else
                        return null;
                    break;
                case 9:
                    // FID 9 likewise has one heading for iJet and another for X1Jet; other device
                    // types return null.
                    if (FDevType == MOP_Device.tDeviceType.dtiJet) {
                        lcHeadding = view.getResources().getString(R.string.confIOHead);
                        lcValues = view.getResources().getStringArray(R.array.confIOVal);
                    } else if (FDevType == MOP_Device.tDeviceType.dtX1Jet) {
                        lcHeadding = view.getResources().getString(R.string.confHMIHead);
                        lcValues = view.getResources().getStringArray(R.array.confHMIVal);
                    } else
                        return null;
                    break;
                case 10:
                    lcHeadding = view.getResources().getString(R.string.confDemoHead);
                    lcValues = view.getResources().getStringArray(R.array.confDemoVal);
                    break;
                case 11:
                    // FID 11 depends on the head technology read in the constructor: HP and HPMK2
                    // share one heading, LX has its own, and every other case hides the row.
                    if ((FMainTech == MOP_Device.tHeadTech.htHP) || (FMainTech == MOP_Device.tHeadTech.htHPMK2)) {
                        lcHeadding = view.getResources().getString(R.string.confCCHead);
                        lcValues = view.getResources().getStringArray(R.array.confCCVal);
                    } else if (FMainTech == MOP_Device.tHeadTech.htLX) {
                        lcHeadding = view.getResources().getString(R.string.confNWCHead);
                        lcValues = view.getResources().getStringArray(R.array.confNWCVal);
                    } else
                        return null;
                    break;
                case 12:
                    lcHeadding = view.getResources().getString(R.string.confLenHead);
                    lcValues = view.getResources().getStringArray(R.array.confLenVal);
                    break;
                case 13:
                    lcHeadding = view.getResources().getString(R.string.confTechHead);
                    // On X2Jet and X4Jet the technology heading is marked as channel 1, because
                    // those devices also show a channel 2 row for FID 14.
                    if ((FDevType == MOP_Device.tDeviceType.dtX2Jet) || (FDevType == MOP_Device.tDeviceType.dtX4Jet))
                        lcHeadding += " " + view.getResources().getString(R.string.confChan1);
                    lcValues = view.getResources().getStringArray(R.array.confTechVal);
                    break;
                case 14:
                    // The channel 2 row uses the same value array as FID 13, but it appears only
                    // on the two-channel device types.
                    if ((FDevType == MOP_Device.tDeviceType.dtX2Jet) || (FDevType == MOP_Device.tDeviceType.dtX4Jet)) {
                        lcHeadding = view.getResources().getString(R.string.confTechHead) + " " + view.getResources().getString(R.string.confChan2);
                        lcValues = view.getResources().getStringArray(R.array.confTechVal);
                    } else
                        return null;
                    break;
                case 15:
                    lcHeadding = view.getResources().getString(R.string.confPresetHead);
                    lcValues = view.getResources().getStringArray(R.array.confPresetVal);
                    break;
                case 16:
                    lcHeadding = view.getResources().getString(R.string.confVertHead);
                    lcValues = view.getResources().getStringArray(R.array.confVertVal);
                    break;
                default:
                    return null;
            }
            // An index at or beyond the array's end shows a blank value. For example, an int value
            // of 3 with a three-entry array gives an empty string instead of a lookup.
            if (lcIdx < lcValues.length)
                lcValue = lcValues[lcIdx];
            else
                lcValue = "";

            // Both texts are set only after a heading was found; every path without a heading has
            // already returned null.
            ViewHeadding.setText(lcHeadding);
            ViewValue.setText(lcValue);
        }
        return view;
    }

    /**
     * A header row opens or closes a section, and a data row shows one configuration item.
     */
    private enum tViewType {vtsection, vtdata}

    /**
     * One list row. sectionID is the section number (1 to 3), shared by a header and its data
     * rows. viewItem is null for headers.
     */
    static class tViewItem {
        /**
         * Decides which layout getView inflates, and whether setactive may close the section on a
         * touch.
         */
        final tViewType Viewtype;
        final int sectionID;
        final param_Item viewItem;

        tViewItem(tViewType Type, int SectionID, param_Item Item) {
            Viewtype = Type;
            sectionID = SectionID;
            viewItem = Item;
        }
    }

}
