/*
 * Runs app downloads as a started service. onStartCommand reads a GGData from the "addata" extra
 * and derives the same target path as DownFileThread. It then either installs an existing file or
 * shows a progress notification and starts a DownFileThread. That thread reports back through
 * updateHandler, which updates the notification, wires an install intent on completion, removes
 * finished or failed entries from downqueue, keyed by file path, and stops the service once the
 * queue is empty. Installation goes first through a storage runtime permission request and then an
 * install permission request via AndPermission.
 */
package cn.lorvaria.survivalwartwobox.util;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;

import cn.lorvaria.survivalwartwobox.MainPage;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.data.GGData;
import cn.lorvaria.survivalwartwobox.permission.InstallRationale;
import cn.lorvaria.survivalwartwobox.permission.RuntimeRationale;
import cn.lorvaria.survivalwartwobox.view.MyNotification;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * @Descriptor 软件更新服务
 */
public class DownloadServices extends Service {
    /**
     * Must equal the codes in DownFileThread, because the thread's messages are matched against
     * these values.
     */
    private static final int DOWNLOAD_FAIL = -1;
    private static final int DOWNLOAD_COMPLETE = -2;
    private String savePath = "";
    /**
     * Both hold only the most recent download; earlier threads stay reachable only through
     * downqueue.
     */
    private Thread downloadThread;
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;
    private MyNotification myNotification;
    private DownFileThread downFileThread;
    /**
     * Maps each final file path to its running thread; the keys must equal the paths
     * DownFileThread sends back, or entries are never removed.
     */
    private HashMap<String, Thread> downqueue = new HashMap<String, Thread>();
    private String apkFilePath;
    private GGData data;


    /**
     * Built with no Looper argument, so it binds to the thread that constructs the service, and
     * the download thread's messages are handled there.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 下载完成
                case DOWNLOAD_COMPLETE:
                    String apkFilePath = (String) msg.obj;
                    downqueue.remove(apkFilePath);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    //Android 8 升级
                    if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "cn.lorvaria.survivalwartwobox.fileprovider", new File(apkFilePath));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        } else {
                            //兼容7一下
                            intent.setDataAndType(Uri.fromFile(new File(apkFilePath)), "application/vnd.android.package-archive");
                        }
                        updatePendingIntent = PendingIntent.getActivity(DownloadServices.this, 0, intent, 0);
                        myNotification.changeContentIntent(updatePendingIntent);
                        myNotification.changeNotificationText("下载完成，请点击安装！");
                    } else {
                        Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "cn.lorvaria.survivalwartwobox.fileprovider", new File(apkFilePath));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        updatePendingIntent = PendingIntent.getActivity(DownloadServices.this, 0, intent, 0);
                        myNotification.changeContentIntent(updatePendingIntent);
                    }

                    // 安装文件
                    if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
                    } else if (downqueue.isEmpty()) {
                        DownloadServices.this.stopForeground(true);
                        myNotification.cancle(1);
                    }

                    if (downqueue.isEmpty()) DownloadServices.this.stopSelf();
                    // Installation is requested here as well as through the notification's intent.
                    installApk(apkFilePath);
                    break;
                // 下载失败
                case DOWNLOAD_FAIL:
                    // msg.obj is the path string sent by the thread, so it serves directly as the
                    // queue key.
                    downqueue.remove(msg.obj);
                    myNotification.changeNotificationText("文件下载失败！");
                    if (downqueue.isEmpty()) DownloadServices.this.stopSelf();
                    break;

                default:
                    // Any other what value is a progress percentage from DownFileThread.
                    myNotification.changeProgressStatus(msg.what);
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable, so it runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification id 1 is the one cancelled in updateHandler; the pending intent is still
        // null here and is replaced on completion.
        myNotification = new MyNotification(this, updatePendingIntent, 1);
        updateIntent = new Intent(this, MainPage.class);
        updateIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingintent = PendingIntent.getActivity(this, 0,
                updateIntent, 0);
    }

    @Override
    public void onDestroy() {
        // Only the latest DownFileThread gets the stop flag.
        if (downFileThread != null) {
            downFileThread.interuptThread();
        }
        stopSelf();
        super.onDestroy();
    }


    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, as on a system restart of the service, or a missing extra does nothing.
        if (intent != null && intent.getSerializableExtra("addata") != null) {
            data = (GGData) intent.getSerializableExtra("addata");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/survivalwartwobox/advertise/";
            } else {
                savePath = "/data/data/cn.lorvaria.survivalwartwobox/files/";
            }
            String apkPath;
            // Mirrors the naming in DownFileThread.run; if the two ever differ, downqueue entries
            // would never be removed.
            if (data.getUrl().endsWith(".apk")) {
                apkPath = data.getUrl().substring(data.getUrl().lastIndexOf("/") + 1);
            } else {
                apkPath = data.getUrl().substring(data.getUrl().length() - 4, data.getUrl().length() - 1);
            }
            apkFilePath = savePath + apkPath;
            File apkFile = new File(apkFilePath);

            // Same completeness test the thread uses; an existing .apk is installed directly
            // without starting a thread.
            if (apkFile.exists() && apkFile.length() != 0 && apkFile.getAbsolutePath().endsWith(".apk")) {
                installApk(apkFilePath);
                // From Android 8 the notification is still shown in this case.
                if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                    myNotification.showCustomizeNotification(
                            android.R.drawable.stat_sys_download, data.getName(), R.layout.notification, this);
                }
                if (downqueue.isEmpty()) this.stopSelf();
            } else {
                myNotification.showCustomizeNotification(
                        android.R.drawable.stat_sys_download, data.getName(), R.layout.notification, this);
                download(updateHandler, data.getUrl());
            }
        }
        // Returns Service's default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Uses the apkFilePath field set in onStartCommand as the key, so that assignment must come
     * first; a second request for a path already in the queue starts no new thread.
     */
    private void download(Handler handler, String urlStr) {
        downFileThread = new DownFileThread(handler, urlStr);
        downloadThread = new Thread(downFileThread);
        if (downqueue.get(apkFilePath) == null) {
            downloadThread.start();
            downqueue.put(apkFilePath, downloadThread);
        }
    }

    /**
     * The install is only attempted once storage access is granted.
     */
    private void installApk(String apkFilePath) {
        requestPermissionForInstallPackage(apkFilePath);
    }

    /**
     * Only calls through to Service; onStartCommand holds the start logic.
     */
    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }


    /**
     * Request storage permission.
     */
    private void requestPermissionForInstallPackage(String path) {
        // We need Permission Group.STORAGE to read sd card.
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .rationale(new RuntimeRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Runs only when the storage group is granted; on denial the empty handler
                        // runs and nothing is installed.
                        installPackage(path);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Listen for failure
                    }
                })
                .start();
    }


    /**
     * Asks AndPermission to install the file, showing InstallRationale when the install permission
     * needs explaining; both result callbacks do nothing.
     */
    private void installPackage(String path) {
        File openFile = new File(path);
        AndPermission.with(this)
                .install()
                .file(openFile)
                .rationale(new InstallRationale())
                .onGranted(new Action<File>() {
                    @Override
                    public void onAction(File data) {
                        // Installation begins.
                    }
                })
                .onDenied(new Action<File>() {
                    @Override
                    public void onAction(File data) {
                        // The user refuses to install.
                    }
                })
                .start();
    }
}
