/*
 * Lists downloadable entries whose files are saved as .scworld files. Each row shows a picture, a
 * short title and an author, with a progress bar and one button whose action follows the entry's
 * download record, which is looked up by title in the DownloadManager from DownloadService.
 * getView binds a DownloadItemViewHolder to each row. When a live download handler exists, getView
 * also attaches a DownloadRequestCallBack that holds the holder weakly, so every start, progress,
 * success, failure or cancel event repaints that row. Files are written under downPath, named from
 * the URL's last path segment. A finished entry's button launches the game by package name or, if
 * the game is not installed, shows a dialog offering it.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.data.DownloadInfo;
import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.download.DownloadManager;
import cn.lorvaria.survivalwartwobox.download.DownloadService;
import cn.lorvaria.survivalwartwobox.util.GameDownloadManager;
import cn.lorvaria.survivalwartwobox.util.ToastUtils;
import cn.lorvaria.survivalwartwobox.view.NumberProgressBar;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every button action goes through the same title-keyed record, so the record, not the row,
 * decides what a click does.
 */
public class ResManageAdatper extends BaseAdapter {
    private List<NewsRaiders> list;
    private DbUtils db;
    private Context context;
    private DownloadManager downloadManager;
    public static Map<String, HttpHandler<File>> map = new HashMap<String, HttpHandler<File>>();
    // 下载路径
    public static String downPath = Environment.getExternalStorageDirectory()
            + "/Survivalcraft/";

    /**
     * Opens the xUtils database that is used to save a finished record, and fetches the manager
     * that every row queries by title.
     */
    public ResManageAdatper(Context context, List<NewsRaiders> list) {
        super();
        this.list = list;
        this.context = context;
        db = DbUtils.create(context);
        downloadManager = DownloadService.getDownloadManager(context);

    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (list != null) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The list is not null-checked here, because a null list gives a count of 0 and no row is
        // requested.
        final NewsRaiders item = list.get(position);

        DownloadItemViewHolder holder = null;
        HttpHandler<File> handler = null;
        // Records are keyed by title, so two entries with the same title share one record and one
        // button state. A null result means the title has no record.
        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(item
                .getTitle());
        // A fresh row gets its own holder. ViewUtils.inject fills the @ViewInject fields and binds
        // stop() to the button, and it must run before refresh, which reads those views.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.map_list_item_view,
                    null);
            holder = new DownloadItemViewHolder(downloadInfo, item);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
            holder.refresh();
        } else {
            // A recycled row reuses the holder stored in its tag and repaints it for the new item
            // and its current record.
            holder = (DownloadItemViewHolder) convertView.getTag();
            holder.update(downloadInfo, item);
        }
        // Only a record with a live handler gets the callback wiring; otherwise the row is painted
        // from the stored state alone.
        if (downloadInfo != null) {
            handler = downloadInfo.getHandler();
            if (handler != null) {
                // If the handler's callback is the manager's wrapper and has no base callback yet,
                // a DownloadRequestCallBack is installed so events reach this adapter; an existing
                // base callback is kept.
                RequestCallBack<File> callBack = handler.getRequestCallBack();
                if (callBack instanceof DownloadManager.ManagerCallBack) {
                    DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
                    if (managerCallBack.getBaseCallBack() == null) {
                        managerCallBack
                                .setBaseCallBack(new DownloadRequestCallBack());
                    }
                }
                // The tag is replaced on every getView, so after recycling, events for this
                // download repaint the holder now showing it. The weak reference does not keep
                // that holder alive.
                callBack.setUserTag(new WeakReference<DownloadItemViewHolder>(
                        holder));
            } else {
                holder.refresh();
            }
        } else {
            holder.refresh();
        }

        return convertView;
    }

    /**
     * 生成应用下载地址
     */
    public static String getDowmloadUrl(int aid, String token) {
        // For example, aid 7 with token "t1" gives the base followed by "&aid=7&token=t1"; the
        // values are not encoded.
        String base = "http://market.example/index.php?m=android&a=download";
        return base + "&aid=" + aid + "&token=" + token;
    }

    /**
     * Holds one row's views plus the item and record it shows. The record is a snapshot from the
     * last getView, so stop() fetches a fresh one before acting.
     */
    private class DownloadItemViewHolder {
        @ViewInject(R.id.app_list_item_ico_img)
        ImageView icon;
        @ViewInject(R.id.progress_bar)
        NumberProgressBar progressBar;
        @ViewInject(R.id.app_list_item_name_text1)
        TextView txttitle;
        @ViewInject(R.id.writer)
        TextView writer;
        @ViewInject(R.id.download_btn_xiazai)
        Button stopBtn;
        private DownloadInfo downloadInfo;
        private NewsRaiders news;

        public DownloadItemViewHolder(DownloadInfo downloadInfo,
                                      NewsRaiders news) {
            this.downloadInfo = downloadInfo;
            this.news = news;
        }

        /**
         * 点击下载按钮触发
         */
        @OnClick(R.id.download_btn_xiazai)
        public void stop(final View view) {

            // Looks the record up again by title so the click acts on the current state, not on
            // the field's snapshot.
            final DownloadInfo downloadInfo = downloadManager
                    .getDownloadInfo(news.getTitle());
            // 下载操作
            if (downloadInfo != null) {
                // WAITING and STARTED have no break and fall through into LOADING, so a click in
                // any of these three states ends with the download being removed and the list
                // redrawn.
                switch (downloadInfo.getState()) {

                    case WAITING:
                        progressBar.setVisibility(View.VISIBLE);
                    case STARTED:
                        progressBar.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                        // 准备中或下载中点击则移除该下载
                    case LOADING:
                        try {
                            downloadManager.removeDownload(downloadInfo);
                            notifyDataSetChanged();
                        } catch (DbException e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                        notifyDataSetChanged();
                        break;
                    // A cancelled record is queued again under the same title and target path,
                    // after the target file and directory are made to exist.
                    case CANCELLED:
                        // The file name is the text between the URL's last '/' and last '.': for
                        // ".../maps/castle.zip" the target is downPath plus "castle.scworld". The
                        // last '.' must come after the last '/', or substring throws.
                        int head = news.getDownios().lastIndexOf("/");
                        int foot = news.getDownios().lastIndexOf(".");
                        final File file = new File(downPath
                                + news.getDownios().substring(head + 1, foot)
                                + ".scworld");
                        // An empty file is created at the target path first. An IOException there
                        // is only printed, and the download is still queued.
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // 下载地图
                        try {
                            // Creates the whole directory tree if it is missing; the result of
                            // mkdirs is not checked.
                            File downPathFile = new File(downPath);
                            if (!downPathFile.exists()) {
                                downPathFile.mkdirs();
                            }
                            // Passes the URL, the title as the record key, the target path, two
                            // flags and a fresh callback. A DbException from the manager is
                            // printed and the click carries on.
                            downloadManager
                                    .addNewDownload(news.getDownios(),
                                            news.getTitle(), downPath
                                                    + news.getDownios().substring(head + 1,
                                                    foot) + ".scworld", false, true,
                                            new DownloadRequestCallBack());
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        progressBar.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                        break;
                    case FAILURE:
                        // 失败后重新下载
                        int head1 = news.getDownios().lastIndexOf("/");
                        int foot1 = news.getDownios().lastIndexOf(".");
                        // 下载地图
                        try {
                            downloadManager
                                    .addNewDownload(news.getDownios(),
                                            news.getTitle(), downPath
                                                    + news.getDownios().substring(head1 + 1,
                                                    foot1) + ".scworld", false, true,
                                            new DownloadRequestCallBack());
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        refresh();
                        notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            } else {
                // 下载开始
                int head = news.getDownios().lastIndexOf("/");
                int foot = news.getDownios().lastIndexOf(".");
                final File file = new File(downPath
                        + news.getDownios().substring(head + 1, foot)
                        + ".scworld");
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.toString();
                        e.printStackTrace();
                    }
                }
                // 下载地图
                try {
                    downloadManager
                            .addNewDownload(news.getDownios(), news.getTitle(),
                                    downPath
                                            + news.getDownios().substring(head + 1,
                                            foot) + ".scworld", false, true,
                                    new DownloadRequestCallBack());
                    progressBar.setVisibility(View.VISIBLE);
                } catch (DbException e) {
                    e.printStackTrace();
                }

                notifyDataSetChanged();
            }

        }

        /**
         * Used for recycled rows. The new item and record must be set before refresh, which reads
         * only these fields.
         */
        public void update(DownloadInfo downloadInfo, NewsRaiders news) {
            this.downloadInfo = downloadInfo;
            this.news = news;
            refresh();
        }

        /**
         * Repaints the row from news and downloadInfo and sets what the button does.
         */
        public void refresh() {
            // A null picture URL leaves the recycled row's previous image in place.
            if (news.getLitpic() != null) {
                Glide.with(context).load(news.getLitpic())
                        .placeholder(R.drawable.default_background_4_3).crossFade().into(icon);
            }
            txttitle.setText(news.getShortTitle());
            writer.setText("作者：" + news.getWriter());
            if (downloadInfo != null) {
                // Converts bytes to a percentage: progress 512 of a length of 2048 gives
                // 512*100/2048 = 25. A length of 0 or less shows 0 and never reaches the division.
                if (downloadInfo.getFileLength() > 0) {
                    progressBar.setProgress((int) (downloadInfo.getProgress()
                            * 100 / downloadInfo.getFileLength()));
                    LogUtils.i("下载中"
                            + (int) (downloadInfo.getProgress() * 100 / downloadInfo
                            .getFileLength()));
                } else {
                    progressBar.setProgress(0);
                }
                stopBtn.setVisibility(View.VISIBLE);

                stopBtn.setText("下载");
                // A row with a download record acts through stop(), not by a listener set for an
                // earlier state or an earlier item; FAILURE and SUCCESS set their own below.
                stopBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stop(view);
                    }
                });

                // In the three in-progress states, a record without a live handler shows the plain
                // download label with no bar. With a handler, WAITING and STARTED show the
                // preparing label and LOADING shows the cancel label.
                switch (downloadInfo.getState()) {
                    case WAITING:
                        if (downloadInfo.getHandler() == null) {
                            stopBtn.setText("下载");
                            progressBar.setVisibility(View.GONE);
                        } else {
                            stopBtn.setText("准备");
                            progressBar.setVisibility(View.VISIBLE);

                        }

                        break;
                    case STARTED:
                        if (downloadInfo.getHandler() == null) {
                            stopBtn.setText("下载");
                            progressBar.setVisibility(View.GONE);
                        } else {
                            stopBtn.setText("准备");
                            progressBar.setVisibility(View.VISIBLE);

                        }
                        break;
                    case LOADING:
                        if (downloadInfo.getHandler() == null) {
                            stopBtn.setText("下载");
                            progressBar.setVisibility(View.GONE);
                        } else {
                            stopBtn.setText("取消");
                            progressBar.setVisibility(View.VISIBLE);

                        }
                        break;
                    // This keeps the stop() listener set above, so a click is handled by the
                    // CANCELLED case there.
                    case CANCELLED:
                        stopBtn.setText("下载");
                        progressBar.setVisibility(View.GONE);
                        break;
                    case FAILURE:
                        stopBtn.setText("下载");
                        progressBar.setVisibility(View.GONE);
                        // A failed download is started afresh on the next click.
                        stopBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Derives the same target name as stop(); this listener also
                                // creates the file and the directory before queuing.
                                int head = news.getDownios().lastIndexOf("/");
                                int foot = news.getDownios().lastIndexOf(".");
                                final File file = new File(downPath
                                        + news.getDownios().substring(head + 1,
                                        foot) + ".scworld");
                                if (!file.exists()) {
                                    try {
                                        file.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // 下载地图
                                try {
                                    File downPathFile = new File(downPath);
                                    if (!downPathFile.exists()) {
                                        downPathFile.mkdirs();
                                    }
                                    downloadManager
                                            .addNewDownload(news.getDownios(),
                                                    news.getTitle(), downPath
                                                            + news.getDownios().substring(
                                                            head + 1, foot)
                                                            + ".scworld", false,
                                                    true,
                                                    new DownloadRequestCallBack());
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }

                                progressBar.setVisibility(View.VISIBLE);
                                notifyDataSetChanged();
                            }
                        });

                        break;
                    // The record alone does not decide the button: the .scworld file is checked on
                    // each repaint. If the file is present, the button opens the game; if it is
                    // gone, the record is dropped and a new download is offered.
                    case SUCCESS:
                        // 判断scworld文件是否存在，存在则打开，不存在则重新下载
                        int head = news.getDownios().lastIndexOf("/");
                        int foot = news.getDownios().lastIndexOf(".");
                        File file = new File(downPath
                                + news.getDownios().substring(head + 1, foot)
                                + ".scworld");
                        if (file.exists()) {
                            stopBtn.setText("打开");
                            progressBar.setVisibility(View.GONE);
                            stopBtn.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // 如果存在更新
                                    try {
                                        // At click time, marks the record SUCCESS and saves it
                                        // through the adapter's DbUtils. A save failure is
                                        // printed, and the launch still goes ahead.
                                        if (downloadInfo != null) {
                                            downloadInfo
                                                    .setState(HttpHandler.State.SUCCESS);
                                            db.saveOrUpdate(downloadInfo);
                                        }
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    // A null launch intent means no app with that package is
                                    // installed, so a dialog offering the game's installer is
                                    // shown instead.
                                    PackageManager packageManager = context.getPackageManager();
                                    Intent intent = packageManager.getLaunchIntentForPackage("com.candyrufusgames.survivalcraft");
                                    if (intent == null) {
                                        GameDownloadManager.getDownloadManager()
                                                .showNoticegameDialog(context, "http://files.example/among/game/maoxian/86839/shengcunzhanzheng_an.apk");
                                    } else {
                                        context.startActivity(intent);
                                    }

                                }
                            });
                            // 存在，显示启动按钮
                        } else {
                            // 不存在，重新下载
                            try {
                                // The record is removed during the repaint itself, and
                                // notifyDataSetChanged then asks the list to draw again.
                                downloadManager.removeDownload(downloadInfo);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            stopBtn.setText("下载");
                            progressBar.setVisibility(View.GONE);
                            notifyDataSetChanged();
                            stopBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int head = news.getDownios()
                                            .lastIndexOf("/");
                                    int foot = news.getDownios().lastIndexOf(
                                            ".");
                                    final File file = new File(downPath
                                            + news.getDownios().substring(
                                            head + 1, foot) + ".scworld");
                                    if (!file.exists()) {
                                        try {
                                            file.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // 下载地图
                                    try {
                                        File downPathFile = new File(downPath);
                                        if (!downPathFile.exists()) {
                                            downPathFile.mkdirs();
                                        }
                                        downloadManager
                                                .addNewDownload(
                                                        news.getDownios(),
                                                        news.getTitle(),
                                                        downPath
                                                                + news.getDownios()
                                                                .substring(
                                                                        head + 1,
                                                                        foot)
                                                                + ".scworld",
                                                        false, true,
                                                        new DownloadRequestCallBack());
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    progressBar.setVisibility(View.VISIBLE);
                                    notifyDataSetChanged();
                                }
                            });
                        }

                        break;
                }
            } else {
                // With no record, the button starts a first download, creating the file and the
                // directory beforehand.
                stopBtn.setText("下载");
                progressBar.setVisibility(View.GONE);

                stopBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int head = news.getDownios().lastIndexOf("/");
                        int foot = news.getDownios().lastIndexOf(".");
                        final File file = new File(downPath
                                + news.getDownios()
                                .substring(head + 1, foot)
                                + ".scworld");
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // 下载地图
                        try {
                            File downPathFile = new File(downPath);
                            if (!downPathFile.exists()) {
                                downPathFile.mkdirs();
                            }
                            downloadManager
                                    .addNewDownload(news.getDownios(), news
                                            .getTitle(), downPath
                                            + news.getDownios().substring(head + 1,
                                            foot) + ".scworld", false, true,
                                            new DownloadRequestCallBack());
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        progressBar.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();

                    }

                });
            }
        }
    }

    /**
     * Relays download events to whichever holder the callback's userTag points at; getView sets
     * that tag.
     */
    private class DownloadRequestCallBack extends RequestCallBack<File> {

        private DownloadInfo downloadInfo;
        private NewsRaiders news;

        @SuppressWarnings("unchecked")
        private void refreshListItem() {
            // userTag stays null until getView tags this callback, and the weak reference may
            // already be cleared; in either case the event is dropped quietly.
            if (userTag == null) {
                return;
            }
            WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
            DownloadItemViewHolder holder = tag.get();
            if (holder != null) {
                holder.refresh();
            }

        }

        @Override
        public void onStart() {
            refreshListItem();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            LogUtils.i("下载中..............");
            // Each progress event repaints the whole row, which recomputes the percentage from the
            // record.
            refreshListItem();

        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // Repaints the row, then tells the user which directory the file was saved to.
            refreshListItem();
            ToastUtils.show(context, "文件下载到：" + downPath + "目录下");

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Shows the message supplied by the HTTP layer as it is, then repaints the row.
            ToastUtils.show(context, msg);
            refreshListItem();
        }

        @Override
        public void onCancelled() {
            refreshListItem();
        }
    }
}
