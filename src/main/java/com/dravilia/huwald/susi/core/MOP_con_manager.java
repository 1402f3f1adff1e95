/*
 * Gathers the connections that report one device serial and keeps one of them active; commands,
 * stopping and reconnecting go only to the active connection. Making a connection active stops the
 * previous one and reconnects the new one.
 */
package com.dravilia.huwald.susi.core;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class MOP_con_manager implements Serializable {

    public ArrayList<MOP_con> FConnectionList=null;
    private MOP_con FactiveCon;
    private final String FSerial;
    private static final String LOGTAG = "MOP_Con_Manager";

    public MOP_con_manager(String ASerial){
        FactiveCon=null;
        Log.i(LOGTAG,"create");
        FSerial=ASerial;
        if (null!=FConnectionList) {FConnectionList.clear();} //lösche vorhandene verbindungen (ggf von anderer con?
        FConnectionList=new ArrayList<>();
    }

    public void setActiveCon(MOP_con A_Con){
        if (FactiveCon != null) {
            FactiveCon.stop();
        }
        FactiveCon=A_Con;
        A_Con.reconnect();
    }

    /**
     * If a listed connection has the same ID, the passed object, not the listed one, becomes
     * active and the list is unchanged. A new ID is listed and made active only when its serial
     * equals the manager's; otherwise it is ignored.
     */
    public void addCon(MOP_con A_Con){
        if (null == A_Con) {
            return;
        }
        if (null == FConnectionList) return;

        //Prüfe ob schon vorhanden,
        for (MOP_con lcCon: FConnectionList) {
            if (lcCon.getID().equals(A_Con.getID())) {
                setActiveCon(A_Con);
                return;
            };
        }

        //wenn nicht vorhanden, dann ist A_con neu -> ist es die andere?
        if (A_Con.getSerial().equals(this.FSerial)) {
            FConnectionList.add(A_Con);
            setActiveCon(A_Con);
        }
    }

    public boolean hascon() {
        return (FactiveCon != null);
    }

    /**
     * Stops the active connection and then clears its queue; with no active connection nothing
     * happens.
     */
    public void stop(){
        if (FactiveCon != null) {
            FactiveCon.stop();
            FactiveCon.clrCmd();
        }
    };

    public void addCmd(mop_cmd aCmd){
        if (FactiveCon != null) {
            FactiveCon.addCmd(aCmd);
        }
    };

    public boolean isConnected() { return FactiveCon.isConnected(); }

    public void reconnect(){
        FactiveCon.reconnect();
    };

}
