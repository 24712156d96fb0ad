/*
 * Binds NewsRaiders entries to list rows and drives one PNG download per row through a shared
 * DownloadManager, looked up by the entry's title. Each row shows an icon, a title, an author, a
 * progress bar and one button. getView finds the row's DownloadInfo, creates or reuses a
 * DownloadItemViewHolder, and puts a weak reference to that holder on the running request's
 * callback as its user tag. DownloadRequestCallBack events then call refresh on whichever holder
 * currently shows that download. refresh sets the button text, click action and progress bar from
 * the HttpHandler state, and clicks add or remove downloads, then call notifyDataSetChanged to
 * redraw.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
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
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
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

public class ResManagerPngAdapter extends BaseAdapter {
	
	private Context context;
	private List<NewsRaiders> list;
	/**
	 * Database handle that the "打开" click uses to save the DownloadInfo with state SUCCESS.
	 */
	private DbUtils db;
	private Handler messageHandler;
	/**
	 * Ends with a slash so a file name can be appended directly, e.g. downPath + "skin.png" gives
	 * a file inside this external-storage folder.
	 */
	public static String downPath= Environment.getExternalStorageDirectory()+"/Survivalcraft/";

	/**
	 * The list reference is stored as given, so later changes to it appear after
	 * notifyDataSetChanged.
	 */
	public ResManagerPngAdapter(Context context, List<NewsRaiders> list) {
		this.list = list;
		this.context = context;

		db =  DbUtils.create(context);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		downloadManager = DownloadService.getDownloadManager(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row.
		if( list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// With a list present, an out-of-range position makes List.get throw.
		if( list != null ) {
			return list.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Taken from DownloadService in the constructor; every row and click handler adds, finds and
	 * removes downloads through it.
	 */
	private DownloadManager downloadManager;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	 	NewsRaiders news =  list.get(position);
		//判断downloadmanager中有没有
		DownloadInfo downloadInfo = downloadManager.getDownloadInfo(news.getTitle()); //查找
		DownloadItemViewHolder holder = null;
		// A new row is inflated, its @ViewInject fields and @OnClick method are bound, and the
		// holder is kept in the view's tag for reuse.
		if(convertView==null){
			convertView = View.inflate(context, R.layout.map_list_item_view, null);
			holder =  new DownloadItemViewHolder(downloadInfo,news);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
			holder.refresh();
		}else{
			holder = (DownloadItemViewHolder)convertView.getTag();
			// A recycled row keeps its holder, which is rebound to this position's entry and
			// download record and then redrawn.
			holder.update(downloadInfo,news);
		}
		if(downloadInfo != null ){
			HttpHandler<File> handler= downloadInfo.getHandler();//得到本地下载的状态
			if(handler != null){
				RequestCallBack<File> callback = handler.getRequestCallBack(); //下载过程控制信息
				if(callback instanceof  DownloadManager.ManagerCallBack){
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack)callback;
					// A base callback is attached only when none is set, so an existing one is not
					// replaced.
					if(managerCallBack.getBaseCallBack() ==null){
						managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
					}
				}
				// A weak reference lets a running download avoid holding a row holder alive.
				// Because it is overwritten on every bind, progress events reach the holder that
				// last displayed this download.
				callback.setUserTag(new WeakReference<DownloadItemViewHolder>(holder));
			}else{
				// With no live request, the row just shows the stored state and progress.
				holder.refresh();
			}
		}else{
			holder.refresh();
		}
		return convertView;
	}
	/**
	 * versionCode and uuid are concatenated into the query string without any encoding.
	 */
	public static String getDowmloadUrl(int versionCode, String uuid) {
        return "http://marketapi.example/index.php?m=android&a=download&aid=" + versionCode + "&token=" + uuid;
    }

	/**
	 * Static, so one map is shared by every adapter instance.
	 */
	public static Map<String,HttpHandler<File>> map =new HashMap<String, HttpHandler<File>>();//创建一个Map集合

	/**
	 * One holder per inflated row. downloadInfo is null when the entry has no download record, and
	 * that selects the "new download" paths.
	 */
	public class DownloadItemViewHolder{
		private DownloadInfo downloadInfo;
		private NewsRaiders news;
		
		@ViewInject(R.id.app_list_item_ico_img)
		ImageView icon;
		@ViewInject(R.id.app_list_item_name_text1)
		TextView txttitle;
		@ViewInject(R.id.writer)
		TextView writer;
		@ViewInject(R.id.progress_bar)
		NumberProgressBar progressBar;
		@ViewInject(R.id.download_btn_xiazai)
		Button stopBtn;

		
		public DownloadItemViewHolder(DownloadInfo downloadInfo,
				NewsRaiders news) {
			this.downloadInfo = downloadInfo;
			this.news = news;  
		}
		
		/**
		 * WAITING, STARTED and LOADING all reach removeDownload. CANCELLED and FAILURE add the
		 * download again, and a row without a record starts a new one.
		 */
		@OnClick(R.id.download_btn_xiazai)
		public void stop(View v){
			if(downloadInfo != null){
				HttpHandler.State state = downloadInfo.getState();
				switch(state){
				case WAITING:
					progressBar.setVisibility(View.VISIBLE);
				case STARTED:
					progressBar.setVisibility(View.VISIBLE);
					notifyDataSetChanged();
					// 不break，继续执行移除下载
				case LOADING:
					try {
						downloadManager.removeDownload(downloadInfo);
						notifyDataSetChanged();
					} catch (DbException e) {
						LogUtils.e(e.getMessage(), e);
					}
					notifyDataSetChanged();
					break;
				case CANCELLED:
					// The file name is the URL part between the last slash and the last dot, e.g.
					// ".../a/skin.png" gives "skin" and so downPath + "skin.png". A URL whose last
					// dot comes before its last slash makes substring throw.
					int slashIndex=news.getDownios().lastIndexOf("/");
					int dotIndex=news.getDownios().lastIndexOf(".");
					File pngFile = new File(
							downPath
							+ news.getDownios().substring(slashIndex + 1, dotIndex)
							+ ".png");// 新建一个png文件对象
					// An empty file is created at the target path if none exists there yet.
					if (!pngFile.exists()) {
						try {
							pngFile.createNewFile();// 创建该文件
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
			try {
				File pngupdir = new File(downPath);
				if (!pngupdir.exists()) {
					pngupdir.mkdirs();
				}
				// The title is passed as the key that getView later looks up. The callback
				// refreshes the row once getView attaches a holder to it.
				downloadManager.addNewDownload(news.getDownios(),news.getTitle()					
						,downPath
						+ news.getDownios().substring(slashIndex + 1, dotIndex)
						+ ".png", false, true,
						new DownloadRequestCallBack());
            } catch (DbException e) {
                e.printStackTrace();
            }
			progressBar.setVisibility(View.VISIBLE);//进度条显示
			notifyDataSetChanged();//进行更新UI操作
					break;
				// This retry calls addNewDownload directly, without creating the file or folder
				// first, then redraws the row at once.
				case FAILURE: //下载失败
					try {
						int slashOffset=news.getDownios().lastIndexOf("/");
						int dotOffset=news.getDownios().lastIndexOf(".");
						downloadManager.addNewDownload(news.getDownios(),news.getTitle()					
								,downPath
								+ news.getDownios().substring(slashOffset + 1, dotOffset)
								+ ".png", false, true,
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
			}else{ //新建下载任务
				try {
					int slashIndex=news.getDownios().lastIndexOf("/");
					int dotIndex=news.getDownios().lastIndexOf(".");

					File pngFile = new File(
							downPath
									+ news.getDownios().substring(slashIndex + 1, dotIndex)
									+ ".png");// 新建一个png文件对象
					if (!pngFile.exists()) {
						try {
							pngFile.createNewFile();// 创建该文件

						} catch (IOException e) {
							e.toString();
							e.printStackTrace();
						}
					}
					downloadManager.addNewDownload(news.getDownios(),news.getTitle()					
							,downPath
							+ news.getDownios().substring(slashIndex + 1, dotIndex)
							+ ".png", false, true,
							new DownloadRequestCallBack());
					progressBar.setVisibility(View.VISIBLE);
				} catch (DbException e) {
					e.printStackTrace();
				}
				notifyDataSetChanged();
			}
		
		}
		
		
		/**
		 * Called for recycled rows so the holder stops showing the previous entry's data.
		 */
		public void update(DownloadInfo downloadInfo,
				NewsRaiders news){
			this.downloadInfo = downloadInfo;
			this.news = news;
			refresh();
		}
		/**
		 *刷新界面的操作 
		 */
		public void refresh(){
			if (news.getLitpic() != null) {
				Glide.with(context).load(news.getLitpic()).placeholder(R.drawable.default_background_4_3).crossFade().into(icon);
			}
			txttitle.setText(news.getShortTitle());
			writer.setText("作者："+news.getWriter());
			if(downloadInfo != null){
				if(downloadInfo.getFileLength()>0){
					// Percent = progress*100/length, computed in long before the cast, e.g. 512 of
					// 2048 bytes gives 25. The length > 0 check avoids division by zero while the
					// size is still unknown.
					progressBar.setProgress((int)(downloadInfo.getProgress()*100/downloadInfo.getFileLength()));
					LogUtils.i("下载中"+(int)(downloadInfo.getProgress()*100/downloadInfo.getFileLength()));
				}else{
					progressBar.setProgress(0);
				}
				stopBtn.setVisibility(View.VISIBLE);
				stopBtn.setText("下载");
				// A row with a download record acts through stop(), not by a listener set for an
				// earlier state or an earlier entry; FAILURE and SUCCESS set their own below.
				stopBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stop(v);
					}
				});
				
				// In WAITING, STARTED and LOADING, a record with no live handler shows "下载" and
				// hides the bar. With a handler, the first two show "准备" and LOADING shows "取消".
				HttpHandler.State state = downloadInfo.getState();
				switch(state){
				case WAITING:
					if(downloadInfo.getHandler() == null){
						stopBtn.setText("下载");
						progressBar.setVisibility(View.GONE);
					}else{
						stopBtn.setText("准备");
						progressBar.setVisibility(View.VISIBLE);
					}
					break;
				case STARTED:
					if(downloadInfo.getHandler() == null){
						stopBtn.setText("下载");
						progressBar.setVisibility(View.GONE);
					}else{
						stopBtn.setText("准备");
						progressBar.setVisibility(View.VISIBLE);
					}
					break;
				case LOADING:
					if(downloadInfo.getHandler() == null){
						stopBtn.setText("下载");
						progressBar.setVisibility(View.GONE);
					}else{
						stopBtn.setText("取消");
						progressBar.setVisibility(View.VISIBLE);
					}
					break;
				case CANCELLED: //取消
					stopBtn.setText("下载");
					progressBar.setVisibility(View.GONE);
					break;
				case FAILURE: //下载失败
					stopBtn.setText("下载");
					progressBar.setVisibility(View.GONE);
					// Replaces the stop() listener set above, so a failed row retries through this
					// handler.
					stopBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int slashIndex=news.getDownios().lastIndexOf("/");
							int dotIndex=news.getDownios().lastIndexOf(".");

							File pngFile = new File(
									downPath
									+ downPath
									+ news.getDownios().substring(slashIndex + 1, dotIndex)
									+ ".png");// 新建一个png文件对象
							if (!pngFile.exists()) { //判断文件是否存在
								try {
									pngFile.createNewFile();// 创建该文件

								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							try {
								//判断文件夹是否存在
								File pngupdir = new File(
										downPath);
								if (!pngupdir.exists()) {
									pngupdir.mkdirs();
								}
								downloadManager.addNewDownload(news.getDownios(),news.getTitle()					
										,downPath
										+ news.getDownios().substring(slashIndex + 1, dotIndex)
										+ ".png", false, true,
										new DownloadRequestCallBack());
				            } catch (DbException e) {
				                e.printStackTrace();
				            }
							progressBar.setVisibility(View.VISIBLE);
							notifyDataSetChanged();
						}
					});
					break;
				case SUCCESS:
					// A finished record is trusted only while its file still exists. If the file
					// is gone, the record is removed and the row offers a new download.
					int slashIndex=news.getDownios().lastIndexOf("/");
					int dotIndex=news.getDownios().lastIndexOf(".");
					File mapFile = new File(
							downPath+news.getDownios().substring(slashIndex + 1, dotIndex)+".png");// 新建一个png文件对象
					if(!mapFile.exists()){
						try{
							downloadManager.removeDownload(downloadInfo);
						} catch (DbException e) {
                        e.printStackTrace();
                    }
						stopBtn.setText("下载");
						progressBar.setVisibility(View.GONE);
						stopBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int slashIndex=news.getDownios().lastIndexOf("/");
								int dotIndex=news.getDownios().lastIndexOf(".");

								File pngFile = new File(
										downPath
										+ downPath
										+ news.getDownios().substring(slashIndex + 1, dotIndex)
										+ ".png");// 新建一个png文件对象
								if (!pngFile.exists()) { //判断文件是否存在
									try {
										pngFile.createNewFile();// 创建该文件

									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								try {
									//判断文件夹是否存在
									File pngupdir = new File(
											downPath);
									if (!pngupdir.exists()) {
										pngupdir.mkdirs();
									}
									downloadManager.addNewDownload(news.getDownios(),news.getTitle()					
											,downPath
											+ news.getDownios().substring(slashIndex + 1, dotIndex)
											+ ".png", false, true,
											new DownloadRequestCallBack());
			            } catch (DbException e) {
			                e.printStackTrace();
			            }
								progressBar.setVisibility(View.VISIBLE);
								notifyDataSetChanged();
							}
						});
					}else{
					// The file is present, so the button launches the game app instead of
					// downloading.
					stopBtn.setText("打开");
					progressBar.setVisibility(View.GONE);
					stopBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								if(downloadInfo != null){
									// The record is saved as SUCCESS before launching.
									downloadInfo.setState(HttpHandler.State.SUCCESS);
									db.saveOrUpdate(downloadInfo);
								}
							} catch (DbException e) {
								e.printStackTrace();
							}
							// getLaunchIntentForPackage returns null when the package is not
							// installed, which leads to the toast below.
							Intent survivalcraft = context.getPackageManager().getLaunchIntentForPackage("com.candyrufusgames.survivalcraft");
	                        if (survivalcraft == null) {
	                            ToastUtils.show(context, "生存战争没有安装，请先去应用市场下载安装");
	                        } else {
	                        	context.startActivity(survivalcraft);
	                        }

						}
					});
				}
					break;
				default:
					break;
				}
			}else{
				// An entry with no record gets a plain download button that queues a first
				// download.
				stopBtn.setText("下载"); 
				progressBar.setVisibility(View.GONE);
				stopBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int slashIndex=news.getDownios().lastIndexOf("/");
						int dotIndex=news.getDownios().lastIndexOf(".");

						File pngFile = new File(
								downPath
								+ downPath
								+ news.getDownios().substring(slashIndex + 1, dotIndex)
								+ ".png");// 新建一个png文件对象    
						if (!pngFile.exists()) { //判断文件是否存在
							try {
								pngFile.createNewFile();// 创建该文件

							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						try {
							//判断文件夹是否存在
							File pngupdir = new File(
									downPath);
							if (!pngupdir.exists()) {
								pngupdir.mkdirs();
							}

							downloadManager.addNewDownload(news.getDownios(),news.getTitle()					
									,downPath
									+ news.getDownios().substring(slashIndex + 1, dotIndex)
									+ ".png", false, true,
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
	 * Every download event simply redraws the row found through the user tag. Texts, listeners and
	 * progress all come from the holder's refresh.
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File>{

		private NewsRaiders news;
		private DownloadInfo downloadInfo;

		/**
		 * 控制item中的组件信息，状态等信息
		 *
		 */
		private void refreshListItem(){
			// The tag is null until getView attaches a holder. get() returns null once that holder
			// has been garbage-collected, and then nothing is redrawn.
			if(userTag == null){
				return;
			}
			WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
			DownloadItemViewHolder holder = tag.get();
			if(holder != null){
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
			refreshListItem();
		}
		
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem(); //刷新
			// The toast names the folder the file was written to.
			ToastUtils.show(context,"文件下载到："+downPath+"目录下");
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// The message from the download library is shown as it is.
			ToastUtils.show(context, msg);
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}
}
