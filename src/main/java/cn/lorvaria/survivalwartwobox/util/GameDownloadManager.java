/*
 * Downloads the game's APK to external storage and opens the system installer for it.
 * showNoticegameDialog works out the save paths and installs at once if the APK already exists;
 * otherwise a confirmation dialog leads to a progress dialog and a worker thread. The worker
 * streams the response into a .tmp file, sends DOWN_UPDATE after each read, and renames the file
 * to .apk when the stream ends, then sends DOWN_OVER. The handler updates the progress views,
 * closes the dialog, and installs or shows a toast. The worker and the handler share the progress,
 * size text and cancel flag fields.
 */
package cn.lorvaria.survivalwartwobox.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.dialog.Effectstype;
import cn.lorvaria.survivalwartwobox.dialog.NiftyDialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * One shared instance is used through getDownloadManager, so paths, context and dialog references
 * carry over between calls.
 */
public class GameDownloadManager {
    //下载游戏安装包线程
    private Thread downLoadThread;
    //取消下载游戏安装包
    private boolean intetceptFlaggame =false;
    //下载游戏安装包进度窗口
    private AlertDialog downloadingDialog = null;
    //提示窗口构造类
    private NiftyDialogBuilder dialogBuilder;
    //游戏安装包进度条
    private ProgressBar mProgress;
    //游戏安装包进度描述
    private TextView mProgressText;
    /**
     * Context from the latest showNoticegameDialog call, used for dialogs, toasts and starting the
     * installer.
     */
    private Context mContext;
    //游戏安装包保存位置
    private String savegame = "";
    /**
     * Partial download path; bytes go here and the file becomes filegame only after the stream
     * ends, so an existing .apk counts as complete.
     */
    private String tmpgame ="";
    /**
     * Final APK path; it stays empty if storage was never mounted, and both the dialog and the
     * worker treat that as the no-SD-card case.
     */
    private String filegame = "";
    /**
     * Total size text, e.g. a content length of 5242880 bytes gives 5.00MB.
     */
    private String gamesize = "";
    /**
     * Size downloaded so far, in the same format, shown before the slash in the progress text.
     */
    private String tmpgamesize = "";
    //游戏安装包下载地址
    private String gameUrl ="";
    /**
     * Codes the worker sends to mHandlergame; each selects one branch of handleMessage.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_NOSDCARD = 0;
    private static final int DOWN_FAIL = 3;

    /**
     * Percentage the worker computes and the handler reads on DOWN_UPDATE.
     */
    private int progress;

    /**
     * Bytes read so far; reset to zero at the start of each download.
     */
    private int count;
    /**
     * Content length from the server, used as the divisor for progress.
     */
    private int length;

    private Effectstype effect;

    private static GameDownloadManager instance;

    /**
     * Creates the instance on first use and clears the cancel flag on every call, so an earlier
     * cancel does not stop the next download.
     */
    public static GameDownloadManager getDownloadManager() {
        if(instance==null){
            instance = new GameDownloadManager();
        }
        instance.intetceptFlaggame = false;
        return instance;
    }

    /**
     * Stores the context and URL and builds the paths when storage is mounted. It then reports
     * that storage is missing, installs an APK that already exists, or asks before downloading.
     */
    public void showNoticegameDialog(Context context,String gameUrl){
        mContext  = context;
        this.gameUrl = gameUrl;
        if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
            savegame =android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/survivalwartwobox/download/";
            File file = new File(savegame);
            if (!file.exists()) {
                file.mkdirs();
            }
            filegame = savegame + "survivalwar.apk";
            tmpgame = savegame + "survivalwar.tmp";
        }
        if(filegame==null||filegame.equals("")){
            mHandlergame.sendEmptyMessage(DOWN_NOSDCARD);
            return;
        }
        // An .apk exists only after a completed rename, so it is installed without downloading
        // again.
        if(new File(filegame).exists()){
            installgame();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("温馨提示");
        builder.setMessage("确定要下载生存战争？");
        builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadgameDialog();
            }
        });
        builder.setNegativeButton("稍后再说",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The user must pick one of the two buttons.
        builder.setCancelable(false);
        builder.create().show();
    }

    //下载游戏安装包进度
    private void showDownloadgameDialog() {
        // The dialog is shown first and its window content is then replaced with the custom layout
        // that holds the title, progress bar, progress text and cancel button.
        downloadingDialog = new AlertDialog.Builder(mContext).create();
        downloadingDialog.show();
        downloadingDialog.setCancelable(false);
        Window window = downloadingDialog.getWindow();
        window.setContentView(R.layout.dialog_main_info);
        TextView tv_title = (TextView)window.findViewById(R.id.tv_dialog_title);
        mProgress = (ProgressBar) window.findViewById(R.id.update_progress);
        mProgressText = (TextView)window.findViewById(R.id.update_progress_text);
        Button canButton = (Button)window.findViewById(R.id.btn_cancel);
        tv_title.setText("正在下载生存战争");
        // 取消下载
        canButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                downloadingDialog.dismiss();
                // This only sets the flag; the worker sees it after its next write, leaves the
                // loop and keeps the partial .tmp file.
                intetceptFlaggame = true;
            }

        });
        // Starts the worker only after mProgress and mProgressText are bound, because the first
        // DOWN_UPDATE uses them.
        downloadGame();
    }
    //安装游戏安装包
    private void installgame() {
        // 判断文件是否存在
        File file = new File(filegame);
        if (!file.exists()) {
            return;
        }
           Intent intent = new Intent(Intent.ACTION_VIEW);
            // The APK is shared through a FileProvider content URI. The read-grant flag lets the
            // installer open it, and NEW_TASK allows starting it from a context that is not an
            // activity.
            intent.setDataAndType(FileProvider.getUriForFile(mContext, "cn.lorvaria.survivalwartwobox.fileprovider", file),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(intent);

    }

    //下载游戏安装包
    private void downloadGame() {
        // Each call creates a new thread that runs the same Runnable.
        downLoadThread = new Thread(mdowngameRunnable);
        downLoadThread.start();
    }

    //下载游戏安装包
    private Runnable mdowngameRunnable = new Runnable() {
        public void run() {
            try {
                // 判断SD卡是否挂载
                String storageState = Environment.getExternalStorageState();
                // Repeats the path setup so the worker uses the storage state at the time it runs.
                if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                    savegame = Environment.getExternalStorageDirectory().getAbsolutePath() + "/survivalwartwobox/download/";
                    File parentFile = new File(savegame);
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    filegame = savegame + "survivalwar.apk"; //软件下载路径
                    tmpgame = savegame+ "survivalwar.tmp";
                }
                // 没有可用的保存路径
                if (filegame == null || filegame == "") {
                    mHandlergame.sendEmptyMessage(DOWN_NOSDCARD);
                    return;
                } else {
                    File downFile = new File(filegame);
                    // If the APK is already present, the dialog is closed and the APK installed
                    // instead of downloaded.
                    if (downFile.exists()) {
                        downloadingDialog.dismiss();
                        installgame();
                        return;
                    }
                    File tmpFile = new File(tmpgame);
                    // Opening the file without append truncates any earlier partial .tmp, so each
                    // download starts from byte zero.
                    FileOutputStream fos = new FileOutputStream(tmpFile);
                    URL url = new URL(gameUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    length = conn.getContentLength(); // 获取文件大小
                    InputStream is = conn.getInputStream();
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Bytes to MB, e.g. 3145728 / 1024 / 1024 = 3.0, formatted as 3.00MB.
                    double lengthmb = length / 1024f / 1024f;
                    gamesize = df.format(lengthmb) + "MB";
                    count = 0;
                    byte[] buf = new byte[1024];
                    // Each pass reads up to 1 KB, updates the counters and sends an update before
                    // checking whether the stream has ended.
                    do {
                        int numread = is.read(buf);  //返回放入缓冲区的字节数目
                        count += numread;
                        double tmpcountmb = count / 1024f / 1024f;
                        tmpgamesize = df.format(tmpcountmb) + "MB";
                        // E.g. 524288 of 1048576 bytes gives 0.5 * 100 = 50.
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        mHandlergame.sendEmptyMessage(DOWN_UPDATE);
                        // A read of zero or less ends the loop; DOWN_OVER is sent only when the
                        // rename succeeds, so the installer gets a finished file.
                        if (numread <= 0) {
                            // 下载完成通知安装
                            if (tmpFile.renameTo(downFile)) {  //重命名文件名字
                                //下载完成
                                mHandlergame.sendEmptyMessage(DOWN_OVER);
                            }
                            break;
                        }
                        // Writes only the bytes actually read in this pass.
                        fos.write(buf, 0, numread); //缓冲区读到的字节数据写入文件
                    } while (!intetceptFlaggame);// 点击取消就停止下载.
                    // Reached after the stream ends or after a cancel.
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // URL and I/O errors both become DOWN_FAIL, which closes the dialog and shows a
                // network toast.
                mHandlergame.sendEmptyMessage(DOWN_FAIL);
            } catch (IOException e) {
                e.printStackTrace();
                mHandlergame.sendEmptyMessage(DOWN_FAIL);
            }
        }
    };

    //下载游戏安装包handler
    private Handler mHandlergame = new Handler() {
        // Runs on the thread whose Looper created the handler; the worker only sets fields and
        // sends codes, and all view and dialog work happens here.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 正在下载
                case DOWN_UPDATE:
                    // 设置进度条
                    mProgress.setProgress(progress);
                    // 设置进度条文字显示
                    mProgressText.setText(tmpgamesize + "/" + gamesize);
                    break;

                // 下载完成
                case DOWN_OVER:
                    // downloadingDialog is null when no progress dialog was ever shown, e.g. for
                    // DOWN_NOSDCARD sent from showNoticegameDialog.
                    if (downloadingDialog != null) {
                        downloadingDialog.dismiss();
                    }
                    installgame();
                    break;
                case DOWN_NOSDCARD:
                    if (downloadingDialog != null) {
                        downloadingDialog.dismiss();
                    }
                    Toast.makeText(mContext, "无法下载安装文件，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
                    break;
                case DOWN_FAIL:
                    if (downloadingDialog != null) {
                        downloadingDialog.dismiss();
                    }
                    Toast.makeText(mContext, "下载失败，请检查网络是否正常", Toast.LENGTH_SHORT).show();
                    break;
                // Unknown codes are ignored.
                default:
                    break;
            }
        }

    };
}
