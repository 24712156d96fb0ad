/*
 * Downloads one file from a URL into a temporary file under a fixed save directory, renames it to
 * its final name, and reports through the Handler it was given. Each message carries one of three
 * things: a progress percentage from 0 to 100 in what, DOWNLOAD_COMPLETE with the final path, or
 * DOWNLOAD_FAIL with the path. If a non-empty .apk already exists at the target, run returns and
 * sends no message. run is meant for a worker thread, and interuptThread may be called from
 * another thread to end the read loop after the current write.
 */
package cn.lorvaria.survivalwartwobox.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.lorvaria.survivalwartwobox.MainApplication;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownFileThread implements Runnable {

    public static final String TAG = "DownFileThread";
    /**
     * Negative so they can never collide with progress values, which the Handler receives in
     * msg.what as 0 to 100.
     */
    public static final int DOWNLOAD_FAIL = -1;
    public static final int DOWNLOAD_COMPLETE = -2;
    private Handler mHandler;

    private String urlStr;// 文件地址

    private String savePath;// 文件存放路径

    private int count;// 当前下载文件大小

    private int length;// 文件总大小

    /**
     * Checked after each write; set by interuptThread and also when the download completes.
     */
    private boolean interupted = false;// 是否停止下载标记

    private int progress;

    private File file;

    private String tmpFilePath;

    private boolean isFinished;

    private String apkFilePath = "";

    public boolean isFinished() {
        return isFinished;
    }

    public DownFileThread(Handler handler, String urlstr) {
        this.mHandler = handler;
        this.urlStr = urlstr;
        isFinished = false;
    }

    /**
     * Only stops the read loop; the partly written .tmp file stays on disk and no message is sent.
     */
    public void interuptThread() {
        interupted = true;
    }

    @SuppressLint("NewApi")
    @Override
    public void run() {

        try {
            String apkPath;
            String apkTmpPath;
            if (urlStr.endsWith(".apk")) {
                apkPath = urlStr.substring(urlStr.lastIndexOf("/") + 1);
                apkTmpPath = apkPath.split("\\.")[0] + ".tmp";
            } else {
                // Takes the three characters that end one before the last, so a URL ending in
                // "/dl/abcd" yields "abc" and "abc.tmp".
                apkPath = urlStr.substring(urlStr.length() - 4, urlStr.length() - 1);
                apkTmpPath = apkPath + ".tmp";
            }
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/survivalwartwobox/advertise/";
                file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else {
                // Without external storage the file goes in the app's internal files directory,
                // and chmod is run on that path through a shell process.
                file = new File(MainApplication.gApp.getFilesDir(), apkPath);
                String permission = "chmod 777 " + file;
                Runtime runtime = Runtime.getRuntime();
                try {
                    runtime.exec(permission);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                savePath = "/data/data/cn.lorvaria.survivalwartwobox/files/";
            }

            apkFilePath = savePath + apkPath;
            tmpFilePath = savePath + apkTmpPath;
            // 判断文件是否已经下载完成
            File apkFile = new File(apkFilePath);
            // An existing non-empty .apk ends the run early, with nothing sent to the Handler.
            if (apkFile.exists() && apkFile.length() != 0 && apkFile.getAbsolutePath().endsWith(".apk")) {
                return;
            }

            // 临时文件，下载之后重命名
            File tmpFile = new File(tmpFilePath);
            FileOutputStream fos = new FileOutputStream(tmpFile);
            URL url = new URL(urlStr);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.connect();
            con.setConnectTimeout(5 * 1000);
            con.setReadTimeout(20 * 1000);
            length = con.getContentLength();
            InputStream is = con.getInputStream();
            int responseCode = con.getResponseCode();
            // One redirect is followed, with Location resolved against the original URL; the
            // length and the stream are then taken again from the new connection.
            if (responseCode == 301 || responseCode == 302) {
                is.close();
                URL redirectUrl = new URL(url, con.getHeaderField("Location"));
                HttpURLConnection conNew = (HttpURLConnection) redirectUrl.openConnection();
                conNew.connect();
                conNew.setConnectTimeout(5 * 1000);
                conNew.setReadTimeout(20 * 1000);
                length = conNew.getContentLength();
                is = conNew.getInputStream();
            }
            count = 0;
            byte buf[] = new byte[1024];
            int dlNum = 0;
            do {
                // 循环读取
                int readByte = is.read(buf);
                count += readByte;// 当前下载文件大小
                // Example: 512000 of 1024000 bytes gives 0.5 * 100 = 50.
                progress = (int) (((float) count / length) * 100);

                // dlNum counts the reads since the last update, so with 1024-byte reads a message
                // goes out roughly every 768 KB, and also whenever the percentage reaches 100.
                if (dlNum >= 768 || progress == 100) {
                    // 每读取768次或下载完成时更新进度
                    Message msg = Message.obtain();
                    msg.what = progress;
                    mHandler.sendMessage(msg);
                    dlNum = 0;
                }
                dlNum++;
                if (readByte <= 0) {
                    // The file only gets its final name after end of stream, so an .apk at this
                    // path comes from a finished read, which the early-return check above relies
                    // on.
                    if (tmpFile.renameTo(apkFile)) {
                        //临时文件已下载完毕
                        MobclickAgent.onEvent(MainApplication.gApp, "rhythmmasterassist005");
                        interupted = true;
                        mHandler.obtainMessage(DOWNLOAD_COMPLETE, apkFilePath).sendToTarget();
                    }
                    break;
                }
                fos.write(buf, 0, readByte);
            } while (!interupted);// 循环判断所有数据是否下载完成

            fos.close();// 关闭流
            is.close();// 关闭流

        } catch (MalformedURLException e) {
            // Either failure reports DOWNLOAD_FAIL with the path, which lets the receiver drop
            // that entry from its queue.
            mHandler.obtainMessage(DOWNLOAD_FAIL, apkFilePath).sendToTarget();
            e.printStackTrace();
        } catch (IOException e) {
            mHandler.obtainMessage(DOWNLOAD_FAIL, apkFilePath).sendToTarget();
            e.printStackTrace();
        }
    }

}
