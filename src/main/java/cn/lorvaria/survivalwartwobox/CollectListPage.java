/*
 * Lists the user's saved items from the local CollectDao store. onCreate binds the views and
 * starts a GetDataTask, which reads the whole list on a background thread and posts a
 * MessageHandler mission to the main looper. That mission hides the spinner, installs a
 * CollectAdapter and toggles the empty-state text. onResume and onPause report page time to two
 * analytics services.
 */
package cn.lorvaria.survivalwartwobox;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.adapter.CollectAdapter;
import cn.lorvaria.survivalwartwobox.dao.CollectDao;
import cn.lorvaria.survivalwartwobox.data.CollectData;
import cn.lorvaria.survivalwartwobox.util.AppManager;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CollectListPage extends Activity{

	private ImageView btn_back;
	private ListView listView;
	private Handler messageHandler;
	private ProgressBar proLoading;
	private List<CollectData> collectList;
	private CollectAdapter collectAdapter;
	private TextView tvTitle,tv_result;
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CollectListPage");
		MobclickAgent.onPause(this);
		StatService.onPause(CollectListPage.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CollectListPage"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		StatService.onResume(CollectListPage.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_list);
		// Bound to the main looper so missions posted from doInBackground run on the UI thread.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		collectList = new ArrayList<CollectData>();
		intView();
		new GetDataTask().execute();
		// Paired with finishActivity in onDestroy.
		AppManager.getAppManager().addActivity(this);
	}

	private void intView() {
		listView = (ListView) findViewById(R.id.listview);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		proLoading = (ProgressBar) findViewById(R.id.progress_list);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tvTitle.setText("我的收藏");
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<CollectData>> {
		@Override
		protected List<CollectData> doInBackground(Void... params) {
			// Replaces the empty list from onCreate with the DAO result, read off the UI thread.
			collectList = CollectDao.getInstance(CollectListPage.this).getCollectList();
			Message message = Message.obtain();
			message.obj = new MessageHandler.HandlerMission() {
				public void exec() {
					proLoading.setVisibility(View.GONE);
					collectAdapter = new CollectAdapter(CollectListPage.this, collectList, listView, 0);
					listView.setAdapter(collectAdapter);
					// An empty result shows tv_result; one or more entries hide it. The DAO result
					// must be non-null, since size() is called on it unchecked.
					if(collectList.size()>0){
						tv_result.setVisibility(View.GONE);
					}else{
						tv_result.setVisibility(View.VISIBLE);
					}
				}
			};
			messageHandler.sendMessage(message);
			return collectList;
		}
	}

}
