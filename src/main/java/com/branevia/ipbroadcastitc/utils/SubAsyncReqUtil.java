/*
 * Background thread that subscribes to the server's publish port and passes each message it
 * receives to the callback until the app sets an exit flag in AppDataCache. run connects,
 * subscribes to three topics and loops on blocking receives. It then resets the flags,
 * unsubscribes and closes. isCloseWhile reports whether that shutdown or a ZeroMQ error has ended
 * the thread's work.
 */
package com.branevia.ipbroadcastitc.utils;

import android.content.Context;

import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.interfaces.IGetData;

import org.zeromq.ZMQ;
import org.zeromq.ZMQException;

import zmq.ZError;

public class SubAsyncReqUtil extends Thread {
    private int connectType;
    private IGetData iGetData;
    private boolean isCloseWhile = false;

    public Context mContext;

    public SubAsyncReqUtil(Context context, int connectType, IGetData iGetData) throws ZError.IOException {
        this.mContext = context;
        this.connectType = connectType;
        this.iGetData = iGetData;


    }

    @Override
    public void run() {
        String service_url = ConfigUtil.TCP + AppDataCache.getInstance().getString("server_ip") + ConfigUtil.SUBPort;

        try {
            ZMQ.Context context = ZMQ.context(1);
            ZMQ.Socket socket = context.socket(connectType);
            socket.connect(service_url);
            // Any other type than SUB connects and then ends without reading.
            if (connectType == ConfigUtil.ZMQ_SUB) {
                // Subscriptions are prefix filters, so only messages whose text begins with one of
                // these three topic names are received.
                socket.subscribe("json_endpoint_status_msg".getBytes());//终端更新
                socket.subscribe("json_task_status_msg".getBytes());//乐单更新
                socket.subscribe("json_remote_play_status_msg".getBytes());//播放进度状态
                do {
                    // recvStr blocks with no timeout, so the exit flags are checked only after the
                    // next message has been delivered.
                    String s = socket.recvStr();
                    iGetData.result(s);
                    // Each message marks the loop as running again, overwriting any value set
                    // through closeWhile.
                    isCloseWhile = false;
                } while (!AppDataCache.getInstance().getBoolean("isOutLogin") && !AppDataCache.getInstance().getBoolean("isOutHomeActivity"));
                // Both flags are cleared before closing, so the next subscriber thread does not
                // stop after its first message.
                AppDataCache.getInstance().putBoolean("isOutLogin", false);
                AppDataCache.getInstance().putBoolean("isOutHomeActivity", false);
                socket.unsubscribe("json_endpoint_status_msg".getBytes());
                socket.unsubscribe("json_task_status_msg".getBytes());//乐单更新
                socket.unsubscribe("json_remote_play_status_msg".getBytes());//播放进度状态
                socket.close();
                context.term();
                isCloseWhile = true;
            }
        } catch (ZMQException e) {
            e.printStackTrace();
            isCloseWhile = true;
        } catch (ZError.IOException e) {
            e.printStackTrace();
            isCloseWhile = true;
        } catch (ZError.CtxTerminatedException e) {
            e.printStackTrace();
            isCloseWhile = true;
        }
    }


    /**
     * 关闭循环
     *
     * @param closeWhile
     */
    public void closeWhile(boolean closeWhile) {
        // Only sets the flag that isCloseWhile reads back; the receive loop does not consult it.
        this.isCloseWhile = closeWhile;
    }

    /**
     * 循环是否已关闭
     *
     * @return
     */
    public boolean isCloseWhile() {
        return isCloseWhile;
    }
}
