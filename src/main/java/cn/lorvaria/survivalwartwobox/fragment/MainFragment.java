/*
 * Builds the home screen: it inflates a grid of tiles, makes each tile log an analytics event and
 * open a list, wiki, guide, video or recommendation screen, and can show a promotional image.
 * onCreateView runs intview, initClick and setLorvariaOne in that order on the newly inflated
 * view, because initClick needs the layout fields that intview fills. The field from is set by
 * intview from the build's channel metadata and is the only state a click handler reads; it
 * decides where the recommendation tile leads. onResume and onPause mark the start and end of the
 * page for two analytics libraries.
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

import cn.lorvaria.survivalwartwobox.AllVideo;
import cn.lorvaria.survivalwartwobox.ComposeACtivity;
import cn.lorvaria.survivalwartwobox.GGWebActivity;
import cn.lorvaria.survivalwartwobox.MainApplication;
import cn.lorvaria.survivalwartwobox.NewsListPage;
import cn.lorvaria.survivalwartwobox.PhoneassistCollection;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.SYZL2Activity;
import cn.lorvaria.survivalwartwobox.data.GGData;
import cn.lorvaria.survivalwartwobox.util.DownloadServices;
import cn.lorvaria.survivalwartwobox.util.StringUtils;
import com.android.volley.RequestQueue;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

public class MainFragment extends Fragment {
	private View contain;
	/**
	 * Tile containers looked up from layout_1 to layout_9 in intview; initClick attaches a
	 * listener to each one, so both assume the mainfragment layout contains all nine ids.
	 */
	private LinearLayout dailyUpdateLayout, itemWikiLayout, gameGuideLayout, textureLayout,
			videoLayout, playerWorksLayout, tipsLayout, newsLayout, gameRecommendLayout;
	private String data = "";
	private String url;
	private RequestQueue queue;
	private ImageView iv_8;
	/**
	 * Stays 0 unless intview matches one of two channel names, which set it to 1 or 2 to pick the
	 * recommendation target in initClick; with 0 that tile's click only logs the event.
	 */
	int from;

	@Override
	public void onPause() {
		super.onPause();
		// Page end here must pair with the page start in onResume under the same name for the
		// analytics library to time the visit.
		MobclickAgent.onPageEnd("MainFragment");
		StatService.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainFragment"); // 统计页面
		StatService.onResume(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent; contain is kept as the root that every later findViewById
		// searches.
		contain = View.inflate(getActivity(), R.layout.mainfragment, null);
		queue = MainApplication.queue;

		// Order matters: initClick dereferences the layout fields that intview assigns, and all
		// three calls finish before the view is returned.
		intview();
        initClick();
        setLorvariaOne();
		return contain;

	}

	private void intview() {
        dailyUpdateLayout=(LinearLayout)contain.findViewById(R.id.layout_1);
        itemWikiLayout=(LinearLayout)contain.findViewById(R.id.layout_2);
        gameGuideLayout=(LinearLayout)contain.findViewById(R.id.layout_3);
        textureLayout=(LinearLayout)contain.findViewById(R.id.layout_4);
        videoLayout=(LinearLayout)contain.findViewById(R.id.layout_5);
        playerWorksLayout=(LinearLayout)contain.findViewById(R.id.layout_6);
        tipsLayout=(LinearLayout)contain.findViewById(R.id.layout_7);
        newsLayout=(LinearLayout)contain.findViewById(R.id.layout_8);
        gameRecommendLayout=(LinearLayout)contain.findViewById(R.id.layout_9);
        iv_8=(ImageView)contain.findViewById(R.id.iv_8);
        // Reads the UMENG_CHANNEL manifest meta-data, checking for null first so equals is never
        // called on null. A build whose channel matches neither value leaves the recommendation
        // tile at its layout-defined visibility and from at 0.
        if(StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL")!=null&&StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL").equals("lenovo")) {
            gameRecommendLayout.setVisibility(View.VISIBLE);
            from=1;
        }
        if(StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL")!=null&&StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL").equals("jifeng")) {
            gameRecommendLayout.setVisibility(View.VISIBLE);
            from=2;
        }


	}

    private void setLorvariaOne() {
        // The promo image is set up only when the application already holds an ad record;
        // otherwise iv_1 keeps whatever the layout gives it and gets no click handler.
        if (MainApplication.lorvariaAdone != null) {
            final GGData data = MainApplication.lorvariaAdone;
            ImageView iconiImageView = (ImageView) contain.findViewById(R.id.iv_1);
            // FIT_XY stretches the remote picture to fill the view whatever its aspect ratio.
            iconiImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(this).load(data.getLitpic()).into(iconiImageView);
            iconiImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DownloadServices.class);
                    // The whole GGData record travels in the intent under addata, so the service
                    // receives the record itself; data is final so the anonymous listener can
                    // capture it.
                    intent.putExtra("addata", data);
                    getActivity().startService(intent);

                }
            });
        }

    }

	private void initClick() {
        dailyUpdateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(),
						"survivalwartwobox_1");
				Intent intent = new Intent(getActivity(),
						NewsListPage.class);
				// NewsListPage receives a numeric category id under typeid, the literal string
				// typeid under type, and a display title; the texture, player works, tips and news
				// tiles send the same three extras with their own ids.
				intent.putExtra("typeid", 39087);
                intent.putExtra("title", "每日更新");
                intent.putExtra("type", "typeid");
				startActivity(intent);
			}
		});

        itemWikiLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(),
						"survivalwartwobox_2");
				Intent intent = new Intent(getActivity(),
						ComposeACtivity.class);
				// Unlike the list tiles, this screen is opened with no extras.
				startActivity(intent);
			}
		});

		gameGuideLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(),
						"survivalwartwobox_3");
				Intent intent= new Intent(getActivity(),
						SYZL2Activity.class);
				startActivity(intent);

			}
		});

		textureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(),
						"survivalwartwobox_7");
				Intent intent = new Intent(getActivity(),
						NewsListPage.class);
				intent.putExtra("typeid", 39100);
                intent.putExtra("type", "typeid");
				intent.putExtra("title", "材质资源");
				startActivity(intent);
			}
		});
		videoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(),
						"survivalwartwobox_8");
				Intent intent = new Intent(getActivity(),
						AllVideo.class);
				// AllVideo is given the same three extras that the list tiles send to
				// NewsListPage.
				intent.putExtra("typeid", 39095);
                intent.putExtra("type", "typeid");
				intent.putExtra("title", "综合视频");
				startActivity(intent);
			}
		});
		playerWorksLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(),
						"survivalwartwobox_6");
				Intent intent = new Intent(getActivity(),
						NewsListPage.class);
                intent.putExtra("typeid", 39098);
				intent.putExtra("type", "typeid");
                intent.putExtra("title", "玩家作品");
				startActivity(intent);
			}
		});

		tipsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(),
						"survivalwartwobox_9");
				Intent intent = new Intent(getActivity(),
						NewsListPage.class);
				intent.putExtra("typeid", 39093);
				intent.putExtra("type", "typeid");
				intent.putExtra("title", "攻略技巧");
				startActivity(intent);
			}
		});
		newsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same event id as the video tile, so analytics counts for the two taps
				// are merged.
				MobclickAgent.onEvent(getActivity(),
						"survivalwartwobox_8");
				Intent intent = new Intent(getActivity(),
						NewsListPage.class);
				intent.putExtra("typeid", 39091);
                intent.putExtra("type", "typeid");
				intent.putExtra("title", "新闻资讯");
				startActivity(intent);
			}
		});
        gameRecommendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "survivalwartwobox_9");

                // Example: on a build where intview set from to 2, the tap opens GGWebActivity
                // with a fixed page title and address in the webtitle and weburl extras; from 1
                // opens PhoneassistCollection with no extras.
                if (from == 1) {
                    startActivity(new Intent(getActivity(), PhoneassistCollection.class));
                } else if (from == 2) {
                    Intent intent = new Intent(getActivity(), GGWebActivity.class);
                    intent.putExtra("webtitle", "游戏推荐");
                    intent.putExtra("weburl", "http://h5game.gfan.com/html.php?gid=7");
                    startActivity(intent);
                }


            }
        });

	}

}
