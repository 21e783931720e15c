/*
 * Backs a list of coupons whose titles and codes sit in two parallel lists at matching positions.
 * getView shows a position's title and wires its button to store that title and code in shared
 * preferences, then open the couponCode activity, which reads them back. The row count comes from
 * the title list alone, so the code list needs at least as many entries.
 */
package com.dalvatia.pricetrackerforlowes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class couponAdapter extends BaseAdapter {
    private List<String> couponTitles;
    private List<String> couponCodes;
    private Context mContext;

    //Constructor to initialize values
    couponAdapter(Context context, List<String> couponTitles, List<String> couponCodes) {

        this.mContext = context;
        this.couponTitles = couponTitles;
        this.couponCodes = couponCodes;
    }

    @Override
    public int getCount() {

        return couponTitles.size();
    }

    @Override
    public Object getItem(int position) {

        return couponTitles.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView is reused as is; only a new row is inflated.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.coupon_list, null);

        }

        // Views are looked up on every call because no holder is kept on the row.
        TextView couponTitle = convertView.findViewById(R.id.couponTitle);
        Button couponBtn = convertView.findViewById(R.id.couponBtn);


        // Set the results into TextViews
        couponTitle.setText(couponTitles.get(position));


        // Listen for ListView Item Click
        couponBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

                // These keys must match what couponCode reads in onCreate.
                prefs.edit().putString("CouponCodeTitle", couponTitles.get(position)).apply();

                // Send all the information to couponCode Class
                prefs.edit().putString("CouponCode", couponCodes.get(position)).apply();

                Intent couponIntent = new Intent(mContext, couponCode.class);
                couponIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                // Started from the application context, which is why NEW_TASK is among the flags
                // above.
                mContext.getApplicationContext().startActivity(couponIntent);
            }
        });
        return convertView;
    }
}
