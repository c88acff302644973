/*
 * Supplies an adapter view with square thumbnails, one for each image file path in the list it is
 * given. A new row view is inflated only when there is no view to recycle. Its image is sized from
 * the screen width, and its ImageView is kept in a ViewHolder stored as the view's tag. Each call
 * to getView then loads the file at that position into the holder's image with Glide.
 */
package com.valtetec.photoframe.goodmorning.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.valtetec.photoframe.goodmorning.AppConfig;
import com.valtetec.photoframe.goodmorning.R;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

    Activity activity;
    LayoutInflater inflater;
    ArrayList<String> imagePaths = new ArrayList<String>();
    private String currentPath;

    public AlbumAdapter(Activity activity,
                        ArrayList<String> imagePaths) {
        super();
        // The caller's list is stored by reference, so getCount and getView see any later changes
        // made to it.
        this.imagePaths = imagePaths;
        this.activity = activity;

        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object getItem(int position) {

        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        View view = convertView;
        // Only new views are sized and given a holder; a recycled view keeps the size and the tag
        // it got when it was first made.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.new_album_adapter_cut, null);

            holder.imageView = (ImageView) view
                    .findViewById(R.id.iv_myImage_cut);

            // Integer division: for a screen width of 1080 this gives 1080 / 4 - 5 = 265 for both
            // sides, so four thumbnails fit across with a small gap.
            holder.imageView.getLayoutParams().height = AppConfig
                    .getScreenWidth(activity) / 4 - 5;
            holder.imageView.getLayoutParams().width = AppConfig
                    .getScreenWidth(activity) / 4 - 5;

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        currentPath = imagePaths.get(position);


        // Glide loads on every bind, recycled views included, so the image always matches the
        // current position.
        Glide.with(activity).load(new File(currentPath)).into(holder.imageView);

        return view;
    }
}
