package com.branevia.ipbroadcastitc.beans;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * Describe:用户头像图片存储的实体类
 */
@Entity
 public class UserHeadModel {
    @Id(autoincrement = true)//设置自增长
    private Long id;
    private String user_account;
    private String user_server_ip;
    private String imagePath;
    @Generated(hash = 1702989305)
    public UserHeadModel(Long id, String user_account, String user_server_ip,
            String imagePath) {
        this.id = id;
        this.user_account = user_account;
        this.user_server_ip = user_server_ip;
        this.imagePath = imagePath;
    }
    @Generated(hash = 1901894367)
    public UserHeadModel() {
    }
    public String getUser_account() {
        return this.user_account;
    }
    public void setUser_account(String user_account) {
        this.user_account = user_account;
    }
    public String getUser_server_ip() {
        return this.user_server_ip;
    }
    public void setUser_server_ip(String user_server_ip) {
        this.user_server_ip = user_server_ip;
    }
    public String getImagePath() {
        return this.imagePath;
    }
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }

}
