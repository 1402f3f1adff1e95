/*
 * Backs a RecyclerView of floating action buttons, one per hButton added with AddButton in
 * insertion order, each drawn from its BtnType and wired to the button's own click listener.
 * setVisible shows or hides only the buttons of one type and then rebinds all rows, and
 * onBindViewHolder turns each flag into a hide or show call on the FloatingActionButton.
 */
package com.dravilia.huwald.susi.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dravilia.huwald.susi.R;

import java.util.ArrayList;

/***************************************************************************
 *  VIEW: Recycler Stuff
 ***************************************************************************/

public class ViewMainBtnList extends RecyclerView.Adapter<ViewMainBtnList.BtnViewHolder> {

    public enum BtnType{
        mbtAddDev,
        mbtDelDev
    }

    /**
     * Fixes hButton to BtnType so callers can build buttons for this adapter without type
     * arguments.
     */
    public static class MainBtn extends hButton<BtnType>{
        public MainBtn (BtnType aType,View.OnClickListener alistener,boolean visible){
            super(aType,alistener,visible);
        }
    }


    // *----------------------------------------------------------------------------------------
    // *
    // * Inner Class
    // *
    // *----------------------------------------------------------------------------------------

    public static class BtnViewHolder extends RecyclerView.ViewHolder {

        final FloatingActionButton mIcon;

        BtnViewHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.main_btn_icon);
        }
    }

    // *----------------------------------------------------------------------------------------

    private final ArrayList<hButton<BtnType>> fBtnList = new ArrayList<>();

    /**
     * Adds without notifying the adapter, so buttons are added before the list is shown or
     * followed by a notify call.
     */
    public void AddButton(hButton<BtnType> aButton){
        fBtnList.add(aButton);
    }


    /**
     * Every button whose type equals atype is changed, so two buttons of the same type toggle
     * together; the full rebind then applies hide or show.
     */
    public void setVisible(BtnType atype,boolean aVisible){

        for(hButton<BtnType> btn:fBtnList){
            if(btn.type == atype)
                btn.visible = aVisible;
        }
        notifyDataSetChanged();
    }

    // *----------------------------------------------------------------------------------------

    @Override
    public BtnViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;

        // getItemViewType is not overridden here, so viewType is the default 0 and the layout is
        // always inflated.
        if (viewType >= 0) {
            view =
                    LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.icon_main_btn, parent, false);
        }
        return new BtnViewHolder(view);
    }
    // *----------------------------------------------------------------------------------------

    @Override
    public void onBindViewHolder(@NonNull final BtnViewHolder holder, int position) {

        if(!fBtnList.get(position).visible) {
            // hide and show are the FloatingActionButton calls, which animate the change instead
            // of only setting the visibility.
            holder.mIcon.hide();
        } else {

            holder.mIcon.show();
        }

        switch(fBtnList.get(position).type){
            case mbtAddDev:
                holder.mIcon.setImageResource(R.mipmap.icon_add_dev);
                // The listener is set on every bind because holders are reused across positions.
                holder.mIcon.setOnClickListener(fBtnList.get(position).onClickListener);
                break;
            case mbtDelDev:
                holder.mIcon.setImageResource(R.mipmap.icon_del_dev);
                holder.mIcon.setOnClickListener(fBtnList.get(position).onClickListener);
                break;
            // BtnType has only the two values above, so no non-null type reaches this branch; it
            // sets no listener.
            default:
                holder.mIcon.setImageResource(R.mipmap.dev_none);
                break;
        }
    }

    // *----------------------------------------------------------------------------------------

    @Override
    public int getItemCount() {
        return fBtnList.size();
    }
}
