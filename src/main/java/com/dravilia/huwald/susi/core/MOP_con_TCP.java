package com.dravilia.huwald.susi.core;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.net.InetAddress;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Client, command FIFO, answer buffer and connect task are static, so all instances share one
 * socket and one queue. The poll timers' threads and the main thread use the queue and the answer
 * buffer only while they hold the lock on this class.
 */
public class MOP_con_TCP extends MOP_con {
    private static connectTask f_BackGrndTask = null;
    private static TCPClient f_TcpClient;
    private static LinkedList<mop_cmd> f_CmdFifo;
    private static String f_Answer;
    private final InetAddress f_ipAddr;
    private final Timer fUpdateTimer;
    public onNothingDetect fnothingdetect=null;
    private final Handler mHandler = new Handler();
    private int fTickCnt = 0;
    private boolean isCon;

    private tConType fConType;
    private static final int CPOLLTIME = 1000;
    private static final String TAGCON = "MOP_Con_ETH";

    public MOP_con_TCP(InetAddress a_ipAddr, GotConID aGotConnectionID, onNothingDetect nothing) {
        super(aGotConnectionID);
        fConType = tConType.ctNone;
        fnothingdetect = nothing;
        Log.i(TAGCON, "create TCP Connection");
        this.f_ipAddr = a_ipAddr;
        // Every new instance replaces the shared queue and answer buffer.
        f_CmdFifo = new LinkedList<>();
        f_Answer = "";

        //Init connection
        if ((null!=f_BackGrndTask)&&(!f_BackGrndTask.isCancelled())) {
            f_BackGrndTask.cancel(true);
        }
        f_BackGrndTask = new connectTask();
        f_BackGrndTask.execute(a_ipAddr);

        //Start update Timer
        fUpdateTimer = new Timer();
        // Polls first after 500 ms, then every 1000 ms.
        fUpdateTimer.schedule(new ownTimerTask(), 500, CPOLLTIME);
        isCon = true;
    }

    public void stop() {
        Log.i(TAGCON, "stop");

        //Stop update Timer
        if (null!=fUpdateTimer) {
            fUpdateTimer.cancel();
            fUpdateTimer.purge();
        }

        //Stop connection
        if ((null!=f_BackGrndTask)&&(!f_BackGrndTask.isCancelled())) {
            f_BackGrndTask.cancel(true);
        }

        if (null!=f_TcpClient) {
            f_TcpClient.stopClient();
            f_TcpClient=null;
        }

        synchronized (MOP_con_TCP.class) {
            if (null!= f_CmdFifo) {
                f_CmdFifo.clear();
            }
            f_Answer = "";
        }
        isCon = false;
    }

    //cmdhandling ..
    public tConType getcontype() { return fConType; }

    @Override
    public void addCmd(mop_cmd aCmd) {
        Log.i(TAGCON, "new command");
        // Commands added before the client is receiving are dropped, not queued.
        if(null == f_TcpClient) return;
        if(!f_TcpClient.fRecRun) return;

        // Only the head command is sent; the rest wait until onProgressUpdate sees the head's
        // reply and sends the next, so one command is outstanding at a time.
        synchronized (MOP_con_TCP.class) {
            if(f_CmdFifo.size()==0)
            {
                f_CmdFifo.add(aCmd);
                if(!f_TcpClient.sendMessage(aCmd.cmd())) {
                    Log.i(TAGCON, "Tilt");
                }
            }
            else {
                f_CmdFifo.add(aCmd);
            }
        }
    }

    @Override
    public void reconnect(){
        // Rebuilds only when there is no client, its loop has ended or it never connected; a live
        // connection is left alone.
        if ((null==f_TcpClient)||(!f_TcpClient.fRecRun)||(!f_TcpClient.isAvailable)) {
            // This also cancels the poll timer, which is not restarted here.
            stop();
            //new Connection
            if ((null!=f_BackGrndTask)&&(!f_BackGrndTask.isCancelled())) {
                f_BackGrndTask.cancel(true);
            }
            f_BackGrndTask = new connectTask();
            f_BackGrndTask.execute(f_ipAddr);
            isCon = true;
        }
    }

    public void  clrCmd () {
        synchronized (MOP_con_TCP.class) {
            f_CmdFifo.clear();
        }
    }

    public boolean isConnected () {
        if (isCon) {
            if (null != f_TcpClient) {
                return f_TcpClient.fRecRun;
            }
        }
        return false;
    }

    protected void identifyConID() {
        addCmd( new mop_cmd_info(MOP_Device.IDMGI, "<ESC>MGI<CR>", "<CR>",
                message -> {
                    if (message.contains(";")) {
                        String[] lcFields = message.split(";");
                        // A reply of just ";" splits into an empty array, hence the check.
                        if (lcFields.length>=1){
                            // A first field equal to the address connected to means Ethernet;
                            // anything else counts as WiFi.
                            if (lcFields[0].equals(f_ipAddr.getHostAddress())) {
                                fConType = tConType.ctEth;
                            } else {
                                fConType = tConType.ctWiFi;
                            }
                        }
                    }
                    }));
    }

    public String getID() {
        return f_ipAddr.getHostAddress();
    }

    //******************** private stuff ******************************************

    static class connectTask extends AsyncTask<InetAddress,String,TCPClient> {
        @Override
        protected TCPClient doInBackground(InetAddress... a_ipAddr) {
            Log.i(TAGCON, "new TCP connection (" + a_ipAddr[0].getHostAddress() + ")");
            if (null != f_TcpClient) {
                f_TcpClient.stopClient();
            }
            f_TcpClient = new TCPClient(a_ipAddr[0], line -> publishProgress(line));
            f_TcpClient.run();
            return f_TcpClient;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            synchronized (MOP_con_TCP.class) {
                // Chunks arriving with an empty queue are discarded.
                if (f_CmdFifo.size() == 0) return;

                mop_cmd lcCmd = f_CmdFifo.getFirst();
                // Such a command is removed on the first chunk, which is not kept; then the next
                // command is sent.
                if(null== lcCmd.fEndDelim) {
                    f_CmdFifo.poll(); //no end tag expected -> remove directly, send the next and leave
                    if ((f_CmdFifo.size() != 0) && (null != f_TcpClient)) {
                        f_TcpClient.sendMessage(f_CmdFifo.getFirst().cmd());
                    }
                    return;
                }
                //append message until the end tag arrives
                f_Answer+=values[0];
                if(f_Answer.contains(Objects.requireNonNull(lcCmd.fEndDelim))) {
                    Log.i(TAGCON, "reply:" + f_Answer);
                    lcCmd.reply(f_Answer);
                    // Cleared before the next command is sent, so its reply starts empty.
                    f_Answer="";
                    f_CmdFifo.poll(); //geantwortet -> raus...
                    if (f_CmdFifo.size() != 0) {
                        if (null!= f_TcpClient) {
                            f_TcpClient.sendMessage(f_CmdFifo.getFirst().cmd()); //...und ggf. rüber ...
                        }
                    }
                }
            }
        }
    }

    private class ownTimerTask extends TimerTask{
        @Override
        public void run() {
            // Once the client's loop has ended, the timer stops, a loop that ended before the
            // serial came reports that nothing was found, and a still-running connect task is
            // cancelled.
            if ((null != f_TcpClient)&&(!f_TcpClient.fRecRun)) {
                fTickCnt=0;
                fUpdateTimer.cancel();
                fUpdateTimer.purge();
                if (getSerial().equals("")) mHandler.post(cancelAdd);
                if ((null!=f_BackGrndTask)&&(!f_BackGrndTask.isCancelled())) {
                    f_BackGrndTask.cancel(true);
                    return;
                }
            };
            // The serial is requested on each tick until known; the 10th tick, at about 9.5 s,
            // reports that nothing was found and stops the timer.
            fTickCnt++;
            if(fTickCnt>=10){
                // Runs on the timer thread; the handler moves the callback to the thread that
                // created this instance.
                mHandler.post(cancelAdd);
            }
            if((fTickCnt) < 10&&getSerial().equals("")) {
                Log.i("MOP_Con_TCP_Init_Timer", " " + (fTickCnt));
                retrieveSerialNr();
            } else {
                fUpdateTimer.cancel();
                fUpdateTimer.purge();
            }
        }
    }
    /**
     * fnothingdetect must be set by the tenth tick, or by the first tick after a failed connect.
     */
    private final Runnable cancelAdd = () -> fnothingdetect.nothingDetected();

    public interface onNothingDetect {
        void nothingDetected();
    }
}
