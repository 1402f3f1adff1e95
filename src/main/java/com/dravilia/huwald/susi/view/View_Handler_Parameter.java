/*
 * Feeds an Android ListView with a fixed two-section list of device parameters and lets the user
 * edit them through dialogs. The constructor builds mViewList once: for each of the two sections,
 * a header row followed by its data rows, each data row holding a param_Item taken from the device
 * value list. getView always renders headers, but renders data rows only when their section is the
 * expanded one; getTransString turns a param_Item into heading, unit and display text. changeItem,
 * called with a clicked position, either toggles the expanded section or opens the bool/list,
 * integer or decimal dialog that getTransString selects. Confirming a dialog writes the new value
 * into the param_Item, sends it with fDevice.sendsingleparam and refreshes the list.
 */
package com.dravilia.huwald.susi.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravilia.huwald.susi.R;
import com.dravilia.huwald.susi.core.MOP_Device;
import com.dravilia.huwald.susi.core.dev_data_MG_cmd;
import com.dravilia.huwald.susi.core.param_Item;
import com.dravilia.huwald.susi.core.param_Item_Bool;
import com.dravilia.huwald.susi.core.param_Item_Int;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * used to connect what is shown on parameter list on Main activity with real data
 * implementation is done by factory pattern
 */
public class View_Handler_Parameter extends BaseAdapter {

    /**
     * abstract of 1 view entry
     */
    static class tViewItem {
        /**
         * Either vtsection for a header row, whose viewItem is null, or vtdata for a parameter
         * row.
         */
        final tViewType Viewtype;
        /**
         * Section the row belongs to; a header and its rows share it, and it is compared with
         * selectedID to decide whether a data row is shown.
         */
        final int sectionID;
        /**
         * Parameter shown and edited by the row; the edit dialogs change this object in place, so
         * the entry in the list handed to the constructor changes with it.
         */
        final param_Item viewItem;

        /**
         * constructor of view group
         *
         * @param Type type of view item
         * @param SectionID section the entry belongs to
         * @param Item view item
         */
        tViewItem(tViewType Type, int SectionID, param_Item Item) {
            Viewtype = Type;
            sectionID = SectionID;
            viewItem = Item;
        }
    }

    /**
     * SEC_off matches no row's sectionID, so every data row renders empty while it is selected.
     */
    private static final int SEC_off = 0;
    private static final int SEC_1 = 1;
    private static final int SEC_2 = 2;

    /**
     * Receives each confirmed change through sendsingleparam.
     */
    private final MOP_Device fDevice;
    /**
     * Used to inflate every row layout and dialog and to read string resources.
     */
    private final Context fContext;

    /**
     * values which should be shown in program
     */
    private final ArrayList<tViewItem> mViewList;

    /**
     * currently expanded section
     */
    private int selectedID = SEC_1;

    /**
     * generates elements to be shown in MainActivty
     * @param context link to parent activity
     * @param Values parameter values of the device
     * @param ADevice hosting data
     */
    public View_Handler_Parameter(Context context, ArrayList<param_Item> Values, MOP_Device ADevice)  {
        super();
        fDevice = ADevice;
        fContext = context;
        mViewList = new ArrayList<>();
        // Row order here is the ListView order: position 0 is the first header, positions 1 to 8
        // its rows, position 9 the second header and positions 10 to 16 its rows, 17 rows in all.
        // Each Values.get uses the command's place, so Values must hold an entry at every place
        // used.
        mViewList.add(new tViewItem(tViewType.vtsection, SEC_1, null));
        mViewList.add(new tViewItem(tViewType.vtdata, SEC_1, Values.get(dev_data_MG_cmd.PARDelay.place)));
        mViewList.add(new tViewItem(tViewType.vtdata, SEC_1, Values.get(dev_data_MG_cmd.PARSpeed.place)));
        mViewList.add(new tViewItem(tViewType.vtdata, SEC_1, Values.get(dev_data_MG_cmd.PARZoom.place)));
        mViewList.add(new tViewItem(tViewType.vtdata, SEC_1, Values.get(dev_data_MG_cmd.PARDir.place)));
        mViewList.add(new tViewItem(tViewType.vtdata, SEC_1, Values.get(dev_data_MG_cmd.PARUpDown.place)));
        mViewList.add(new tViewItem(tViewType.vtdata, SEC_1, Values.get(dev_data_MG_cmd.PARMirr.place)));
        mViewList.add(new tViewItem(tViewType.vtdata, SEC_1, Values.get(dev_data_MG_cmd.PARRptDist.place)));
        mViewList.add(new tViewItem(tViewType.vtdata, SEC_1, Values.get(dev_data_MG_cmd.PARRpt.place)));

        // Starts the second section; adding or removing a row anywhere above shifts every later
        // position passed to changeItem and getView.
        mViewList.add(new tViewItem(tViewType.vtsection, SEC_2, null));
        mViewList.add(new tViewItem(tViewType.vtdata, SEC_2, Values.get(dev_data_MG_cmd.PARSens.place)));
        mViewList.add(new tViewItem(tViewType.vtdata, SEC_2, Values.get(dev_data_MG_cmd.PAREnc.place)));
        mViewList.add(new tViewItem(tViewType.vtdata, SEC_2, Values.get(dev_data_MG_cmd.PAREncDpi.place)));
        mViewList.add(new tViewItem(tViewType.vtdata, SEC_2, Values.get(dev_data_MG_cmd.PAREnc2.place)));
        mViewList.add(new tViewItem(tViewType.vtdata, SEC_2, Values.get(dev_data_MG_cmd.PARNozzle.place)));
        mViewList.add(new tViewItem(tViewType.vtdata, SEC_2, Values.get(dev_data_MG_cmd.PARBarc.place)));
        mViewList.add(new tViewItem(tViewType.vtdata, SEC_2, Values.get(dev_data_MG_cmd.PARIntens.place)));

    }

    /**
     * change bool value
     * @param aItem which param
     * @param aTrans heading and choices of the parameter
     */
    private void changeBoolValue(final param_Item aItem, TransCol aTrans) {
        // A one-element array works as a mutable local, because the lambdas below may only capture
        // effectively final variables; the choice listener writes the clicked index and the Yes
        // listener reads it.
        final int[] selection = new int[1];
        selection[0] = 0;
        // Pre-selects the current value: a bool maps to index 0 or 1, while an int is used as the
        // index directly, so it must lie within aTrans.Values.
        if(aItem.FParamType == param_Item.tParamType.ptBool) {
            if (((param_Item_Bool) aItem).FValAkt) selection[0] = 1;
        }
        if(aItem.FParamType == param_Item.tParamType.ptInt) {
            selection[0] = ((param_Item_Int) aItem).getValAkt();
        }

        // Only Yes stores the choice; clicking items in the list only updates selection[0]. After
        // storing, the single parameter is sent to the device and the list redrawn with the new
        // text.
        DialogInterface.OnClickListener onYesClick = (dialog, which) -> {
            if(aItem.FParamType == param_Item.tParamType.ptBool) {
                ((param_Item_Bool) aItem).FValAkt = selection[0] == 1;
            }
            if(aItem.FParamType == param_Item.tParamType.ptInt) {
                ((param_Item_Int) aItem).setValAkt(selection[0]);
            }
            fDevice.sendsingleparam(aItem);
            notifyDataSetChanged();
        };
        // No leaves the parameter untouched and only redraws the list.
        DialogInterface.OnClickListener onNoClick = (dialog, which) -> notifyDataSetChanged();

        AlertDialog.Builder builder = new AlertDialog.Builder(fContext);
        builder.setTitle(aTrans.Headding);
        builder.setSingleChoiceItems(aTrans.Values, selection[0], (dialog, item) -> selection[0] = item);
        builder.setPositiveButton(R.string.main_yes, onYesClick);
        builder.setNegativeButton(R.string.main_no, onNoClick);
        builder.show();
    }

    /**
     * change actual int value
     * @param lcItem which param to change
     */
    private void changeIntValue(final param_Item lcItem, TransCol aTrans) {

        // Inflated without a parent; the dialog places it through setView.
        View view = LayoutInflater.from(fContext).inflate(R.layout.edit_int, null, false);

        final TextView input = view.findViewById(R.id.value);
        final TextView dimens = view.findViewById(R.id.dimension);

        // Pre-fills the field with the current raw integer.
        input.setText(String.format(Locale.getDefault(), "%d", ((param_Item_Int) lcItem).getValAkt()));
        dimens.setText(aTrans.Dimens);

        DialogInterface.OnClickListener onYesClick = (dialog, which) -> {
            int lcValue;
            // Text that is not an integer closes the dialog with no change and nothing sent.
            try {
                lcValue = Integer.parseInt(input.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            // Out-of-range input is clamped, not rejected: with FValMin 0 and FValMax 100,
            // entering 150 stores 100 and entering -5 stores 0.
            if (lcValue < ((param_Item_Int) lcItem).FValMin)
                lcValue = ((param_Item_Int) lcItem).FValMin;
            if (lcValue > ((param_Item_Int) lcItem).FValMax)
                lcValue = ((param_Item_Int) lcItem).FValMax;
            ((param_Item_Int) lcItem).setValAkt(lcValue);
            fDevice.sendsingleparam(lcItem);
            notifyDataSetChanged();
        };
        DialogInterface.OnClickListener onNoClick = (dialog, which) -> notifyDataSetChanged();

        AlertDialog.Builder builder = new AlertDialog.Builder(fContext);
        builder.setTitle(aTrans.Headding);
        builder.setView(view);
        builder.setPositiveButton(R.string.main_yes, onYesClick);
        builder.setNegativeButton(R.string.main_no, onNoClick);

        builder.show();
    }

    /**
     * change a dezimal value
     * @param lcItem item to change
     * @param aTrans heading, unit and scale of the parameter
     */
    private void changeDezValue(final param_Item lcItem, TransCol aTrans) {
        View view = LayoutInflater.from(fContext).inflate(R.layout.edit_dez, null);

        final TextView input = view.findViewById(R.id.value);
        final TextView dimens = view.findViewById(R.id.dimension);

        // Decimal places come from the digit count of deci minus one: deci 10 gives "%.1f", so raw
        // 25 shows as 2.5; deci 1 gives "%.0f". The point is used in every locale, as parseFloat
        // below reads no decimal comma.
        String lcFormat = "%." + (Integer.toString(aTrans.deci).length() - 1) + "f";
        input.setText(String.format(Locale.ROOT, lcFormat,  (float) ((param_Item_Int) lcItem).getValAkt() / aTrans.deci ));
        dimens.setText(aTrans.Dimens);

        DialogInterface.OnClickListener onYesClick = (dialog, which) -> {
            float cap;
            try {
                // Unparseable text leaves both the parameter and the device untouched.
                cap = Float.parseFloat(input.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            // Scales back to the raw integer and truncates toward zero: 2.5 with deci 10 gives 25,
            // and 2.57 also gives 25. The result is then clamped the same way as in the integer
            // dialog.
            int lcValue = (int) (cap * aTrans.deci);
            if (lcValue < ((param_Item_Int) lcItem).FValMin)
                lcValue = ((param_Item_Int) lcItem).FValMin;
            if (lcValue > ((param_Item_Int) lcItem).FValMax)
                lcValue = ((param_Item_Int) lcItem).FValMax;
            ((param_Item_Int) lcItem).setValAkt(lcValue);
            fDevice.sendsingleparam(lcItem);
            notifyDataSetChanged();
        };
        DialogInterface.OnClickListener onNoClick = (dialog, which) -> notifyDataSetChanged();

        AlertDialog.Builder builder = new AlertDialog.Builder(fContext);
        builder.setTitle(aTrans.Headding);
        builder.setView(view);
        builder.setPositiveButton(R.string.main_yes, onYesClick);
        builder.setNegativeButton(R.string.main_no, onNoClick);
        builder.show();
    }

    /**
     * opens dialog to enter new Parameter
     *
     * @param position position in ListView
     */
    public void changeItem(int position) {
        // A header click toggles expansion. Clicking the expanded section's header collapses it to
        // SEC_off, and clicking the other header expands that section instead, so at most one
        // section is open.
        if (mViewList.get(position).Viewtype == tViewType.vtsection) {

            int lcID = mViewList.get(position).sectionID;
            if (selectedID == lcID) selectedID = SEC_off;
            else selectedID = lcID;

            notifyDataSetChanged();
        } else {
            // A data row is edited with a dialog chosen by the parameter's view type: vtbool and
            // vtList both use the single-choice dialog, and vtText has no case, so it opens
            // nothing.
            final param_Item lcItem = mViewList.get(position).viewItem;
            // Rebuilt on each click, so the dialog starts from the current value.
            TransCol lcTrans = getTransString(lcItem);
            //get Actual Value and transform into value
            switch (lcTrans.vType) {
                case vtbool, vtList -> changeBoolValue(lcItem, lcTrans);
                case vtInt -> changeIntValue(lcItem, lcTrans);
                case vtDez -> changeDezValue(lcItem, lcTrans);
            }
        }
    }

    @Override
    public int getCount() {
        // Counts header and data rows alike; rows of a collapsed section still hold a position and
        // render as the empty layout.
        return mViewList.size();
    }

    @Override
    public Object getItem(int i) {
        return mViewList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the row's section number, so all rows of one section report the same id;
        // positions 0 to 8 all give 1.
        return mViewList.get(i).sectionID;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        tViewItem lcVItem = mViewList.get(position);
        if (lcVItem.Viewtype == tViewType.vtsection) {
            // The passed-in view is ignored and a fresh layout inflated on each call, so a
            // recycled view of a different layout (section, text or empty) is never reused.
            view = LayoutInflater.from(fContext).inflate(R.layout.list_entry_section_plain, viewGroup, false);
            TextView SecHeadding = view.findViewById(R.id.secheadding);
            final String[] Values = fContext.getResources().getStringArray(R.array.ParSections);
            // sectionID indexes R.array.ParSections directly; headers use 1 and 2, so the array
            // needs at least three entries.
            SecHeadding.setText(Values[lcVItem.sectionID]);
        } else { // subItem
            param_Item lcItem = lcVItem.viewItem;
            // A data row with a null viewItem skips rendering and returns the view that was passed
            // in.
            if (lcItem != null) {
                TransCol Trans = getTransString(lcItem);
                // disabled entries and entries of collapsed sections are shown empty
                if((lcItem.enabled) && (lcVItem.sectionID == selectedID)) {
                    view = getPlainTextView(Trans, viewGroup);
                }
                else  view = LayoutInflater.from(fContext).inflate(R.layout.list_entry_empty, viewGroup, false);

            }
        }

        return view;
    }

    /** takes the view for a data item
     * @param Trans params
     * @param viewGroup on which to change
     * @return list item
     */
    private View getPlainTextView(TransCol Trans, ViewGroup viewGroup) {
        final View view;
        // Shows the heading and the display text built by getTransString; where a parameter has a
        // unit, it is already part of actVal.
        view = LayoutInflater.from(fContext).inflate(R.layout.list_entry_text_plain, viewGroup, false);
        TextView ViewHeadding = view.findViewById(R.id.ownheadd);
        ViewHeadding.setText(Trans.Headding);
        TextView ViewValue = view.findViewById(R.id.value);
        ViewValue.setText(Trans.actVal);
        return  view;
    }

    /**
     * valuetypes for views
     */
    private enum viewType {vtbool, vtInt, vtDez, vtList, vtText}


    /**
     * internally used to hold values which are represented also implement factory
     */
    private static class TransCol {
        /**
         * Title for both the list row and the edit dialog.
         */
        String Headding;
        String Explain;
        /**
         * Choice texts for bool and list parameters, indexed by the raw value; null for free-entry
         * types.
         */
        String[] Values;
        /**
         * Selects the edit dialog in changeItem.
         */
        viewType vType;
        /**
         * Unit shown next to the input field; some display texts also append it.
         */
        String Dimens = "";
        /**
         * Divisor between the raw integer and the shown decimal: 1 means no scaling, 10 means one
         * decimal place.
         */
        int deci = 1;
        /**
         * Text shown in the list row.
         */
        String actVal;

    }

    private enum tViewType {vtsection, vtdata}

    /**
     * main factory to convert values to useful for final rendering
     * @param Item one data point
     * @return transparent coloum for programm
     */
    private TransCol getTransString(param_Item Item) {
        // Raw value used for display: 0 or 1 for bools, the current integer for ints, and 0 for
        // any other parameter type.
        int lcIdx = 0;
        //get Actual Value
        if (Item.FParamType == param_Item.tParamType.ptBool) {
            param_Item_Bool lcBoolItem = (param_Item_Bool) Item;
            lcIdx = (lcBoolItem.FValAkt==false) ? 0 : 1;
        }
        if (Item.FParamType == param_Item.tParamType.ptInt) {
            param_Item_Int lcIntItem = (param_Item_Int) Item;
            lcIdx = lcIntItem.getValAkt();
        }
        //transform to text
        TransCol ret = new TransCol();
        Resources lcRec = fContext.getResources();
        // FID is matched after adding one, so case 1 is FID 0. An FID with no case leaves every
        // field except Dimens and deci unset.
        switch (Item.FID + 1) {
            case 1 -> {
                ret.Headding = lcRec.getString(R.string.Par1Head);
                ret.Explain = lcRec.getString(R.string.Par1Expl);
                ret.Values = lcRec.getStringArray(R.array.Par1Val);
                ret.vType = viewType.vtbool;
                ret.Dimens="";
                // Bool display: the value picks an entry of the resource array, so raw 1 shows
                // Par1Val[1].
                ret.actVal = ret.Values[lcIdx];
            }
            case 2 -> {
                ret.Headding = lcRec.getString(R.string.Par2Head);
                ret.Explain = lcRec.getString(R.string.Par1Expl);
                ret.Values = null;
                ret.vType = viewType.vtDez;
                ret.Dimens ="m/min";
                ret.deci = 10;
                // Raw 25 divided by deci 10 shows "2.5 m/min"; Float.toString always prints at
                // least one decimal, so raw 20 shows "2.0 m/min".
                ret.actVal = Float.toString((float) lcIdx / ret.deci) + " " + ret.Dimens;
            }
            case 3 -> {
                ret.Headding = lcRec.getString(R.string.Par3Head);
                ret.Explain = lcRec.getString(R.string.Par3Expl);
                ret.Values = null;
                ret.vType = viewType.vtInt;
                ret.Dimens="";
                ret.actVal = Integer.toString(lcIdx);
            }
            case 4 -> {
                ret.Headding = lcRec.getString(R.string.Par4Head);
                ret.Explain = lcRec.getString(R.string.Par4Expl);
                ret.Values = lcRec.getStringArray(R.array.Par4Val);
                ret.vType = viewType.vtbool;
                ret.Dimens="";
                ret.actVal = ret.Values[lcIdx];
            }
            case 5 -> {
                ret.Headding = lcRec.getString(R.string.Par5Head);
                ret.Explain = lcRec.getString(R.string.Par5Expl);
                ret.Values = lcRec.getStringArray(R.array.Par5Val);
                ret.vType = viewType.vtbool;
                ret.Dimens="";
                ret.actVal = ret.Values[lcIdx];
            }
            case 6 -> {
                ret.Headding = lcRec.getString(R.string.Par6Head);
                ret.Explain = lcRec.getString(R.string.Par6Expl);
                ret.Values = lcRec.getStringArray(R.array.Par6Val);
                ret.vType = viewType.vtbool;
                ret.Dimens="";
                ret.actVal = ret.Values[lcIdx];
            }
            case 7 -> {
                ret.Headding = lcRec.getString(R.string.Par7Head);
                ret.Explain = lcRec.getString(R.string.Par7Expl);
                ret.Values = null;
                ret.vType = viewType.vtInt;
                ret.Dimens = "mm";
                ret.actVal = lcIdx + " " + ret.Dimens;
            }
            case 8 -> {
                ret.Headding = lcRec.getString(R.string.Par8Head);
                ret.Explain = lcRec.getString(R.string.Par8Expl);
                ret.Values = null;
                ret.vType = viewType.vtInt;
                ret.Dimens = "mm";
                ret.actVal = lcIdx + " " + ret.Dimens;
            }
            case 9 -> {
                ret.Headding = lcRec.getString(R.string.Par9Head);
                ret.Explain = lcRec.getString(R.string.Par9Expl);
                ret.Values = lcRec.getStringArray(R.array.Par9Val);
                // Edited as a plain integer, even though the list text for two raw values comes
                // from Values.
                ret.vType = viewType.vtInt;
                ret.Dimens="repeats";
                // Raw 5 shows "repeat 5 times"; raw 0 and raw 999 are replaced by the first and
                // second entries of Par9Val.
                ret.actVal = "repeat " + lcIdx + " times";
                if (lcIdx == 0) ret.actVal = ret.Values[0];
                if (lcIdx == 999) ret.actVal = ret.Values[1];
            }
            case 10 -> {
                ret.Headding = lcRec.getString(R.string.Par10Head);
                ret.Explain = lcRec.getString(R.string.Par10Expl);
                ret.Values = null;
                ret.vType = viewType.vtInt;
                ret.Dimens = "dots/inch";
                ret.actVal = lcIdx + " "+ret.Dimens;
            }
            case 11 -> {
                ret.Headding = lcRec.getString(R.string.Par11Head);
                ret.Explain = lcRec.getString(R.string.Par11Expl);
                ret.Values = null;
                ret.vType = viewType.vtInt;
                ret.Dimens="%";
                ret.actVal = lcIdx + " "+ret.Dimens;
            }
            case 12 -> {
                ret.Headding = lcRec.getString(R.string.Par12Head);
                ret.Explain = lcRec.getString(R.string.Par12Expl);
                ret.Values = lcRec.getStringArray(R.array.Par12Val);
                ret.vType = viewType.vtbool;
                ret.Dimens="";
                ret.actVal = ret.Values[lcIdx];
            }
            case 13 -> {
                ret.Headding = lcRec.getString(R.string.Par13Head);
                ret.Explain = lcRec.getString(R.string.Par13Expl);
                ret.Values = null;
                ret.vType = viewType.vtDez;
                ret.deci = 10;
                ret.Dimens = "V";
                ret.actVal = Float.toString((float) lcIdx / ret.deci) + " "+ret.Dimens;
            }
            case 14 -> {
                ret.Headding = lcRec.getString(R.string.Par14Head);
                ret.Explain = lcRec.getString(R.string.Par14Expl);
                ret.Values = null;
                ret.vType = viewType.vtDez;
                ret.deci = 10;
                ret.Dimens = "V";
                ret.actVal = Float.toString((float) lcIdx / ret.deci) + " "+ret.Dimens;
            }
            case 37 -> {
                ret.Headding = lcRec.getString(R.string.Par37Head);
                ret.Explain = lcRec.getString(R.string.Par37Expl);
                ret.Values = lcRec.getStringArray(R.array.Par37Values);
                // The array's third entry is kept only while the current value is 2. Otherwise it
                // is removed and later entries move down one place, and both actVal here and the
                // choice dialog use the shortened array.
                if(lcIdx!=2){
                    List<String> list = new ArrayList<>(Arrays.asList(ret.Values));
                    list.remove(2);
                    ret.Values = list.toArray(new String[0]);
                }
                ret.vType = viewType.vtList;
                ret.Dimens="";
                ret.actVal = ret.Values[lcIdx];
            }
            case 58 -> {
                ret.Headding = lcRec.getString(R.string.Par58Head);
                ret.Explain = lcRec.getString(R.string.Par58Expl);
                ret.Values = null;
                ret.vType = viewType.vtInt;
                ret.Dimens = "dpi";
                ret.actVal = lcIdx + " "+ret.Dimens;
            }
            case 66 -> {
                ret.Headding = lcRec.getString(R.string.Par66Head);
                ret.Explain = lcRec.getString(R.string.Par66Expl);
                ret.Values = null;
                ret.vType = viewType.vtInt;
                ret.Dimens="min";
                ret.actVal = lcIdx + " "+ret.Dimens;
            }
            // Cases are matched by value, so placing case 16 after case 66 has no effect.
            case 16 -> {
                ret.Headding = lcRec.getString(R.string.Par16Head);
                ret.Explain = lcRec.getString(R.string.Par16Expl);
                ret.Values = null;
                ret.vType = viewType.vtInt;
                ret.Dimens = "Pixel";
                ret.actVal = lcIdx + " "+ret.Dimens;
            }
        }
        // A new TransCol is built on every call and nothing is cached, so the resource lookups
        // repeat for each getView and each click.
        return ret;
    }
}
