/*
 * Lists the device's image albums in a grid through AlbumHelper and opens ImageGridPage with a
 * tapped album's images. onCreate initializes the helper with the application context, then
 * initView binds views and listeners, then initData loads the albums. initData either shows them
 * in the grid or hides the grid and shows the no-result layout. The back icon and the reset button
 * both just finish the activity.
 */
package cn.lorvaria.survivalwartwobox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.lorvaria.survivalwartwobox.adapter.ImageBucketAdapter;
import cn.lorvaria.survivalwartwobox.data.ImageBucket;
import cn.lorvaria.survivalwartwobox.util.AlbumHelper;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

public class GalleryPicPage extends Activity
{
	// 显示手机里的所有图片的列表控件
	GridView gridView;
	// 当手机里没有图片时，提示用户没有图片的控件
	private RelativeLayout layoutNoResult;
	private Button btnReset;
	private ImageView ivBack;
	// 获取图片的辅助类
	AlbumHelper helper;
	// dataList 用来装载 从本地提取到的相簿里的源数据
	List<ImageBucket> dataList;
	// 图片列表的显示Adapter
	ImageBucketAdapter adapter;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	/**
	 * Static, so it outlives this activity; it is assigned only when albums are found.
	 */
	public static Bitmap bimap;

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("GalleryPicPage");
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("GalleryPicPage");
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		helper = AlbumHelper.getHelper();
		// init must come before initData, which reads the album list from the helper.
		helper.init(getApplicationContext());
		initView();
		initData();

	}

	/**
	 * 初始化数据,判断获取的相簿数是否>0,如果为0的话,则显示一个控件提示没有图片
	 */
	private void initData()
	{
		// getImagesBucketList(false) is called up to three times, and the list kept is the one
		// from the third call; a null or empty result leads to the no-result layout.
		if (helper.getImagesBucketList(false) != null && helper.getImagesBucketList(false).size() > 0)
		{
			// 获取到相簿数据了,就保存下来
			dataList = helper.getImagesBucketList(false);
			bimap = BitmapFactory.decodeResource(
					getResources(),
					R.drawable.icon_addpic_unfocused);
			adapter = new ImageBucketAdapter(this, dataList);
			gridView.setAdapter(adapter);
		} else
		{
			// 没有获取到相簿数据,就隐藏gridView ,显示提示用户的ui
			gridView.setVisibility(View.GONE);
			layoutNoResult.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 初始化view视图
	 */
	private void initView()
	{

		ivBack = (ImageView) findViewById(R.id.iv_back);
		btnReset = (Button) findViewById(R.id.btn_reset);
		layoutNoResult = (RelativeLayout) findViewById(R.id.bbs_none_result_layout);
		ivBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		btnReset.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		gridView = (GridView) findViewById(R.id.gridview);
		// dataList is still null here because initView runs before initData, and initData replaces
		// this adapter when albums are found.
		adapter = new ImageBucketAdapter(this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// 根据点击的内容显示对应的图片文件夹
				Intent intent = new Intent(GalleryPicPage.this,
						ImageGridPage.class);
				// The album's imageList is cast to Serializable for the extra, so a list type that
				// does not implement it throws ClassCastException.
				intent.putExtra(EXTRA_IMAGE_LIST, (Serializable) dataList.get(
						position).imageList);
				startActivity(intent);
				// Finishing here means leaving ImageGridPage does not return to this album list.
				finish();
			}
		});
	}
}
