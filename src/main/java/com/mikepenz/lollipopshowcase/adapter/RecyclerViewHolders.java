/*
 * Holds the views of one grid cell, a title TextView and a Volley NetworkImageView, looked up once
 * from the item layout, plus the AdsActivity passed in. Binding code can then reach these views
 * without repeating the lookups.
 */
package com.mikepenz.lollipopshowcase.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.mikepenz.lollipopshowcase.AdsActivity;
import com.mikepenz.lollipopshowcase.R;

public class RecyclerViewHolders extends RecyclerView.ViewHolder  {

    public TextView appTitle;
    public NetworkImageView appThumbnail;

    AdsActivity activity;

    public RecyclerViewHolders(View itemView, AdsActivity activity) {
        super(itemView);

        appTitle = (TextView)itemView.findViewById(R.id.country_name);
        appThumbnail = (NetworkImageView) itemView.findViewById(R.id.country_photo);

        this.activity = activity;

    }


}
