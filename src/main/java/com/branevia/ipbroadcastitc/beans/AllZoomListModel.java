/*
 * Holds one zone entry from the server's zone list: its call code, id, name and the clients it
 * contains. The sample shows a bracketed list of numbers, but jsn_client_list is kept as a single
 * String, so a caller that needs the individual client numbers has to parse it.
 */
package com.branevia.ipbroadcastitc.beans;

/**
 * Describe: 所有区域列表Model
 */

public class AllZoomListModel extends BaseModel{

    /**
     * js_call_code : 0
     * js_id : 0
     * js_name : 默认分区
     * jsn_client_list : [2,3,13,14,15,23,25,32,41]
     */

    private int js_call_code;
    private int js_id;
    private String js_name;
    private String jsn_client_list;

    public int getJs_call_code() {
        return js_call_code;
    }

    public void setJs_call_code(int js_call_code) {
        this.js_call_code = js_call_code;
    }

    public int getJs_id() {
        return js_id;
    }

    public void setJs_id(int js_id) {
        this.js_id = js_id;
    }

    public String getJs_name() {
        return js_name;
    }

    public void setJs_name(String js_name) {
        this.js_name = js_name;
    }

    public String getJsn_client_list() {
        return jsn_client_list;
    }

    public void setJsn_client_list(String jsn_client_list) {
        this.jsn_client_list = jsn_client_list;
    }

    /**
     * The text covers only the four server fields and leaves out isCheck.
     */
    @Override
    public String toString() {
        return "AllZoomListModel{" +
                "js_call_code=" + js_call_code +
                ", js_id=" + js_id +
                ", js_name='" + js_name + '\'' +
                ", jsn_client_list='" + jsn_client_list + '\'' +
                '}';
    }

    /**
     * 区域下的端口是否全部选中
     */
    private boolean isCheck;
}
