/*
 * Shows a CreditsFragment in the shared fragment container under an action bar titled "View
 * Credits", whose up button closes the screen. On first creation the launching intent's
 * key_message string is copied into the fragment arguments. After recreation the existing fragment
 * is found by its "fragment" tag instead of being rebuilt.
 */
package com.pelvetra.gero.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.pelvetra.gero.R;
import com.pelvetra.gero.ui.CreditsFragment;

public class CreditsActivity extends BaseActivity {

    private static String logTag = ".activity.CreditsActivity";

    private CreditsFragment creditsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle("View Credits");

        // Building only when there is no saved state keeps a second fragment from being placed
        // over the one the fragment manager restores.
        if(savedInstanceState == null) {
            creditsFragment = new CreditsFragment();
            Bundle args = new Bundle();
            args.putString("key_message", getIntent().getStringExtra("key_message"));
            creditsFragment.setArguments(args);
            android.support.v4.app.FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, creditsFragment, "fragment");
            transaction.commit();
        } else {
            creditsFragment = (CreditsFragment)this.getSupportFragmentManager().findFragmentByTag("fragment");
        }
    }

    @Override
    protected final boolean usesCtmService() {
        // Returns false, so this screen opts out of the CTM service.
        return false;
    }
  
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                success = true;
                break;

            default:
                // All other items go to the BaseActivity handling.
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }

}
