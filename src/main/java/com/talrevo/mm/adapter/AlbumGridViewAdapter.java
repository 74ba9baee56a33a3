/*
 * Fills a photo-album grid with square tiles: one per picture, up to eight, plus a trailing add
 * tile that runs the upload listener while fewer than eight pictures exist. Tapping a photo opens
 * a zoom viewer over the whole url array. A long press asks for confirmation, then deletes the
 * picture on the server and removes it locally on success. The url array is kept in step with the
 * picture list by rebuilding it in the constructor and in every notifyDataSetChanged call.
 */
package com.talrevo.mm.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.R;
import com.talrevo.mm.bean.AlbumPicture;
import com.talrevo.mm.remote.RestRequestCallback;
import com.talrevo.mm.remote.UserService;
import com.talrevo.mm.util.ImageUtil;
import com.talrevo.mm.util.PixelUtil;

import java.io.IOException;
import java.util.List;

import uk.co.senab.photoview.activity.MultiPhotoZoomViewActivity;

public class AlbumGridViewAdapter extends BaseAdapter {

    private Context mContext;

    private WindowManager windowManager;


    private List<AlbumPicture> imgUrls;

    /**
     * Tile side in pixels: the screen width minus five 10dp gaps, split over four columns. For a
     * 1080 px screen where 10dp is 30 px, (1080 - 150) / 4 gives 232.
     */
    private int width;

    /**
     * Urls passed to the zoom viewer; rebuilt whenever the list changes so their indices match
     * grid positions.
     */
    private String[] images;

    private View.OnClickListener uploaderListener;

    private int fullWidth;

    private int fullHeith;

    public AlbumGridViewAdapter(Context mContext, WindowManager windowManager, List<AlbumPicture> imgUrls, View.OnClickListener uploaderListener) {
        super();
        this.mContext = mContext;
        this.windowManager = windowManager;
        this.imgUrls = imgUrls;
        this.uploaderListener = uploaderListener;

        DisplayMetrics dm = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getMetrics(dm);
        width = (dm.widthPixels - PixelUtil.dp2Px(mContext, 10) * 5) / 4;
        fullWidth = dm.widthPixels;
        fullHeith = dm.heightPixels;
        images = new String[imgUrls.size()];
        for (int i = 0; i < images.length; i++) {
            images[i] = imgUrls.get(i).getUrl();
        }

    }

    @Override
    public int getCount() {
        // Caps the grid at eight cells. With 3 pictures it returns 4 (three photos and the add
        // tile); with 8 or more it returns 8 and no add tile shows.
        return imgUrls.size() < 8 ? imgUrls.size() + 1 : 8;
    }

    @Override
    public Object getItem(int position) {
        // The add tile's position returns null, since it has no picture.
        return position < imgUrls.size() ? imgUrls.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding before super.notifyDataSetChanged means the grid redraws with an array that
        // matches the current list.
        images = new String[imgUrls.size()];
        for (int i = 0; i < images.length; i++) {
            images[i] = imgUrls.get(i).getUrl();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh ImageView is made on every call, and convertView is not reused.
        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
        if (position < imgUrls.size()) {
            ImageUtil.loadImage(mContext, imgUrls.get(position).getUrl(), R.drawable.image_place_hoder, imageView);
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.delete_photo))
                            .setMessage(mContext.getString(R.string.delete_photo_confirm))
                            .setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setPositiveButton(mContext.getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The picture is fetched by the position captured at getView
                                    // time, and on success it is removed by identity, not by
                                    // index.
                                    final AlbumPicture picture = imgUrls.get(position);
                                    UserService.deletePicture(Long.toString(picture.getPicId()), new RestRequestCallback() {
                                        @Override
                                        public void onFailure(IOException e) {
                                            Toast.makeText(mContext, mContext.getString(R.string.delete_photo) + mContext.getString(R.string.failure), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            imgUrls.remove(picture);
                                            AlbumGridViewAdapter.this.notifyDataSetChanged();
                                            Toast.makeText(mContext, mContext.getString(R.string.delete_photo) + mContext.getString(R.string.success), Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            }).create().show();
                    return true;
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看详情
                    Intent intent = new Intent(mContext, MultiPhotoZoomViewActivity.class);
                    // The viewer receives the tapped position together with the full url array, so
                    // the position indexes into images.
                    intent.putExtra("selectPosition", position);
                    intent.putExtra("images",
                            images);
                    mContext.startActivity(intent);

                }
            });

        } else {
            imageView.setImageResource(R.drawable.selector_add_photo);
            imageView.setOnClickListener(uploaderListener);
        }


        return imageView;
    }

    public Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // Scales each axis separately, so the aspect ratio is not kept: a 200 x 100 bitmap
            // resized to 100 x 100 gets factors 0.5 and 1.0. A null bitmap returns null.
            float scaleWidth = ((float) width) / w;
            float scaleHeight = ((float) height) / h;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            return resizeBitmap;
        }
        return null;
    }

}
