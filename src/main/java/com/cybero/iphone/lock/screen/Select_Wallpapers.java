/*
 * Shows the built-in wallpapers full screen in a ViewPager, with arrow buttons to step between
 * pages and a button that saves the chosen one. The adapter gets the array of image resources and
 * also serves as the pager's page transformer. Saving stores the current page index and a false
 * gallery_image flag in the default preferences, then closes the activity. A banner ad and an
 * interstitial are loaded on creation, and back shows the interstitial if one is ready before
 * finishing.
 */
package com.cybero.iphone.lock.screen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cybero.iphone.lock.screen.Adapter.WallzAdapter;

public class Select_Wallpapers extends AppCompatActivity {

    private WallzAdapter adapter;
    /**
     * Resource ids in pager order. The saved value is an index into this array, so reordering or
     * inserting entries changes which image a stored index selects.
     */
    private int[] wallpaperPreview;
    ImageView forwardbtn,backbtn;
    AppCompatButton set_as_wall;
    private ViewPager viewPager;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private InterstitialAd interstitialAd;
    private static String AD_UNIT_ID = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set on the window before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_select__wallpapers);
        initilize_ads();

        initilize();
    }

    private void initilize_ads(){

        final AdRequest adRequest = new AdRequest.Builder().build();
        final AdView mAdView = (AdView) findViewById(R.id.myadView);
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener(){
            public void onAdLoaded(){
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);


            }

            public void onAdFailedToLoad(int errorcode){
                super.onAdFailedToLoad(errorcode);
                mAdView.setVisibility(View.GONE);

            }

        });

        // Static, so every instance shares it; it is refreshed from the string resource on each
        // creation.
        AD_UNIT_ID = getResources().getString(R.string.interstitial);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AD_UNIT_ID);
        requestNewInterstitial();


    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);

    }

    private void initilize() {
        forwardbtn =(ImageView)findViewById(R.id.forwardbtn);
        backbtn=(ImageView)findViewById(R.id.backbtn);
        set_as_wall=(AppCompatButton)findViewById(R.id.set_wallpaper);

        viewPager = (ViewPager) findViewById(R.id.viewPager);





        forwardbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getItem can return one past the last page, or -1 on the first page; ViewPager
                // clamps the index to its range, so the arrows do nothing at the ends.
                viewPager.setCurrentItem(getItem(+1), true);

            }
        });
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(getItem(-1), true);

            }
        });

        wallpaperPreview = new int[]{
                R.mipmap.simplebg,

                R.mipmap.wall2,
                R.mipmap.wall3,
                R.mipmap.wall4,
                R.mipmap.wall5,
                R.mipmap.wall6,
                R.mipmap.wall7,
                R.mipmap.wall8,
                R.mipmap.wall9,
                R.mipmap.wall10,
                R.mipmap.wall11,
                R.mipmap.wall12,
                R.mipmap.wall13,
                R.mipmap.wall14,
                R.mipmap.wall15,
                R.mipmap.wall16,
                R.mipmap.wall17,
                R.mipmap.wall18

        };


        set_as_wall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(Select_Wallpapers.this, "Wallpaper sucessfully apply", Toast.LENGTH_LONG).show();

                // Index of the page showing, where 0 is the first entry of wallpaperPreview.
                int wallpaper_index=viewPager.getCurrentItem();

                sharedPreferences= PreferenceManager.getDefaultSharedPreferences(Select_Wallpapers.this);
                editor=sharedPreferences.edit();
                editor.putInt("wallpaper_positions",wallpaper_index);
                editor.putBoolean("gallery_image",false);
                // commit writes synchronously, so the values are stored before finish closes the
                // activity.
                editor.commit();
                finish();



            }
        });



        loading_into_adapter();
    }

    /**
     * Offset from the current page, with no bounds check here.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    private void loading_into_adapter() {

        adapter = new WallzAdapter(Select_Wallpapers.this, wallpaperPreview);

        viewPager.setAdapter(adapter);
        // Passing the adapter as the transformer means WallzAdapter implements
        // ViewPager.PageTransformer; false keeps the normal child drawing order.
        viewPager.setPageTransformer(false, adapter);
    }

    @Override
    public void onBackPressed() {

        // A ready interstitial is shown and the activity finishes from onAdClosed; otherwise it
        // finishes at once, and super.onBackPressed is never called.
        if(interstitialAd.isLoaded()){
            interstitialAd.show();

        }else{
            finish();
        }

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                finish();

            }
        });

    }
}
