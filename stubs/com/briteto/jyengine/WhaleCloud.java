// Stand-in for the WhaleCloud streaming SDK (com.briteto.jyengine.WhaleCloud): the game link without any
// stream or network. A session runs on the SDK's own thread: onGameStarting, then onGameBegin, event 54000
// (first frame) and a QoS sample each second until stopGame, which calls onGameStop. Input that reaches
// the stream while it runs is kept in sentInputs.
package com.briteto.jyengine;

import android.content.Context;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.briteto.common.util.LogUtil;
import com.briteto.jyengine.input.handle.GameHandle;
import com.briteto.jyengine.input.handle.GameHandleManage;
import com.briteto.jyengine.render.JySurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class WhaleCloud {
    public interface OnSdkListener {
        void onSdkFail(int errCode, String errMsg);

        void onSdkSucc();
    }

    public static final String VERSION = "standin-1.0";
    public static final int FPS = 60;
    public static final int ERR_SDK_PARAM = 40001;
    public static final int ERR_GAME_DATA = 40002;

    // What reached the stream: "key down 96", "keyboard up 13", "stick x,y,z,rz,hatx,haty", "touch 0 10.0,20.0"
    public static final List<String> sentInputs = Collections.synchronizedList(new ArrayList<String>());

    private static WhaleCloud instance = null;

    public static synchronized WhaleCloud getInstance() {
        if (instance == null) {
            instance = new WhaleCloud();
        }
        return instance;
    }

    private boolean legacyView = false;
    private int decodeType = 1; // 1 硬解, 2 软解
    private int rectW = 1920;
    private int rectH = 1080;
    private JySurfaceView videoView;
    private SurfaceView videoViewLegacy;
    private InetAddress localAddr;
    private String localIf = "lo";

    // session: open from start until stopGame; the stream runs while tickFuture is set
    private ScheduledExecutorService sdkThread;
    private ScheduledFuture<?> tickFuture;
    private JyGameStatusListener listener;
    private JSONObject game;
    private long startTime;
    private long packetsReceived;

    public void isShowLog(boolean show) {
        LogUtil.isShow = show;
    }

    public String getVersionName() {
        return VERSION;
    }

    // Checks the BS settings, finds the device address, answers on the caller's thread.
    public void sdkLoading(Context context, String channel_id, String bsUrl, String token, String user_id, OnSdkListener l) {
        LogUtil.d("sdkLoading channel_id=" + channel_id + " bsUrl=" + bsUrl + " user_id=" + user_id);
        if (channel_id == null || channel_id.equals("") || bsUrl == null || bsUrl.equals("")
                || token == null || token.equals("")) {
            l.onSdkFail(ERR_SDK_PARAM, "SDK参数错误");
            return;
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isLoopback() || !ni.isUp()) continue;
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address && localAddr == null) {
                        localAddr = a;
                        localIf = ni.getName();
                    }
                }
            }
            if (localAddr == null) localAddr = InetAddress.getByName("127.0.0.1");
        } catch (Exception e) {
            LogUtil.e("sdkLoading: " + e);
        }
        JyConfig.getInstance().localIP = localAddr == null ? null : localAddr.getHostAddress();
        l.onSdkSucc();
    }

    public boolean isLegcyView() {
        return legacyView;
    }

    public void initVideoView(JySurfaceView view) {
        videoView = view;
    }

    public void initVideoViewLegacy(SurfaceView view) {
        videoViewLegacy = view;
    }

    public void setGameRect(int x, int y, int width, int height) {
        rectW = width;
        rectH = height;
    }

    public boolean setDecodeType(int type) {
        if (type != 1 && type != 2) return false;
        decodeType = type;
        return true;
    }

    public GameHandle[] getHandleList() {
        return GameHandleManage.handles;
    }

    public void start(String gameData, JyGameStatusListener l) {
        openSession("start", gameData, l);
    }

    public void reconPlayGame(String gameData, JyGameStatusListener l) {
        openSession("reconPlayGame", gameData, l);
    }

    private synchronized void openSession(String mode, String gameData, final JyGameStatusListener l) {
        LogUtil.d(mode + ": " + gameData);
        // a session still open is dropped without callbacks
        if (sdkThread != null) sdkThread.shutdownNow();
        tickFuture = null;
        listener = l;
        sdkThread = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "WhaleCloud");
                t.setDaemon(true);
                return t;
            }
        });
        try {
            game = new JSONObject(gameData);
        } catch (JSONException e) {
            sdkThread.execute(new Runnable() {
                @Override
                public void run() {
                    l.onError(ERR_GAME_DATA, "启动参数错误");
                }
            });
            return;
        }
        startTime = System.currentTimeMillis();
        packetsReceived = 0;
        tickFuture = sdkThread.scheduleAtFixedRate(new Runnable() {
            int n = 0;

            @Override
            public void run() {
                if (n == 0) {
                    l.onGameStarting();
                } else {
                    if (n == 1) {
                        l.onGameBegin();
                        l.onEvent(54000, "出图");
                        l.onGameFeedBack(new JyFeedBackEvent(54000));
                    }
                    l.onGameQos(qos(n));
                }
                n++;
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    // Sample n of the session. Before the first full second of frames nothing has been received.
    private Map<String, String> qos(int n) {
        int fps = n == 1 ? 0 : FPS;
        int kBps = rectW * rectH / 10 * fps / 8000; // about 0.1 bit a pixel
        packetsReceived += kBps * 1000L / 1200;
        // no network: the SDK thread's own lag stands for the round trip
        long rtt = System.currentTimeMillis() - (startTime + n * 1000L);
        Map<String, String> q = new HashMap<String, String>();
        q.put("sc_id", game.optString("sc_id"));
        q.put("GS", game.optString("gs_name"));
        q.put("GS IP", game.optString("gs_ip"));
        q.put("decoder", decodeType == 2 ? "software" : "MediaCodec");
        q.put("DecodeMs", "" + (fps == 0 ? 0 : 1000 / fps / 4));
        q.put("FrameWidthReceived", "" + rectW);
        q.put("FrameHeightReceived", "" + rectH);
        q.put("FrameRateOutput", "" + fps);
        q.put("Rtt", "" + Math.max(rtt, 0));
        q.put("packetsLost", "0");
        q.put("packetsReceived", "" + packetsReceived);
        q.put("percent", "0.00%");
        q.put("RBW_kBps", fps == 0 ? "0.0" : "" + kBps);
        q.put("ESBW_kBps", (kBps * 6 / 5) + ".0");
        q.put("sdkVer", VERSION);
        q.put("networkType", localIf.startsWith("wlan") ? "WIFI" : "ETHERNET");
        q.put("localIP", JyConfig.getInstance().localIP);
        q.put("location", localAddr == null ? "" : localAddr.isLoopbackAddress() ? "本机" : localAddr.isSiteLocalAddress() ? "局域网" : "公网");
        return q;
    }

    // The grade's level config goes to the running game: 54101 when taken, 44101 when empty.
    public synchronized void setServiceLevel(final String level_config) {
        LogUtil.d("setServiceLevel: " + level_config);
        final JyGameStatusListener l = listener;
        if (tickFuture == null) return;
        sdkThread.execute(new Runnable() {
            @Override
            public void run() {
                if (level_config != null && !level_config.equals("")) {
                    l.onEvent(54101, level_config);
                } else {
                    l.onEvent(44101, "服务等级为空");
                }
            }
        });
    }

    public void stopGame() {
        stopGame("");
    }

    // Ends the open session; onGameStop comes on the SDK thread after any sample in progress.
    public synchronized void stopGame(String reason) {
        LogUtil.d("stopGame: " + reason);
        if (listener == null) return;
        final JyGameStatusListener l = listener;
        listener = null;
        if (tickFuture != null) tickFuture.cancel(false);
        tickFuture = null;
        sdkThread.execute(new Runnable() {
            @Override
            public void run() {
                l.onGameStop();
            }
        });
        sdkThread.shutdown();
    }

    public synchronized boolean handleKeyEvent(int keyCode, KeyEvent event, boolean isDown) {
        if (tickFuture == null) return false;
        sentInputs.add("key " + (isDown ? "down " : "up ") + keyCode);
        return true;
    }

    // Letters, digits and the editing keys of the virtual keyboard, as the remote's key codes.
    public synchronized void sendKeyBoardStatus(KeyEvent event) {
        if (tickFuture == null) return;
        sentInputs.add("keyboard " + (event.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ") + event.getKeyCode());
    }

    public synchronized boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (tickFuture == null) return false;
        if (event.isFromSource(InputDevice.SOURCE_JOYSTICK)) {
            sentInputs.add("stick " + event.getAxisValue(MotionEvent.AXIS_X) + "," + event.getAxisValue(MotionEvent.AXIS_Y)
                    + "," + event.getAxisValue(MotionEvent.AXIS_Z) + "," + event.getAxisValue(MotionEvent.AXIS_RZ)
                    + "," + event.getAxisValue(MotionEvent.AXIS_HAT_X) + "," + event.getAxisValue(MotionEvent.AXIS_HAT_Y));
        } else {
            sentInputs.add("touch " + event.getActionMasked() + " " + event.getX() + "," + event.getY());
        }
        return true;
    }
}
