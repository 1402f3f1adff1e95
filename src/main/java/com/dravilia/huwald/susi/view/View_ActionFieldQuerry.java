/*
 * Adapts a list of MOP_Device.actionFieldItem entries to rows with a field label and an editable
 * value, and writes each edit straight back into the item's Def field. The caller passes the list
 * in and reads the edited entries back through updatedData, which returns that same list object.
 * Rows are inflated afresh on every getView call, so each EditText carries exactly one watcher
 * tied to its own item.
 */
package com.dravilia.huwald.susi.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dravilia.huwald.susi.R;
import com.dravilia.huwald.susi.core.MOP_Device;

import java.util.ArrayList;

class View_ActionFieldQuerry extends BaseAdapter {

    /**
     * The caller's list itself; edits change its items in place.
     */
    private final ArrayList<MOP_Device.actionFieldItem> factionFieldList;
    private final Context fContext;



    public View_ActionFieldQuerry(ArrayList<MOP_Device.actionFieldItem> aList, Context aContext){
        factionFieldList = aList;
        fContext = aContext;

    }

    @Override
    public int getCount() {
        return factionFieldList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        if(factionFieldList.size() > position) {
            return factionFieldList.get(position);
        }
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Returns the list given to the constructor, holding the Def values typed so far.
     */
    public ArrayList<MOP_Device.actionFieldItem> updatedData(){
        return factionFieldList;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        final MOP_Device.actionFieldItem lcItem = factionFieldList.get(position);

        // A recycled row still carries the watcher of the item it showed before, which setText
        // below would fire with this item's text, so each row gets a view of its own.
        view = LayoutInflater
                .from(fContext)
                .inflate(R.layout.dialog_action_field_querry, viewGroup, false);

        Resources res = view.getResources();

        TextView actionName = view.findViewById(R.id.fieldName);
        // An item with an empty Info is labelled by its id through field_nr_x; otherwise
        // field_name formats the Info text.
        if(lcItem.Info.equals("")) {
            actionName.setText(res.getString(R.string.field_nr_x, lcItem.id));
        } else {
            actionName.setText(res.getString(R.string.field_name, lcItem.Info));
        }
        final EditText actionData = view.findViewById(R.id.actionData);

        // setText runs before the watcher is added, so filling in dummy_string for an empty Def
        // leaves Def empty until the user edits the field.
        if(lcItem.Def.equals("")){
            actionData.setText(R.string.dummy_string);
        } else {
            actionData.setText(lcItem.Def);
        }
        actionData.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               // Each change copies the whole current text into Def, so Def always holds the
               // latest full value.
               lcItem.Def = actionData.getText().toString();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        return view;
    }
}
