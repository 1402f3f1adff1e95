/*
 * Shows each device found by the UDP search as a row, with its serial as the heading and its IP
 * address as the value. The adapter keeps the caller's list itself rather than a copy, so whatever
 * that list holds is what the rows show.
 */
package com.dravilia.huwald.susi.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravilia.huwald.susi.R;
import com.dravilia.huwald.susi.core.UDPSearch;

import java.util.ArrayList;

// List adapter for the devices found by the UDP search
public class View_Handler_addDev extends BaseAdapter {

    private final ArrayList<UDPSearch.SQF_UDP_struct> mViewList;

    //---------------------------------------------------------------------------
    public View_Handler_addDev(ArrayList<UDPSearch.SQF_UDP_struct> list) {

        mViewList = list;
    }

    //---------------------------------------------------------------------------
    @Override
    public int getCount() {
        return mViewList.size();
    }

    //---------------------------------------------------------------------------
    @Override
    public UDPSearch.SQF_UDP_struct getItem(int i) {
        // Returns the actual search entry, so a click handler can read the chosen device from the
        // position.
        return mViewList.get(i);
    }

    //---------------------------------------------------------------------------
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UDPSearch.SQF_UDP_struct lcItem;

        lcItem = mViewList.get(position);

        // A new row is inflated only when there is no recycled view; both text fields are
        // overwritten each time, so a reused row never shows old data.
        if(convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_entry_text_plain, parent, false);
        }

        TextView ViewHeadder = convertView.findViewById(R.id.ownheadd);
        ViewHeadder.setText(lcItem.serial);
        TextView ViewValue = convertView.findViewById(R.id.value);
        ViewValue.setText(lcItem.ip_address);



        return convertView;


    }
}
