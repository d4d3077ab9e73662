/*
 * Sends every client request (login, song-order playback, playlist editing, broadcast, intercom,
 * player tasks, volume and zone loading) to the server asynchronously, and turns each reply into
 * an EventBus event instead of a return value. Each request method builds a JSON request with
 * JsonUtil and hands it to ReqAsyncReqUtil for the ConfigUtil.ZMQ_REQ endpoint. Its IGetData
 * callback then posts a Runnable to the shared static Handler, so parsing and event posting run on
 * that Handler's thread. In every method except login, the reply is reduced to its integer RESULT
 * field, with 0 standing for an empty or unreadable reply, and posted as a per-operation event.
 * Some of these events also carry the raw response or the caller's activityId. The shared state is
 * the singleton, its Handler and the token saved by a successful login, which all other requests
 * embed, so a successful login has to come before them.
 */
package com.branevia.ipbroadcastitc.clientorder;

import android.os.Handler;
import android.util.Log;

import com.branevia.ipbroadcastitc.beans.SongSheetsModel;
import com.branevia.ipbroadcastitc.event.sendevent.AddMultiBroadcastNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.AddMusicSheetsNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.CloseBroadcastNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.CloseTalkNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.DeleteMusicListNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.LoadAllZoneNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.LoadPlayNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.LoadUserZoneNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.LoginNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.PalyStatusNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.PlayNextSongNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.PlayPreSongNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.RequestBroadcastNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.RequestTalkNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.SetEndpointVolumeNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.SetPlayIndexNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.SetPlayProcessNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.SetPlayerNameNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.StartPlayerNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.StartSongNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.StopPlayerNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.StopSongNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.UpdateAccountNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.UpdateMusicSheetsNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.UpdateMusicTalkVoiceNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.UpdatePwdNetEvent;
import com.branevia.ipbroadcastitc.interfaces.IGetData;
import com.branevia.ipbroadcastitc.utils.ConfigUtil;
import com.branevia.ipbroadcastitc.utils.GsonUtil;
import com.branevia.ipbroadcastitc.utils.JsonUtil;
import com.branevia.ipbroadcastitc.utils.ReqAsyncReqUtil;
import com.branevia.ipbroadcastitc.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求数据类，异步
 */
public class NetSession {
    /**
     * Lazily created single instance shared by all callers; it is only assigned inside the
     * synchronized getInstance, so two threads racing on the first call still receive the same
     * object.
     */
    private static NetSession netSession;
    /**
     * Every reply callback posts its Runnable here, so events are posted on the thread whose
     * Looper this Handler was bound to when getInstance created it, not on the thread that
     * delivers the network reply.
     */
    private static Handler handler;
    /**
     * Starts null and is overwritten only by a login whose RESULT is 200. Every request method
     * other than login reads it while building its JSON, so a request built before a successful
     * login is sent with null in the token position.
     */
    private String loginToken;

    /**
     * Synchronized so the null checks and assignments of both static fields cannot interleave
     * between threads. The no-argument Handler constructor binds to the calling thread's Looper,
     * so the first call has to come from a thread that has one, usually the main thread. On a
     * thread without a Looper the constructor throws, leaving handler null while netSession is
     * already set, so the second check below creates the Handler on a later call.
     */
    public static synchronized NetSession getInstance()
    {
        if(null==netSession)
        {
            netSession = new NetSession();
        }
        if(handler==null)
        {
            handler=new Handler();
        }
        return netSession;
    }

    /**
     * 登录
     * @param login_account 登录帐号
     * @param login_password 登录密码
     */
    public void login(String login_account,String login_password,String login_service_list)
    {
        //参数放到json数据中组装，token为“”
        String requestJson = JsonUtil.getJson("",
                "loginExt",
                JsonUtil.getLoginPara(login_account,login_password,"","AOS",login_service_list,"",""),"");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            // Receives the raw reply text and does no work on the delivering thread; both the
            // token write and the event post are moved onto the Handler's thread.
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty reply, as judged by StringUtil.isEmpty, is reported as result 0
                        // with no response body, and the stored token is left untouched.
                        if (StringUtil.isEmpty(response)) {
                            EventBus.getDefault().post(new LoginNetEvent(0));
                            return;
                        }
                        // Unlike the other methods, this one parses with GsonUtil.loginJson
                        // instead of org.json; the reply is parsed a second time below to read the
                        // token.
                        int result = GsonUtil.getInstance().loginJson(response).getRESULT();
                        // Only 200 stores a new token; any other code keeps whatever token was
                        // stored before, which is still null if no login has succeeded yet.
                        if(result==200)
                        {
                            //保存登陆token
                            loginToken = GsonUtil.getInstance().loginJson(response).getTOKEN();
                        }
                        // Posted for every non-empty reply, success or not, together with the raw
                        // response so subscribers can read further login fields themselves.
                        EventBus.getDefault().post(new LoginNetEvent(result,response));
                    }
                });
            }
        });
    }

    /**
     * 点歌播放
     */
    public void startSongTask(final int activityId, int task_id)
    {
        // A task_id of 0 turns this method into a no-op: nothing is sent and no StartSongNetEvent
        // is ever posted, so a subscriber waiting for an answer receives nothing.
        if(task_id!=0)
        {
            // The task id itself, converted to its decimal string, is the whole parameter (for
            // example 15 becomes "15"); no JsonUtil parameter builder wraps it.
            String requestJson = JsonUtil.getJson(loginToken,"start_remote_music_task",task_id+"","");
            //发送请求
            ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
                @Override
                public void result(final String response) {
                    // Switching to the Handler keeps the EventBus post on a single known thread,
                    // however the network layer delivers replies.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty reply becomes code 0 with the caller's activityId but
                            // without a response body, a different event constructor from the
                            // success path.
                            if (StringUtil.isEmpty(response)) {
                                EventBus.getDefault().post(new StartSongNetEvent(activityId,0));
                                return;
                            }
                            // Starts at 0 so that a reply that is not a JSON object, or has no
                            // readable integer RESULT, is reported exactly like an empty reply.
                            int result = 0;
                            try {
                                JSONObject object = new JSONObject(response);
                                result = object.getInt("RESULT");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The activityId passed in comes back unchanged with the code and raw
                            // response, so subscribers can match this reply to the caller that
                            // issued it.
                            EventBus.getDefault().post(new StartSongNetEvent(activityId,result,response));
                        }
                    });
                }
            });
        }
    }

    //播放暂停
    public void playStatusSong(final int activityId,int task_id, int play_status)
    {
        // Same guard as startSongTask: with task_id 0, no request goes out and no
        // PalyStatusNetEvent is posted.
        if(task_id!=0)
        {
            // JsonUtil.getPlayStatusPara combines the task id and play_status; play_status is
            // passed through without any range check here.
            String requestJson = JsonUtil.getJson(loginToken,"remote_play_status",JsonUtil.getPlayStatusPara(task_id,play_status),"");
            //发送请求
            ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
                @Override
                public void result(final String response) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (StringUtil.isEmpty(response)) {
                                EventBus.getDefault().post(new PalyStatusNetEvent(activityId,0));
                                return;
                            }
                            int result = 0;
                            try {
                                JSONObject object = new JSONObject(response);
                                result = object.getInt("RESULT");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Unlike startSongTask, only the activityId and code are posted; the
                            // response body is dropped.
                            EventBus.getDefault().post(new PalyStatusNetEvent(activityId,result));
                        }
                    });
                }
            });
        }
    }

    //停止点歌
    public void stopSongTask(final int activityId, int task_id)
    {
        // With task_id 0, nothing is sent and no StopSongNetEvent follows, mirroring the start and
        // status methods.
        if(task_id!=0)
        {
            // As in startSongTask, the bare task id string is the entire parameter, here under the
            // end_remote_music_task operation.
            String requestJson = JsonUtil.getJson(loginToken,"end_remote_music_task",task_id+"","");
            //发送请求
            ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
                @Override
                public void result(final String response) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (StringUtil.isEmpty(response)) {
                                EventBus.getDefault().post(new StopSongNetEvent(activityId,0));
                                return;
                            }
                            int result = 0;
                            try {
                                JSONObject object = new JSONObject(response);
                                result = object.getInt("RESULT");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EventBus.getDefault().post(new StopSongNetEvent(activityId,result));
                        }
                    });
                }
            });
        }
    }

    //播放模式
    public void loadPlayMode(final int activityId, int task_id, int play_mode)
    {
        // There is no task_id check here: a 0 id is sent to the server as is, and its reply still
        // produces a LoadPlayNetEvent. play_mode reaches JsonUtil.getPlayModePara unchanged.
        String requestJson = JsonUtil.getJson(loginToken,"remote_play_mode",JsonUtil.getPlayModePara(task_id,play_mode),"");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(response)) {
                            EventBus.getDefault().post(new LoadPlayNetEvent(activityId,0));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new LoadPlayNetEvent(activityId,result));
                    }
                });
            }
        });
    }

    //播放指定的歌曲
    public void setPlayIndex(final int activityId, int task_id, int music_index)
    {
        // music_index goes to the server along with the task id without validation, and as with
        // loadPlayMode a 0 task_id is not filtered out.
        String requestJson = JsonUtil.getJson(loginToken,"remote_play_index",JsonUtil.getPlayIndexPara(task_id,music_index),"");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(response)) {
                            EventBus.getDefault().post(new SetPlayIndexNetEvent(activityId,0));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only the activityId and code are posted, so a subscriber learns nothing
                        // about which index was requested from this event.
                        EventBus.getDefault().post(new SetPlayIndexNetEvent(activityId,result));
                    }
                });
            }
        });
    }

    //点歌播放上一首歌曲
    public void playPreviousSong(int task_id)
    {
        // No activityId is taken, so the PlayPreSongNetEvent reaches all its subscribers with no
        // field that tells which caller asked. The task id is sent as a bare string.
        String requestJson = JsonUtil.getJson(loginToken,"remote_play_pre",task_id+"","");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(response)) {
                            EventBus.getDefault().post(new PlayPreSongNetEvent(0));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new PlayPreSongNetEvent(result));
                    }
                });
            }
        });
    }

    //点歌播放下一首歌曲
    public void playNextSong(int task_id)
    {
        // Mirrors playPreviousSong, but with the remote_play_next operation; there is no task_id
        // guard, and the posted event carries only the code.
        String requestJson = JsonUtil.getJson(loginToken,"remote_play_next",task_id+"","");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(response)) {
                            EventBus.getDefault().post(new PlayNextSongNetEvent(0));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new PlayNextSongNetEvent(result));
                    }
                });
            }
        });
    }

    //设置播放进度
    public void setPlayProcess(int task_id, final int progress)
    {
        // Treats progress as a percentage and converts it to a fraction. For example, 37 gives
        // 37/100.0 = 0.37, narrowed to 0.37f. Dividing by the double 100.0 avoids integer
        // division, which would turn every value below 100 into 0. Values outside 0 to 100 are not
        // clamped.
        float task_process = (float) (progress/100.0);
        // The server receives the float fraction, not the integer the caller passed.
        String requestJson = JsonUtil.getJson(loginToken,"remote_play_process",JsonUtil.getPlayProcessPara(task_id,task_process),"");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(response)) {
                            EventBus.getDefault().post(new SetPlayProcessNetEvent(0));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Echoes the original integer progress rather than the fraction, so
                        // subscribers get back exactly the value the caller supplied.
                        EventBus.getDefault().post(new SetPlayProcessNetEvent(result,progress));
                    }
                });
            }
        });
    }

    //修改帐号名称
    public void updateAccount(String account)
    {
        // The new account name is sent as the raw parameter string alongside the current token,
        // with no length or emptiness check here.
        String requestJson = JsonUtil.getJson(loginToken,"modify_user_name",account,"");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(response)) {
                            EventBus.getDefault().post(new UpdateAccountNetEvent(0));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new UpdateAccountNetEvent(result));
                    }
                });
            }
        });
    }

    //修改密码
    public void updatePassword(String password_sure)
    {
        // Only the new password string is sent as the parameter; the reply is reduced to a code in
        // UpdatePwdNetEvent.
        String requestJson = JsonUtil.getJson(loginToken,"modify_user_password",password_sure,"");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(response)) {
                            EventBus.getDefault().post(new UpdatePwdNetEvent(0));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new UpdatePwdNetEvent(result));
                    }
                });
            }
        });
    }

    //编辑歌单
    public void updateMusicSheets(final int activityId, SongSheetsModel songSheetsModel)
    {
        // The model is serialised by JsonUtil.getModifyMusicSheetsPara before wrapping. Unlike
        // addMusicSheets, an empty result is not checked for here and is still sent.
        String para = JsonUtil.getModifyMusicSheetsPara(songSheetsModel);
        String requestJson = JsonUtil.getJson(loginToken,"modify_remote_user_play",para,"");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A reply of exactly "[]" is treated as failure alongside an empty one.
                        // JSONObject could not parse an array anyway, so it would also end as 0
                        // below; this check just skips that parse.
                        if (StringUtil.isEmpty(response)||"[]".equals(response)) {
                            EventBus.getDefault().post(new UpdateMusicSheetsNetEvent(activityId,0));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                            // Logs the parsed code at error level for every reply that parses,
                            // whether it reports success or not.
                            Log.e("==result==",result+"=====");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new UpdateMusicSheetsNetEvent(activityId,result));
                    }
                });
            }
        });
    }

    //添加歌单
    public void addMusicSheets(SongSheetsModel songSheetsModel)
    {
        // Serialises the new playlist model before anything is sent, so the check below can stop
        // the request early.
        String para = JsonUtil.getCreateMusicSheetsPara(songSheetsModel);
        // An empty serialised model ends the method before any request is made, and in that case
        // no AddMusicSheetsNetEvent is posted at all.
        if(StringUtil.isEmpty(para))
        {
            return;
        }
        String requestJson = JsonUtil.getJson(loginToken,"add_remote_user_play_list",para,"");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or "[]" reply posts code 0 through the one-argument
                        // constructor, without the response body.
                        if (StringUtil.isEmpty(response)||"[]".equals(response)) {
                            EventBus.getDefault().post(new AddMusicSheetsNetEvent(0));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                            Log.e("==result==",result+"=====");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Forwards the raw response with the code, so subscribers can read
                        // whatever the server returns about the newly added list.
                        EventBus.getDefault().post(new AddMusicSheetsNetEvent(result,response));
                    }
                });
            }
        });
    }

    //请求广播任务
    public void requestBroadcastTask(final int activityId, String localIpAddress,String serviceIds)
    {
        // The local IP address and the serviceIds string are combined by
        // JsonUtil.getPequestBroadcastPara; requestIntercomTask reuses the same builder with a
        // single service id.
        String requestJson = JsonUtil.getJson(loginToken,
                "delegate_request_broadcast",
                JsonUtil.getPequestBroadcastPara(localIpAddress,serviceIds),"");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(response)) {
                            EventBus.getDefault().post(new RequestBroadcastNetEvent(activityId,0));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                            Log.e("==result==",result+"===广播==");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The activityId is echoed back as in the song methods; the response body
                        // is not included.
                        EventBus.getDefault().post(new RequestBroadcastNetEvent(activityId,result));
                    }
                });
            }
        });
    }

    //关闭广播任务
    public void closeBroadcastTask(final int activityId, String localIpAddress)
    {
        // Cancelling sends only the local IP address as the parameter, without the service ids
        // used when the broadcast was requested.
        String requestJson = JsonUtil.getJson(loginToken,
                "delegate_cancel_broadcast",localIpAddress,"");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(response)) {
                            EventBus.getDefault().post(new CloseBroadcastNetEvent(activityId,0));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                            Log.e("==result==",result+"===关闭广播==");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new CloseBroadcastNetEvent(activityId,result));
                    }
                });
            }
        });
    }

    //请求对讲任务
    public void requestIntercomTask(String localIpAddress,String serviceId)
    {
        // Built like requestBroadcastTask, but with the delegate_request_talk operation and no
        // activityId, so RequestTalkNetEvent carries only the code.
        String requestJson = JsonUtil.getJson(loginToken,
                "delegate_request_talk",
                JsonUtil.getPequestBroadcastPara(localIpAddress,serviceId),"");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(response)) {
                            EventBus.getDefault().post(new RequestTalkNetEvent(0));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                            Log.e("==result==",result+"===对讲==");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new RequestTalkNetEvent(result));
                    }
                });
            }
        });
    }

    //关闭对讲任务
    public void closeIntercomTask(String localIpAddress)
    {
        // As with closeBroadcastTask, the bare local IP address is the whole parameter, here for
        // delegate_cancel_talk.
        String requestJson = JsonUtil.getJson(loginToken,
                "delegate_cancel_talk",localIpAddress,"");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // An empty reply yields a CloseTalkNetEvent with code 0, the same shape as
                        // a parsed reply, so subscribers cannot tell the two apart by constructor.
                        if (StringUtil.isEmpty(response)) {
                            EventBus.getDefault().post(new CloseTalkNetEvent(0));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                            Log.e("==result==",result+"===关闭对讲==");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new CloseTalkNetEvent(result));
                    }
                });
            }
        });
    }

    //添加或删除广播任务
    public void addMultiBroadcastTask(String localIpAddressHasKey, String builder, String reset_type)
    {
        // reset_type, the address key and the builder string go unchanged into
        // JsonUtil.getAddOrDelBroadcastPara; this method itself never decides between adding and
        // removing.
        String requestJson = JsonUtil.getJson(loginToken,
                "endpoint_reset_task",
                JsonUtil.getAddOrDelBroadcastPara(localIpAddressHasKey,builder,reset_type),"");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(response)) {
                            EventBus.getDefault().post(new AddMultiBroadcastNetEvent(0));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                            Log.e("==result==",result+"===添加或删除广播任务==");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new AddMultiBroadcastNetEvent(result));
                    }
                });
            }
        });
    }

    //设置终端音量
    public void setEndpointVolume(int progress, String serviceId)
    {
        // progress and serviceId are handed to JsonUtil.getVolumePara as given; no volume range
        // check is made here.
        String requestJson = JsonUtil.getJson(loginToken,
                "set_endpoint_volume",
                JsonUtil.getVolumePara(progress,serviceId),"");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(response)) {
                            // Unlike the other methods, the empty path also forwards the response
                            // value itself alongside code 0.
                            EventBus.getDefault().post(new SetEndpointVolumeNetEvent(0,response));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                            Log.e("==result==",result+"===设置终端音量==");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Posts the raw response with the code, matching the two-argument form
                        // used on the empty path.
                        EventBus.getDefault().post(new SetEndpointVolumeNetEvent(result,response));
                    }
                });
            }
        });
    }

    /**
     * Sends the player_request_start operation; its reply is reduced to a code in
     * StartPlayerNetEvent, with no response body or caller id.
     */
    public void startPlayerRequest(String name, String login_account_str, String hasKey, String builder)
    {
        // Besides the caller's four arguments, the parameter builder always gets the fixed values
        // 50 and "2", so every start request carries those same two values.
        String requestJson = JsonUtil.getJson(loginToken,"player_request_start",
                JsonUtil.getLuYinPengPara(name,login_account_str,hasKey,50,
                        "2",builder),"");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(response)) {
                            EventBus.getDefault().post(new StartPlayerNetEvent(0));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                            Log.e("==result==",result+"===开始录音播放任务==");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new StartPlayerNetEvent(result));
                    }
                });
            }
        });
    }

    /**
     * Sends plalyer_set_music_name with the hash key and title combined by
     * JsonUtil.getMusicNamePara; subscribers receive only the code, via SetPlayerNameNetEvent.
     */
    public void setPlalyerName(String js_hashkey, String js_screen_title)
    {
        String requestJson = JsonUtil.getJson(loginToken,"plalyer_set_music_name",
                JsonUtil.getMusicNamePara(js_hashkey,js_screen_title),"");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(response)) {
                            EventBus.getDefault().post(new SetPlayerNameNetEvent(0));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                            Log.e("==result==",result+"===设置音乐名称==");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new SetPlayerNameNetEvent(result));
                    }
                });
            }
        });
    }

    /**
     * 停止录音播放任务
     */
    public void stopPlayerRequest(String js_hashkey) {
        // Stopping needs only the hash key, which is sent bare as the parameter, with no check
        // that it is non-empty.
        String requestJson = JsonUtil.getJson(loginToken,"player_request_stop",
                js_hashkey,"");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(response)) {
                            EventBus.getDefault().post(new StopPlayerNetEvent(0));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                            Log.e("==result==",result+"===关闭录音任务==");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new StopPlayerNetEvent(result));
                    }
                });
            }
        });
    }

    /**
     * 批量删除
     */
    public void deleteMusicList(String arrayStr) {
        // arrayStr is sent exactly as given, so the caller has to serialise the items to delete
        // beforehand; nothing here validates or splits it.
        String requestJson = JsonUtil.getJson(loginToken,"delete_remote_user_play_list_ext",
                arrayStr,"");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(response)) {
                            EventBus.getDefault().post(new DeleteMusicListNetEvent(0));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                            Log.e("==result==",result+"===批量删除歌单列表数据==");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new DeleteMusicListNetEvent(result));
                    }
                });
            }
        });
    }

    /**
     * 加载所有终端数据
     */
    public void loadAllZoneData() {
        // This operation takes no parameter, so an empty string is passed in that position to
        // JsonUtil.getJson.
        String requestJson = JsonUtil.getJson(loginToken,"getAllZone","","");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(response)) {
                            EventBus.getDefault().post(new LoadAllZoneNetEvent(0));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                            Log.e("==result==",result+"===加载终端列表数据111==");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Forwards the raw response with the code so subscribers can parse the
                        // zone list from it; on an empty reply they get code 0 and no body.
                        EventBus.getDefault().post(new LoadAllZoneNetEvent(result,response));
                    }
                });
            }
        });
    }

    /**
     * 加载当前用户有权限的终端
     */
    public void loadUserZoneData() {
        // Same empty-parameter shape as loadAllZoneData, but with get_user_endpoint and its own
        // event type, so the subscribers for the two lists stay separate.
        String requestJson = JsonUtil.getJson(loginToken,"get_user_endpoint","","");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(response)) {
                            EventBus.getDefault().post(new LoadUserZoneNetEvent(0));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                            Log.e("==result==",result+"===加载终端列表数据222==");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new LoadUserZoneNetEvent(result,response));
                    }
                });
            }
        });
    }

    /**
     * Sends player_set_volume with js_hashkey and js_volume combined by
     * JsonUtil.getMusicTalkVolumePara; unlike setEndpointVolume, the posted event carries only the
     * code.
     */
    public void updateMusicTalkVoice(String js_hashkey, int js_volume)
    {
        String requestJson = JsonUtil.getJson(loginToken,"player_set_volume",
                JsonUtil.getMusicTalkVolumePara(js_hashkey,js_volume),"");
        //发送请求
        ReqAsyncReqUtil.getInstance().sendDataToService(ConfigUtil.ZMQ_REQ,requestJson, new IGetData() {
            @Override
            public void result(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(response)) {
                            EventBus.getDefault().post(new UpdateMusicTalkVoiceNetEvent(0));
                            return;
                        }
                        int result = 0;
                        try {
                            JSONObject object = new JSONObject(response);
                            result = object.getInt("RESULT");
                            Log.e("==result==",result+"===修改歌单播放任务音量==");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An empty or unreadable reply and a server-side failure code both reach
                        // subscribers through the same one-argument UpdateMusicTalkVoiceNetEvent.
                        EventBus.getDefault().post(new UpdateMusicTalkVoiceNetEvent(result));
                    }
                });
            }
        });
    }
}
