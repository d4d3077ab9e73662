/*
 * Describes one endpoint (port) as reported by the server, together with the task currently
 * assigned to it. It also holds client-side flags that screens set while the user groups and
 * selects endpoints. These extra fields are grouping state and group number, selection marker,
 * checkbox visibility and offline state. They are not in the sample payload and start as false, 0
 * or null. Every field, including these UI flags, is part of the Serializable form inherited from
 * BaseModel.
 */
package com.branevia.ipbroadcastitc.beans;

/**
 * Describe:所有区域对应端口信息Model
 */

public class AllZoomPortListModel extends BaseModel{

    /**
     * js_endpoint_address : 192.168.50.174,172.16.1.38
     * js_endpoint_name : AC4-25
     * js_endpoint_netifs : L04
     * js_endpoint_online : 1
     * js_endpoint_type : 19
     * js_endpoint_type1 : 绎联视频终端
     * js_endpoint_version : 91
     * js_endpoint_version1 : 红外
     * js_endpoint_volume : 100
     * js_task_hashkey : 00000004
     * js_task_name : AAAA
     * js_task_priority : 9
     * js_task_user : NormalUser
     */

    private String js_endpoint_address;
    /**
     * Not in the sample payload above; it stays null if nothing sets it.
     */
    private String js_endpoint_mac_addr;
    private String js_endpoint_name;
    private String js_endpoint_netifs;
    /**
     * Kept as the raw int from the server (1 in the sample). It is separate from isCurOffLine,
     * which is set on its own and not derived from this value.
     */
    private int js_endpoint_online;
    private int js_endpoint_type;
    /**
     * js_endpoint_type1 and js_endpoint_version1 carry text labels next to the numeric
     * js_endpoint_type and js_endpoint_version codes. Nothing in this class keeps each pair in
     * agreement.
     */
    private String js_endpoint_type1;
    private int js_endpoint_version;
    private String js_endpoint_version1;
    private int js_endpoint_volume;
    /**
     * Stored as text, so zero-padded keys such as 00000004 keep their leading zeros.
     */
    private String js_task_hashkey;
    private String js_task_name;
    private int js_task_priority;
    private String js_task_user;

    public String getJs_endpoint_address() {
        return js_endpoint_address;
    }

    public void setJs_endpoint_address(String js_endpoint_address) {
        this.js_endpoint_address = js_endpoint_address;
    }

    public String getJs_endpoint_mac_addr() {
        return js_endpoint_mac_addr;
    }

    public void setJs_endpoint_mac_addr(String js_endpoint_mac_addr) {
        this.js_endpoint_mac_addr = js_endpoint_mac_addr;
    }

    public String getJs_endpoint_name() {
        return js_endpoint_name;
    }

    public void setJs_endpoint_name(String js_endpoint_name) {
        this.js_endpoint_name = js_endpoint_name;
    }

    public String getJs_endpoint_netifs() {
        return js_endpoint_netifs;
    }

    public void setJs_endpoint_netifs(String js_endpoint_netifs) {
        this.js_endpoint_netifs = js_endpoint_netifs;
    }

    public int getJs_endpoint_online() {
        return js_endpoint_online;
    }

    public void setJs_endpoint_online(int js_endpoint_online) {
        this.js_endpoint_online = js_endpoint_online;
    }

    public int getJs_endpoint_type() {
        return js_endpoint_type;
    }

    public void setJs_endpoint_type(int js_endpoint_type) {
        this.js_endpoint_type = js_endpoint_type;
    }

    public String getJs_endpoint_type1() {
        return js_endpoint_type1;
    }

    public void setJs_endpoint_type1(String js_endpoint_type1) {
        this.js_endpoint_type1 = js_endpoint_type1;
    }

    public int getJs_endpoint_version() {
        return js_endpoint_version;
    }

    public void setJs_endpoint_version(int js_endpoint_version) {
        this.js_endpoint_version = js_endpoint_version;
    }

    public String getJs_endpoint_version1() {
        return js_endpoint_version1;
    }

    public void setJs_endpoint_version1(String js_endpoint_version1) {
        this.js_endpoint_version1 = js_endpoint_version1;
    }

    public int getJs_endpoint_volume() {
        return js_endpoint_volume;
    }

    public void setJs_endpoint_volume(int js_endpoint_volume) {
        this.js_endpoint_volume = js_endpoint_volume;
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

    public String getJs_task_user() {
        return js_task_user;
    }

    public void setJs_task_user(String js_task_user) {
        this.js_task_user = js_task_user;
    }

    /**
     * 判断当前端口是否被分组
     */
    private boolean isGrouping;
    /**
     * 所分的组
     */
    private int GroupingNum;

    /**
     * The boolean accessors follow the bean pattern, so the property appears as grouping rather
     * than isGrouping.
     */
    public boolean isGrouping() {
        return isGrouping;
    }

    public void setGrouping(boolean grouping) {
        isGrouping = grouping;
    }

    /**
     * 0 is also the default, so this number alone cannot tell a port in group 0 from one never
     * grouped. Check isGrouping first.
     */
    public int getGroupingNum() {
        return GroupingNum;
    }

    public void setGroupingNum(int groupingNum) {
        GroupingNum = groupingNum;
    }

    /**
     * 判断该端口是否被checkbox选中(即是否选中所有区域列表以外的端口)
     */
    private String isSelect;

    /**
     * isSelect is a String rather than a boolean. It is null until set and otherwise holds
     * whatever marker string the caller chose, so compare strings, not truth values.
     */
    public String getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(String check) {
        isSelect = check;
    }

    /**
     * 判断单个端口checkbox是否显示
     */
    private boolean isCheckBox;

    public boolean isCheckBox() {
        return isCheckBox;
    }

    /**
     * Controls only whether the per-port checkbox is shown; the checked state is kept in isSelect.
     */
    public void setCheckBox(boolean checkBox) {
        isCheckBox = checkBox;
    }

    /**
     * 判断当前端口是否离线
     */
    private boolean isCurOffLine;

    public boolean isCurOffLine() {
        return isCurOffLine;
    }

    /**
     * Set independently of js_endpoint_online, so the two can disagree unless the caller keeps
     * them in step.
     */
    public void setCurOffLine(boolean curOffLine) {
        isCurOffLine = curOffLine;
    }

    /**
     * Includes the grouping fields but leaves out isSelect, isCheckBox and isCurOffLine. Two
     * instances that print the same can still differ in UI state.
     */
    @Override
    public String toString() {
        return "AllZoomPortListModel{" +
                "js_endpoint_address='" + js_endpoint_address + '\'' +
                ", js_endpoint_mac_addr='" + js_endpoint_mac_addr + '\'' +
                ", js_endpoint_name='" + js_endpoint_name + '\'' +
                ", js_endpoint_netifs='" + js_endpoint_netifs + '\'' +
                ", js_endpoint_online=" + js_endpoint_online +
                ", js_endpoint_type=" + js_endpoint_type +
                ", js_endpoint_type1='" + js_endpoint_type1 + '\'' +
                ", js_endpoint_version=" + js_endpoint_version +
                ", js_endpoint_version1='" + js_endpoint_version1 + '\'' +
                ", js_endpoint_volume=" + js_endpoint_volume +
                ", js_task_hashkey='" + js_task_hashkey + '\'' +
                ", js_task_name='" + js_task_name + '\'' +
                ", js_task_priority=" + js_task_priority +
                ", js_task_user='" + js_task_user + '\'' +
                ", isGrouping=" + isGrouping +
                ", GroupingNum=" + GroupingNum +
                '}';
    }
}
