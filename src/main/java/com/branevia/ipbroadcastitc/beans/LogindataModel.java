/*
 * Holds the envelope of the login response: a numeric result code, a version string and text
 * fields for id, token, parameters and body. BODY is a String even though the sample shows a JSON
 * object. Settings inside it, such as the server address and port, have to be parsed from that
 * text separately.
 */
package com.branevia.ipbroadcastitc.beans;

/**
 * Describe:登录返回数据实体类
 */

public class LogindataModel extends BaseModel{

    /**
     * BODY : {"app_normalization":1,"app_photo_max_capacity":50,"app_timbre":"0","app_user_max_count":2000,"app_volume":60,"css_client_config":"0","css_endpoint_config":"0","css_server_ip":"172.16.1.23","css_server_link_ip":["172.16.1.23"],"css_server_port":7000}
     * ID : N/A
     * RESULT : 0
     * TOKEN : N/A
     * VERSION : 0.1.10
     * PARA : N/A
     */

    private String BODY;
    private String ID;
    private int RESULT;
    private String TOKEN;
    private String VERSION;
    private String PARA;

    public String getBODY() {
        return BODY;
    }

    public void setBODY(String BODY) {
        this.BODY = BODY;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public int getRESULT() {
        return RESULT;
    }

    public void setRESULT(int RESULT) {
        this.RESULT = RESULT;
    }

    public String getTOKEN() {
        return TOKEN;
    }

    public void setTOKEN(String TOKEN) {
        this.TOKEN = TOKEN;
    }

    public String getVERSION() {
        return VERSION;
    }

    public void setVERSION(String VERSION) {
        this.VERSION = VERSION;
    }

    public String getPARA() {
        return PARA;
    }

    public void setPARA(String PARA) {
        this.PARA = PARA;
    }
}
