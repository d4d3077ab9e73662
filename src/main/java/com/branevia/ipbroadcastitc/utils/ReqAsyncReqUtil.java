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
 * Singleton that sends one ZeroMQ request and waits for one reply per call. context and socket are
 * static, so each request replaces the handles of the one before.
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
     * The worker thread reads connectType, para and iGetData from these shared fields when it
     * runs.
     */
    public synchronized void sendDataToService(int connectType, String para, final IGetData iGetData) {
        this.connectType = connectType;
        this.para = para;
        this.iGetData = iGetData;
        // Cancelling the earlier timer means only the newest request can time out.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        // After 5000 ms with no reply, the callback gets null and a ConnectFailEvent is posted. A
        // reply arriving later still calls the callback, so one request can produce both null and
        // a result.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 超时未收到回复
                if (iGetData != null) {
                    iGetData.result(null);
                    EventBus.getDefault().post(new ConnectFailEvent());
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                }
            }
        }, 5000);//5S
        reqThread thread = new reqThread();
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
        @Override
        public void run() {
            try {
                // The address is ConfigUtil.TCP, then the cached "server_ip", then
                // ConfigUtil.ReqPort. It is read fresh on every request.
                String service_url = ConfigUtil.TCP + AppDataCache.getInstance().getString("server_ip") + ConfigUtil.ReqPort;
                context = ZMQ.context(1);
                socket = context.socket(connectType);
                socket.connect(service_url);
                socket.send(para.getBytes());
                // Blocks until a reply arrives or the context is terminated.
                String recv = socket.recvStr();
                iGetData.result(recv);
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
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
