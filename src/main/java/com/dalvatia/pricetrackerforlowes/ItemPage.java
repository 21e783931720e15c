/*
 * Shows one watched item, chosen by the SKU in the "SelectedItemPageSKU" extra, using only stored
 * preferences: the image, name, latest price, full price history and trend arrow. The alert price
 * field and the two notification switches write to their per-SKU keys as soon as they change, so
 * there is no save step. Navigating up returns to MainNavigation and closes this page.
 */
package com.dalvatia.pricetrackerforlowes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

/**
 * One watched item, chosen by the extra "SelectedItemPageSKU", shown from the prefs that
 * MainActivity and MyJobService write. The alert price and the two notification switches are
 * saved under the keys MyJobService reads.
 */
public class ItemPage extends AppCompatActivity
{
    String sku;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_page);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sku = getIntent().getStringExtra("SelectedItemPageSKU");

        // A missing image key gives an empty URL; the photo drawable covers both the loading time
        // and a failed load.
        RequestCreator creator = Picasso.get().load(prefs.getString("itemImage" + sku, ""));
        creator.placeholder(R.drawable.photo);
        creator.error(R.drawable.photo);
        creator.into((ImageView) findViewById(R.id.itemImage));
        ((TextView) findViewById(R.id.itemName)).setText(prefs.getString("itemName" + sku, ""));
        ((TextView) findViewById(R.id.itemSku)).setText("SKU: " + sku);

        // Null when nothing is stored for this SKU; latestPrice then returns an empty string and
        // the price reads just "$".
        ArrayList<String> history = MyJobService.getArrayList(this, sku);
        ((TextView) findViewById(R.id.itemPrice)).setText("$" + MainNavigation.latestPrice(history));
        StringBuilder historyText = new StringBuilder();
        if (history != null) {
            for (String entry : history) {
                // Each stored entry is "date,price", so "01/01/2020,20.0" becomes "01/01/2020
                // $20.0"; trim then removes the final newline.
                historyText.append(entry.replace(",", "  $")).append('\n');
            }
        }
        ((TextView) findViewById(R.id.priceHistory)).setText(historyText.toString().trim());

        ImageView trendIcon = findViewById(R.id.trendIcon);
        // Any value other than the two arrow names clears the icon, and that includes the "NoIcon"
        // default.
        String trend = prefs.getString("PriceUpDownIcon" + sku, "NoIcon");
        if (trend.equals("PriceDownArrow")) {
            trendIcon.setImageResource(R.drawable.price_down_arrow);
        } else if (trend.equals("PriceUpArrow")) {
            trendIcon.setImageResource(R.drawable.price_up_arrow);
        } else {
            trendIcon.setImageDrawable(null);
        }

        EditText alertPrice = findViewById(R.id.alertPrice);
        // The stored value is filled in before the watcher is attached, so loading it does not
        // write it back.
        alertPrice.setText(prefs.getString("AlertPrice" + sku, ""));
        alertPrice.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Runs on every edit and stores the raw text, including empty text, without
                // checking that it is a number.
                prefs.edit().putString("AlertPrice" + sku, s.toString()).apply();
            }
        });

        bindSwitch((Switch) findViewById(R.id.reducedSwitch), "ReducedPriceNotificationSwitch" + sku, prefs);
        bindSwitch((Switch) findViewById(R.id.alertSwitch), "AlertNotificationSwitch" + sku, prefs);
    }

    private void bindSwitch(Switch view, final String key, final SharedPreferences prefs)
    {
        // Both switches default to on when they have never been set. The state is applied before
        // the listener exists, so showing it writes nothing.
        view.setChecked(prefs.getBoolean(key, true));
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean(key, isChecked).apply();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
        // REORDER_TO_FRONT brings an existing watch list forward instead of stacking a new one;
        // finish then drops this page.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
        return true;
    }
}
