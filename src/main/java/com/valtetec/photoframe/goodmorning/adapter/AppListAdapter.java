/*
 * Shows AppInfo entries in a RecyclerView as cards that show each entry's name and logo, with
 * Glide loading the logo. onCreateViewHolder inflates the row layout, the holder looks up its
 * views once, and onBindViewHolder fills them for each position. Tapping a card first checks the
 * network through AppConfig. It then opens the entry's link with ACTION_VIEW, trying a flagged
 * intent first and then a plain one, and shows a toast if neither can be handled.
 */
package com.valtetec.photoframe.goodmorning.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.valtetec.photoframe.goodmorning.AppConfig;
import com.valtetec.photoframe.goodmorning.R;
import com.valtetec.photoframe.goodmorning.model.AppInfo;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    /**
     * Held by reference, so the item count follows whatever the caller later puts in this list.
     */
    private List<AppInfo> apps;
    Context context;
    public class AppViewHolder extends RecyclerView.ViewHolder {
        public TextView appName;
        public ImageView logo;
        public CardView card;

        public AppViewHolder(View view) {
            super(view);
            appName = (TextView) view.findViewById(R.id.txt_appname_cut);
            logo = (ImageView) view.findViewById(R.id.img_logo_cut);
            card = (CardView) view.findViewById(R.id.main_card_cut);

        }
    }

    public AppListAdapter(Context context, List<AppInfo> apps) {
        this.apps = apps;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // Final so the anonymous click listener can capture it; the listener is set again on every
        // bind, so a recycled card opens the link of its current entry.
        final AppInfo app = apps.get(position);
        holder.appName.setText(app.getApp_name());
        Glide.with(context)
                .load(app.getApp_logo())
                .into(holder.logo);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network, no intent is tried and only the toast appears.
                if(AppConfig.isNetworkAvailable(context)) {
                    Uri uri = Uri.parse(app.getApp_link());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the opened activity out of the back stack once the user
                    // leaves it. NEW_DOCUMENT together with MULTIPLE_TASK starts it in a new task
                    // on each tap.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        context.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        // The retry sends the same Uri without flags. If no app takes it either,
                        // the user is told so.
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(app.getApp_link())));
                        } catch (ActivityNotFoundException e2) {
                            Toast.makeText(context, "No app can open this link", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else
                {
                    Toast.makeText(context, "No Internet Conection Available", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent so the parent's layout params are used, but not attached,
        // because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_data_list_row_cut, parent, false);
        return new AppViewHolder(itemView);
    }
}
