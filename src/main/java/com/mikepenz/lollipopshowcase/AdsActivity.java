/*
 * Shows two feeds of app entries, a vertical list and a three-column grid, each filled from a JSON
 * array fetched with Volley. Each AsyncTask clears its list, builds a JsonArrayRequest and queues
 * it from doInBackground, then returns. Volley later delivers the response on the main thread,
 * where the listener parses each object into a Movie, appends it to that task's list and notifies
 * the matching adapter. Both tasks use the same progress bar and list RecyclerView in their
 * onPostExecute. openStorePage opens a market link built from an entry's genre field.
 */
package com.mikepenz.lollipopshowcase;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.mikepenz.lollipopshowcase.adapter.ApplicationAdapter;
import com.mikepenz.lollipopshowcase.adapter.RecyclerViewAdapter;
import com.mikepenz.lollipopshowcase.entity.Movie;
import com.mikepenz.lollipopshowcase.util.UploadHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsActivity extends AppCompatActivity {
    private static final int DRAWER_ITEM_SWITCH = 1;
    private static final int DRAWER_ITEM_OPEN_SOURCE = 10;
    private static final String TAG = AdsActivity.class.getSimpleName();

    /**
     * Static, so it outlives a recreated activity; onCreate shows its progress again if it is
     * still running after a restore.
     */
    private static UploadHelper.UploadComponentInfoTask uploadComponentInfoTask = null;

    /**
     * Each feed must be a JSON array of objects with string fields "title", "image" and "genre".
     */
    private static final String url_list = "http://apps.example/services/applist.json";
    private static final String url_grid = "http://apps.example/services/appgrid.json";

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private ApplicationAdapter mAdapter;
    private GridLayoutManager gridLayoutManager;

    RecyclerViewAdapter rcAdapter;

    /**
     * These lists are passed to the adapters at construction, and both the tasks and the response
     * listeners change them.
     */
    private List<Movie> applicationList = new ArrayList<>();
    private List<Movie> gridApplicationList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 3 is the number of grid columns.
        gridLayoutManager = new GridLayoutManager(AdsActivity.this, 3);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);


        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setNestedScrollingEnabled(false);

        mAdapter = new ApplicationAdapter(applicationList, R.layout.row_application, this);
        mRecyclerView.setAdapter(mAdapter);


        RecyclerView rView = (RecyclerView) findViewById(R.id.recycler_view);
        // Tells the RecyclerView that content changes do not change its own size, so it can skip
        // re-measuring itself.
        rView.setHasFixedSize(true);

// use a grid layout manager
        rView.setLayoutManager(gridLayoutManager);

        rView.setNestedScrollingEnabled(false);

// create an empty adapter and add it to the recycler view
        rcAdapter = new RecyclerViewAdapter(AdsActivity.this, gridApplicationList);
        rView.setAdapter(rcAdapter);

        // execute() runs each task's onPreExecute at once on this thread, so the spinner is hidden
        // before it and shown by it.
        mProgressBar.setVisibility(View.INVISIBLE);
        new InitializeApplicationsTask().execute();
        new InitializeApplicationsTaskGrid().execute();

        if (savedInstanceState != null) {
            // if the upload task is still running show the progress dialog again
            if (uploadComponentInfoTask != null && uploadComponentInfoTask.isRunning) {
                uploadComponentInfoTask.showProgress(this);
            }
        }

        // This runs before either task's onPostExecute, because that callback is posted to the
        // main thread, which is still busy in onCreate; the list stays hidden until then.
        mRecyclerView.setVisibility(View.GONE);


    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onDestroy() {
        UploadHelper.getInstance(null, null).destroy();

        super.onDestroy();
    }


    public void openStorePage(Movie appInfo) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appInfo.getGenre()));
        startActivity(intent);

    }

    private class InitializeApplicationsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the adapter is emptied and the
            // spinner shown before any fetch starts.
            mAdapter.clearApplications();
            mProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Clearing first stops a new run from stacking entries on top of the last one.
            // publishProgress shows the spinner again through onProgressUpdate.
            applicationList.clear();
            publishProgress();

            JsonArrayRequest movieReq = new JsonArrayRequest(url_list,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {

                            // A missing or non-string field throws JSONException for that element
                            // only; it is logged and skipped, and the remaining elements still
                            // load.
                            for (int i = 0; i < response.length(); i++) {
                                try {

                                    JSONObject obj = response.getJSONObject(i);
                                    Movie movie = new Movie();
                                    movie.setTitle(obj.getString("title"));
                                    movie.setThumbnailUrl(obj.getString("image"));
                                    movie.setGenre(obj.getString("genre"));

                                    applicationList.add(movie);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            // The adapter is notified once, after the whole array has been parsed.
                            mAdapter.notifyDataSetChanged();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    // On a failed request the spinner is hidden and the list keeps whatever it
                    // had.
                    mProgressBar.setVisibility(View.INVISIBLE);

                }

            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(movieReq);

            return null;


        }


        @Override
        protected void onProgressUpdate(Void... values) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs as soon as doInBackground has queued the request, which can be before the
            // listener has added anything.
            mRecyclerView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
            mAdapter.addApplications(applicationList);
            super.onPostExecute(result);
        }
    }


    /**
     * Loads the grid feed into gridApplicationList, the list behind the grid adapter.
     */
    private class InitializeApplicationsTaskGrid extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

            // Unlike the list task, this does not show the spinner.
            rcAdapter.clearApplications();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            gridApplicationList.clear();

            JsonArrayRequest movieReq = new JsonArrayRequest(url_grid,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {

                            for (int i = 0; i < response.length(); i++) {
                                try {

                                    JSONObject obj = response.getJSONObject(i);
                                    Movie movie = new Movie();
                                    movie.setTitle(obj.getString("title"));
                                    movie.setThumbnailUrl(obj.getString("image"));
                                    movie.setGenre(obj.getString("genre"));

                                    gridApplicationList.add(movie);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            rcAdapter.notifyDataSetChanged();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error path here only logs; it does not touch the spinner.
                    VolleyLog.d(TAG, "Error: " + error.getMessage());


                }
            });
            AppController.getInstance().addToRequestQueue(movieReq);

            return null;


        }


        @Override
        protected void onPostExecute(Void result) {

            // Like the list task, this shows the list view, hides the spinner and hands
            // applicationList to mAdapter. The grid adapter is updated only by the listener's
            // notify call.
            mRecyclerView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
            mAdapter.addApplications(applicationList);
            super.onPostExecute(result);
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button; returning true marks the navigation
        // as handled.
        onBackPressed();
        return true;
    }
}
