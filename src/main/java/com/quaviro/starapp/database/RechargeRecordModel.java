/*
 * Holds one recharge record as three strings that fromJson reads from a JSON object.
 */
package com.quaviro.starapp.database;

import org.json.JSONObject;

/**
 * 充值记录model
 * 
 */
public class RechargeRecordModel {
    private String rechargeTime; // 日期
    private String rechargeContent; // 内容
    private String rechargeMoney; // 粉币

    public RechargeRecordModel fromJson(JSONObject json){
        // A null object returns null; an object without dateCreated returns this unchanged. When
        // dateCreated exists, a missing description or fanTicket becomes an empty string, because
        // optString returns "" for absent keys.
        if(json != null){
            if(json.has("dateCreated")){
                rechargeTime = json.optString("dateCreated");
                rechargeContent = json.optString("description");
                rechargeMoney = json.optString("fanTicket");
            }
        }else{
            return null;
        }
        return this;
        
    }
    
    public String getRechargeTime() {
        return rechargeTime;
    }

    public void setRechargeTime(String rechargeTime) {
        this.rechargeTime = rechargeTime;
    }

    public String getRechargeContent() {
        return rechargeContent;
    }

    public void setRechargeContent(String rechargeContent) {
        this.rechargeContent = rechargeContent;
    }

    public String getRechargeMoney() {
        return rechargeMoney;
    }

    public void setRechargeMoney(String rechargeMoney) {
        this.rechargeMoney = rechargeMoney;
    }

}
