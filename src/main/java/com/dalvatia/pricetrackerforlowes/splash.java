/*
 * Shows a splash layout for one second and then opens the next screen based on the "adFree"
 * preference. When it is false or unset the screen is Ad_Purchase, and when it is true it is
 * MainNavigation. Either way the splash activity finishes, so back does not return to it.
 */
package com.dalvatia.pricetrackerforlowes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

public class splash extends AppCompatActivity
{
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //show splash screen for 1 second, then continue to the next screen
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                //open the purchase screen on the free version, otherwise the main screen
                if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adFree", false))
                {
                    Intent intent = new Intent(getApplicationContext(), Ad_Purchase.class);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 1000);
    }
}
