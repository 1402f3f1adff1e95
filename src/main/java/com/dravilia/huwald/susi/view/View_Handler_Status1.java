/*
 * Builds a fixed list of ten device status rows and draws each one according to the parameter's
 * ID. The constructor copies the first ten parameters into its own list, with the first three
 * reordered. getView reads a raw value that depends on the parameter type: a bool becomes 0 or 1,
 * an int gives its current value, and text gives its string. A switch on FID then picks a heading,
 * a value text from string resources and a status icon. It passes these to one of the private row
 * builders, each of which inflates a new layout on every call.
 */
package com.dravilia.huwald.susi.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravilia.huwald.susi.R;
import com.dravilia.huwald.susi.core.param_Item;
import com.dravilia.huwald.susi.core.param_Item_Bool;
import com.dravilia.huwald.susi.core.param_Item_Int;
import com.dravilia.huwald.susi.core.param_Item_Text;

import java.util.ArrayList;
import java.util.Locale;

//#############################################################################
// List adapter for the status parameters of a device
public class View_Handler_Status1 extends BaseAdapter {

    /**
     * Rows in display order, filled once by the constructor; an entry may be null, and getView
     * then returns convertView as it was given.
     */
    private final ArrayList<param_Item> mViewList;
    private final Context fContext;

    /**
     * Chooses the status icon of a row; getPlainTextView maps all five values, but getProgressView
     * maps only the first four, so isInfo leaves the progress row's icon as the layout inflates
     * it.
     */
    public enum icState  {
        isNone,
        isOK,
        isWarn,
        isErr,
        isInfo,
    }


    //---------------------------------------------------------------------------
    public View_Handler_Status1(Context context, ArrayList<param_Item> Items) {
        super();
        fContext = context;
        mViewList = new ArrayList<>();

        // The display order is item 1, item 2, item 0, then items 3 to 9; Items must hold at least
        // ten entries, or get throws IndexOutOfBoundsException.
        mViewList.add(Items.get( 1));
        mViewList.add(Items.get( 2));
        mViewList.add(Items.get( 0));
        mViewList.add(Items.get( 3));
        mViewList.add(Items.get( 4));
        mViewList.add(Items.get( 5));
        mViewList.add(Items.get( 6));
        mViewList.add(Items.get( 7));
        mViewList.add(Items.get( 8));
        mViewList.add(Items.get( 9));
    }

    //---------------------------------------------------------------------------
    @Override
    public int getCount() {
        // Always ten once construction succeeds, because the constructor adds exactly ten entries.
        return mViewList.size();
    }

    //---------------------------------------------------------------------------
    @Override
    public Object getItem(int i) {
        // getItem returns null and getItemId returns 0 for every row, so rows are reached only
        // through mViewList inside getView.
        return null;
    }

    //---------------------------------------------------------------------------
    @Override
    public long getItemId(int i) {
        return 0;
    }

    //---------------------------------------------------------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String lcHeadding;
        String lcValue = "";
        View lcView = convertView;
        String[] lcValues;
        // Starts as isNone, so a value that no inner switch matches shows the neutral icon.
        icState lcinfo=icState.isNone;
        // Stays 0 for text items, and lcValue stays empty for bool and int items, so each ID case
        // must read the field that matches its parameter type.
        int lcIdx = 0;
        param_Item lcItem;

        lcItem = mViewList.get(position);
        // A null entry skips all drawing and returns convertView unchanged.
        if (lcItem != null)
        {
            // FParamType alone decides the cast, so an item whose type tag does not match its
            // class throws ClassCastException here.
            if (lcItem.FParamType == param_Item.tParamType.ptBool)
            {
                param_Item_Bool lcBoolItem = (param_Item_Bool) lcItem;
                if (lcBoolItem.FValAkt)      lcIdx = 1; else lcIdx = 0;
            }
            if (lcItem.FParamType == param_Item.tParamType.ptInt)
            {
                param_Item_Int lcIntItem = (param_Item_Int) lcItem;
                lcIdx = lcIntItem.getValAkt();
            }
            if (lcItem.FParamType == param_Item.tParamType.ptText)
            {
                param_Item_Text lcTxtItem = (param_Item_Text) lcItem;
                lcValue = lcTxtItem.FValAkt;
            }

            // The row layout is chosen by the item's FID, not by its position; an unknown FID
            // inflates the empty layout.
            switch(lcItem.FID)
            {
                case  1:    // Ink status
                    lcHeadding = parent.getResources().getString(R.string.StatInkstatHead);
                    lcValues   = parent.getResources().getStringArray(R.array.StatInkstatVal);
                    // lcIdx is used directly as an array index, so a device value outside the
                    // array's bounds throws ArrayIndexOutOfBoundsException; an index above 2 keeps
                    // the neutral icon.
                    lcValue = lcValues [lcIdx ];

                    switch (lcIdx)
                    {
                        case 0: lcinfo = icState.isOK;      break;
                        case 1: lcinfo = icState.isWarn;    break;
                        case 2: lcinfo = icState.isErr;     break;
                    }

                    lcView = getPlainTextView(lcHeadding, lcValue, lcinfo, parent);
                    break;
                case  2:    // PrintHead temperature
                    lcHeadding = parent.getResources().getString(R.string.StatHeadTempHead);
                    lcValues   = parent.getResources().getStringArray(R.array.StatHeadTempVal);

                    // The values -1 and 0 use the first two text entries with the info icon, and
                    // 26 uses the third entry; any other value is shown as degrees, for example 45
                    // gives "45°C".
                    switch (lcIdx)
                    {
                        case -1: lcValue = lcValues[0]; lcinfo = icState.isInfo;	break;
                        case   0: lcValue = lcValues[1]; lcinfo = icState.isInfo;	break;
                        case  26: lcValue = lcValues[2]; lcinfo = icState.isOK;		break;
                        default:  lcValue = Integer.toString(lcIdx)+"°C";
                                lcinfo = icState.isOK;
                                break;
                    }
                    lcView = getPlainTextView(lcHeadding, lcValue, lcinfo, parent);

                    break;
                case 3:     // Inklevel
                    lcHeadding = parent.getResources().getString(R.string.StatInklvlHead);
                    // The ink level is drawn as a percentage bar; 5 or below warns, so 5 gives
                    // isWarn and 6 gives isOK.
                    if (lcIdx <= 5) {
                        lcinfo = icState.isWarn;
                    } else {
                        lcinfo = icState.isOK;
                    }
                    lcView = getProgressView(lcHeadding, lcIdx, lcinfo, parent);
                    break;
                case 4:     // Encoder
                    lcHeadding = parent.getResources().getString(R.string.StatEncHead);
                    lcValues   = parent.getResources().getStringArray(R.array.StatEncVal);
                    lcValue = lcValues [lcIdx ];
                    // Only index 0 is OK and any other valid index shows the error icon; the array
                    // lookup above runs first, so an out-of-range value throws before reaching
                    // this line.
                    if (lcIdx == 0) lcinfo = icState.isOK; else lcinfo = icState.isErr;
                    lcView = getPlainTextView(lcHeadding, lcValue, lcinfo, parent);
                    break;
                case 5:     // Battery
                    lcHeadding = parent.getResources().getString(R.string.StatBattHead);
                    lcValues   = parent.getResources().getStringArray(R.array.StatBattVal);
                    lcValue = lcValues [lcIdx ];
                    if (lcIdx == 0) lcinfo = icState.isOK; else lcinfo = icState.isErr;
                    lcView = getPlainTextView(lcHeadding, lcValue, lcinfo, parent);
                    break;
                case 6:     // LabelName
                    lcHeadding = parent.getResources().getString(R.string.StatLabelnameHead);
                    // This row shows text, so lcValue holds the item's string; the match is
                    // case-sensitive and may appear anywhere in the text.
                    if (lcValue.contains("No Label"))
                    {
                        lcinfo = icState.isInfo;
                    }
                    else
                    {
                        lcinfo = icState.isNone;
                    }

                    lcView = getPlainTextView(lcHeadding, lcValue, lcinfo, parent);
                    break;
                case 7:     // Pause
                    lcHeadding = parent.getResources().getString(R.string.StatPauseHead);
                    lcValues   = parent.getResources().getStringArray(R.array.StatPauseVal);
                    lcValue = lcValues [lcIdx ];
                    // Indices 1 and 3 warn and 2 is an error; a higher index that still fits the
                    // array keeps the neutral icon.
                    switch (lcIdx)
                    {
                        case 0: lcinfo = icState.isOK;      break;
                        case 1: lcinfo = icState.isWarn;    break;
                        case 2: lcinfo = icState.isErr;     break;
                        case 3: lcinfo = icState.isWarn;    break;
                    }
                    lcView = getPlainTextView(lcHeadding, lcValue, lcinfo, parent);
                    break;
                case 8:     // Head Status
                    lcHeadding = parent.getResources().getString(R.string.StatHeadStateHead);
                    lcValues   = parent.getResources().getStringArray(R.array.StatHeadStateVal);
                    lcValue = lcValues [lcIdx ];
                    switch (lcIdx)
                    {
                        case 0: lcinfo = icState.isOK;      break;
                        case 1: lcinfo = icState.isErr;     break;
                    }
                    lcView = getPlainTextView(lcHeadding, lcValue, lcinfo, parent);
                    break;
                case 9:     // PrintHead Type
                    lcHeadding = parent.getResources().getString(R.string.StatHeadTypeHead);
                    // Subtracting one makes device value 1 select the first entry of the type
                    // array; getTechIconView checks the range itself.
                    lcView = getTechIconView(lcHeadding, lcIdx -1, parent);
                    break;
                case 10:     // Number of labels on printer
                    lcHeadding = parent.getResources().getString(R.string.StatLabelCntHead);
                    // The count is shown as a plain decimal number with no status icon.
                    lcValue = Integer.toString(lcIdx);
                    lcView = getPlainTextView(lcHeadding, lcValue, icState.isNone, parent);
                    break;
                default:
                    lcView = getVoidView(parent);
                    break;
            }
        }

        return lcView;
    }


    private View getVoidView(ViewGroup Cv) {
        // attachToRoot is false, so the parent only supplies layout parameters and the list itself
        // attaches the returned row.
        return LayoutInflater.from(fContext).inflate( R.layout.list_entry_empty, Cv, false);
    }

    /**
     * Inflates a fresh text row on every call, so views are never recycled; the icon switch covers
     * every icState value.
     */
    private View getPlainTextView(String AHeadding, String AValue, icState icon, ViewGroup Cv) {
        View view = LayoutInflater.from(fContext).inflate( R.layout.list_entry_text, Cv, false);

        TextView ViewHeadding = view.findViewById(R.id.ownheadd);
        ViewHeadding.setText(AHeadding);

        TextView ViewValue = view.findViewById(R.id.value);
        ViewValue.setText(AValue);

        ImageView ViewIcon = view.findViewById(R.id.printicon);
        switch (icon)
        {
            case isNone:	ViewIcon.setImageResource(R.mipmap.dev_none);	break;
            case isOK:      ViewIcon.setImageResource(R.mipmap.ctrl_ok);	break;
            case isWarn:    ViewIcon.setImageResource(R.mipmap.ctrl_warn);	break;
            case isErr:     ViewIcon.setImageResource(R.mipmap.ctrl_err);	break;
            case isInfo:    ViewIcon.setImageResource(R.mipmap.ctrl_info);	break;
        }

        return view;
    }

    private View getTechIconView(String AHeadding, int AValue, ViewGroup Cv) {
        View view = LayoutInflater.from(fContext).inflate( R.layout.list_entry_icon, Cv, false);

        // The length of this array sets the valid range for AValue checked below.
        String[] lcValues   = view.getResources().getStringArray(R.array.StatHeadTypeVal);

        TextView ViewHeadding = view.findViewById(R.id.ownheadd);
        ViewHeadding.setText(AHeadding);

        ImageView ViewIcon = view.findViewById(R.id.printicon2);
        TextView ViewValue = view.findViewById(R.id.value);
        // Values outside the type array (a device value of 0 gives -1) show a blank text and the
        // neutral icon.
        if((AValue < 0) || (AValue >= lcValues.length))
        {   // no valid item

            ViewValue.setText( "" );
            ViewIcon.setImageResource(R.mipmap.dev_none);
            return view;
        }
        else
        {   // try to figure out which icon to use

            ViewValue.setText(lcValues[AValue]);

            // Indices 1 and 2 share one icon, as do 5 and 6; an index above 6 that still fits the
            // array shows its name with the neutral icon.
            switch (AValue) {
                case 0:
                    ViewIcon.setImageResource(R.mipmap.ink_hp);
                    break;
                case 1:
                case 2:
                    ViewIcon.setImageResource(R.mipmap.ink_mx);
                    break;
                case 3:
                    ViewIcon.setImageResource(R.mipmap.ink_lx);
                    break;
                case 4:
                    ViewIcon.setImageResource(R.mipmap.ink_xr);
                    break;
                case 5:
                case 6:
                    ViewIcon.setImageResource(R.mipmap.ink_sk);
                    break;
                default:
                    ViewIcon.setImageResource(R.mipmap.dev_none);
                    break;
            }
        }

        // This layout has a second icon, which is reset to neutral only on the valid path; the
        // out-of-range path returns before this line and leaves it as inflated.
        ViewIcon = view.findViewById(R.id.printicon);
        ViewIcon.setImageResource(R.mipmap.dev_none);

        return view;
    }

    private View getProgressView(String AHeadding, int AValue, icState icon, ViewGroup Cv) {
        View view = LayoutInflater.from(fContext).inflate( R.layout.list_entry_progress, Cv, false);

        TextView ViewHeadding = view.findViewById(R.id.ownheadd);
        ViewHeadding.setText(AHeadding);

        ProgressBar ViewValue = view.findViewById(R.id.progressBar);
        // The maximum is fixed at 100; ProgressBar clamps a larger value to a full bar, while the
        // text below still shows the raw number.
        ViewValue.setMax(100);
        ViewValue.setProgress(AValue);

        TextView ViewValuetxt = view.findViewById(R.id.value);
        // Formats with the default locale, so the digits follow the user's locale settings.
        ViewValuetxt.setText(String.format(Locale.getDefault(),"%d", AValue));

        ImageView ViewIcon = view.findViewById(R.id.printicon);
        switch (icon)
        {
            case isNone:	ViewIcon.setImageResource(R.mipmap.dev_none);	break;
            case isOK:      ViewIcon.setImageResource(R.mipmap.ctrl_ok);	break;
            case isWarn:    ViewIcon.setImageResource(R.mipmap.ctrl_warn);	break;
            case isErr:     ViewIcon.setImageResource(R.mipmap.ctrl_err);	break;
        }

        return view;
    }

}
