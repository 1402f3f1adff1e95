/*
 * Adapts the device's label name list to a ListView and drives printing of the chosen label. The
 * constructor registers notifyDataSetChanged as the device's label-list callback and then asks the
 * device for its labels. Each row shows a label name, and the label the device reports as active
 * gets a play or pause icon. selectedID, set through setselected, picks the label that
 * printselected starts, while pauseprint and stopprint act on the device's current print. Each
 * action refreshes the list and shows a short snackbar carrying the caller's callback.
 */
package com.dravilia.huwald.susi.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.dravilia.huwald.susi.R;
import com.dravilia.huwald.susi.core.MOP_Device;

import java.util.ArrayList;
import java.util.Objects;

/**
 * used to implement the list view on print activty
 */
public class View_Handler_Print extends BaseAdapter {

    private final MOP_Device fDev;
    /**
     * Index into fDev.fLabelList. It starts at 1, so printing before any setselected uses the
     * second label and needs at least two labels.
     */
    private int selectedID = POS_1ST;
    private static final int POS_1ST = 1;
    private final Snackbar.Callback fonCloseSnack;

    public View_Handler_Print(MOP_Device aDev, Snackbar.Callback onCloseSnack)  {
        super();
        fDev = aDev;
        fonCloseSnack = onCloseSnack;
        // Registered before getLabels, so a label update that the request brings also redraws this
        // list.
        aDev.fLabelListUpdate = this::notifyDataSetChanged;
        fDev.getLabels();  //updates names + indeces
    }

    /**
     * start printing the selected
     */
    public void printselected(Context aContext, View Parent) {
        Context lcParentContext=Parent.getContext();
        Snackbar snackbar;
        View_ActionFieldQuerry actionFieldListViewAdapter;

        // With no action fields the dialog is skipped and printing starts at once.
        ArrayList<MOP_Device.actionFieldItem> lcActionFields = fDev.getActionFields();

        //check if there is action fields to set up
        if(lcActionFields.size()>=1){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(lcParentContext);
            View dialogView = LayoutInflater.from(aContext).inflate(R.layout.actionquerry, null);
            actionFieldListViewAdapter = new View_ActionFieldQuerry(lcActionFields, lcParentContext);
            alertDialog.setAdapter(actionFieldListViewAdapter, null);
            alertDialog.setView(dialogView);
            alertDialog.setTitle(R.string.print_start_querry);
            alertDialog.setPositiveButton(R.string.print, (dialog, which) -> {
                // Passes the values entered in the action-field list along with the selected
                // label.
                fDev.printStart(selLabel(),actionFieldListViewAdapter.updatedData());
                Snackbar lc_snackbar = Snackbar.make(Parent, "start print", Snackbar.LENGTH_SHORT);
                lc_snackbar.addCallback(fonCloseSnack);
                notifyDataSetChanged();
                lc_snackbar.show();
            });
            // Cancel closes the dialog without printing.
            alertDialog.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = alertDialog.create();
            dialog.show();
            // allow the keyboard to show up for the action field inputs
            Objects.requireNonNull(dialog.getWindow()).clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }else{
            fDev.printStart(selLabel());
            snackbar = Snackbar.make(Parent, "start print", Snackbar.LENGTH_SHORT);
            snackbar.addCallback(fonCloseSnack);
            notifyDataSetChanged();
            snackbar.show();
        }
    }

    /**
     * pause print operation
     */
    public void pauseprint(View Parent) {
        Snackbar snackbar;
        // Works as a toggle: a paused print resumes, and any other state sends a pause.
        if (fDev.fprintstate == MOP_Device.tPState.psPause) {
            fDev.printcontinue();
            snackbar = Snackbar.make(Parent, "continue print  \"" + selLabel() + "\"", Snackbar.LENGTH_SHORT);
            snackbar.addCallback(fonCloseSnack);
        } else {
            fDev.printpause();
            snackbar = Snackbar.make(Parent, "pause print", Snackbar.LENGTH_SHORT);
            snackbar.addCallback(fonCloseSnack);
        }
        notifyDataSetChanged();
        snackbar.show();
    }

    /**
     * stop print
     */
    public void stopprint(View Parent) {
        fDev.printstop();
        Snackbar snackbar;
        snackbar = Snackbar.make(Parent, "stop print", Snackbar.LENGTH_SHORT);
        snackbar.addCallback(fonCloseSnack);
        notifyDataSetChanged();
        snackbar.show();

    }


    /**
     * set printnr
     * @param pos listview pos which print
     */
    public void setselected(int pos) {
        // Also tells the device which label is selected; pos must be a valid index of fLabelList.
        selectedID = pos;
       fDev.setSelLabel(fDev.fLabelList.get(pos));
    }

    public String getselected() {
        return fDev.fLabelList.get(selectedID);
    }


    @Override
    public int getCount() {
        return fDev.fLabelList.size();
    }

    @Override
    public Object getItem(int i) {
        return fDev.fLabelList.get(i);
    }

    private String selLabel(){
        return fDev.fLabelList.get(selectedID);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Recycled rows are reused, so every field below is reset on each call, including the
            // cleared value text.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_entry_text, viewGroup, false);
        }
        String lcLabelName = fDev.fLabelList.get(position);

        TextView ViewHeadding =  view.findViewById(R.id.ownheadd);
        ImageView ViewIcon =  view.findViewById(R.id.printicon);
        TextView ViewValue =  view.findViewById(R.id.value);

        ViewValue.setText("");

        ViewHeadding.setText(lcLabelName);
        // Only the row whose name equals the device's active label gets a play or pause icon,
        // chosen by the print state; every other row shows the neutral icon.
        if(lcLabelName.equals(fDev.fActLabel)) {
            if(fDev.fprintstate== MOP_Device.tPState.psPause) ViewIcon.setImageResource(R.mipmap.ctrl_pause);
            else ViewIcon.setImageResource( R.mipmap.ctrl_play);
        }
        else {
            ViewIcon.setImageResource(R.mipmap.dev_none);
        }
        return view;
    }

}
