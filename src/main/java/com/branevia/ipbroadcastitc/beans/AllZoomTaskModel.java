/*
 * Holds one running task from the server's task list: the endpoint it runs on, its key, name,
 * priority, type, owning user, volume and start time. It is a Serializable value object with
 * getters and setters only. It has no equality or toString, and the start time stays an unparsed
 * String.
 */
package com.branevia.ipbroadcastitc.beans;

/**
 * Describe: 执行任务列表传输实体类
 */

public class AllZoomTaskModel extends BaseModel{

    /**
     * js_task_endpoint_name : CSGCONTRL
     * js_task_hashkey : 00097ab4
     * js_task_name : 实时广播
     * js_task_priority : 10
     * js_task_type : 2
     * js_task_user : root
     * js_task_volume : 100
     */
    private String js_task_endpoint_name;
    /**
     * Kept as text so zero-padded keys such as 00097ab4 keep their leading zeros, matching the
     * task key field of the port model.
     */
    private String js_task_hashkey;
    private String js_task_name;
    private int js_task_priority;
    /**
     * Not in the sample payload above, so it may stay null. Because it is a String, any date
     * handling is left to the caller.
     */
    private String js_task_start_time;
    private int js_task_type;
    private String js_task_user;
    private int js_task_volume;

    public String getJs_task_endpoint_name() {
        return js_task_endpoint_name;
    }

    public void setJs_task_endpoint_name(String js_task_endpoint_name) {
        this.js_task_endpoint_name = js_task_endpoint_name;
    }

    public String getJs_task_hashkey() {
        return js_task_hashkey;
    }

    public void setJs_task_hashkey(String js_task_hashkey) {
        this.js_task_hashkey = js_task_hashkey;
    }

    public String getJs_task_name() {
        return js_task_name;
    }

    public void setJs_task_name(String js_task_name) {
        this.js_task_name = js_task_name;
    }

    public int getJs_task_priority() {
        return js_task_priority;
    }

    public void setJs_task_priority(int js_task_priority) {
        this.js_task_priority = js_task_priority;
    }

    public String getJs_task_start_time() {
        return js_task_start_time;
    }

    public void setJs_task_start_time(String js_task_start_time) {
        this.js_task_start_time = js_task_start_time;
    }

    public int getJs_task_type() {
        return js_task_type;
    }

    public void setJs_task_type(int js_task_type) {
        this.js_task_type = js_task_type;
    }

    public String getJs_task_user() {
        return js_task_user;
    }

    public void setJs_task_user(String js_task_user) {
        this.js_task_user = js_task_user;
    }

    public int getJs_task_volume() {
        return js_task_volume;
    }

    public void setJs_task_volume(int js_task_volume) {
        this.js_task_volume = js_task_volume;
    }
}
