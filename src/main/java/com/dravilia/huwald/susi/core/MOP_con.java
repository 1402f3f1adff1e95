/*
 * Base for device connections: subclasses supply the transport, the command queue and the
 * connection ID. This class keeps the serial that the device reports and passes it, together with
 * the connection, to the callback once it is known.
 */
package com.dravilia.huwald.susi.core;

import android.util.Log;

import java.io.Serializable;

/**
 * Base class to handle a connection to a device
 **/

public abstract class MOP_con implements Serializable {
    /**
     * Empty until a reply to the serial query yields one.
     */
    protected String fSerial;
    private final GotConID fGotConnectionID;

    public MOP_con( GotConID aGotConnectionID) {
        fGotConnectionID=aGotConnectionID;
        fSerial="";
        Log.i("MOPBUG","MOP_Con_constr " + fSerial);
    }

    public abstract void stop();

    public abstract tConType getcontype();

    public abstract void addCmd(mop_cmd aCmd);

    public abstract void reconnect();

    public abstract void  clrCmd ();

    public abstract boolean isConnected();

    public String getSerial() {
        Log.i("MOPBUG","MOP_Con_getSerial " + fSerial);
        return fSerial;
    }

    protected abstract void identifyConID();

    public abstract String getID();

    /**
     * Lets the subclass identify the connection first, then queues the serial query; the reply
     * handler clears the whole command queue afterwards, even when the reply held no serial.
     */
    protected void retrieveSerialNr() {
        identifyConID();
        addCmd( new mop_cmd_info(MOP_Device.IDMGPC, "<ESC>MGPC<CR>", "<CR>",
                message -> {
                    String[] lcFields = message.split(":");
                    if (lcFields.length > 2) {
                        // The serial is the third colon-separated field without the <CR> marker,
                        // e.g. "a:b:123<CR>" gives "123". A reply with fewer fields holds none.
                        fSerial = lcFields[2].replace("<CR>","");
                        Log.i("MOPBUG", "Auto Serial " + fSerial);
                        if(null!= fGotConnectionID) {
                            fGotConnectionID.gotSerial(fSerial,MOP_con.this);
                        }
                    }
                    clrCmd();}
        ));
    }

    /**
     * Receives the serial and the connection that learned it.
     */
    public interface GotConID {
        void gotSerial(final String A_Serial,final MOP_con A_Con);
    }

    public enum tConType
    { ctNone, ctUSB, ctEth, ctWiFi, ctFile }
}
