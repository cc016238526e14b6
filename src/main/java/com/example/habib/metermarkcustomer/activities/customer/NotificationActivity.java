/*
 * Shows the notification screen: a toolbar with a back arrow and two swipeable tabs, each an
 * InfoNotificationFragment built with index 0 (info) or 1 (feedback). onCreate sets the layout
 * first, then the toolbar, then the tabs, because both setup steps look up views in that layout.
 * When the launching intent carries "intentType" equal to 1, it also pops an alert built from its
 * "title" and "body" extras. Both the system back press and the toolbar home arrow leave through
 * onBackPressed with the same slide animation.
 */
package com.example.habib.metermarkcustomer.activities.customer;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.example.habib.metermarkcustomer.R;
import com.example.habib.metermarkcustomer.adapters.TabAdapter;
import com.example.habib.metermarkcustomer.appUtils.AppUtils;
import com.example.habib.metermarkcustomer.fragments.InfoNotificationFragment;
import com.google.android.material.tabs.TabLayout;

public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initToolbar();
        setTabs();

        // The default of -1 means an intent without this extra never shows the alert.
        if(getIntent().getIntExtra("intentType",-1) == 1){
            AppUtils.showAlertBox(this,getIntent().getStringExtra("title"),getIntent().getStringExtra("body"));
        }
    }

    //initiate toolbar
    public void initToolbar(){
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar is only usable once setSupportActionBar has run on the line above.
        getSupportActionBar().setTitle(getString(R.string.notification));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    //set up tabs
    public void setTabs(){
        ViewPager viewPager = findViewById(R.id.viewPagerAbout);
        TabLayout tabLayout = findViewById(R.id.tabLayoutAbout);

        TabAdapter tabAdapter = new TabAdapter(getSupportFragmentManager());
        tabAdapter.addFragment(InfoNotificationFragment.newInstance(0),getString(R.string.info));
        tabAdapter.addFragment(InfoNotificationFragment.newInstance(1),getString(R.string.feedback));

        viewPager.setAdapter(tabAdapter);
        tabAdapter.notifyDataSetChanged();
        // The tab strip is built from the pager's adapter, so the adapter must be attached before
        // this call.
        tabLayout.setupWithViewPager(viewPager);


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide animation replaces the default transition for the
        // finishing activity.
        overridePendingTransition(R.anim.slide_out_right,R.anim.slide_in_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in initToolbar reports this id, so it behaves like the back key.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
