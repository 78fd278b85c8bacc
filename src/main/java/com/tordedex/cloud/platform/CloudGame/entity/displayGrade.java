/*
 * Holds a msg/status reply whose data carries level_config, and builds that same JSON shape as
 * text.
 */
package com.tordedex.cloud.platform.CloudGame.entity;

import org.json.JSONObject;

public class displayGrade {
    public String msg;
    public int status;
    public class LevelConfig{
        public String level_config;
    }
    public LevelConfig data;


    /**
     * Builds {msg, status, data:{level_config}}; on an error it prints it and returns the object
     * as built so far.
     */
    public static String getDisplayGradeJson(String msg, int status,  String levelConfig){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", msg);
            jsonObject.put("status", status );

            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("level_config", levelConfig);
            jsonObject.put("data", jsonObjectData);

        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
