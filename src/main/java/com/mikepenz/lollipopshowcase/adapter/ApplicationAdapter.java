package com.mikepenz.lollipopshowcase.adapter;

import com.mikepenz.lollipopshowcase.AdsActivity;
import com.mikepenz.lollipopshowcase.entity.Movie;

import java.util.List;

/**
 * The vertical list's adapter: a RecyclerViewAdapter with its own row layout, to which apps can
 * also be added.
 */
public class ApplicationAdapter extends RecyclerViewAdapter {

    public ApplicationAdapter(List<Movie> applications, int rowLayout, AdsActivity activity) {
        super(applications, rowLayout, activity);
    }

    /**
     * AdsActivity hands back the very list this adapter shows once its feed is requested: that
     * one is only shown again, not added twice.
     */
    public void addApplications(List<Movie> applications) {
        if (applications != this.applications) {
            this.applications.addAll(applications);
        }
        notifyDataSetChanged();
    }
}
