/*
 * Shows one downloadable resource in a tabbed pager and lets the user download or open it, collect
 * it, vote on it and comment on it. onCreate reads aid, title, litpic and writer from the intent
 * extras, builds the views and wires the listeners. It then starts the vote-count fetch, the
 * comment topic load and the first refresh of the download button. refresh drives the download
 * button: it reads the DownloadInfo stored under newRaiders' title and sets the button text,
 * progress bar and click listener to match its state, and every DownloadRequestCallBack event
 * calls it again. Vote and comment traffic goes through Volley and the comment SDK, with badge
 * updates posted to a main-looper handler.
 */
package cn.lorvaria.survivalwartwobox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.survivalwartwobox.adapter.PagerSlidingTabResDetailAdapter;
import cn.lorvaria.survivalwartwobox.dao.CollectDao;
import cn.lorvaria.survivalwartwobox.data.CollectData;
import cn.lorvaria.survivalwartwobox.data.DownloadInfo;
import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.download.DownloadManager;
import cn.lorvaria.survivalwartwobox.download.DownloadService;
import cn.lorvaria.survivalwartwobox.fragment.ResCommentFragment;
import cn.lorvaria.survivalwartwobox.usemanager.LoginActivity;
import cn.lorvaria.survivalwartwobox.util.ButtonClickAnimationUtil;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.util.NetAddress;
import cn.lorvaria.survivalwartwobox.util.NetTool;
import cn.lorvaria.survivalwartwobox.util.StringUtils;
import cn.lorvaria.survivalwartwobox.util.ToastUtils;
import cn.lorvaria.survivalwartwobox.view.BadgeView;
import cn.lorvaria.survivalwartwobox.view.JazzyViewPager;
import cn.lorvaria.survivalwartwobox.view.JazzyViewPager.TransitionEffect;
import cn.lorvaria.survivalwartwobox.view.PagerSlidingTabStrip;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two bottom bars, download and comment, and the selected tab decides which one shows; most
 * fields below are assigned in onCreate and loadview before any listener can fire.
 */
public class ResManagerDetailPage extends FragmentActivity {
	 private PagerSlidingTabResDetailAdapter adapter;
	 private JazzyViewPager viewPaper;
	 private PagerSlidingTabStrip tabs;

	 private ImageView back;
	 private ImageView collect;
	 private ImageView share;
	 private View zhezhao;
	 private Button downbtn;
	 private ProgressBar progressBar;
	 /**
	  * Default download-button listener built in loadlisten; refresh reattaches it only while the
	  * DownloadInfo has a live handler, and otherwise installs one of its own listeners.
	  */
	 private OnClickListener downListener;
	 
	 private EditText edtCommentContent;
	 private Button btnCommit;
	 private CyanSdk sdk;
	 private RelativeLayout rl_bottom_download;
	 private RelativeLayout rl_bottom_comment;
	 
	 private Handler messageHandler;
	 private RequestQueue mQueue;
	 
	 private DownloadManager downloadManager;
	 /**
	  * Last record fetched by refresh for newRaiders' title; null means no download is registered,
	  * which both refresh and downListener treat as "start a new download".
	  */
	 private DownloadInfo downloadInfo;
	 /**
	  * Static target folder on external storage, computed once when the class loads; each download
	  * is saved here under the URL's last segment with its extension replaced by .scworld.
	  */
	 public static String downPath=Environment.getExternalStorageDirectory()+"/Survivalcraft/";
	 
	 private DbUtils db;
	 private CollectDao collectDao;
	 
	 private ProgressDialog mProDialog;

	 private DisplayMetrics dm;
	 private String aid;
	 private String title;
	 private String writer;
	 private String litpic;
	 private BadgeView badge_ding,badge_cai;
	 /**
	  * Vote counts from getDing, raised locally after each accepted vote; a count of zero keeps
	  * its badge hidden.
	  */
	 int dingCount = 0;
	 int caiCount = 0;
	 private ImageView btn_ding,btn_cai;
	 /**
	  * Allows one cai vote per activity instance; it is cleared after the first post, whatever the
	  * server answers.
	  */
	 private boolean iscai = true;
	 
	 /**
	  * Comment topic id written by loadTopicId; it is 0 when that load failed or the device was
	  * offline, and being static it is shared by every instance of this page.
	  */
	 public static long topicId;
	 /**
	  * Must be assigned before this activity is created, because refresh and every download path
	  * read its title and download URL.
	  */
	 public static NewsRaiders newRaiders;
	 private String url;
	 @Override
	 protected void onPause() {
	  super.onPause();
	  // Closes the page and session that onResume opened in both analytics SDKs.
	  MobclickAgent.onPageEnd("ResManagerDetailPage");
		 MobclickAgent.onPause(this);
		 StatService.onPause(this);
	 }
	 
	 @Override
	 protected void onResume() {
	  super.onResume();
	  MobclickAgent.onPageStart("ResManagerDetailPage");
		 MobclickAgent.onResume(this);
		 StatService.onResume(this);
	 }

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.resmanagerdetail);
		 sdk = CyanSdk.getInstance(ResManagerDetailPage.this);
		 // Handler on the main looper; the vote callbacks post HandlerMission objects to it so
		 // that the badge and toast updates reach the UI thread.
		 messageHandler = new MessageHandler(Looper.getMainLooper());
		 mQueue = MainApplication.queue;
		 db = DbUtils.create(this);
		 collectDao = CollectDao.getInstance(this);
		 downloadManager = DownloadService.getDownloadManager(this);
		 // The extras must carry aid as a numeric string, since loadview and the collect button
		 // pass it to Integer.valueOf.
		 Bundle bundle = this.getIntent().getExtras();
		 aid = bundle.getString("aid");
		 title = bundle.getString("title");
		 litpic = bundle.getString("litpic");
		 writer = bundle.getString("writer");
		 // loadview must run first because loadlisten, setTabsValue and refresh use the views and
		 // dm it assigns; refresh runs after loadlisten so downListener already exists when
		 // refresh rebinds it.
		 loadview();
		 loadlisten();
		 setTabsValue();
		 getDingData();
		 loadTopicId();
		 refresh();
	 }
	 
	 /**
	  * Binds every view and shows the collected icon when the collect table already has a row for
	  * this aid. It loads the cover with Glide only when litpic is present and attaches the tab
	  * strip to a pager whose adapter is built for this aid.
	  */
	 private void loadview(){
		 rl_bottom_download=(RelativeLayout) findViewById(R.id.rl_bottom_download);
		 rl_bottom_comment=(RelativeLayout) findViewById(R.id.rl_bottom_comment);
		 edtCommentContent=(EditText) findViewById(R.id.et_comment_content);
		 btnCommit = (Button) findViewById(R.id.btn_send);
		 btn_ding = (ImageView) findViewById(R.id.ding);
		 btn_cai = (ImageView) findViewById(R.id.cai);
		 
		 badge_ding = new BadgeView(this, btn_ding);
			badge_ding.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT); //显示的位置，设置在右下角
			badge_ding.setBadgeBackgroundColor(0xffff8400);
			badge_ding.setTextSize(12);//大小
		 badge_cai = new BadgeView(this, btn_cai);
			badge_cai.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT); //显示的位置，设置在右下角
			badge_cai.setBadgeBackgroundColor(0xffff8400);
			badge_cai.setTextSize(12);//大小
		 back=(ImageView) findViewById(R.id.strategy_detail_back_img);
		 collect=(ImageView) findViewById(R.id.strategy_detail_collect_img);
		 share=(ImageView) findViewById(R.id.strategy_detail_share_img);
		 zhezhao=findViewById(R.id.view_zhezhao);
		 downbtn=(Button) findViewById(R.id.downbtn);
		 progressBar=(ProgressBar) findViewById(R.id.downbtnprogress);
		 if (collectDao.queryCollectData(Integer.valueOf(aid)).size()!=0) {
			 collect.setBackgroundResource(R.drawable.widget_bar_collected);
			}else {
				collect.setBackgroundResource(R.drawable.widget_bar_collect);
			}
			ImageView ico = (ImageView) findViewById(R.id.app_list_item_ico_img);
			TextView name = (TextView) findViewById(R.id.app_list_item_name_text1);
	     	name.setText(title);
	     	TextView tv_writer = (TextView) findViewById(R.id.writer);
	     	tv_writer.setText("作者："+writer);
	     	if (litpic!=null) {
	     		Glide.with(this).load(litpic).placeholder(R.drawable.default_background_1_1).crossFade().into(ico);
			}
			 dm = getResources().getDisplayMetrics();
			 viewPaper = (JazzyViewPager) findViewById(R.id.pager);
			 adapter = new PagerSlidingTabResDetailAdapter(getSupportFragmentManager(),aid);
			 tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
			 viewPaper.setTransitionEffect(TransitionEffect.Tablet);
			 viewPaper.setAdapter(adapter);
			 tabs.setViewPager(viewPaper);
		  	 viewPaper.setCurrentItem(0);
		  	 // Keeps up to nine pages on each side of the current one alive instead of recreating
		  	 // them as the user swipes.
		  	 viewPaper.setOffscreenPageLimit(9);
	 }
	 
	 /**
	  * Picks the download button's behaviour from the stored record. A null record or FAILURE
	  * starts a new download, and SUCCESS with the file present opens the game. SUCCESS with the
	  * file missing drops the record first, and a live handler reuses downListener, which removes
	  * or restarts the task.
	  */
	 public void refresh(){
			downloadInfo = downloadManager.getDownloadInfo(newRaiders.getTitle());
			if(downloadInfo != null){
				if (downloadInfo.getFileLength()>0) {
					// Percentage from bytes: 512 of 2048 gives 512*100/2048 = 25; the fileLength
					// check above avoids dividing by zero before the length is known.
					progressBar.setProgress((int) (downloadInfo.getProgress()*100/downloadInfo.getFileLength()));
					LogUtils.i("下载中"+(int) (downloadInfo.getProgress()*100/downloadInfo.getFileLength()));
				}else {
					progressBar.setProgress(0);
				}
				downbtn.setVisibility(View.VISIBLE);
				downbtn.setText("下载");
				// A running download is cancelled through the default listener from loadlisten().
				if (downloadInfo.getHandler()!=null) {
					downbtn.setOnClickListener(downListener);
				}
				// WAITING, STARTED and LOADING show the bar only while a handler is attached;
				// without one the button falls back to the plain download label and hides the bar.
				HttpHandler.State state = downloadInfo.getState();
				switch (state) {
				case WAITING:
					if (downloadInfo.getHandler()==null) {
						downbtn.setText("下载");
						progressBar.setVisibility(View.GONE);
					}else {
						downbtn.setText("准备");
						progressBar.setVisibility(View.VISIBLE);
					}
					break;
				case STARTED:
					if (downloadInfo.getHandler()==null) {
						downbtn.setText("下载");
						progressBar.setVisibility(View.GONE);
					}else {
						downbtn.setText("准备");
						progressBar.setVisibility(View.VISIBLE);
					}
					break;
				case LOADING:
					if (downloadInfo.getHandler()==null) {
						downbtn.setText("下载");
						progressBar.setVisibility(View.GONE);
					}else {
						downbtn.setText("取消");
						progressBar.setVisibility(View.VISIBLE);
					}
					break;
				case CANCELLED:
					downbtn.setText("下载");
					progressBar.setVisibility(View.GONE);
					break;
				case SUCCESS:
					// The local name is the URL's last segment without its extension: for
					// .../maps/world.zip, beginIndex is the last '/' and endIndex the last '.', so
					// the file is downPath + world.scworld.
					int beginIndex = newRaiders.getDownios().lastIndexOf("/");
					int endIndex = newRaiders.getDownios().lastIndexOf(".");
					File file = new File(downPath+newRaiders.getDownios().substring(beginIndex+1, endIndex)+".scworld");
					// A SUCCESS record whose file no longer exists is removed from the manager so
					// the button can queue the download again.
					if (file.exists()) {
						downbtn.setText("打开");
						progressBar.setVisibility(View.GONE);
						downbtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									if(downloadInfo != null){
										// Saves the record again as SUCCESS through DbUtils before
										// the game is launched.
										downloadInfo.setState(HttpHandler.State.SUCCESS);
										db.saveOrUpdate(downloadInfo);
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
								// The launch intent is null when that package is not installed,
								// which shows a toast instead of starting anything.
								Intent intent=getPackageManager().getLaunchIntentForPackage("com.candyrufusgames.survivalcraft");
								if (intent==null) {
									ToastUtils.show(ResManagerDetailPage.this, "生存战争没有安装，请先去示例手游助手下载安装");
								}else {
								startActivity(intent);
						        }
							}
						});
					}
					else {
						try{
							downloadManager.removeDownload(downloadInfo);
						}catch(DbException e){	
							e.printStackTrace();
						}
						
						downbtn.setText("下载");
						progressBar.setVisibility(View.GONE);
						downbtn.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
							     // Restart path: make sure the target file and downPath exist,
							     // then queue a download whose callback redraws this button.
							     int beginIndex = newRaiders.getDownios().lastIndexOf("/");
							     int endIndex = newRaiders.getDownios().lastIndexOf(".");
							     File file = new File(downPath+newRaiders.getDownios().substring(beginIndex+1, endIndex)+".scworld");
									if (!file.exists()) {
										try {
											file.createNewFile();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									try {
										File f=new File(downPath);
										if (!f.exists()) {
											f.mkdirs();
										}
										// Queued under newRaiders' title, the same key refresh
										// uses for its lookup, so the new record is what the next
										// refresh finds.
										downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(), downPath+newRaiders.getDownios().substring(beginIndex+1, endIndex)+".scworld", false, true, new DownloadRequestCallBack());
									} catch (DbException e) {
										e.printStackTrace();
									}
									progressBar.setVisibility(View.VISIBLE);
								} 
						});
					}
					break;
				case FAILURE:
					downbtn.setText("下载");
					progressBar.setVisibility(View.GONE);
					// A failed download is retried the same way as a first download.
					downbtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int beginIndex = newRaiders.getDownios().lastIndexOf("/");
							int endIndex = newRaiders.getDownios().lastIndexOf(".");
							File file = new File(downPath+newRaiders.getDownios().substring(beginIndex+1, endIndex)+".scworld");
							if (!file.exists()) {
								try {
									file.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							try {
								File f=new File(downPath);
								if (!f.exists()) {
									f.mkdirs();
								}
								downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(), downPath+newRaiders.getDownios().substring(beginIndex+1, endIndex)+".scworld", false, true, new DownloadRequestCallBack());
							} catch (DbException e) {
								e.printStackTrace();
							}
							progressBar.setVisibility(View.VISIBLE);
						}
					});
					break;
				default:
					break;
				}
			}else {
				// No record yet, so the button queues a first download.
				downbtn.setText("下载");
				progressBar.setVisibility(View.GONE);
				downbtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int beginIndex = newRaiders.getDownios().lastIndexOf("/");
						int endIndex = newRaiders.getDownios().lastIndexOf(".");
						File file = new File(downPath+newRaiders.getDownios().substring(beginIndex+1, endIndex)+".scworld");
						if (!file.exists()) {
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						try {
							File f=new File(downPath);
							if (!f.exists()) {
								f.mkdirs();
							}
							downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(), downPath+newRaiders.getDownios().substring(beginIndex+1, endIndex)+".scworld", false, true, new DownloadRequestCallBack());
						} catch (DbException e) {
							e.printStackTrace();
						}
						progressBar.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	 
//	 将tabPager与tabStrip控件融合在一起的方法
	  private void setTabsValue(){
		  // 设置Tab是自动填充满屏幕的
		  tabs.setShouldExpand(true);
		  // 设置Tab的分割线是透明的
		  tabs.setDividerColor(Color.parseColor("#00000000"));
		  // 设置Tab底部线的高度
		  tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		  // 设置Tab Indicator的颜色
		  tabs.setIndicatorColor(Color.parseColor("#ff97fa96"));
		  // 设置Tab标题文字的大小
		  tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		  // 设置Tab Title文字的颜色
		  tabs.setTextColor(Color.parseColor("#ffffffff"));
		  tabs.setSelectedTextColor(Color.parseColor("#ff97fa96"));
		  tabs.setTabBackground(0);
		  // Tab 0 shows the download bar and tab 1 the comment bar; any other position leaves
		  // whichever bar was last shown.
		  tabs.setOnPageChangeListener(new OnPageChangeListener () {
			    @Override
			    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			    	
			    }
			    @Override
			    public void onPageSelected(int position) {
			    	if (position == 0) {
			    		rl_bottom_download.setVisibility(View.VISIBLE);
			    		rl_bottom_comment.setVisibility(View.GONE);
					}
			    	else if (position == 1) {
			    		rl_bottom_download.setVisibility(View.GONE);
			    		rl_bottom_comment.setVisibility(View.VISIBLE);
					} 
			    }

			    @Override
			    public void onPageScrollStateChanged(int state) {

			    }
			  });
		  
	  }
	 
	    /**
	     * Attaches all click listeners. downListener reads downloadInfo at click time, so it acts
	     * on whatever state refresh loaded last.
	     */
	    private void loadlisten() {
	    	downListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(downloadInfo != null){
						HttpHandler.State state = downloadInfo.getState();
						switch (state) {
						// WAITING and STARTED fall through into LOADING, so a tap in any of these
						// three states shows the bar and then removes the download.
						case WAITING:
							progressBar.setVisibility(View.VISIBLE);
						case STARTED:
							progressBar.setVisibility(View.VISIBLE);
						case LOADING:
							try {
								downloadManager.removeDownload(downloadInfo);
							} catch (DbException e) {
								LogUtils.e(e.getMessage(), e);
							}
							break;
						// CANCELLED restarts: create the target file and folder, queue a new
						// download and show the bar.
						case CANCELLED:
						{
							int beginIndex = newRaiders.getDownios().lastIndexOf("/");
							int endIndex = newRaiders.getDownios().lastIndexOf(".");
							File file = new File(downPath+newRaiders.getDownios().substring(beginIndex+1, endIndex)+".scworld");
							if (!file.exists()) {
								try {
									file.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							try {
								File f=new File(downPath);
								if (!f.exists()) {
									f.mkdirs();
								}
								downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(), downPath+newRaiders.getDownios().substring(beginIndex+1, endIndex)+".scworld", false, true, new DownloadRequestCallBack());
							} catch (DbException e) {
								e.printStackTrace();
							}
							progressBar.setVisibility(View.VISIBLE);
						}
							break;
						// FAILURE re-queues without creating the file or folder, then calls
						// refresh at once so the button shows the new record's state.
						case FAILURE:
							try {
								int beginIndex = newRaiders.getDownios().lastIndexOf("/");
								int endIndex = newRaiders.getDownios().lastIndexOf(".");
								downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(), downPath+newRaiders.getDownios().substring(beginIndex+1, endIndex)+".scworld", false, true, new DownloadRequestCallBack());
							} catch (DbException e) {
								e.printStackTrace();
							}
							refresh();
							break;
						default:
							break;
						}
					}else {
						// No record at all: create the target file and queue the first download.
						try {
							int beginIndex = newRaiders.getDownios().lastIndexOf("/");
							int endIndex = newRaiders.getDownios().lastIndexOf(".");
							File file = new File(downPath+newRaiders.getDownios().substring(beginIndex+1, endIndex)+".scworld");
							if (!file.exists()) {
								try {
									file.createNewFile();
								} catch (IOException e) {
									e.toString();
									e.printStackTrace();
								}
							}
							downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(), downPath+newRaiders.getDownios().substring(beginIndex+1, endIndex)+".scworld", false, true, new DownloadRequestCallBack());
							progressBar.setVisibility(View.VISIBLE);
						}  catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
			};
	    	downbtn.setOnClickListener(downListener);
	    	
		    zhezhao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the overlay hides it for good on this screen.
					zhezhao.setVisibility(View.GONE);
				}
			});
	    	
	    	back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		    
		    // Toggles the local collect row for this aid. An existing row means collected, so a
		    // tap deletes it; otherwise a new row is saved with the title, cover and current date
		    // string, and the remaining text fields are left empty.
		    collect.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (collectDao.queryCollectData(Integer.valueOf(aid)).size()!=0) {
						collectDao.delete(Integer.valueOf(aid));
						Toast.makeText(getApplicationContext(), "取消收藏", Toast.LENGTH_SHORT).show();
						collect.setBackgroundResource(R.drawable.widget_bar_collect);
					}else {
						CollectData collectData = new CollectData();
						collectData.setAid(Integer.valueOf(aid));
						collectData.setTitle(title);
						collectData.setShortTitle("");
						collectData.setDesc("");
						collectData.setPubdate(StringUtils.getStringDate());
						collectData.setLitpic(litpic);
						collectData.setArcurl("");
						collectDao.saveCollectData(collectData);
						Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
						collect.setBackgroundResource(R.drawable.widget_bar_collected);
					}
				}
			});
		    
		    share.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
				}
			});
		    
		    btnCommit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String commentString=edtCommentContent.getText().toString();
					// Rejects comments shorter than five characters, as counted by String.length()
					// in UTF-16 units.
					if(commentString.length() <5){
						Toast.makeText(ResManagerDetailPage.this, "评论最少5个字哦", Toast.LENGTH_SHORT).show();
						return;
					}
					CommitCommentSdk();
				}
			});
		   
		    // Each tap plays the click animation and then posts a ding vote; there is no local
		    // limit, so repeat taps all reach the server.
		    btn_ding.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
						
						@Override
						public void onClick(View v) {
							postDingData();
						}
					});
					
				}
			});

		    btn_cai.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The cai vote is sent only on the first tap; later taps only show a toast,
					// because iscai is cleared right after the post.
					ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
						
						@Override
						public void onClick(View v) {
							if (iscai) {
								postCaiData();
								iscai = false;
							}else {
								ToastUtils.show(getApplicationContext(), "请脚下留情，不能重复踩踏!");
							}

						}
					});
					
				}
			});
	      
	      
	 }
	    
	    /**
	     * Shows a cancelable progress dialog and hides the keyboard first, and each branch below
	     * dismisses the dialog. A missing uid (default -1) opens LoginActivity instead of posting.
	     */
	    private void CommitCommentSdk(){
			mProDialog = ProgressDialog.show(this, null, "正在发送,请稍等...",true, true);
			mProDialog.setCancelable(true);
			mProDialog.setCanceledOnTouchOutside(true);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtCommentContent.getWindowToken(), 0);
			SharedPreferences defaultSp = getSharedPreferences("survivalwartwobox", Context.MODE_PRIVATE);
			int uid = defaultSp.getInt("uid", -1);
			if (uid!=-1) {			
				try {
					if (NetTool.isConnecting(getApplicationContext())) {
					// Posts to the topicId set by loadTopicId, which stays 0 until that load
					// succeeds.
					sdk.submitComment(topicId, edtCommentContent.getText().toString(), 0, "", 42, 5f, "metadata", new CyanRequestListener<SubmitResp>(){
						@Override
						public void onRequestSucceeded(SubmitResp submitResp) {
							mProDialog.dismiss();
							Toast.makeText(ResManagerDetailPage.this, "评论成功", Toast.LENGTH_SHORT).show();
							// Page 1 is the comment tab, matching onPageSelected; it reloads so
							// the new comment appears, and then the input is cleared.
							ResCommentFragment commentFragment=(ResCommentFragment) adapter.getItem(1);
							commentFragment.loadSDk();
							edtCommentContent.setText("");
						}

						@Override
						public void onRequestFailed(CyanException exception) {
							mProDialog.dismiss();
							Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();	
						}
				});
			}else {
				mProDialog.dismiss();
				Toast.makeText(getApplicationContext(), "网络断开啦", Toast.LENGTH_SHORT).show();
			}
			} catch (CyanException e) {
				mProDialog.dismiss();
				Toast.makeText(ResManagerDetailPage.this, "请检查手机时间和时区是否正确", Toast.LENGTH_SHORT).show();	
			}
			}else {
				mProDialog.dismiss();
				startActivity(new Intent(getApplicationContext(),LoginActivity.class));
			}
		}
	    
	    /**
	     * Asks the comment SDK for the topic keyed by aid, passing a comment URL built from aid,
	     * and stores its topic_id in the static topicId; a failure or no network sets it to 0.
	     */
	    private void loadTopicId(){
			if (NetTool.isConnecting(this)) {
			sdk.loadTopic(aid, NetAddress.getComment(new String[][]{{"aid",aid}}), title, null, 50, 1, null, "", 1,5,new CyanRequestListener<TopicLoadResp>(){
				@Override
				public void onRequestFailed(CyanException exception) {
					topicId=0;
				}

				@Override
				public void onRequestSucceeded(TopicLoadResp topicLoadResp) {
					topicId=topicLoadResp.topic_id;
				}

				 });
			}else {
				topicId=0;
			}
		}
	    
	 
	    
	    /**
	     * Fetches both vote counts for aid through the shared Volley queue; errors are ignored,
	     * which leaves the badges hidden.
	     */
	    private void getDingData(){
			String url = "http://api.example/index.php?m=Article&a=getDing" + "&aid="+aid;
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					setDingData(response);
				}
			}, new ErrorListener() {
			@Override
				public void onErrorResponse(VolleyError error) {
				}
			}){
				// Overrides Volley's default policy with a 2000 ms initial timeout and up to 10
				// retries.
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

				@Override
				public RetryPolicy getRetryPolicy() {
					return retryPolicy;
				}
			};
			mQueue.add(jsonObjectRequest);
		}
	    
	    /**
	     * The data field is turned into text and parsed again as an object, so it works whether
	     * the server nests an object or sends JSON inside a string. goodpost and badpost arrive as
	     * strings and are parsed to ints.
	     */
	    private void setDingData(JSONObject responseDing){
			try {
				String dataString = responseDing.get("data").toString();
				JSONObject objData = new JSONObject(dataString);
				dingCount = Integer.valueOf(objData.getString("goodpost"));
				caiCount = Integer.valueOf(objData.getString("badpost"));
				Message message = Message.obtain();
				// Both counts are stored before the task is posted, and the task shows only the
				// badges whose count is non-zero.
				message.obj = new MessageHandler.HandlerMission() {
					@Override
					public void exec() {
						if (dingCount != 0) {
							badge_ding.setText(dingCount+"");
							badge_ding.show();
						}
						if (caiCount != 0) {
							badge_cai.setText(caiCount+"");
							badge_cai.show();
						}
					}
				};
				messageHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	    
	    /**
	     * Sends a good vote for aid. A data value of 1 means accepted and raises the local count
	     * and badge, 0 shows a failure toast, and any other value changes nothing.
	     */
	    private void postDingData() {
			String url = "http://api.example/index.php?m=Article&a=setDing&type=good" + "&aid="+aid;
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Listener<JSONObject>() {
				@Override
				public void onResponse(final JSONObject response) {
					Message message = Message.obtain();
					message.obj = new MessageHandler.HandlerMission() {
						@Override
						public void exec() {
							try {
								if (response.getInt("data")==1) {
									ToastUtils.show(ResManagerDetailPage.this, "顶赞成功");
									dingCount ++;
									badge_ding.setText(""+dingCount);
									badge_ding.show();
								}else if (response.getInt("data")==0){
									ToastUtils.show(ResManagerDetailPage.this, "顶赞失败");
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					};
					messageHandler.sendMessage(message);
				}
						
			}, new ErrorListener() {
			@Override
				public void onErrorResponse(VolleyError error) {

				}
			}){
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

				@Override
				public RetryPolicy getRetryPolicy() {
					return retryPolicy;
				}			
			};
			mQueue.add(jsonObjectRequest);
		}
	    
	    /**
	     * Sends a bad vote for aid, with the same 1 or 0 handling as postDingData applied to
	     * caiCount and the cai badge.
	     */
	    private void postCaiData() {
			String url = "http://api.example/index.php?m=Article&a=setDing&type=bad" + "&aid="+aid;
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Listener<JSONObject>() {
				@Override
				public void onResponse(final JSONObject response) {
					Message message = Message.obtain();
					message.obj = new MessageHandler.HandlerMission() {
						@Override
						public void exec() {
							try {
								if (response.getInt("data")==1) {
									ToastUtils.show(ResManagerDetailPage.this, "踩踏成功");
									caiCount ++;
									badge_cai.setText(""+caiCount);
									badge_cai.show();
								}else if (response.getInt("data")==0){
									ToastUtils.show(ResManagerDetailPage.this, "踩踏失败");
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					};
					messageHandler.sendMessage(message);
				}
						
			}, new ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {

	            }
        }){
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
              return retryPolicy;
           }
           
        };



			mQueue.add(jsonObjectRequest);
		}
	    
	    /**
	     * Download progress callback passed to every addNewDownload here. Each event reruns
	     * refresh so the button and bar follow the stored DownloadInfo, and success and failure
	     * also show a toast with the folder or the error message.
	     */
	    private class DownloadRequestCallBack extends RequestCallBack<File> {
	    	private NewsRaiders news;
	    	private DownloadInfo downloadInfo;
	    	
	    	private void refreshListItem() {
				refresh();
	    	}

			@Override
			public void onStart() {
				refresh();
			}
				
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Logs and redraws on every progress callback, so refresh runs once per progress
				// update.
				LogUtils.i("下载中..............");
				refreshListItem();
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				ToastUtils.show(ResManagerDetailPage.this, "文件下载到："+downPath+"目录下");
				refreshListItem();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.show(ResManagerDetailPage.this, msg);
				refreshListItem();
			}

			@Override
			public void onCancelled(){
				refreshListItem();
			}
		}
	}
