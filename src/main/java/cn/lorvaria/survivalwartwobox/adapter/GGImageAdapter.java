/*
 * Supplies the screenshot strip on an app's detail page. Each cell is a padded ImageView filled by
 * Universal Image Loader and then scaled to a third by a half of the given width. The constructor
 * drops null or empty urls and trims the rest, and adds a matching false entry to isfristshow for
 * each url kept. The two lists therefore share indexes, and getView depends on that. The static
 * helpers resize bitmaps and can be called without an adapter.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.lorvaria.survivalwartwobox.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用详情滚动图片adapter
 */

public class GGImageAdapter extends BaseAdapter {

    private final Context myContext;
    /**
     * Only the urls that passed the null and empty check, already trimmed. getCount and getView
     * index into this list, not into imgUrlString.
     */
    private final List<String> images = new ArrayList<String>();
    private final String[] imgUrlString;
    /**
     * Reference width, usually a screen or container width in pixels. With a width of 1080, each
     * image is scaled to 360 by 540.
     */
    private int width;
    /**
     * One flag per entry in images. Each flag becomes true after the first completed load at that
     * index.
     */
    private List<Boolean> isfristshow = new ArrayList<Boolean>();
    private int ownposition;

    public int getOwnposition() {
        return ownposition;
    }

    public void setOwnposition(int ownposition) {
        this.ownposition = ownposition;
    }

    public GGImageAdapter(Context context, String[] imageUrl, int width) {
        myContext = context;
        imgUrlString = imageUrl;
        for (int i = 0; i < imgUrlString.length; i++) {
            if (imgUrlString[i] != null && !imgUrlString[i].equals("")) {
                images.add(imgUrlString[i].trim());
                isfristshow.add(false);
            }
        }
        this.width = width;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a url, so callers get an Integer equal to the
        // argument.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int weizhi, View convertView, ViewGroup parent) {
        // Creates a new ImageView on every call and ignores convertView, so every bind starts a
        // new image load.
        final ImageView imageView = new ImageView(myContext);
        imageView.setPadding(10, 5, 10, 5);
        if (images.get(weizhi) != null) {
            ImageLoader.getInstance().loadImage(images.get(weizhi),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            imageView.setImageBitmap(zoomImg(loadedImage, width / 3, width / 2));
                            // notifyDataSetChanged rebuilds cells, and each rebuild starts a new
                            // load. Guarding it with the flag limits the refresh to one per image,
                            // so loads and refreshes cannot repeat without end.
                            if (!isfristshow.get(weizhi)) {
                                notifyDataSetChanged();
                                isfristshow.set(weizhi, true);
                            }

                        }
                    });

        }
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    /**
     * Scales x and y independently, so the aspect ratio is not kept. A 720 by 1080 bitmap with a
     * target of 360 by 540 gets a factor of 0.5 on both axes. The bitmap must be non-null.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return bm;
    }

    public static Bitmap decodeBitmap(Context context, int newWidth, int newHeight) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In bounds-only mode the decode fills outWidth and outHeight without allocating pixel
        // memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.app_detail_img_defalt);
        // 原始图片的大小
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // 求出需要缩小的比例
        int widthScale = (int) (Math.ceil((float) outWidth / (float) newWidth));
        int heightScale = (int) (Math.ceil((float) outHeight / (float) newHeight));
        // 只能取比例系数较大的那个作为需要缩小的比例
        if (widthScale > 1 && heightScale > 1) {
            if (widthScale > heightScale) {
                options.inSampleSize = widthScale;
            } else {
                options.inSampleSize = heightScale;
            }
        }
        options.inJustDecodeBounds = false;
        // The result is always exactly newWidth by newHeight, whatever the resource's own
        // proportions.
        return Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.app_detail_img_defalt),
                newWidth, newHeight, true);
    }
}
