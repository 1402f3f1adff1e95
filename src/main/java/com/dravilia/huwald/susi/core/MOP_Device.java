/*
 * Models one printer behind a MOP_con_manager: the constructor builds a command table whose reply
 * handlers decode device type, firmware, status, configuration and label data into public fields
 * and notify the listener interfaces. run() starts a per-device Timer whose ticks call onPoll,
 * which queues an SV identification request until a reply arrives and then S1/S2 status requests,
 * and asks the connection to reconnect after repeated silence. Reply handlers set fPollOK and each
 * tick reads and clears it, so it acts as a "reply since last tick" flag. The public action
 * methods queue one prepared command each, and only while the connection reports itself connected.
 */
package com.dravilia.huwald.susi.core;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class MOP_Device implements Serializable {

    /**
     * Each ID doubles as the command's index in fCmdList, because the constructor inserts commands
     * in ascending ID order starting at IDAST = 0. fCmdList.get(ID) therefore finds the matching
     * command; inserting a command out of order would shift every later index.
     */
    private final static int IDSV = 1;
    private final static int IDS1 = 2;
    private final static int IDS2 = 3;
    private final static int IDSS = 4;
    private final static int IDMG = 5;
    final static int IDMGI = 6;
    private final static int IDMGP = 7;
    final static int IDMGPC = 8;
    private final static int IDMGS = 9;
    private final static int IDED = 10;
    private final static int IDLL = 11;
    private final static int IDLF = 12;
    private final static int IDGSTD = 13;
    private final static int IDEI = 14;
    private final static int IDHC = 15;
    private final static int IDC0 = 16;
    private final static int IDC1 = 17;
    private final static int IDC = 18;
    private final static int IDTZ = 19;
    private final static int IDEL = 20;
    private final static int IDMAST = 21;


    private static final int IDAST = 0;

    public interface OnLabelListUpdate {
        void labelListUpdate();
    }
    public interface OnInitConnect {
        void initConnect();
    }

    public interface OnGlobalStateChange {
        void globalStateChanged();
    }

    /**
     * Several methods log under this tag, prefixed with the serial number.
     */
    private static final String LOGTAG = "MOP_Dev";
    private final MOP_con_manager fCon;
    /**
     * Starts as the constructor argument, but the MGPC reply handler overwrites it with the third
     * ':'-separated field of the reply.
     */
    private String fSerialNr;
    // Device Data
    public tDeviceType        fDevType;
    public tSubTech           fSubTech;
    private String fFirmwareVersion;
    public tGlobalState       fDevState;
    /**
     * Replaced wholesale by each ED reply; fLabelListUpdate is told after every refill.
     */
    public final ArrayList<String>     fLabelList;
    /**
     * Holds the lines of the last EL reply, which getActionFields() parses; it is empty until
     * setSelLabel() has been answered.
     */
    private final ArrayList<String> fLabelContent;
    public final dev_data_MGPC_cmd fConfig;
    public final dev_data_S1_cmd fStatus1;
    public final dev_data_MG_cmd fParam1;
    public tMainTech fMainTech;
    /**
     * Reply handlers set this, and onPoll clears it at the end of every tick, so a true value
     * means a reply arrived since the previous tick.
     */
    public boolean fPollOK;
    public String fActLabel;
    public tPState fprintstate;

    public OnGlobalStateChange fStateListener;
    public OnInitConnect fInitConnect;
    public OnLabelListUpdate fLabelListUpdate;

    // Handling
    private final Handler mHandler = new Handler();
    private boolean fRunning;
    private final tCmdList fCmdList;

    public boolean isRunning() { return fRunning; }
    public String getID() { return fSerialNr; }
    private String fIPAddr;


    /**
     * Poll period in milliseconds, used both as the interval between ticks and as the unit of the
     * reconnect timeout.
     */
    private static final int CPOLLTIME = 1000;
    /**
     * Each device has its own poll timer, so run() or stop() on one device leaves the others'.
     */
    private Timer fUpdateTimer;


    public enum tSubTech {stUnknown, stIP, stHH};

    public enum tDeviceType {dtNone, dtiJet, dtX1Jet, dtX2Jet, dtX4Jet, dtintegraOne};

    public enum tMainTech {mtUnknown,mtHP,mtMX,mtLX,mtXR,mtSX}
    public enum tHeadTech {htnone,htHP,htHPMK2,htLX,htXR,htMX,htSX}

    public enum tGlobalState { gsNone, gsError, gsWarning, gsOk };

    public enum tPState { psNone, psPause };


    /**
     * One action field parsed from label content by getActionFields(). Def is left mutable so a
     * caller can put its own value in before the list goes to printStart.
     */
    public static class actionFieldItem {
        public final String id;
        public final String Info;
        public String Def;

        actionFieldItem(String aID,String Ainfo,String Adef) {
            id = aID;
            Info = Ainfo;
            Def = Adef;
        }
    }


    /**
     * Human-readable connection description chosen by addCon() from the connection type; empty
     * until then.
     */
    private String ConIdString;

    public MOP_Device(String ASerial) {
        fIPAddr="0.0.0.0";
        fPollOK = false;
        fActLabel = "";
        fprintstate = tPState.psNone;
        fStateListener = null;
        fInitConnect = null;
        fLabelListUpdate = null;
        fFirmwareVersion = "";


        ConIdString="";

        Log.i(LOGTAG, ASerial + ": create");
        fSerialNr = ASerial;
        Log.i("MOPBUG", "MOP_Dev_constr " + fSerialNr);
        fCon = new MOP_con_manager(fSerialNr);
        fDevType = tDeviceType.dtNone;
        fSubTech = tSubTech.stUnknown;

        fDevState = tGlobalState.gsNone;

        fLabelList = new ArrayList<>();

        fLabelContent = new ArrayList<>();

        fConfig = new dev_data_MGPC_cmd();
        fStatus1 = new dev_data_S1_cmd();
        fParam1 = new dev_data_MG_cmd();
        fMainTech = tMainTech.mtUnknown;

        fRunning = false;

        fCmdList = new tCmdList();

        // Shared handler for acknowledge-only replies; C0, C1, CLR and MAst reuse it. It calls
        // fStateListener without a null check, so a listener must be assigned before any of these
        // commands is answered.
        mop_cmd.OnMessageReceived onASTreply=  message -> {
            fStateListener.globalStateChanged();
            fPollOK=true;
        };
        fCmdList.add(IDAST, new mop_cmd_info(IDAST, "<ESC>*<CR>", "<CR>", onASTreply));

        mop_cmd.OnMessageReceived onSVreply = message -> {
            tDeviceType oldDevType = fDevType;

            // Takes the text between the first '(' and the first ')'; a reply lacking either
            // bracket makes substring throw, because indexOf returns -1.
            String lcString = message.substring(message.indexOf("(") + 1, message.indexOf(")"));

            // Replies without "Version" are ignored entirely and do not even set fPollOK.
            if (message.contains("Version")) {
                if (lcString.contains("X1Jet")) {
                    fDevType = tDeviceType.dtX1Jet;
                    // The sixth character of the reply selects the head technology. Both '1' and
                    // '5' map to mtHP; any other character leaves fMainTech unchanged.
                    switch (message.charAt(5)) {
                        case '1':
                        case '5':
                            fMainTech = tMainTech.mtHP;
                            break;
                        case '2':
                            fMainTech = tMainTech.mtMX;
                            break;
                        case '3':
                            fMainTech = tMainTech.mtLX;
                            break;
                        case '4':
                            fMainTech = tMainTech.mtXR;
                            break;
                        case '7':
                            fMainTech = tMainTech.mtSX;
                            break;
                        default:
                            // nothing
                            break;
                    }
                } else {
                    // The checks run in order, so a bracket text containing "X1Jet" never reaches
                    // the HandHold or IPJet tests. Text matching none of the names leaves fDevType
                    // as it was.
                    if (lcString.contains("HandHold")) {
                        fDevType = tDeviceType.dtX1Jet;
                        fSubTech = tSubTech.stHH;
                        fMainTech = tMainTech.mtHP;

                    } else {
                        if (lcString.contains("IPJet")) {
                            fDevType = tDeviceType.dtX1Jet;
                            fSubTech = tSubTech.stIP;
                            fMainTech = tMainTech.mtHP;
                        } else {
                            // X2Jet and X4Jet are deliberately mapped to dtNone, so the switch
                            // below stops polling for them.
                            if (lcString.contains("X2Jet")) {
                                fDevType = tDeviceType.dtNone;
                            } else {
                                if (lcString.contains("X4Jet")) {
                                    fDevType = tDeviceType.dtNone;
                                } else {
                                    if (lcString.contains("integraOne")) {
                                        fDevType = tDeviceType.dtintegraOne;
                                        switch (message.charAt(5)) {
                                            case '1':
                                            case '5':
                                                fMainTech = tMainTech.mtHP;
                                                break;
                                            case '2':
                                                fMainTech = tMainTech.mtMX;
                                                break;
                                            case '3':
                                                fMainTech = tMainTech.mtLX;
                                                break;
                                            case '4':
                                                fMainTech = tMainTech.mtXR;
                                                break;
                                            case '7':
                                                fMainTech = tMainTech.mtSX;
                                                break;
                                            default:
                                                // nothing
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Everything after "Version " becomes the firmware string, so "... Version 2.10"
                // yields "2.10". A reply containing "Version" but not "Version " with a space
                // would start the substring 8 characters too early.
                fFirmwareVersion = message.substring(message.indexOf("Version ") + 8);


                // The first answered SV after run() or a reconnect has fPollOK false, so
                // initialization and a state refresh happen on every fresh connection, not only
                // when the device type changes. fInitConnect is called without a null check.
                if ((oldDevType != fDevType) || (!fPollOK)) {
                    fInitConnect.initConnect();
                    fStateListener.globalStateChanged();
                }


                // Unsupported types halt the timer and the connection through stop(). fPollOK is
                // still set true afterwards, but that no longer matters because fRunning is false.
                switch (fDevType) {
                    case dtNone:
                    case dtiJet:
                    case dtX2Jet:
                    case dtX4Jet:
                        stop();
                        break;
                    case dtX1Jet:
                    case dtintegraOne:
                    default:
                        // nothing
                        break;
                }
                fPollOK = true;
            }
        };
        fCmdList.add(IDSV, new mop_cmd_info(IDSV, "<ESC>SV<CR>", "<CR>", onSVreply));

        mop_cmd.OnMessageReceived onS1reply=  message -> {
            String lcOldLabel = fActLabel;
            tPState lcOldPrintstate = fprintstate;

            // Only replies containing ':' are parsed. Item 6 is read as the active label name and
            // item 7 as the print state, where 1 means paused and any other value means not
            // paused.
            if (message.contains(":")) {
                fStatus1.setfromreply(message.replace("<CR>", ""));
                fActLabel = ((param_Item_Text) fStatus1.getItemat(6)).FValAkt;
                switch (((param_Item_Int) fStatus1.getItemat(7)).getValAkt()) {
                    case 1:
                        fprintstate = tPState.psPause;
                        break;
                    default:
                        fprintstate = tPState.psNone;
                }
            }

            // Listeners hear from S1 only when the label or the pause state actually changed,
            // which keeps the once-per-second poll from flooding them.
            if ((!Objects.equals(lcOldLabel, fActLabel)) || (lcOldPrintstate != fprintstate)) {
                fStateListener.globalStateChanged();
            }

            fPollOK=true;
        };
        fCmdList.add(IDS1, new mop_cmd_info(IDS1, "<ESC>S1<CR>", "<CR>", onS1reply));

        mop_cmd.OnMessageReceived onS2reply=  message -> {
            if (message.contains(";")) {
                tGlobalState oldDevState = fDevState;
                // The first three characters are flags checked in sequence, so a later flag wins:
                // "111;..." ends as gsWarning and "110;..." as gsOk. If no flag is '1', the
                // previous state is kept.
                if (message.charAt(0) == '1') {
                    fDevState = tGlobalState.gsError;
                }
                if (message.charAt(1) == '1') {
                    fDevState = tGlobalState.gsOk;
                }
                if (message.charAt(2) == '1') {
                    fDevState = tGlobalState.gsWarning;
                }

                if (oldDevState != fDevState) {
                    fStateListener.globalStateChanged();
                }
            }
            fPollOK=true;
        };
        fCmdList.add(IDS2, new mop_cmd_info(IDS2, "<ESC>S2<CR>", "<CR>", onS2reply));

        // Entries with a null handler are sent only for their side effect on the device; any reply
        // they get is not decoded here.
        fCmdList.add(IDSS, new mop_cmd_info(IDSS, "<ESC>SS<CR>", "<CR>", null));

        mop_cmd.OnMessageReceived onMGreply=  message -> {
            if (message.contains(";")) {
                fParam1.setfromreply(message);
            }
            fPollOK = true;
        };
        fCmdList.add(IDMG, new mop_cmd_info(IDMG, "<ESC>MG*<CR>", "<CR>", onMGreply));


        fCmdList.add(IDMGI, new mop_cmd_info(IDMGI, "<ESC>MGI<CR>", "<CR>", null));

        fCmdList.add(IDMGP, new mop_cmd_info(IDMGP, "<ESC>MGP-<CR>", "<CR>", null));

        mop_cmd.OnMessageReceived onMGPCreply=  message -> {
            if (message.contains(":")) {
                String [] lcstrs;
                // The reply needs at least three ':'-separated fields. Field 0 fills fConfig and
                // field 2, with "<CR>" removed, replaces the serial number.
                lcstrs = message.split(":");

                fConfig.setfromreply(lcstrs[0]);
                fSerialNr = lcstrs[2].replace("<CR>","");
                Log.i("MOPBUG", "MOP_Dev_MGPC " + fSerialNr);


                fPollOK=true;
            }
        };
        fCmdList.add(IDMGPC, new mop_cmd_info(IDMGPC, "<ESC>MGPC<CR>", "<CR>", onMGPCreply));

        fCmdList.add(IDMGS, new mop_cmd_info(IDMGS, "<ESC>MGS-<CR>", "<CR>", null));

        mop_cmd.OnMessageReceived onEDCreply=  message -> {
            // Splits on "<CR>" and drops the last element whenever there are two or more, so
            // "A<CR>B<CR>C" gives [A, B]. A single element is kept as it is.
            fLabelList.clear();
            Collections.addAll(fLabelList, message.split("<CR>"));
            if (fLabelList.size() >= 2) {
                fLabelList.remove(fLabelList.size() - 1);
            }
            if (fLabelListUpdate != null) {
                fLabelListUpdate.labelListUpdate();
            }
            fPollOK = true;
        };
        // Multi-line replies such as ED, LL, LF and EL use "<ESC>EX<CR>" as their terminator
        // instead of "<CR>".
        fCmdList.add(IDED, new mop_cmd_info(IDED, "<ESC>ED----;<CR>", "<ESC>EX<CR>", onEDCreply));


        fCmdList.add(IDLL, new mop_cmd_info(IDLL, "<ESC>*LL<CR>", "<ESC>EX<CR>", null));
        fCmdList.add(IDLF, new mop_cmd_info(IDLF, "<ESC>*LF<CR>", "<ESC>EX<CR>", null));
        fCmdList.add(IDGSTD, new mop_cmd_info(IDGSTD, "<ESC>*GSTD<CR>", "<CR>", null));
        fCmdList.add(IDEI, new mop_cmd_info(IDEI, "<ESC>EI----;<CR>", "<CR>", null));
        fCmdList.add(IDHC, new mop_cmd_info(IDHC, "<ESC>HC----;<CR>", "<CR>", null));
        fCmdList.add(IDC0, new mop_cmd_info(IDC0, "<ESC>C0<CR>", "<CR>", onASTreply));
        fCmdList.add(IDC1, new mop_cmd_info(IDC1, "<ESC>C1<CR>", "<CR>",onASTreply));
        fCmdList.add(IDC, new mop_cmd_info(IDC, "<STX>CLR<ETX>", "<ACK>",onASTreply));
        // TZ, EL and MAst use subclasses that carry per-call data (label, variables, parameter).
        // The single shared instance is mutated and re-queued by printStart, setSelLabel and
        // sendsingleparam.
        fCmdList.add(IDTZ, new mop_cmd.setTZ(IDTZ, "<STX>TZ", "<ETX>",null));


        mop_cmd.OnMessageReceived onELreply =  message -> {
            fLabelContent.clear();

            Collections.addAll(fLabelContent, message.split("<CR>"));

            fPollOK = true;
        };
        fCmdList.add(IDEL, new mop_cmd.setEL(IDEL, "<ESC>EL----;", "<ESC>EX<CR>",onELreply));

        fCmdList.add(IDMAST, new mop_cmd.setMAst(IDMAST, "<ESC>M*p", "<CR>",onASTreply));

    }

    /**
     * fIPAddr takes the connection's ID for every type, and getpreview and getActActpreview build
     * their URLs from it. The manager is given the connection even when it is null, while the
     * description fields are only updated for a non-null one.
     */
    public void addCon(MOP_con AMopCon) {

        if (AMopCon!=null) {
            fIPAddr = AMopCon.getID();

            switch (AMopCon.getcontype()) {
                case ctEth:
                    ConIdString = AMopCon.getID();
                    break;
                case ctUSB:
                    ConIdString = "USB-Cable";
                    break;
                case ctFile:
                    ConIdString = "local";
                    break;
                case ctWiFi:
                    ConIdString = "WiFi: " + AMopCon.getID();
                    break;
                default:
                    ConIdString = "";
                    break;
            }
        }
        fCon.addCon(AMopCon);
    }

    public void printStart(String ALabel) {
        Log.i(LOGTAG, fSerialNr + ": Start Print");
        if ((fCon!=null)&&(fCon.isConnected())) {
            // The same command object is reused for every print start; its label is overwritten
            // and the previous print's variables are dropped before queuing.
            mop_cmd.setTZ lcCmd = (mop_cmd.setTZ) fCmdList.get(IDTZ);
            lcCmd.setLabelVariables(ALabel, null);
            fCon.addCmd(lcCmd);
        }
    }

    /**
     * Same as the single-argument form, but the variable values are passed to the TZ command along
     * with the label.
     */
    public void printStart(String ALabel, ArrayList<actionFieldItem> VarList) {
        Log.i(LOGTAG, fSerialNr + ": Start Print");
        if ((fCon!=null)&&(fCon.isConnected())) {
            mop_cmd.setTZ lcCmd = (mop_cmd.setTZ) fCmdList.get(IDTZ);
            lcCmd.setLabelVariables(ALabel, VarList);
            fCon.addCmd(lcCmd);
        }
    }


    /**
     * Blocking HTTP fetch of a rendered label preview from the device's address. It waits 100 ms
     * after opening the stream before decoding it, and returns null when not connected or on a
     * URL, IO or security error.
     */
    public Drawable getpreview(String Labelname) {
        if ((fCon!=null)&&(fCon.isConnected())) {
            try {
                URL u = new URL("http://" + fIPAddr + "/" + Labelname + "?hd=0&nr=2");
                InputStream is = u.openStream();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Drawable lcPreview = Drawable.createFromStream(is, "Labelname");
                is.close();
                return lcPreview;
            } catch (MalformedURLException mue) {
                Log.e("SYNC getUpdate", "malformed url error", mue);
                return null;
            } catch (IOException ioe) {
                Log.e("SYNC getUpdate", "io error", ioe);
                return null;
            } catch (SecurityException se) {
                Log.e("SYNC getUpdate", "security error", se);
                return null;
            }
        } else return null;
    }

    /**
     * Cancels and purges this device's timer, stops the connection and resets fPollOK and
     * fDevState. The SV handler also calls it for unsupported device types.
     */
    public void stop() {
        Log.i(LOGTAG, fSerialNr + ": stop");
        fRunning = false;
        if (fUpdateTimer != null) {
            fUpdateTimer.cancel();
            fUpdateTimer.purge();
        }
        if (fCon!=null) fCon.stop();
        fPollOK=false;
        fDevState=tGlobalState.gsNone;
    }

    public String getConIdString() {
        return ConIdString;
    }

    /**
     * Queues twelve read commands in a fixed order. Only the MG, MGPC and ED replies have
     * handlers, which update fParam1, fConfig/fSerialNr and fLabelList.
     */
    public void RefreshDevice() {
        Log.i(LOGTAG, fSerialNr + ": refresh");
        if ((fCon!=null)&&(fCon.isConnected())) {
            fCon.addCmd(fCmdList.get(IDSS));
            fCon.addCmd(fCmdList.get(IDMG));
            fCon.addCmd(fCmdList.get(IDMGI));
            fCon.addCmd(fCmdList.get(IDMGP));
            fCon.addCmd(fCmdList.get(IDMGPC));
            fCon.addCmd(fCmdList.get(IDMGS));
            fCon.addCmd(fCmdList.get(IDED));
            fCon.addCmd(fCmdList.get(IDLL));
            fCon.addCmd(fCmdList.get(IDLF));
            fCon.addCmd(fCmdList.get(IDGSTD));
            fCon.addCmd(fCmdList.get(IDEI));
            fCon.addCmd(fCmdList.get(IDHC));
        }
    }

    /**
     * Sends S1 first, so fActLabel is refreshed along with the label directory request.
     */
    public void getLabels() {
        Log.i(LOGTAG, fSerialNr + ": get Label List");
        if ((fCon!=null)&&(fCon.isConnected())) {
            fCon.addCmd(fCmdList.get(IDS1));
            fCon.addCmd(fCmdList.get(IDLL));
        }
    }


    public void printpause() {
        Log.i(LOGTAG, fSerialNr + ": pause print");
        if ((fCon!=null)&&(fCon.isConnected())) {
            fCon.addCmd(fCmdList.get(IDC0));
        }
    }

    public void printcontinue() {
        Log.i(LOGTAG, fSerialNr + ": continue print");
        if ((fCon!=null)&&(fCon.isConnected())) {
            fCon.addCmd(fCmdList.get(IDC1));
        }
    }

    public void printstop() {
        Log.i(LOGTAG, "stop print");
        if ((fCon!=null)&&(fCon.isConnected())) {
            fCon.addCmd(fCmdList.get(IDC));
        }
    }

    /**
     * Like getpreview, but fetches the device's current-label image instead of a named label.
     */
    public Drawable getActpreview() {
        if ((fCon!=null)&&(fCon.isConnected())) {
            try {
                URL u = new URL("http://" + fIPAddr + "/CURLABEL_H.00I?hd=0&nr=2");
                InputStream is = u.openStream();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Drawable lcPreview = Drawable.createFromStream(is, "Labelname");
                is.close();
                return lcPreview;
            } catch (MalformedURLException mue) {
                Log.e("SYNC getUpdate", "malformed url error", mue);
                return null;
            } catch (IOException ioe) {
                Log.e("SYNC getUpdate", "io error", ioe);
                return null;
            } catch (SecurityException se) {
                Log.e("SYNC getUpdate", "security error", se);
                return null;
            }
        } else return null;
    }

    /**
     * The EL reply refills fLabelContent, so getActionFields() reflects this label only after that
     * reply has been handled.
     */
    public void setSelLabel(String ALabel) {
        Log.i(LOGTAG, fSerialNr + ": Set Selected Label");
        if ((fCon!=null)&&(fCon.isConnected())) {
            mop_cmd.setEL lcCmd = (mop_cmd.setEL) fCmdList.get(IDEL);
            lcCmd.setlabel(ALabel);
            fCon.addCmd(lcCmd);
        }
    }

    public void sendsingleparam(param_Item aParam) {
        Log.i(LOGTAG, fSerialNr + ": pause print");
        if ((fCon!=null)&&(fCon.isConnected())) {
            mop_cmd.setMAst lcCmd = (mop_cmd.setMAst) fCmdList.get(IDMAST);
            lcCmd.setParam(aParam);
            fCon.addCmd(lcCmd);
        }
    }

    /**
     * Needs fCon.hascon() rather than isConnected(). Any earlier timer is cancelled before a new
     * one is created, so repeated calls never leave two pollers. The first tick fires at once, and
     * because fPollOK is cleared it sends SV.
     */
    public void run() {
        Log.i(LOGTAG, fSerialNr + ": run");

        if ((fCon!=null)&&(fCon.hascon())) {
            if (fUpdateTimer!=null) {
                fUpdateTimer.cancel();
                fUpdateTimer.purge();
            }

            fUpdateTimer = new Timer();
            fUpdateTimer.schedule(new ownTimerTask(), 0, CPOLLTIME);

            fPollOK = false;
            fRunning = true;
        }
    }

    /**
     * Counts consecutive ticks that sent SV without any reply; onPoll resets it after a successful
     * tick or a reconnect.
     */
    int fpollcnt=0;

    /**
     * Runs on the Timer thread. With CPOLLTIME 1000, three silent ticks raise fpollcnt to 3, and
     * the fourth takes the else branch: it reconnects, resets the counter and posts a view
     * refresh. A tick that finds fPollOK true sends S1 and S2; otherwise it retries SV.
     */
    private void onPoll() {
        Log.i(LOGTAG, fSerialNr + ": poll");
        if (fRunning == false) return;

        if ((fpollcnt<=2)&&(fCon != null) && fCon.isConnected()) {
            if (fPollOK) {
                fpollcnt=0;
                fCon.addCmd(fCmdList.get(IDS1));
                fCon.addCmd(fCmdList.get(IDS2));
            } else {
                fCon.addCmd(fCmdList.get(IDSV));
                fpollcnt++;
            }
        } else {
            fpollcnt = 0;
            fCon.reconnect();
            fPollOK = false;
            mHandler.post(updateDevView);
        }
        // Cleared on every tick, so the next tick only sees true if a handler ran in between.
        fPollOK = false;
    }

    private class ownTimerTask extends TimerTask {
        @Override
        public void run() {
            onPoll();
        }
    }

    /**
     * Posted through mHandler so the listener runs on the handler's thread rather than on the
     * Timer thread.
     */
    private final Runnable updateDevView = () -> fStateListener.globalStateChanged();

    public static class tCmdList extends ArrayList<mop_cmd> {
    }

    /**
     * Scans the last EL reply for lines containing both "<ESC>X;" and "~x", treating ':' and ';'
     * alike as separators. Parts containing "#=", "f=" or "h=" supply the ID, info and default
     * from their third character onward, so "#=3" gives "3". A later matching part overwrites an
     * earlier one, and a missing key leaves "".
     */
    public ArrayList<actionFieldItem> getActionFields() {
        ArrayList<actionFieldItem> ret = new ArrayList<>();

        for (String lcline : fLabelContent) {
            if (lcline.contains("<ESC>X;") && lcline.contains("~x")) {

                String lcInfo = "";
                String lcID = "";
                String lcdef = "";

                String[] parts = lcline.replace(':', ';').split(";");

                for (String part : parts) {
                    if (part.contains("#=")) lcID = part.substring(2);
                    if (part.contains("f=")) lcInfo = part.substring(2);
                    if (part.contains("h=")) lcdef = part.substring(2);

                }
                ret.add(new actionFieldItem(lcID, lcInfo, lcdef));
            }
        }

        return ret;
    }
}
