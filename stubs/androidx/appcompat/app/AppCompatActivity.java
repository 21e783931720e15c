// Stand-in for the androidx.appcompat AppCompatActivity class, over the framework android.app.Activity.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    /** Called when the toolbar's up (home) button is pressed; by default closes this screen. */
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the framework's home id is the up button; an app's own R.id.home is a different id.
        if (item.getItemId() == android.R.id.home) {
            return onSupportNavigateUp();
        }
        return super.onOptionsItemSelected(item);
    }
}
