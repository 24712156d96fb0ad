/*
 * Runs the app's splash screen. It shows a background picked by distribution channel, asks for
 * runtime permissions, then either shows a start advert or just waits, and finally opens MainPage.
 * The advert comes from one of two places: an image file cached in private storage and matched to
 * a database record by the "startadver" preference, or MainApplication.gameAdd loaded through
 * Volley's ImageLoader. Each wait goes through jumpani, whose fade animation length is the delay
 * and whose end calls redirectTo. The ad's status field, shared by both paths, decides what a tap
 * on the advert does.
 */
package cn.lorvaria.survivalwartwobox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.lorvaria.survivalwartwobox.dao.AddDataDao;
import cn.lorvaria.survivalwartwobox.data.GGData;
import cn.lorvaria.survivalwartwobox.permission.PermissionUtils;
import cn.lorvaria.survivalwartwobox.util.DownloadServices;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.util.NetTool;
import cn.lorvaria.survivalwartwobox.util.StringUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import cn.trinea.android.common.util.PreferencesUtils;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;

public class StartPage extends Activity {

    /**
     * Delay in milliseconds when no advert is shown; adverts use 5000 instead.
     */
    public static final int MAX_WATTING_TIME = 1500;
    private Handler messageHandler;
    private View view;
    private String ALBUM_PATH;
    private RelativeLayout rl_bg;
    private Button jump;
    private ImageView startadr;
    private GGData addata = null;
    private RequestQueue mQueue;
    /**
     * Guard read by redirectTo so that, of all callers (skip button, animation end, ad click
     * fallback), only the first opens MainPage.
     */
    private boolean isFristLoad = true;
    /**
     * Static reference to the current splash instance, set in onCreate.
     */
    public static Activity activity;
    public static Intent intent;
    private KJBitmap kjb;
    ImageLoader mImageLoader;
    private Bitmap bitmapbendi;
    /**
     * Lets the cached-advert click listener send the statistics request only on the first tap.
     */
    private boolean isFirstClick = true;
    /**
     * Ad action code: 1 opens an in-app web page, 2 starts a download service, 4 opens the URL
     * with an external viewer, anything else leaves for MainPage.
     */
    private int status;
    private ViewGroup container;
    private PermissionUtils utils;
    /**
     * Flag read by next(). onResume sets it and onPause clears it.
     */
    public boolean canJump = false;


    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onPageStart("StartPage");
        MobclickAgent.onResume(this);
        // After an onPause has cleared the flag, the next onResume skips next() and only sets the
        // flag again.
        if (canJump) {
            next();
        }
        canJump = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPageEnd("StartPage");
        MobclickAgent.onPause(this);
        canJump = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home presses are consumed, so the user cannot leave the splash with them; other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        kjb = new KJBitmap();
        MobclickAgent.openActivityDurationTrack(false);
        mQueue = MainApplication.queue;
        messageHandler = new MessageHandler(Looper.getMainLooper());
        view = View.inflate(this, R.layout.start, null);
        LinearLayout app_start_view = (LinearLayout) view
                .findViewById(R.id.app_start_view);
        setContentView(view);
        rl_bg = (RelativeLayout) app_start_view.findViewById(R.id.rl_bg);
        jump = (Button) app_start_view.findViewById(R.id.jump);
        startadr = (ImageView) app_start_view.findViewById(R.id.start_adr);
        container = (ViewGroup) this.findViewById(R.id.splash_container);

        // The channel meta-data value is null-checked before equals. "baidu" and "liqu" get their
        // own welcome drawable; any other value, or none, gets the default.
        if (StringUtils.getMetaValue(this, "UMENG_CHANNEL") != null && StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("baidu")) {
            rl_bg.setBackgroundResource(R.drawable.welcome_baidu);
        } else if (StringUtils.getMetaValue(this, "UMENG_CHANNEL") != null && StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("liqu")) {
            rl_bg.setBackgroundResource(R.drawable.welcome_liqu);
        } else {
            rl_bg.setBackgroundResource(R.drawable.welcome);
        }

        // The skip button goes through redirectTo, so pressing it while an animation is pending
        // still opens MainPage only once.
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectTo();
            }
        });

        //权限回调
        utils = new PermissionUtils(this);
        // Below Android O (API 26) four permissions are requested. On O and later two more are
        // added: READ_EXTERNAL_STORAGE and ACCESS_FINE_LOCATION.
        if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
            utils.requestPermission(new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    // On grant, an advert is fetched only when the application object exists, the
                    // network is up and the "statusad" preference is neither 0 nor -1. Otherwise
                    // the page waits 1500 ms.
                    if (MainApplication.gApp != null) {
                        if (NetTool.isConnecting(getApplicationContext())) {
                            if (PreferencesUtils.getInt(getApplicationContext(), "statusad") == 0 || PreferencesUtils.getInt(getApplicationContext(), "statusad") == -1) {
                                jumpani(MAX_WATTING_TIME);
                            } else {
                                getAdvertisement();
                            }
                        } else {
                            jumpani(MAX_WATTING_TIME);
                        }
                    } else {
                        jumpani(MAX_WATTING_TIME);
                    }
                }
            }, new Action<List<String>>() {
                // If a permission is denied for good, only the settings dialog is shown and no
                // jump is scheduled from here. A plain denial still continues after 1500 ms.
                @Override
                public void onAction(@NonNull List<String> data) {
                    // 权限被拒绝回调，可以提示用户。
                    if (AndPermission.hasAlwaysDeniedPermission(StartPage.this, data))
                        utils.showSettingDialog(data);
                    else
                        jumpani(MAX_WATTING_TIME);
                }
            }, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_WIFI_STATE");

        } else {
            utils.requestPermission(new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    if (MainApplication.gApp != null) {
                        if (NetTool.isConnecting(getApplicationContext())) {
                            if (PreferencesUtils.getInt(getApplicationContext(), "statusad") == 0 || PreferencesUtils.getInt(getApplicationContext(), "statusad") == -1) {
                                jumpani(MAX_WATTING_TIME);
                            } else {
                                getAdvertisement();
                            }
                        } else {
                            jumpani(MAX_WATTING_TIME);
                        }
                    } else {
                        jumpani(MAX_WATTING_TIME);
                    }
                }
            }, new Action<List<String>>() {
                @Override
                public void onAction(@NonNull List<String> data) {
                    // 权限被拒绝回调，可以提示用户。
                    if (AndPermission.hasAlwaysDeniedPermission(StartPage.this, data))
                        utils.showSettingDialog(data);
                    else
                        jumpani(MAX_WATTING_TIME);
                }
            }, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_WIFI_STATE");
        }
        // Sessions resumed within 30,000 ms count as the same analytics session.
        MobclickAgent.setSessionContinueMillis(1000 * 30);
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * 获取广告图片
     */
    private void getAdvertisement() {
        // Local path. The file whose name is the last segment of the stored "startadver" value
        // must exist in private storage, and the same value is the key into the ad database.
        if (isFileExist(PreferencesUtils.getString(getApplicationContext(), "startadver"), getApplicationContext())) {
            bitmapbendi = getBitmap2(PreferencesUtils.getString(getApplicationContext(), "startadver"), getApplicationContext());
            if (bitmapbendi != null) {
                AddDataDao addDataDao = new AddDataDao(getApplicationContext());
                List<GGData> mlist = addDataDao.getCollectList(PreferencesUtils.getString(getApplicationContext(), "startadver"));
                // Only the first matching record is used. Its status drives the click handling
                // below, and the advert stays up for 5000 ms with the skip button visible.
                if (mlist != null && mlist.size() > 0) {
                    addata = mlist.get(0);
                    status = addata.getStatus();
                    if (addata != null) {
                        startadr.setVisibility(View.VISIBLE);
                        container.setVisibility(View.GONE);
                        startadr.setImageBitmap(bitmapbendi);
                        jump.setVisibility(View.VISIBLE);
                        jumpani(5000);
                    } else {
                        jumpani(MAX_WATTING_TIME);
                    }
                } else {
                    jumpani(MAX_WATTING_TIME);
                }

            } else {
                jumpani(MAX_WATTING_TIME);
            }
            // The listener is attached whenever the cached file exists, even if decoding or the
            // database lookup fell back to the short wait.
            startadr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(StartPage.this, "minecraftassist11");
                    if (isFirstClick) {
                        getGGTongji();
                        isFirstClick = false;
                    }
                    // Status 2 and 4 start a service or an external viewer without finishing the
                    // splash. Only status 1 and the fallback leave the page at once.
                    if (status == 1) {
                        Intent intent = new Intent(StartPage.this, GGWebActivity.class);
                        intent.putExtra("webtitle", addata.getName());
                        intent.putExtra("weburl", addata.getUrl());
                        startActivity(intent);
                        finish();
                    } else if (status == 2) {
                        if (NetTool.isConnecting(StartPage.this)) {
                            MobclickAgent.onEvent(StartPage.this, "minecraftassist12");
                            Intent intent = new Intent(StartPage.this,
                                    DownloadServices.class);
                            intent.putExtra("addata", addata);
                            startService(intent);
                        } else {
                            Toast.makeText(StartPage.this, "无法下载,请检查网络是否正常!", Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else if (status == 4) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(addata.getUrl());
                        intent.setData(content_url);
                        startActivity(intent);
                    } else {
                        redirectTo();
                    }
                }
            });
        } else {
            // Remote path. Any exception here, such as MainApplication.gameAdd being absent, falls
            // back to the 1500 ms wait.
            try {
                status = MainApplication.gameAdd.getStatus();
                getImageLoader().get(MainApplication.gameAdd.getLitpic(),
                        new ImageLoader.ImageListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                jumpani(MAX_WATTING_TIME);
                            }

                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                startadr.setImageBitmap(response.getBitmap());
                                startadr.setVisibility(View.VISIBLE);
                                rl_bg.setVisibility(View.GONE);
                                jump.setVisibility(View.VISIBLE);
                                jumpani(5000);
                            }
                        });

                startadr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the cached path, this listener sends the statistics request on
                        // every tap.
                        getGGTongji();
                        if (status == 1) {
                            Intent intent = new Intent(StartPage.this, GGWebActivity.class);
                            intent.putExtra("webtitle", MainApplication.gameAdd.getName());
                            intent.putExtra("weburl", MainApplication.gameAdd.getUrl());
                            startActivity(intent);
                            finish();
                        } else if (status == 2) {
                            if (NetTool.isConnecting(StartPage.this)) {
                                Intent intent = new Intent(StartPage.this,
                                        DownloadServices.class);
                                intent.putExtra("addata", MainApplication.gameAdd);
                                startService(intent);
                            } else {
                                Toast.makeText(StartPage.this, "无法下载,请检查网络是否正常!", Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else if (status == 4) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(MainApplication.gameAdd.getUrl());
                            intent.setData(content_url);
                            startActivity(intent);
                        } else {
                            redirectTo();
                        }
                    }
                });
            } catch (Exception e) {
                jumpani(MAX_WATTING_TIME);
            }
        }
    }

    /**
     * 动画开始跳转
     */
    private void jumpani(final int time) {
        // The animation is wrapped in a HandlerMission, passed as the message object to
        // messageHandler, which is built on the main looper.
        Message msg = Message.obtain();
        msg.obj = new MessageHandler.HandlerMission() {
            // 从引导页跳转到具体页(如果跳转的效果可以自己修改动画实现)
            @Override
            public void exec() {
                // The fade from 0.8 to 1.0 opacity lasts `time` milliseconds, so the animation
                // length is the splash delay. For example, jumpani(5000) keeps an advert up for
                // five seconds before redirectTo.
                AlphaAnimation aa = new AlphaAnimation(0.8f, 1.0f);
                aa.setDuration(time);
                // 给页面加上动画效果
                view.startAnimation(aa);
                aa.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        redirectTo();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
            }
        };
        messageHandler.sendMessage(msg);
    }


    /**
     * Reads a string from the application's manifest meta-data. It returns null for a null
     * argument, a missing package, no meta-data block or an absent key.
     */
    public String getMetaValue(Context context, String metaKey) {
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo applicationInfo = manager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                return applicationInfo.metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 处理时间
     */
    private long[] getTime(String version) {
        // Splits the text before the first '.' on '-'. For example "20180101-20181231.apk" gives
        // {20180101, 20181231}, and "20180101.apk" gives {20180101, 20180101}.
        long finalVersion[] = {0, 0};
        try {
            String version1 = version.substring(0, version.indexOf("."));
            String timeSplit[] = version1.split("-");
            finalVersion[0] = Long.parseLong(timeSplit[0]);
            if (timeSplit.length >= 2) {
                finalVersion[1] = Long.parseLong(timeSplit[1]);
            } else {
                finalVersion[1] = Long.parseLong(timeSplit[0]);
            }
        } catch (Exception ex) {
        }
        return finalVersion;
    }

    /**
     * 跳转到主页面，只执行一次
     */
    private void redirectTo() {
        // Clearing the flag before startActivity makes later calls, such as the animation ending
        // after a skip press, do nothing.
        if (isFristLoad) {
            isFristLoad = false;
            startActivity(new Intent(StartPage.this, MainPage.class));
			/*
			 * 跳转到新页面时，执行这句代码确认是关闭当前页面
			 */
            finish();
        }
    }

    /**
     * 保存及缓存图片
     */
    public void saveFile(Bitmap bitmap, String path) throws IOException {
        // mkdir creates only the last directory level. The file name is built by plain
        // concatenation, so `path` must bring its own separator unless ALBUM_PATH ends with one.
        File dirFile = new File(ALBUM_PATH);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(ALBUM_PATH + path);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        // Written as JPEG at quality 80, which drops any transparency.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
    }


    /**
     * 判断当前图片是否存在
     */
    public static boolean isFileExist(String path, Context context) {
        String expectedFileName;

        if (path == null) {
            return false;
        }
        expectedFileName = path.substring(path.lastIndexOf("/") + 1);
        if (Arrays.asList(context.fileList()).contains(expectedFileName)) {
            return true;
        }
        return false;
    }

    /**
     * 设置缓存
     */
    public ImageLoader getImageLoader() {
        // Built once and then reused, so every advert load shares one cache.
        if (mImageLoader == null) {
            // 容量为20张图片的缓存
            final LruCache<String, Bitmap> mImageCache = new LruCache<String, Bitmap>(
                    20);
            ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {

                @Override
                public void putBitmap(String key, Bitmap bitmap) {
                    mImageCache.put(key, bitmap);
                    // Each bitmap Volley stores is also written to private storage. Volley's cache
                    // key ends with the request URL, so the file name taken after the last '/' is
                    // the image's own name, which isFileExist and getBitmap2 look up later.
                    saveBitmap2(bitmap, key, getApplicationContext());
                }

                @Override
                public Bitmap getBitmap(String key) {
                    return mImageCache.get(key);
                }
            };
            // 给ImageLoader 设置请求队列 以及缓存
            mImageLoader = new ImageLoader(mQueue, imageCache);
        }

        return mImageLoader;
    }

    /**
     * 保存图片至缓存
     */
    public static void saveBitmap2(Bitmap bitmap, String url, Context context) {
        String filename;
        FileOutputStream fos = null;
        // The file name is the text after the last '/'. MODE_PRIVATE replaces any existing file
        // with that name.
        filename = url.substring(url.lastIndexOf("/") + 1);
        try {
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取图片
     */
    public static Bitmap getBitmap2(String url, Context context) {
        String filename;
        Bitmap bitmap = null;
        FileInputStream fis = null;
        // Uses the same last-segment naming as saveBitmap2, so a bitmap saved under a URL is read
        // back with that URL.
        filename = url.substring(url.lastIndexOf("/") + 1);
        try {
            fis = context.openFileInput(filename);
            // The buffer is sized from available(), which for a private file is its remaining
            // length, and is filled in a single read.
            byte[] byteArray = new byte[fis.available()];
            fis.read(byteArray);
            fis.close();
            // The result stays null when the file is missing or the bytes cannot be decoded.
            // getAdvertisement treats null as "fall back to the short wait".
            bitmap = BitmapFactory
                    .decodeByteArray(byteArray, 0, byteArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }


    /**
     * 广告点击统计
     */

    public void getGGTongji() {
        // The click statistics request carries the device identifier from StringUtils.getImei and
        // the package name as query parameters.
        String adTongjiUrl = "http://stats.example/index.php?m=statistics&a=index&aid=1015&idfa=" + StringUtils.getImei(this) + "&package=" + this.getPackageName();
        // With a null body this JsonObjectRequest is a GET on the shared queue. The reply is
        // parsed but changes nothing on screen, and errors are ignored.
        mQueue.add(new JsonObjectRequest(adTongjiUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int status = response.getInt("status");
                            if (status == 1) {
                                response.getString("msg");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }));

    }

    private void next() {
        // Unlike redirectTo, this path does not check or clear isFristLoad. When canJump is false
        // it only sets the flag, so a second call goes ahead.
        if (canJump) {
            startActivity(new Intent(StartPage.this, MainPage.class));
            finish();
        } else {
            canJump = true;
        }
    }

}
