/*
 * Fills a RecyclerView with one tile per device of a MOP_Device_List, showing its connection id,
 * its ID and two icons chosen from its poll result, state, type and technology fields. The adapter
 * works either on a caller's list, where the entry at the list's getPos() index is drawn as
 * selected, or on one device wrapped in a list of its own, where no tile is highlighted and the
 * icons follow the poll result as for a selected tile. Taps on a tile go from DeviceIconHolder to
 * the listener given to setOnItemClickListener, which has to be set before the first tap because
 * onClick calls it without a check. getItemCount and onBindViewHolder both read fDeviceList, so
 * the list and the adapter must stay in step.
 */
package com.dravilia.huwald.susi.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dravilia.huwald.susi.R;
import com.dravilia.huwald.susi.core.MOP_Device;
import com.dravilia.huwald.susi.core.MOP_Device_List;

// *---------------------------------------------------------------------------
//  ViewDevIconList.java
// *---------------------------------------------------------------------------


public class ViewDevIconList extends RecyclerView.Adapter<ViewDevIconList.DeviceIconHolder> {


    /**
     * Holder for one device tile. A tap on the tile is forwarded to its adapter's click listener
     * with this holder's adapter position.
     */
    public class DeviceIconHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        final TextView fLabelName;
        final TextView fLabelSerial;

        /**
         * fImageIcon shows the device type image and fImageStatus the state image;
         * onBindViewHolder sets both on every bind, so a reused holder never keeps an image chosen
         * by the tile's poll state unless a branch below sets nothing.
         */
        final ImageView fImageIcon;
        final ImageView fImageStatus;
        final ConstraintLayout fLayout;

        // *---------------------------------------------------------------------------

        DeviceIconHolder(View itemView) {
            super(itemView);

            // Each view is looked up once, when the holder is made; every later bind only changes
            // text, images and background on these references.
            fLabelName = itemView.findViewById(R.id.tv_fnk_name);
            fLabelSerial = itemView.findViewById(R.id.tv_serialnumber);
            fImageIcon = itemView.findViewById(R.id.fnk_icon);
            fImageStatus = itemView.findViewById(R.id.icon_status);
            fLayout = itemView.findViewById(R.id.dev_layout);

            // The whole tile takes the tap, not one of its child views, so a tap anywhere on it
            // reaches onClick.
            itemView.setOnClickListener(this);
        }

        // *---------------------------------------------------------------------------

        @Override
        public void onClick(View v) {
            if(v != null) {
                // getAdapterPosition() can return RecyclerView.NO_POSITION (-1) while the item is
                // being removed or laid out, and the value is passed on unchanged.
                fOnDevClick.onItemClick(getAdapterPosition());
            }
        }

    } // end of inner class





    // *---------------------------------------------------------------------------

    public interface onIconClickListener{
        /**
         * aPosition is the tile's adapter position, an index into the same device list the adapter
         * shows.
         */
        void onItemClick(int aPosition);
    }

    // *---------------------------------------------------------------------------

    private onIconClickListener fOnDevClick;
    /**
     * In list mode this is the caller's own list object, so devices added or moved through that
     * reference are counted by getItemCount and drawn at the next bind; the RecyclerView only
     * redraws after the adapter is notified.
     */
    private final MOP_Device_List fDeviceList;
    /**
     * True only when built from one device; then onBindViewHolder takes the selected path for that
     * tile but keeps the dev_unselected background.
     */
    private final boolean fSingleUse;

    // *---------------------------------------------------------------------------

    public ViewDevIconList(MOP_Device_List aDevList){
        fDeviceList = aDevList;
        fSingleUse = false;
    }

    // *---------------------------------------------------------------------------

    public ViewDevIconList(MOP_Device aDev){
        // The device is wrapped in a new list so the single-device case goes through the same get
        // and size calls as list mode.
        fDeviceList = new MOP_Device_List();
        fDeviceList.addDev(aDev);
        fSingleUse = true;
    }

    // *---------------------------------------------------------------------------

    public void setOnItemClickListener(onIconClickListener onIconClickListener){
        // Each ViewDevIconList keeps its own listener for the clicks on its tiles.
        fOnDevClick = onIconClickListener;
    }

    // *---------------------------------------------------------------------------

    @Override
    public @NonNull DeviceIconHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the view itself; parent is still passed
        // so the layout params of icon_device are applied.
        View view =
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.icon_device, parent, false);
        return new DeviceIconHolder(view);
    }

    // *---------------------------------------------------------------------------

    @Override
    public void onBindViewHolder(final @NonNull DeviceIconHolder aDeviceIconHolder, final int aPosition) {

        boolean isSelected;


        // aPosition stays below getItemCount, which is the list size, so get receives an index in
        // range.
        MOP_Device lcDev = fDeviceList.get(aPosition);
        // getPos is the index compared with aPosition below; with getPos 2, only the tile bound at
        // position 2 counts as selected.
        final int lcPos = fDeviceList.getPos();

        if(lcDev.getConIdString().equals("0.0.0.0")){
            aDeviceIconHolder.fLabelName.setText("");
        } else {
            aDeviceIconHolder.fLabelName.setText(lcDev.getConIdString());
        }

        // An ID of --- is replaced by the isscanning string resource; any other ID is shown as it
        // is.
        if(lcDev.getID().equals("---")){
            aDeviceIconHolder.fLabelSerial.setText(R.string.isscanning);
        } else {
            aDeviceIconHolder.fLabelSerial.setText(lcDev.getID());
        }





        isSelected = (aPosition == lcPos);
        // In single-use mode the selection is ignored and the background stays dev_unselected.
        // Only the selected row in list mode gets dev_selected.
        if(isSelected || fSingleUse) {
            // *-----------------------------------------------------------------------
            // Selected or single use
            if(!fSingleUse) {
                aDeviceIconHolder.fLayout.setBackgroundResource(R.color.dev_selected);
            } else {
                aDeviceIconHolder.fLayout.setBackgroundResource(R.color.dev_unselected);
            }
            // With fPollOK true the status icon follows fDevState and the device icon uses the _on
            // images; for example a selected X1 jet tile with gsWarning, main tech LX and neither
            // HH nor IP sub tech gets ctrl_warn and dev_x1_lx_on.
            if(lcDev.fPollOK){
                switch(lcDev.fDevState){
                    case gsError:
                        aDeviceIconHolder.fImageStatus.setImageResource(R.mipmap.ctrl_err);
                        break;

                    case gsWarning:
                        aDeviceIconHolder.fImageStatus.setImageResource(R.mipmap.ctrl_warn);
                        break;

                    case gsOk:
                        aDeviceIconHolder.fImageStatus.setImageResource(R.mipmap.ctrl_ok);
                        break;

                    // Any fDevState other than error, warning and ok gets the empty dev_none
                    // status icon.
                    default:
                        aDeviceIconHolder.fImageStatus.setImageResource(R.mipmap.dev_none);
                        break;
                }
                switch(lcDev.fDevType){
                    case dtX1Jet:
                        // fSubTech is checked before fMainTech, so a handheld or IP sub tech picks
                        // its image whatever the main tech is.
                        if(lcDev.fSubTech == MOP_Device.tSubTech.stHH){
                            aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_x1_handhold_on);
                        } else if (lcDev.fSubTech == MOP_Device.tSubTech.stIP){
                            aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_x1_ip_on);
                        } else {
                            // Only the check whose fMainTech matches sets an image; a main tech
                            // other than these five leaves the icon view as it was.
                            if (lcDev.fMainTech == MOP_Device.tMainTech.mtHP) {
                                aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_x1_hp_on);
                            }
                            if (lcDev.fMainTech == MOP_Device.tMainTech.mtLX) {
                                aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_x1_lx_on);
                            }
                            if (lcDev.fMainTech == MOP_Device.tMainTech.mtXR) {
                                aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_x1_xr_on);
                            }
                            if (lcDev.fMainTech == MOP_Device.tMainTech.mtMX) {
                                aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_x1_mx_on);
                            }
                            if (lcDev.fMainTech == MOP_Device.tMainTech.mtSX) {
                                aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_x1_sk_on);
                            }
                        }
                        break;
                    // integraOne has one image per poll result, with no sub tech or main tech
                    // choice.
                    case dtintegraOne:
                        aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_integraone_on);
                        break;
                    // Any device type other than X1 jet and integraOne shows dev_unknown, with or
                    // without a good poll.
                    default:
                        aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_unknown);
                        break;
                }
            } else {
                // Without a good poll the status icon is cleared and the device icon falls back to
                // the _off images, chosen by the same type and technology order as above.
                aDeviceIconHolder.fImageStatus.setImageResource(R.mipmap.dev_none);
                switch(lcDev.fDevType){
                    case dtX1Jet:
                        if(lcDev.fSubTech == MOP_Device.tSubTech.stHH){
                            aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_x1_handhold_off);
                        } else if (lcDev.fSubTech == MOP_Device.tSubTech.stIP){
                            aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_x1_ip_off);
                        } else {
                            if (lcDev.fMainTech == MOP_Device.tMainTech.mtHP) {
                                aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_x1_hp_off);
                            }
                            if (lcDev.fMainTech == MOP_Device.tMainTech.mtLX) {
                                aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_x1_lx_off);
                            }
                            if (lcDev.fMainTech == MOP_Device.tMainTech.mtXR) {
                                aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_x1_xr_off);
                            }
                            if (lcDev.fMainTech == MOP_Device.tMainTech.mtMX) {
                                aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_x1_mx_off);
                            }
                            if (lcDev.fMainTech == MOP_Device.tMainTech.mtSX) {
                                aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_x1_sk_off);
                            }
                        }
                        break;
                    case dtintegraOne:
                        aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_integraone_off);
                        break;
                    default:
                        aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_unknown);
                        break;
                }
            }
        } else {
            // *-----------------------------------------------------------------------
            // unselected
            aDeviceIconHolder.fLayout.setBackgroundResource(R.color.dev_unselected);
            // An unselected tile in list mode always gets the _off images and no status icon, even
            // when fPollOK is true; for example position 1 with getPos 2 and gsOk still shows
            // dev_none.
            aDeviceIconHolder.fImageStatus.setImageResource(R.mipmap.dev_none);
            switch(lcDev.fDevType){
                case dtX1Jet:
                    if(lcDev.fSubTech == MOP_Device.tSubTech.stHH){
                        aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_x1_handhold_off);
                    } else if (lcDev.fSubTech == MOP_Device.tSubTech.stIP){
                        aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_x1_ip_off);
                    } else {
                        if (lcDev.fMainTech == MOP_Device.tMainTech.mtHP) {
                            aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_x1_hp_off);
                        }
                        if (lcDev.fMainTech == MOP_Device.tMainTech.mtLX) {
                            aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_x1_lx_off);
                        }
                        if (lcDev.fMainTech == MOP_Device.tMainTech.mtXR) {
                            aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_x1_xr_off);
                        }
                        if (lcDev.fMainTech == MOP_Device.tMainTech.mtMX) {
                            aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_x1_mx_off);
                        }
                        if (lcDev.fMainTech == MOP_Device.tMainTech.mtSX) {
                            aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_x1_sk_off);
                        }
                    }
                    break;
                case dtintegraOne:
                    aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_integraone_off);
                    break;
                default:
                    aDeviceIconHolder.fImageIcon.setImageResource(R.mipmap.dev_unknown);
                    break;
            }
        }
    }

    // *---------------------------------------------------------------------------

    @Override
    public  int getItemCount() {
        // The size is read from the list on every call, so it follows the list's current content.
        return fDeviceList.size();
    }
}
// *---------------------------------------------------------------------------
//  end of class ViewDevIconList
// *---------------------------------------------------------------------------
