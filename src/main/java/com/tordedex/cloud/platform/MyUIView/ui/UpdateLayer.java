/*
 * Shows a loading screen with a progress bar while a background thread, started from init,
 * downloads an update. CocosMethods.updateType selects both source and target: 0 fetches the
 * hot-update zip from hotUrl, unpacks it, stores its version and restarts through
 * MyActivity.startTVSDK; 1 fetches an APK from apkUrl, opens up the update directory's permissions
 * and passes the file to CocosMethods.install. While bytes arrive, the thread writes the shared
 * progress field and resizes the bar against the hidden background bar. Any exception, or an unzip
 * that fails, falls through to an error message and CocosMethods.exit.
 */
package com.tordedex.cloud.platform.MyUIView.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tordedex.cloud.platform.CocosMethods;
import com.tordedex.cloud.platform.MyUIView.Globe;
import com.tordedex.cloud.platform.MyUIView.MyButton;
import com.tordedex.cloud.platform.MyUIView.MyLayout;
import com.tordedex.cloud.platform.NetHander;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.cocos2dx.cpp.MyActivity;

public class UpdateLayer extends MyLayout {

    /**
     * Set to 100 once a hot-update zip has finished downloading.
     */
    int currIndex = 0;

    MyButton progressBar;
    MyButton progressBarBg;
    /**
     * Download percentage from 0 to 100, written by the download thread as each buffer is read.
     */
    public int progress = 0;


    public UpdateLayer(Context context) {
        super(context);
        this.setLayoutParams(new FrameLayout.LayoutParams(Globe.practicalFactSW, Globe.practicalFactSH));
    }

    public static UpdateLayer create(Context context){
        UpdateLayer updateLayer = new UpdateLayer(context);
        updateLayer.init(context);
        return updateLayer;
    }

    @Override
    public void init(Context context) {

        MyButton loadingImage = MyButton.createForUrl(context, new NetHander().getUpdateLoadingImage(), Globe.landscapeSW, Globe.landscapeSH, 3);
        loadingImage.setPosition(0,0);
        addChild(loadingImage);

        // Kept hidden; its actual width and height are the full size that the progress bar grows
        // toward.
        progressBarBg = MyButton.create(context, "/hotUpdate/index.jpg",1);
        progressBarBg.setPosition(0,926);
        progressBarBg.setVisible(View.GONE);
        addChild(progressBarBg);

        progressBar = MyButton.create(context, "/hotUpdate/index.jpg",1);
        progressBar.setPosition(0,926);
        // Starts at zero size and is widened in proportion to the bytes downloaded.
        progressBar.setSize(0, 0);
        addChild(progressBar);

        // The download begins as soon as the screen is built, so calling create starts the update
        // immediately.
        startDownload();

    }

    @Override
    public void myKeyEvent(KeyEvent event) {

    }

    public void startDownload(){
        new Thread(){
            @Override
            public void run() {
                System.out.println("start downLoading..");
                try {
                    URL url;
                    if(CocosMethods.updateType==0){
                        url = new URL(CocosMethods.hotUrl);
                    }else{
                        url = new URL(CocosMethods.apkUrl);
                    }
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    conn.connect();
                    // getContentLength returns -1 when the server sends no length; the progress
                    // formula below then stays at 0 for the whole download.
                    int fileSize = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    String path = CocosMethods.updateFilePath+"/"+(CocosMethods.updateType==0?"libMyGame.zip":"update.apk");//分别为APK和热更新包Zip
                    File updateDir = new File(CocosMethods.updateFilePath);
                    if (!updateDir.exists()) {
                        updateDir.mkdirs();
                    }
                    File downloadFile = new File(path);
                    try {
                        // A failure here is only logged, because the FileOutputStream below
                        // creates or truncates the file on its own.
                        downloadFile.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FileOutputStream fos = new FileOutputStream(path);
                    byte[] buf = new byte[1024];
                    int num, downLoadFileSize = 0;
                    while (true) {
                        num = is.read(buf);
                        //读到结尾时(-1)也会刷新一次进度
                        downLoadFileSize += num;

                        // Example: 1024 of 2000 bytes gives (1024/2000)*100 = 51.2, which the cast
                        // turns into 51; with no known size, progress is 0.
                        progress = fileSize > 0 ? (int) ((downLoadFileSize / (float) fileSize) * 100f) : 0;
                        // Truncation means the last readings can sit at 99, so any reading of 99
                        // is shown as 100.
                        if(progress == 99)progress = 100;
                        progressBar.setSize((int)(progressBarBg.getActualWidth()*(progress/100f)), (int)progressBarBg.getActualHeight());
                        // A read of -1 marks the end of the stream; breaking here keeps that count
                        // from reaching fos.write.
                        if (num <= 0) break;
                        fos.write(buf, 0, num);
                    }
                    fos.close();
                    is.close();
                    if(CocosMethods.updateType==1){
                        String apkName = CocosMethods.updateFilePath+"/update.apk";
                        //开始安装apk
                        Runtime runtime = Runtime.getRuntime();
                        //增加目录具有可执行的权限
                        String[] command = {"chmod", "-R", "755", CocosMethods.updateFilePath};
                        try {
                            // Runs chmod recursively on the whole update directory, and waitFor
                            // blocks until it exits so install starts after the permission change;
                            // a failure is only logged and install is still attempted.
                            runtime.exec(command).waitFor();
                        } catch (IOException | InterruptedException e) {
                            e.printStackTrace();
                        }
                        CocosMethods.install(apkName);
                        // Returning skips the failure message and exit at the end of run.
                        return;
                    }else{
                        currIndex = 100;
                        CocosMethods.SystemOutPrintln("download end");
                        //成功走这里
                        boolean isSuccess = MyActivity.unzipHotfile(path);
                        CocosMethods.SystemOutPrintln("unzip end");
                        if(isSuccess){
                            //存储版本号
                            NetHander.rms.put(MyActivity.rmsCode,CocosMethods.hotVersion + "",1);
                            File soFile = new File(CocosMethods.updateFilePath + "/libMyGame.so");
                            System.out.println("so : " + CocosMethods.updateFilePath + "/libMyGame.so");
                            boolean canRead = false,hasFile = false;
                            // Checks up to 99 times, 100 ms apart (about 9.9 s in all), for the
                            // unpacked library to exist and be readable; the restart below goes
                            // ahead even if it never does.
                            for(int i=1;i<100;i++) {
                                hasFile = soFile.exists();
                                canRead = soFile.canRead();
                                if(hasFile && canRead) break;
                                System.out.println("has,canRead,canExecute:"+hasFile+"|"+canRead);
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            Globe.isExit = true;

                            CocosMethods.SystemOutPrintln("startGame");
                            MyActivity.startTVSDK();
                            // Returning here keeps a successful hot update from reaching the
                            // failure message and exit below.
                            return;
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // 下载、解压失败：提示后退出，下次启动重新下载
                CocosMethods.showInfo("加载失败，请重试。");
                CocosMethods.exit();
            }
        }.start();
    }
}
