/*
 * Builds the watch list from stored preferences and schedules the periodic price check. rowItems
 * and adapter are static, so MainActivity can insert a row and refresh the list while this screen
 * exists. onCreate clears rowItems and refills it from the stored "watchListSKU" list, one RowItem
 * per SKU holding its image, name, latest price and rating. Tapping a row maps its position back
 * to a SKU through that same stored list and opens ItemPage; the (+) button opens MainActivity.
 */
package com.dalvatia.pricetrackerforlowes;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The watch list: one row per SKU of "watchListSKU", newest first. Tapping a row opens ItemPage,
 * the (+) button opens MainActivity to add an item. Opening it schedules the background price
 * check (MyJobService).
 */
public class MainNavigation extends AppCompatActivity
{
    /**
     * Job id given to JobScheduler for MyJobService; it must stay distinct from any other job the
     * app schedules.
     */
    static final int PRICE_CHECK_JOB_ID = 1;

    // MainActivity inserts a new item's row here and refreshes the adapter.
    static ArrayList<RowItem> rowItems = new ArrayList<>();

    /**
     * Holds no activity reference: each row is inflated with the parent's context, and a
     * convertView is reused whenever the list passes one back.
     */
    static BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return rowItems.size();
        }

        @Override
        public Object getItem(int position) {
            return rowItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, because the click handler needs nothing more.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item, parent, false);
            }
            RowItem item = rowItems.get(position);
            // Loads the image URL that was stored when the item was added; the photo drawable
            // shows while loading and when the load fails.
            RequestCreator creator = Picasso.get().load(item.getImageId());
            creator.placeholder(R.drawable.photo);
            creator.error(R.drawable.photo);
            creator.into((ImageView) convertView.findViewById(R.id.rowImage));
            ((TextView) convertView.findViewById(R.id.rowTitle)).setText(item.getTitle());
            ((TextView) convertView.findViewById(R.id.rowPrice)).setText(item.getPrice());
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_navigation);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Cleared first because the static list outlives the activity; without this, a recreated
        // screen would show every row twice.
        rowItems.clear();
        ArrayList<String> watchList = MyJobService.getArrayList(this, "watchListSKU");
        if (watchList != null) {
            for (String sku : watchList) {
                // Rating defaults to 0 when none was stored. The price comes from latestPrice on
                // that SKU's history, so an item with no history shows "$".
                rowItems.add(new RowItem(prefs.getString("itemImage" + sku, ""), prefs.getString("itemName" + sku, ""),
                        "$" + latestPrice(MyJobService.getArrayList(this, sku)), prefs.getFloat("itemRating" + sku, 0f)));
            }
        }

        ListView listView = findViewById(R.id.watchList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows stand in the order of the stored list, so the position gives the SKU.
                Intent intent = new Intent(getApplicationContext(), ItemPage.class);
                // The stored list is read again at click time, so the row position must still
                // match the order built in onCreate.
                intent.putExtra("SelectedItemPageSKU", MyJobService.getArrayList(MainNavigation.this, "watchListSKU").get(position));
                startActivity(intent);
            }
        });

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        // The same job id replaces an earlier schedule instead of adding a second job.
        JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        // Runs MyJobService about every six hours, whenever any network is available.
        scheduler.schedule(new JobInfo.Builder(PRICE_CHECK_JOB_ID, new ComponentName(this, MyJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(TimeUnit.HOURS.toMillis(6))
                .build());
    }

    // The price of the newest "dd/MM/yyyy,price" history entry, as MyJobService reads it.
    static String latestPrice(ArrayList<String> history)
    {
        // A null or empty history gives an empty string instead of an exception.
        if (history == null || history.isEmpty()) {
            return "";
        }
        String latest = history.get(history.size() - 1);
        // For "01/01/2020,20.0" this returns "20.0". An entry without a comma gives lastIndexOf
        // -1, so the whole entry comes back.
        return latest.substring(latest.lastIndexOf(",") + 1);
    }
}
