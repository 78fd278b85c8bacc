/*
 * Sends signed form POSTs to endpoints under Config.BsUrl for getting a token, starting or
 * reconnecting a game session, changing the display grade, and playing or cancelling a queue. Each
 * endpoint method first puts its own fields into a map and passes it to addPublicParam. That
 * method adds the shared device and time fields, then a signature from sign computed over the
 * whole map, and returns a form builder to which the caller appends its own fields.
 * HttpTool.httpPost delivers the result to an HttpResultListener, which forwards it to the
 * caller's listener when that listener is non-null.
 */
package com.tordedex.cloud.platform.CloudGame;

import android.content.Context;

import com.tordedex.cloud.platform.CloudGame.HttpUtils.HttpResultListener;
import com.tordedex.cloud.platform.CloudGame.HttpUtils.HttpTool;
import com.briteto.common.util.LogUtil;
import com.briteto.jyengine.bs.OnApiRequestListener;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;

public class OpenApiRequest {
    /**
     * Cache for getCpuName; the empty string means nothing has been read yet, and every request
     * reuses the value once it is set.
     */
    static String cpuName = "";
    /**
     * The body holds only the public fields, so the sign covers just channel_id, sn, client_sid,
     * ip, time and cpu.
     */
    public static void getToken(OnApiRequestListener mListener) {
        final String url = Config.BsUrl + "jyapi/getToken";
        final HashMap<String, String> param = new HashMap<String, String>();

        LogUtil.d("getToken :" + url);
        HttpTool.httpPost(url, addPublicParam(param).build(), new HttpResultListener() {

            // The result is passed through unparsed; with a null listener the response is dropped.
            @Override
            public void onResponse(String result, int httpcode, String msg) {
                if(mListener != null){
                    mListener.onResponse(result, httpcode, msg);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // The failure is logged before it is forwarded, so it is recorded even when
                // mListener is null.
                LogUtil.d("err:" + e.getMessage());
                if(mListener != null){
                    mListener.onFailure(e);
                }
            }
        });
    }
    /**
     * Every field is put into the map before addPublicParam runs, because the signature covers the
     * map at that moment. A field added only to the form builder afterwards would be sent
     * unsigned.
     */
    public static void playGame(Context context, GamePara gamePara, OnApiRequestListener mListener) {
        final String url = Config.BsUrl + "jyapi/playGame";
        final Map<String, String> param = new HashMap<String, String>();

        param.put("game_key", gamePara.game_key);
        param.put("display_grade", gamePara.display_grade + "");
        param.put("queue_grade", gamePara.queue_grade + "");
        param.put("able_queue", gamePara.able_queue + "");

            param.put("gs_name", gamePara.gs_name);
        param.put("save_time", gamePara.save_time);
        param.put("save_from", gamePara.save_from);
        param.put("save_enable", gamePara.save_enable + "");

            param.put("room_name", gamePara.room_name);
            param.put("start_resolution", gamePara.start_resolution );


            param.put("record_game_time", gamePara.record_game_time + "");
            param.put("model_name", gamePara.model_name);

        // save_from is sent as "" when null, and sign skips null and blank values alike, so the
        // body and the signature still agree. Example: save_from null gives save_from= in the form
        // and no save_from pair in the signed string.
        HttpTool.httpPost(url, addPublicParam(param)
                .add("game_key", param.get("game_key"))
                .add("display_grade", param.get("display_grade") + "")
                .add("queue_grade", param.get("queue_grade") + "")
                .add("able_queue", param.get("able_queue") + "")

                .add("gs_name", param.get("gs_name"))
                .add("save_time", param.get("save_time"))
                .add("save_from", param.get("save_from") == null ? "" : param.get("save_from"))
                .add("save_enable", param.get("save_enable") + "")


                .add("room_name", param.get("room_name"))
                .add("start_resolution", param.get("start_resolution"))


                .add("record_game_time", param.get("record_game_time") + "")
                .add("model_name", param.get("model_name"))
                .build(), new HttpResultListener() {
            @Override
            public void onResponse(String result, int httpcode, String msg) {
                if(mListener != null){
                    mListener.onResponse(result, httpcode, msg);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d("err:" + e.getMessage());
                if(mListener != null){
                    mListener.onFailure(e);
                }
            }
        });
    }

    // Reconnects to the running session gamePara.sc_id (the last one started here, or the one a
    // switch handed over); the grade is sent again afterwards through displayGrade.
    public static void reconPlayGame(GamePara gamePara, OnApiRequestListener mListener) {
        final String url = Config.BsUrl + "jyapi/reconPlayGame";
        final Map<String, String> param = new HashMap<String, String>();

        // sc_id is sent as the String held in gamePara, while displayGrade takes it as an int.
        param.put("sc_id", gamePara.sc_id);
        param.put("game_key", gamePara.game_key);

        HttpTool.httpPost(url, addPublicParam(param)
                .add("sc_id", param.get("sc_id"))
                .add("game_key", param.get("game_key"))
                .build(), new HttpResultListener() {
            @Override
            public void onResponse(String result, int httpcode, String msg) {
                if(mListener != null){
                    mListener.onResponse(result, httpcode, msg);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d("err:" + e.getMessage());
                if(mListener != null){
                    mListener.onFailure(e);
                }
            }
        });
    }

    /**
     * Both ints become decimal text before signing; for example, sc_id 42 is sent and signed as
     * "42".
     */
    public static void displayGrade(int sc_id, int display_grade, OnApiRequestListener mListener) {
        String url = Config.BsUrl + "jyapi/displayGrade";
        Map<String, String> param = new HashMap<String, String>();
        param.put("sc_id", sc_id + "");
        param.put("display_grade", display_grade + "");

        HttpTool.httpPost(url, addPublicParam(param)
                .add("sc_id", param.get("sc_id"))
                .add("display_grade", param.get("display_grade"))
                .build(), new HttpResultListener() {
            @Override
            public void onResponse(String result, int httpcode, String msg) {
                if(mListener != null){
                    mListener.onResponse(result, httpcode, msg);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d("err:" + e.getMessage());
                if(mListener != null){
                    mListener.onFailure(e);
                }
            }
        });
    }

    /**
     * play_queue_id, game_key and queue_grade are all in the map before addPublicParam, so the
     * signature covers all three.
     */
    public static void playQueue(int play_queue_id, String game_key, int queue_grade, OnApiRequestListener mListener) {
        String url = Config.BsUrl + "jyapi/playQueue";
        Map<String, String> param = new HashMap<String, String>();
        param.put("play_queue_id", play_queue_id + "");
        param.put("game_key", game_key);
        param.put("queue_grade", queue_grade + "");

        HttpTool.httpPost(url, addPublicParam(param)
                .add("play_queue_id", param.get("play_queue_id"))
                .add("game_key", param.get("game_key"))
                .add("queue_grade", param.get("queue_grade"))
                .build(), new HttpResultListener() {
            @Override
            public void onResponse(String result, int httpcode, String msg) {
                if(mListener != null){
                    mListener.onResponse(result, httpcode, msg);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d("err:" + e.getMessage());
                if(mListener != null){
                    mListener.onFailure(e);
                }
            }
        });
    }

    /**
     * Posts to jyapi/cancelQueue with only play_queue_id beyond the public fields.
     */
    public static void cancelQue(int play_queue_id, OnApiRequestListener mListener) {
        String url = Config.BsUrl + "jyapi/cancelQueue";
        Map<String, String> param = new HashMap<String, String>();
        param.put("play_queue_id", play_queue_id + "");

        HttpTool.httpPost(url, addPublicParam(param)
                .add("play_queue_id", param.get("play_queue_id"))
                .build(), new HttpResultListener() {
            @Override
            public void onResponse(String result, int httpcode, String msg) {
                if(mListener != null){
                    mListener.onResponse(result, httpcode, msg);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d("err:" + e.getMessage());
                if(mListener != null){
                    mListener.onFailure(e);
                }
            }
        });
    }
    // Reads /proc/cpuinfo up to the "Hardware" line and caches the last value seen.
    public static String getCpuName() {
        if(cpuName != ""){
            return cpuName;
        }
        // A read error is printed and "" is returned instead of throwing, so requests still go out
        // with an empty cpu field.
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String text;
            while ((text = br.readLine()) != null) {
                // The line is split at the first colon followed by whitespace, into at most two
                // parts. Example: "Hardware\t: X" gives ["Hardware\t", "X"]; the tab stays on the
                // key, but contains still matches.
                String[] array = text.split(":\\s+", 2);
                // The loop leaves cpuName at the last part. That is the value after the colon, or
                // the whole line when it has no separator, which for an empty line is "".
                for (int i = 0; i < array.length; i++) {
                    cpuName = array[i];
                }
                // With no Hardware line, the file is read to its end and cpuName holds whatever
                // the final line produced.
                if (array[0].contains("Hardware") || array[0].contains("hardware")) {
                    break;
                }
            }
            LogUtil.w("cpuName = " + cpuName);
            return cpuName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }
    /**
     * Mutates the caller's map by writing the public fields and sign into it. time is the current
     * epoch milliseconds, so the signature differs on every call.
     */
    private static FormBody.Builder addPublicParam(Map<String, String> param){
        param.put("channel_id", Config.channel_id);
        param.put("sn", Config.sn);
        param.put("client_sid", Config.client_sid);
        param.put("ip", Config.ip);
        param.put("time", System.currentTimeMillis() + "");
        param.put("cpu", getCpuName());

        // sign must follow every other put, because it covers all entries present now, including
        // the endpoint fields the caller put first.
        param.put("sign", sign(param, Config.sign_key));

        // Only the public fields and sign go in here; the caller appends its own fields to the
        // returned builder before build().
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("channel_id", param.get("channel_id"));
        bodyBuilder.add("sn", param.get("sn"));
        bodyBuilder.add("client_sid", param.get("client_sid"));
        bodyBuilder.add("ip", param.get("ip"));
        bodyBuilder.add("time", param.get("time"));
        bodyBuilder.add("cpu", param.get("cpu"));
        bodyBuilder.add("sign", param.get("sign"));

        return bodyBuilder;
    }
    // Sorted non-empty key=value pairs (except "sign") followed by key=<sign_key>, MD5 in upper case.
    public static String sign(Map<String,String> parameter, String sign_key) {
        // Keys are sorted in String natural order, so upper-case keys come before lower-case ones.
        Set<String> keyset = parameter.keySet();
        String[]  keyArray = keyset.toArray(new String[keyset.size()]);
        Arrays.sort(keyArray);
        StringBuilder sb = new StringBuilder();
        for(String k :keyArray ){
            if(k.equals("sign")){
                continue;
            }
            // Values that are null or only whitespace are left out; others are appended untrimmed.
            // Example: {b=2, a=1, c=" ", sign=S} with key K gives a=1&b=2&key=K.
            if(parameter.get(k) != null && parameter.get(k).trim().length() > 0){
                sb.append(k).append("=").append(parameter.get(k)).append("&");
            }
        }
        sb.append("key=").append(sign_key);
        String sign = "";
        try {
            // If hashing fails, the error is printed and "" is returned as the sign.
            sign = OpenApiRequest.MD5(sb.toString()).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * Returns the 16-byte MD5 digest of the UTF-8 bytes of source as 32 upper-case hex digits.
     */
    public static String MD5(String source) throws Exception
    {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] bs ;
        bs = md.digest(source.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : bs) {
            // OR-ing with 0x100 forces three hex digits, and substring(1, 3) keeps the low two,
            // zero-padded. Example: byte 0x0A gives 0x10A, "10a", then "0a"; byte -1 masks to
            // 0xFF, giving "1ff", then "ff".
            sb.append(Integer.toHexString(b & 0xFF | 0x100).substring(1, 3));
        }
        return sb.toString().toUpperCase();
    }
}
