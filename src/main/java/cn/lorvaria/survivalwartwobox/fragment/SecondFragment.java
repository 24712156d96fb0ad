/*
 * Shows a menu fragment with two tappable entries. The first entry always opens a NewsListPage for
 * one article category. The second entry's icon and destination depend on the UMENG_CHANNEL value
 * read from app metadata. onCreateView inflates the layout, then intview finds the views and
 * records the channel in from, and then initClick attaches listeners that read from when a tap
 * happens. Page start and end are reported to both analytics services in onResume and onPause.
 */
package cn.lorvaria.survivalwartwobox.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lorvaria.survivalwartwobox.GGWebActivity;
import cn.lorvaria.survivalwartwobox.MainApplication;
import cn.lorvaria.survivalwartwobox.NewsListPage;
import cn.lorvaria.survivalwartwobox.PhoneassistCollection;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.util.StringUtils;
import com.android.volley.RequestQueue;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class SecondFragment extends Fragment {
	private View contain;
	private LinearLayout layout1,layout2,layout3,layout4,layout5,layout6,layout7,layout8,layout9;
	private RequestQueue queue;
	private String url;
	private String data;
	private ImageView iv_8;
	/**
	 * Route for the second entry: 0 by default, and 1 or 2 when intview matches one of the two
	 * channel values it checks.
	 */
	int from=0;

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainFragment");
		StatService.onPause(getActivity());
	}

	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so the analytics page time runs only while this
		// fragment is resumed.
		MobclickAgent.onPageStart("MainFragment");
		StatService.onResume(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contain = View.inflate(getActivity(), R.layout.secondfragment, null);
		queue = MainApplication.queue;
		// intview must run before initClick, because the listeners are attached to layout1 and
		// layout2, which intview looks up.
		intview();
		initClick();
		return contain;
	}
	
	private void intview(){
		layout1 = (LinearLayout) contain.findViewById(R.id.layout_1);//攻略技巧
		layout2 = (LinearLayout) contain.findViewById(R.id.layout_2);//新闻资讯
		iv_8 = (ImageView) contain.findViewById(R.id.iv_8);
		//换图标
		if(StringUtils.getMetaValue(getActivity(),"UMENG_CHANNEL")!=null
				&&StringUtils.getMetaValue(getActivity(),"UMENG_CHANNEL").equals("lenovo")){
			// A matching channel swaps the icon of iv_8 and sets from. When neither value matches,
			// the layout's own icon stays and from stays 0.
			iv_8.setImageResource(R.drawable.ic_10);
			from=1;
		}
		if(StringUtils.getMetaValue(getActivity(),"UMENG_CHANNEL")!=null
				&&StringUtils.getMetaValue(getActivity(),"UMENG_CHANNEL").equals("jifeng")){
			iv_8.setImageResource(R.drawable.ic_10);
			from=2;
		}
		
	}

	
	private void initClick(){
		
		layout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "survivalwartwobox_9");
				Intent mIntent = new Intent(getActivity(),NewsListPage.class);//攻略技巧
	            // NewsListPage receives the category number under typeid, a type extra holding the
	            // string "typeid", and the page title.
	            mIntent.putExtra("typeid",39093);
				mIntent.putExtra("type","typeid");
				mIntent.putExtra("title","攻略技巧");
				startActivity(mIntent);
			}
		});
		
		layout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "survivalwartwobox_8");
				// from is read when the tap happens. A value of 1 opens PhoneassistCollection, 2
				// opens a web page in GGWebActivity with a title and address, and any other value
				// opens the news list.
				if(from==1){//联想推广入口
					Intent intent = new Intent(getActivity(),PhoneassistCollection.class);
					startActivity(intent);
				}else if(from==2){//机锋推广游戏入口
					Intent intent = new Intent(getActivity(),GGWebActivity.class);
					intent.putExtra("webtitle","游戏推荐");
					intent.putExtra("weburl","http://h5game.gfan.com/html.php?gid=7");
					startActivity(intent);
				}else{
					Intent mIntent = new Intent(getActivity(),NewsListPage.class);//新闻资讯
					mIntent.putExtra("typeid",39091);
					mIntent.putExtra("type","typeid");
					mIntent.putExtra("title","新闻资讯");
					startActivity(mIntent);
				}
				
			}
		});
	}
}
