/*
 * Binds a list of Movie entries to RecyclerView cells. Each cell is inflated from the layout
 * chosen at construction and shows the title and a thumbnail fetched through AppController's image
 * loader. A tap calls openStorePage with that entry on the owning AdsActivity. The list is held by
 * reference, so the owner's later additions appear after a notify call, and clearApplications
 * empties the owner's list as well.
 */
package com.mikepenz.lollipopshowcase.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mikepenz.lollipopshowcase.AdsActivity;
import com.mikepenz.lollipopshowcase.AppController;
import com.mikepenz.lollipopshowcase.R;
import com.mikepenz.lollipopshowcase.entity.Movie;

import java.util.List;

/**
 * Shows the apps of the list it is given, a cell each, and opens an app's store page on a tap.
 * The list is shared with its owner, which fills it and then notifies this adapter.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolders> {

    protected final List<Movie> applications;
    private final int rowLayout;
    private final AdsActivity activity;

    /**
     * The public constructor uses the grid cell layout. The package-private one lets subclasses
     * such as ApplicationAdapter pass a different row layout.
     */
    public RecyclerViewAdapter(AdsActivity activity, List<Movie> applications) {
        this(applications, R.layout.grid_application, activity);
    }

    RecyclerViewAdapter(List<Movie> applications, int rowLayout, AdsActivity activity) {
        this.applications = applications;
        this.rowLayout = rowLayout;
        this.activity = activity;
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new RecyclerViewHolders(view, activity);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolders holder, int position) {
        // The entry is captured as final, so each click opens the entry bound to the cell at that
        // moment. Binding a recycled holder again installs a new listener for its new entry.
        final Movie movie = applications.get(position);
        holder.appTitle.setText(movie.getTitle());
        holder.appThumbnail.setImageUrl(movie.getThumbnailUrl(), AppController.getInstance().getImageLoader());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.activity.openStorePage(movie);
            }
        });
    }

    @Override
    public int getItemCount() {
        return applications.size();
    }

    public void clearApplications() {
        applications.clear();
        notifyDataSetChanged();
    }
}
