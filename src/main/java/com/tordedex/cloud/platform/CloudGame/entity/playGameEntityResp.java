/*
 * Holds a status/msg reply with a Gson data object and builds that shape back into JSON text.
 */
package com.tordedex.cloud.platform.CloudGame.entity;

import com.google.gson.JsonObject;

public class playGameEntityResp {
    public int status;
    public String msg;

    public JsonObject data;
    /**
     * Reads data.sc_id as an int; it throws if data is null or has no sc_id.
     */
    public int getSc_id(){
        return  data.get("sc_id").getAsInt();
    }

    public static String getPlayGameEntityJson(int status, String msg, JsonObject data){
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("status", status);
            jsonObject.addProperty("msg", msg );
            jsonObject.add("data", data);
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
