/*
 * Holds a msg/status reply whose data carries a token and its expire_time, and builds that JSON
 * shape as text.
 */
package com.tordedex.cloud.platform.CloudGame.entity;

import org.json.JSONObject;

public class getTokenEntity {
    public String msg;
    public int status;
    public class tokenResp{
        public String token;
        public String expire_time;
    }
    public tokenResp data;
    /**
     * Builds {msg, status, data:{token, expire_time}}, and on an exception returns the object as
     * built so far. A null token or expire_time leaves that key out, since org.json's put with
     * null removes the key.
     */
    public static String getTokenEntityJson(String msg, int status, String token, String expire_time){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", msg);
            jsonObject.put("status", status );

            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("token", token);
            jsonObjectData.put("expire_time", expire_time);
            jsonObject.put("data", jsonObjectData);

        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
