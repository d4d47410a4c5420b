/*
 * Builds one ViewPager page per drawable id in the given array, inflating wallz_row and showing
 * that drawable in its image_preview. The same object is also the pager's page transformer, so
 * pages fade in place instead of sliding.
 */
package com.cybero.iphone.lock.screen.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cybero.iphone.lock.screen.R;

public class WallzAdapter extends PagerAdapter implements ViewPager.PageTransformer {
    Context mContext;
    LayoutInflater mInflater;
    int[] mResource;

    public  WallzAdapter(Context context, int[] resources){
        mContext =  context;

        mResource = resources;

        mInflater = (LayoutInflater)mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mResource.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated row itself as the page key, so a view matches its
        // key only by identity. The cast requires the root of wallz_row to be a RelativeLayout.
        return view==((RelativeLayout)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = null;
        try{
            itemView = mInflater.inflate(R.layout.wallz_row, container, false);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.image_preview);

            imageView.setImageResource(mResource[position]);

            container.addView(itemView);
        }catch (Exception e){
            e.printStackTrace();
        }catch (OutOfMemoryError w){

        }
        return itemView;
    }

    @Override
    public void transformPage(View view, float position){
        // position is the page's offset from the centred page, in page widths: 0 is centred, -1 is
        // fully off to the left and 1 is fully off to the right.
        if ((position<=-1)|(position>=1)){
            view.setTranslationX(view.getWidth()*position);
            view.setAlpha(0);
        }else if(position==0){
            view.setTranslationX(view.getWidth()*position);
            view.setAlpha(1);
        }else {
            // Moving by width times -position cancels the pager's own scroll, so a partly visible
            // page stays put and only fades. At position 0.25 on a 1000-pixel page it moves by
            // -250 and its alpha is 0.75.
            view.setTranslationX(view.getWidth()*-position);
            view.setAlpha(1 - Math.abs(position));
        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout)object);
    }
}
