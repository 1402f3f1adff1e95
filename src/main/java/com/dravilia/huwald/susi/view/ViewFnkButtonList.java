/*
 * Backs a RecyclerView of function icons, one per hButton added with AddButton, in the order they
 * were added. Each bind shows or removes the icon from the button's visible flag, picks an image
 * from its FuncType and hands the icon the button's own click listener, so taps go straight to the
 * code that built the button. setVisible flips every button at once and asks for a full rebind.
 */
package com.dravilia.huwald.susi.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravilia.huwald.susi.R;

import java.util.ArrayList;

/***************************************************************************
 *  VIEW: Recycler Stuff
 ***************************************************************************/

public class ViewFnkButtonList extends RecyclerView.Adapter<ViewFnkButtonList.DataObjectHolder> {

    /**
     * In onBindViewHolder fiInfo and fiConnection share one icon and fiNone shows dev_none.
     */
    public enum FuncType{
        fiNone,
        fiStatus,
        fiInfo,
        fiSettings,
        fiPrint,
        fiConnection
    }

    /**
     * Fixes hButton to FuncType so callers can build buttons for this adapter without type
     * arguments.
     */
    public static class FuncBtn extends hButton<FuncType>{
        public FuncBtn (FuncType aType,View.OnClickListener alistener, boolean visible){
            super(aType,alistener, visible);
        }
    }


    // *----------------------------------------------------------------------------------------
    // *
    // * Inner Class
    // *
    // *----------------------------------------------------------------------------------------

    public static class DataObjectHolder extends RecyclerView.ViewHolder {

        final ImageView mIcon;

        DataObjectHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.fnk_icon);
        }
    }

    // *----------------------------------------------------------------------------------------

    private final ArrayList<hButton<FuncType>> mDataset = new ArrayList<>();

    /**
     * Adds without notifying the adapter, so buttons are added before the list is shown or
     * followed by a notify call.
     */
    public void AddButton(hButton<FuncType> aButton){
        mDataset.add(aButton);
    }


    /**
     * All buttons get the same flag; notifyDataSetChanged then rebinds every row so the GONE or
     * VISIBLE state is applied.
     */
    public void setVisible(boolean aVisible){
        for(hButton<FuncType> btn:mDataset){
            btn.visible = aVisible;
        }
        notifyDataSetChanged();
    }

    // *----------------------------------------------------------------------------------------

    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;

        // getItemViewType is not overridden here, so viewType is the default 0 and the layout is
        // always inflated.
        if (viewType >= 0) {
            view =
                    LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.icon_function_btn, parent, false);
        }
        return new DataObjectHolder(view);
    }
    // *----------------------------------------------------------------------------------------

    @Override
    public void onBindViewHolder(@NonNull final DataObjectHolder holder, int position) {

        if(!mDataset.get(position).visible) {
            // GONE rather than INVISIBLE, so the hidden icon takes no space inside its item
            // layout.
            holder.mIcon.setVisibility(View.GONE);
        } else {
            holder.mIcon.setVisibility(View.VISIBLE);
        }

        switch(mDataset.get(position).type){
            case fiStatus:
                holder.mIcon.setImageResource(R.mipmap.icon_status);
                break;
            case fiSettings:
                holder.mIcon.setImageResource(R.mipmap.icon_settings);
                break;
            case fiPrint:
                holder.mIcon.setImageResource(R.mipmap.icon_print);
                break;
            case fiInfo:
            case fiConnection:
                holder.mIcon.setImageResource(R.mipmap.icon_info);
                break;
            default:
                holder.mIcon.setImageResource(R.mipmap.dev_none);
                break;
        }
        // Holders are reused across positions, so the listener is set on every bind to match the
        // button now at this position.
        holder.mIcon.setOnClickListener(mDataset.get(position).onClickListener);
    }

    // *----------------------------------------------------------------------------------------

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
