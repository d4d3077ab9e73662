package com.branevia.ipbroadcastitc.utils;

import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.event.ConnectFailEvent;
import com.branevia.ipbroadcastitc.interfaces.IGetData;

import java.nio.channels.ClosedSelectorException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.zeromq.ZMQ;
import org.zeromq.ZMQException;

import zmq.ZError;

/**
 * Singleton that sends one ZeroMQ request and waits for one reply per call. Each request has its
 * own context, socket and timer; the static context and socket hold the newest request's, for
 * closeSocket.
 */
public class ReqAsyncReqUtil {
    private static ReqAsyncReqUtil reqAsyncReqUtil;
    private static ZMQ.Context context;
    private static ZMQ.Socket socket;
    private int connectType;
    private String para;
    private IGetData iGetData;
    private Timer mTimer;

    public static synchronized ReqAsyncReqUtil getInstance() {
        if (reqAsyncReqUtil == null)
            reqAsyncReqUtil = new ReqAsyncReqUtil();
        return reqAsyncReqUtil;
    }

    /**
     * The worker thread gets this call's connectType, para, iGetData and timer; the fields keep the
     * newest request's.
     */
    public synchronized void sendDataToService(int connectType, String para, final IGetData iGetData) {
        this.connectType = connectType;
        this.para = para;
        this.iGetData = iGetData;
        // Each request has its own timer, so a newer request leaves an earlier one's timeout
        // running.
        final Timer timer = new Timer();
        mTimer = timer;
        // After 5000 ms with no reply, the callback gets null and a ConnectFailEvent is posted. The
        // worker stops waiting at about the same time; a reply arriving in between still calls the
        // callback, so one request can produce both null and a result.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 超时未收到回复
                if (iGetData != null) {
                    iGetData.result(null);
                    EventBus.getDefault().post(new ConnectFailEvent());
                    timer.cancel();
                }
            }
        }, 5000);//5S
        reqThread thread = new reqThread(connectType, para, iGetData, timer);
        thread.start();
    }

    /**
     * 关闭Socket连接
     */
    public void closeSocket() {
        // The close runs on its own thread. Closing the socket before term() lets term() return,
        // and term() makes a receive that is still blocking fail.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    if (socket != null) {
                        socket.close();
                    }
                    if (context != null) {
                        context.term();
                    }
                    if (iGetData != null) {
                        iGetData.result(null);
                    }
                }catch (ZMQException e){
                    e.printStackTrace();
                }catch (ZError.IOException e){
                    e.printStackTrace();
                }catch (ZError.CtxTerminatedException e){
                    e.printStackTrace();
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private class reqThread extends Thread {
        // This request's own values; they hide the fields of the same names, which a newer
        // request overwrites.
        private final int connectType;
        private final String para;
        private final IGetData iGetData;
        private final Timer mTimer;

        reqThread(int connectType, String para, IGetData iGetData, Timer mTimer) {
            this.connectType = connectType;
            this.para = para;
            this.iGetData = iGetData;
            this.mTimer = mTimer;
        }

        @Override
        public void run() {
            try {
                // The address is ConfigUtil.TCP, then the cached "server_ip", then
                // ConfigUtil.ReqPort. It is read fresh on every request.
                String service_url = ConfigUtil.TCP + AppDataCache.getInstance().getString("server_ip") + ConfigUtil.ReqPort;
                ZMQ.Context context = ZMQ.context(1);
                ZMQ.Socket socket = context.socket(connectType);
                ReqAsyncReqUtil.context = context;
                ReqAsyncReqUtil.socket = socket;
                // Gives up waiting after the timer's 5000 ms, and lets term() drop a request that
                // never went out.
                socket.setReceiveTimeOut(5000);
                socket.setLinger(0);
                socket.connect(service_url);
                socket.send(para.getBytes());
                // Blocks until a reply arrives, the 5000 ms pass (null; the timer reports it) or
                // the context is terminated.
                String recv = socket.recvStr();
                if (recv != null) {
                    iGetData.result(recv);
                    mTimer.cancel();
                }
                socket.close();
                context.term();
            } catch (ZMQException e) {
                if (iGetData != null) {
                    iGetData.result(null);
                }
            } catch (ClosedSelectorException e) {
                if (iGetData != null) {
                    iGetData.result(null);
                }
            } catch (ZError.IOException e) {
                if (iGetData != null) {
                    iGetData.result(null);
                }
            } catch (ZError.CtxTerminatedException e) {
                if (iGetData != null) {
                    iGetData.result(null);
                }
            } catch (IllegalStateException e) {
                if (iGetData != null) {
                    iGetData.result(null);
                }
            } catch (IndexOutOfBoundsException e) {
                if (iGetData != null) {
                    iGetData.result(null);
                }
            }
        }
    }

}
