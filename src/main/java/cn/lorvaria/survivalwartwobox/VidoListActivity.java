/*
 * Lists the video URLs in the static NewsDetailActivity.videoList and plays a tapped one in
 * FullScreenVideo, with a back arrow that closes the screen. The adapter is given whatever that
 * list holds when onCreate runs.
 */
package cn.lorvaria.survivalwartwobox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.lorvaria.survivalwartwobox.adapter.VideoListAdapter;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class VidoListActivity extends Activity {
	private ListView ls;
	private ImageView bk;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("VidoListActivity");
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("VidoListActivity");
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videolist);
		loadview();
		loadlisten();
	}

	private void loadview() {
		ls = (ListView) findViewById(R.id.list);
		bk = (ImageView) findViewById(R.id.btn_back);
	}

	private void loadlisten() {
		bk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ls.setAdapter(new VideoListAdapter(getApplicationContext(), NewsDetailActivity.videoList));
		ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				// The item is cast to String, so every videoList entry must be a URL string; it is
				// passed on as the url extra.
				String videoUrl = (String) ls.getItemAtPosition(position);
				Intent full = new Intent(getApplicationContext(),
						FullScreenVideo.class);
				full.putExtra("url", videoUrl);
				startActivity(full);
			}
		});
	}
}
