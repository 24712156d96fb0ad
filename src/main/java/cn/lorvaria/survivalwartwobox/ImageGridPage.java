/*
 * Photo picker grid over a list of ImageItem passed in under GalleryPicPage.EXTRA_IMAGE_LIST.
 * Tapping an item toggles its isSelected flag, with at most nine selected. Finish collects the
 * selected paths and sends them to the compose page, which receives them in onNewIntent.
 */
package cn.lorvaria.survivalwartwobox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import cn.lorvaria.survivalwartwobox.adapter.ViewHolder;
import cn.lorvaria.survivalwartwobox.data.ImageItem;
import cn.lorvaria.survivalwartwobox.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册里的图片，最多选9张，完成后把路径交回BbsFatiePage
 */
public class ImageGridPage extends Activity {

	private GridView gridView;
	private ImageView ivBack;
	private Button btnFinish;
	private List<ImageItem> dataList;
	private ImageGridAdapter adapter;
	/**
	 * Number of items selected on this page. It changes with each toggle and is checked against
	 * the limit of 9.
	 */
	private int selectCount = 0;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_grid_page);
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(GalleryPicPage.EXTRA_IMAGE_LIST);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		btnFinish = (Button) findViewById(R.id.btn_finish);
		gridView = (GridView) findViewById(R.id.gridview_images);
		adapter = new ImageGridAdapter();
		gridView.setAdapter(adapter);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = dataList.get(position);
				// Only new selections are blocked at the limit. With 9 selected, tapping an
				// unselected image shows the toast, while tapping a selected one still clears it
				// and the count drops to 8.
				if (!item.isSelected && selectCount >= 9) {
					ToastUtils.show(ImageGridPage.this, "最多选择9张图片");
					return;
				}
				// The flag is stored on the ImageItem itself, so the adapter and the Finish
				// handler both read it from there.
				item.isSelected = !item.isSelected;
				selectCount += item.isSelected ? 1 : -1;
				adapter.notifyDataSetChanged();
			}
		});
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> paths = new ArrayList<String>();
				// Paths are gathered in list order, not the order they were tapped. An empty
				// selection still sends an empty list, which clears the compose page's pictures.
				for (ImageItem item : dataList) {
					if (item.isSelected) {
						paths.add(item.imagePath);
					}
				}
				Intent intent = new Intent(ImageGridPage.this, BbsFatiePage.class);
				// CLEAR_TOP with SINGLE_TOP returns to the existing compose page if it is in the
				// task. Pages above it are closed, and this intent goes to its onNewIntent rather
				// than creating a second copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putStringArrayListExtra(BbsFatiePage.EXTRA_PATHS, paths);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ImageGridPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ImageGridPage");
		MobclickAgent.onPause(this);
	}

	private class ImageGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageItem item = dataList.get(position);
			if (convertView == null) {
				convertView = View.inflate(ImageGridPage.this, R.layout.item_image_grid, null);
			}
			ImageView iv = ViewHolder.get(convertView, R.id.iv_image_grid);
			ImageView check = ViewHolder.get(convertView, R.id.iv_image_grid_check);
			Glide.with(ImageGridPage.this).load(item.imagePath)
					.placeholder(R.drawable.default_background_1_1).into(iv);
			// Visibility is set on every bind so a recycled cell does not keep another item's
			// check mark.
			check.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
