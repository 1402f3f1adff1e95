/*
 * Keeps the known devices, one entry per device ID, and tracks the selected one by its ID string,
 * where an empty string means no selection. Selecting a device starts it if it is not running.
 * Switching to another ID, unselecting, or removing the selected device stops the current device
 * first. Lookups by ID or by connection address return null or an empty string when nothing
 * matches.
 */
package com.dravilia.huwald.susi.core;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class MOP_Device_List extends ArrayList<MOP_Device> implements Serializable  {      //  EXTENDS ARRAYLIST
    /**
     * Never null after construction; getSelDev, stop and select all compare against it.
     */
    private String fDevIdSel;

    public String getSelID() {
        Log.i("MOPBUG","MOP_Dev_List return ID:" + fDevIdSel);
        return fDevIdSel;
    }

    public MOP_Device_List() {
        fDevIdSel="";
        Log.i("MOPBUG","MOP_Dev_List create:" + fDevIdSel);
    }

    public int getPos(){
        return this.indexOf(this.getSelDev());
    }

    /**
     * A device whose ID is already listed is dropped, so the first device added for an ID is the
     * one kept.
     */
    public void addDev(MOP_Device aDevice) {
        //check if exists ?
        for( MOP_Device lcDevice : this) {
            if(lcDevice.getID().equals(aDevice.getID())) {
                return;
            }
        }
        //no-> add
        super.add(aDevice);
        Log.i("MOPBUG","MOP_Dev_List newDev2:" + aDevice.getID());
    }

    /**
     * The connection goes to the entry listed under this serial, even when that entry existed
     * before and the new MOP_Device was discarded.
     */
    public void addDev(MOP_con ACon, String aSerial) {
        addDev(new MOP_Device(aSerial));
        Log.i("MOPBUG","MOP_Dev_List newDev:" + aSerial);
        for( MOP_Device lcDevice : this) {
            if(lcDevice.getID().equals(aSerial)) {
                Log.i("MOPBUG","MOP_Dev_List addcontoDev:" + aSerial);
                lcDevice.addCon(ACon);
            }
        }
    }

    public MOP_Device getDev(String aDeviceID){
        Log.i("MOPBUG","MOP_Dev_List getDev:" + aDeviceID);
        for( MOP_Device lcDevice : this) {
            if(lcDevice.getID().equals(aDeviceID)) {
                return lcDevice;
            }
        }
        return null;
    }

    public MOP_Device getSelDev(){
        for( MOP_Device lcDevice : this) {
            if(fDevIdSel.equals(lcDevice.getID())) {
                Log.i("MOPBUG","MOP_Dev_List get sel:" + fDevIdSel);
                return lcDevice;
            }
        }
        return null;
    }

    /**
     * Returns the ID of the device whose connection ID string equals the address, or an empty
     * string when none does.
     */
    public String alreadyhas(String aIPAddr){
        for( MOP_Device lcDevice : this) {
            if(aIPAddr.equals(lcDevice.getConIdString())) {
                return lcDevice.getID();
            }
        }
        return "";
    }

    public void remDev(String aDeviceID){
        for( MOP_Device lcDevice : this) {
            if(aDeviceID.equals(lcDevice.getID())) {
                // Leaving the loop right after removal keeps the for-each iterator from advancing
                // over a changed list, which would throw ConcurrentModificationException; only the
                // first match is removed.
                super.remove(lcDevice);
                break;
            }
        }
    }

    public void remSelDev(){
        // Stop must run first, since it finds the device by the selected ID in this list. The
        // removed device is no longer selected.
        stop();
        remDev(fDevIdSel);
        fDevIdSel="";
    }

    private void stop(){
        MOP_Device lcDevice=null;
        if (!fDevIdSel.equals("")) {
            lcDevice = getDev(fDevIdSel);
        }
        if ((lcDevice!=null) &&(lcDevice.isRunning())){
            lcDevice.stop();
        }
    }

    public ArrayList<String> getIDList() {
        ArrayList<String> lcDeviceIDList=new ArrayList<>();
        for( MOP_Device lcDevice : this) {
            lcDeviceIDList.add(lcDevice.getID());
        }
        return lcDeviceIDList;
    }

    public void unselect() {
        stop();
        fDevIdSel="";
        Log.i("MOPBUG","MOP_Dev_List unselect:" + fDevIdSel);
    }

    /**
     * A different ID stops the current device first. An ID that is not in the list leaves nothing
     * selected afterwards, unless it equals the current selection, which then stays.
     */
    public void select(String aDeviceID){
        if((!aDeviceID.equals(fDevIdSel)) && (!fDevIdSel.equals(""))) {
            unselect();
        }
        for( MOP_Device lcDevice : this) {
            if(aDeviceID.equals(lcDevice.getID())) {
                fDevIdSel=aDeviceID;
                if(!lcDevice.isRunning()) {
                    lcDevice.run();
                }
                Log.i("MOPBUG","MOP_Dev_List select:" + fDevIdSel);
            }
        }
    }

    /**
     * The position must be valid for ArrayList.get, which throws IndexOutOfBoundsException
     * otherwise.
     */
    public void select(int aPos){
        MOP_Device lcDevice=this.get(aPos);
        this.select(lcDevice.getID());
    }
}
