/*
 * Shows a full-screen, swipeable gallery of images whose URLs, optional titles and start position
 * come from the host activity's intent. A page counter is kept in the form "n/total". When the
 * static bitmapMap list exists, the pager shows local files through FilePagerAdapter; otherwise it
 * shows URLs through UrlPagerAdapter. When op_r is set, a delete button returns the current
 * image's path or URL as the activity result under "delUri". While the fragment is visible the
 * image loader's load animation is off, and onStop turns it back on.
 */
package com.pridato.wanmao.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridato.wanmao.Activity.BaseActivity;
import com.pridato.wanmao.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.elnetra.utils.Adapter.BasePagerAdapter;
import org.elnetra.utils.common.CompressIamge;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.imageloader.ImageLoader;

import ru.truba.touchgallery.GalleryWidget.FilePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

/**
 * 浏览大图
 */
public class PictureDetailsFragment extends LoadingFragment {

    /**
     * Intent extra keys read from the host activity. The urls extra must be present, because
     * paddingPager and the counter use its length. Titles, when given, are indexed by page
     * position. Index defaults to 0 and hd defaults to true.
     */
    public static final String INTENT_KEY_TITLES = "titles";
    public static final String INTENT_KEY_URLS = "urls";
    public static final String INTENT_KEY_INDEXT = "index";
    public static final String INTENT_KEY_HD = "hd";
    public static final String INTENT_KEY_FACILITYID = "facilityID";
    public static final String INTENT_KEY_SHOW_OP_R = "op_r";
    
    private GalleryViewPager mViewPager;
    private TextView mTitle;
    private TextView mIndexTxt;
    
    private String[] titles;
    private String[] urls;
    private int index;
    
    private boolean HD = false;
    
    /**
     * Read in onCreateView before the superclass builds the view, and used to decide whether the
     * delete button is shown.
     */
    boolean op_r = false;
    public PictureDetailsFragment() {
        super(true);
    }
    
    /**
     * Static list of local file paths shared by every instance. Whether it is null or not chooses
     * file mode or URL mode for both the pager and the delete result. It stays set until onDestroy
     * clears it.
     */
    private static List<String> bitmapMap = null;

    
    /**
     * Lazily creates the shared list. Calling this at all switches the next paddingPager call to
     * FilePagerAdapter, even if no path is ever added.
     */
    public static List obtainBitmapPath(){
    	 if(bitmapMap == null)
    		 bitmapMap = new ArrayList<String>();
    	 return bitmapMap;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ((BaseActivity)getActivity()).hideTopBar();
        op_r = getActivity().getIntent().getBooleanExtra(INTENT_KEY_SHOW_OP_R, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onResume() {
    	// Turns the loader's load animation off while the gallery is visible; the matching onStop
    	// turns it back on.
    	ImageLoader.createImageLoader(getActivity()).configurationLoadAnimation(false);
    	super.onResume();
    }

    @Override
    public void onStop() {
    	ImageLoader.createImageLoader(getActivity()).configurationLoadAnimation(true);
    	super.onStop();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Clearing and nulling the shared list sends the next gallery back to URL mode.
    	if(bitmapMap!=null){
    		bitmapMap.clear();
    		bitmapMap=null;
    	}
    }
    
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_picturepreview, null);
        mViewPager = (GalleryViewPager) root.findViewById(R.id.picturepreview_viewPager);
        mTitle = (TextView) root.findViewById(R.id.picturepreview_title);
        // The title stays hidden unless a titles array is supplied.
        mTitle.setVisibility(View.GONE);
        mIndexTxt = (TextView) root.findViewById(R.id.picturepreview_index);
        
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // The total always comes from urls.length, in file mode as well. For example, page
                // position 2 of 5 URLs shows "3/5".
                paddingData(pos, urls.length);
                if(titles != null){
                    mTitle.setVisibility(View.VISIBLE);
                    mTitle.setText(titles[pos]);
                }
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        
        View back = root.findViewById(R.id.picturepreview_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        
        // The delete button is shown only when op_r is set. It returns the entry at the current
        // pager item: from bitmapMap in file mode, otherwise from urls.
        if(op_r){
            TextView del = (TextView) root.findViewById(R.id.picturepreview_del);
            del.setVisibility(View.VISIBLE);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    if(PictureDetailsFragment.bitmapMap!=null){
                    	intent.putExtra("delUri", bitmapMap.get(mViewPager.getCurrentItem()));
                    }else{
                    	intent.putExtra("delUri", urls[mViewPager.getCurrentItem()]);
                    }
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });
        }
        return root;
    }
    
    @Override
    protected void onCreateViewRequestData() {
        titles = getActivity().getIntent().getStringArrayExtra(INTENT_KEY_TITLES);
        urls = getActivity().getIntent().getStringArrayExtra(INTENT_KEY_URLS);
        index = getActivity().getIntent().getIntExtra(INTENT_KEY_INDEXT, 0);
        HD = getActivity().getIntent().getBooleanExtra(INTENT_KEY_HD, true);
        // Starting at page 0 means setCurrentItem does not change the page, so onPageSelected may
        // not run; the first title is therefore set here directly.
        if(index == 0 && titles != null){
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(titles[index]);
        }
        paddingPager();
    }
    
    
    
    private void paddingPager() {
    	  
      // Converts the urls array to a list for UrlPagerAdapter. This step needs urls to be
      // non-null, even in file mode.
      List<String> ul = new ArrayList<String>();
     Collections.addAll(ul, urls);
     
     	// File mode when the shared list exists, URL mode otherwise. Both modes jump to the
     	// requested start index.
     	if(bitmapMap==null){
    		UrlPagerAdapter adapter = new UrlPagerAdapter(getActivity(),ul);
    		mViewPager.setAdapter(adapter);
    		mViewPager.setCurrentItem(index);
    		}else{
    			FilePagerAdapter adapter = new FilePagerAdapter(getActivity(),bitmapMap);
    			mViewPager.setAdapter(adapter);
        		mViewPager.setCurrentItem(index);
    }
     	// Sets the counter for the start page directly, without waiting for a page-change event.
     	paddingData(index, urls.length);
    }
     
    private void paddingData(int pos, int allCount) {
        // Positions are zero-based and shown one-based. For example, pos 0 with 4 images gives
        // "1/4".
        mIndexTxt.setText((pos + 1) + "/" + allCount);
    }
    
    private class ImageViewPagerAdapter extends BasePagerAdapter {
        
        public ImageViewPagerAdapter(Context context, int count) {
            super(context, count);
        }

        @Override
        public View onInstantiateItem(ViewGroup container, int position) {
            
            View root = LayoutInflater.from(mContext).inflate(R.layout.viewpager_item_product, null );
            container.addView(root);
            
           
            ImageView view = (ImageView) root.findViewById(R.id.viewpager_item_product_imageview);
           
            if(bitmapMap!=null){
            	view.setImageBitmap(CompressIamge.compressImageFromFile(bitmapMap.get(position)));
			}
            return root;
        }
        @Override
        public void onDestroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
            if(bitmapMap==null){
            	 ImageLoader.createImageLoader(mContext).clearMemoryCache(urls[position]);
            }
           
           
        }
    }
}
