/*
 * Builds a scrolling shop home screen from one server response. requestAv fetches the index data.
 * On a good reply, paddingAV clears the container and appends one section view per entry of the
 * "datas" array, picking the layout from that entry's "column" string. Sections include an
 * auto-scrolling banner, fixed image grids, a brand name strip tied to a ViewPager, a row of
 * images and a goods grid. Most taps go through homeOnclick, which maps a type and value to a
 * DetailActivity intent; the banner and the goods grid build the same intents inline.
 */
package com.pridato.wanmao.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.R;
import com.pridato.wanmao.adapter.HomeGirdAdapter;
import com.pridato.wanmao.adapter.HomeViewpagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.obsalor.library_main.GlobalVar;
import org.obsalor.library_main.widget.CursorViewPager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.ViewPagerAdapter;
import org.elnetra.utils.common.CursorPageChangeListener;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.common.MeasureHeightGirdView;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

/**
 * The home tab. It reloads its content each time it becomes visible again, and again when its view
 * is first created, so the sections always reflect the latest network reply.
 */
public class HomeFragment extends LoadingFragment {


	/**
	 * Vertical container inside the ScrollView that receives every section. It is emptied at the
	 * start of each render, so sections never pile up across reloads.
	 */
	LinearLayout mlayout;
	/**
	 * Last reply that passed both checks in requestAv (ret 200 and an empty error). paddingAV
	 * reads its "datas" array, so it must be set before paddingAV runs.
	 */
	JsonBaseBean mbeanAv;
	/**
	 * Every brand name TextView created by paddingAV. It collects entries from all brand sections
	 * and all renders until onDestroy clears it. clearTextiViewstats walks this list to reset
	 * colours before one name is highlighted.
	 */
	List<TextView> textviewlist = new ArrayList<>();

	public HomeFragment() {
		super(false);
	}


	/**
	 * Showing the fragment again (hidden becomes false) starts a fresh network request. Hiding it
	 * does nothing.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			requestAv();
		}
	}

	@Override
	public View onLoadingCreateView(
			LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// Inflated with no parent, so the ScrollView is returned as the fragment's root. mlayout
		// is looked up once here and reused by every later render.
		ScrollView mroot= (ScrollView) inflater.inflate(R.layout.fragment_home, null);
		mlayout= (LinearLayout) mroot.findViewById(R.id.home_layout);
		return mroot;
	}

	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		// First load. Later loads come only from onHiddenChanged.
		requestAv();
	}

	/**
	 * Sends the index request with the shared parameter map plus act=index. The reply is parsed
	 * into a JsonBaseBean, and CacheMode.ONLY_NETWORK requests a fresh network load for it.
	 */
	private void requestAv(){
		NetGetTask task=new NetGetTask(getActivity());
		Map<String,String> params= RequestObject.getParamsMap(getActivity());
		params.put("act","index");
		RequestObject ro=new RequestObject(getActivity(),
						"https://mobile.shop.example/index.php",params);
		task.doTask(ro, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
				// The task hands back the bean it was given, now filled from the response, so this
				// cast matches the new JsonBaseBean() passed to doTask.
				JsonBaseBean bean= (JsonBaseBean) transmitData.datas;
				// Replies whose ret is not 200 are dropped silently: no toast, no render, and
				// mbeanAv keeps its old value.
				if(bean.getRet()==200){
					// An empty error string marks success. Any other text is shown to the user as
					// a toast and the screen is left unchanged.
					if(bean.getError().equals("")){
						mbeanAv=bean;
						// The render happens only when loadingContent() returns true. mbeanAv is
						// stored either way, so the data is kept even when nothing is drawn.
						if(loadingContent()){
							paddingAV();
						}
					}else{
						ToastUtil.toast2_bottom(getActivity(), bean.getError());
					}
				}
			}
		}, SimpleTask.CacheMode.ONLY_NETWORK);
	}
	/**
	 * Sets every collected brand label back to black1. The brand click handler then paints only
	 * the tapped label red3, which gives a single highlighted name.
	 */
	private void clearTextiViewstats(){
		for(int i=0;i<textviewlist.size();i++){
			TextView textView=textviewlist.get(i);
			textView.setTextColor(getResources().getColor(R.color.black1));

		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the references to the brand TextViews built by this fragment, so the list does not
		// hold views after the fragment is destroyed.
		textviewlist.clear();
	}

	/**
	 * Renders mbeanAv into mlayout in the order of the "datas" array. Each entry's "column" value
	 * picks one branch. An entry whose column matches no branch adds nothing, so unknown section
	 * kinds are skipped without error.
	 */
	private void paddingAV(){
		// optJSONArray gives null rather than throwing when "datas" is not an array.
		JSONArray array=mbeanAv.getJsonData().optJSONArray("datas");
		// Clearing first makes a re-render replace the old sections instead of adding a second
		// copy below them.
		mlayout.removeAllViews();
		for(int i=0;i<array.length();i++){
			JSONObject object=array.optJSONObject(i);
			String column=object.optString("column");
			// Banner carousel. Each element of "item" supplies an image plus a type/data pair.
			// These are split into two parallel arrays with the same index, so the picture at
			// position j opens the target at position j.
			if("adv_list".equals(column)){
				JSONArray itemarray=object.optJSONArray("item");
				LinearLayout	item= (LinearLayout)LayoutInflater.from(getActivity()).
						inflate(R.layout.home_item_av, null);
				CursorViewPager mViewPager = (CursorViewPager) item.findViewById(R.id.fragment_main_view_pager);
				// Sets one cursor dot per banner item. For example, 3 items give 3 dots.
				mViewPager.setCursorCount(itemarray.length());
				String [] urls=new String[itemarray.length()];
				ViewPagerAdapter.GotoUri[] gotoUrls=new ViewPagerAdapter.GotoUri[itemarray.length()];
				for(int j=0;j<itemarray.length();j++){
					ViewPagerAdapter.GotoUri gotourl=new ViewPagerAdapter.GotoUri();
					gotourl.type=itemarray.optJSONObject(j).optString("type");
					gotourl.uri=itemarray.optJSONObject(j).optString("data");
					gotoUrls[j]=gotourl;
					// optString returns an empty string, not null, when a key is missing, so a
					// missing field gives an empty URL, type or data.
					urls[j]=itemarray.optJSONObject(j).optString("image");
				}
				mViewPager.startAutoScroll();
				mViewPager.setAdapter(new ViewPagerAdapter(getActivity(),
						urls, gotoUrls, new ViewPagerAdapter.ViewPagerItemOnClick() {
					@Override
					public void onClick(View v, int position, String type, String uri) {
						Intent intent=null;
						intent=new Intent(getActivity(),DetailActivity.class);
						if(type.equals("goods")){
							intent.putExtra("fragment_index", DetailActivity.FRAGMENT_GOOD_DETAILS);
							intent.putExtra("title", "商品详情");
							intent.putExtra("goods_id", uri);
							startActivity(intent);
						}else if(type.equals("url")){
							intent.putExtra("fragment_index", DetailActivity.FRAGMENT_WEBVIEW);
							intent.putExtra("title", "详情");
							intent.putExtra("url_id", uri);
							startActivity(intent);
						}else if(type.equals("keyword")){
							intent.putExtra("fragment_index", DetailActivity.FRAGMENT_SEARCH);
							intent.putExtra("title", "");
							intent.putExtra("keyword", uri);
							startActivity(intent);
						}else if(type.equals("special")){
							intent.putExtra("fragment_index", DetailActivity.FRAGMENT_GOOD_DETAILS);
							intent.putExtra("title", "商品详情");
							intent.putExtra("goods_id", uri);
							startActivity(intent);
						}
					}
				}));
				// Lets CursorPageChangeListener update the carousel's cursor as pages change.
				mViewPager.setOnPageChangeListener(new CursorPageChangeListener(mViewPager));

				mlayout.addView(item);
			}else if("category_a".equals(column)){
				JSONArray array1=object.optJSONArray("item");
				LinearLayout	itemlayout= (LinearLayout)LayoutInflater.from(getActivity()).
						inflate(R.layout.home_item_class, null);
				MeasureHeightGirdView girdView= (MeasureHeightGirdView) itemlayout.findViewById(R.id.home_gridview_c);
				HomeGirdAdapter adapter=new HomeGirdAdapter(getActivity(),array1);
				girdView.setAdapter(adapter);
				mlayout.addView(itemlayout);
			}else if("category_b".equals(column)){
				LinearLayout   itemlayout= (LinearLayout)LayoutInflater.from(getActivity()).
						inflate(R.layout.home_item_category_b, null);
				ImageView imageView1= (ImageView) itemlayout.findViewById(R.id.category_b_img1);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("square1_image"),imageView1,R.mipmap.logo);
				imageView1.setOnClickListener(new homeOnclick(object.optString("square1_type"),object.optString("square1_data")));
				ImageView imageView2= (ImageView) itemlayout.findViewById(R.id.category_b_img2);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("square2_image"),imageView2,R.mipmap.logo);
				imageView2.setOnClickListener(new homeOnclick(object.optString("square2_type"),object.optString("square2_data")));
				ImageView imageView3= (ImageView) itemlayout.findViewById(R.id.category_b_img3);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("square3_image"),imageView3,R.mipmap.logo);
				imageView3.setOnClickListener(new homeOnclick(object.optString("square3_type"),object.optString("square3_data")));
				ImageView imageView4= (ImageView) itemlayout.findViewById(R.id.category_b_img4);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("square4_image"),imageView4,R.mipmap.logo);
				imageView4.setOnClickListener(new homeOnclick(object.optString("square4_type"),object.optString("square4_data")));
				mlayout.addView(itemlayout);
			}else if("brand".equals(column)){
				JSONArray itemarray=object.optJSONArray("item");
				View itemlayout= LayoutInflater.from(getActivity()).inflate(R.layout.home_item_brand,null);
				final LinearLayout layout= (LinearLayout) itemlayout.findViewById(R.id.home_item_brand_layout);
				final ViewPager pager= (ViewPager) itemlayout.findViewById(R.id.home_viewpager);
				pager.setAdapter(new HomeViewpagerAdapter(getActivity(),itemarray));
				for(int j=0;j<itemarray.length();j++){
					String  name=itemarray.optJSONObject(j).optString("name");
					// Copied to a final local so the click listener below captures this loop's
					// index, not the loop variable.
					final int pos=j;
					final  TextView  textView=new TextView(getActivity());
					textView.setText(name);
					textView.setTextSize(18);
					textView.setTextColor(getResources().getColor(R.color.black1));
					// A "·" separator goes before every name except the first. Three brands give:
					// name0 · name1 · name2.
					if(j!=0){
						TextView postxt=new TextView(getActivity());
						postxt.setText("·");
						postxt.setTextSize(18);
						postxt.setPadding(10,0,10,0);
						postxt.setTextColor(getResources().getColor(R.color.black1));
						layout.addView(postxt);
					}else{
						// The first name starts highlighted because the pager opens on page 0.
						textView.setTextColor(getResources().getColor(R.color.red3));
					}
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Resets every collected label first, then highlights this one and
							// moves the pager to the matching page.
							clearTextiViewstats();
							textView.setTextColor(getResources().getColor(R.color.red3));
							pager.setCurrentItem(pos);
						}
					});
					layout.addView(textView);
					textviewlist.add(textView);
				}
				mlayout.addView(itemlayout);
			}else if("home_d".equals(column)){
				JSONArray itemarray=object.optJSONArray("item");
				View itemlayout= LayoutInflater.from(getActivity()).inflate(R.layout.home_item_d,null);
				LinearLayout layout= (LinearLayout) itemlayout.findViewById(R.id.home_item_d_layout);
				for(int j=0;j<itemarray.length();j++){
					JSONObject itemObject=itemarray.optJSONObject(j);
					ImageView imageView=creatImageItem();
					ImageLoader.createImageLoader(getActivity()).displayImage(itemObject.optString("image"),imageView,R.mipmap.logo);
					imageView.setOnClickListener(new homeOnclick(itemObject.optString("type"),itemObject.optString("data")));
					layout.addView(imageView);
				 }
				mlayout.addView(itemlayout);
			}else if("home_a".equals(column)){
				View itemlayout= LayoutInflater.from(getActivity()).inflate(R.layout.home_item_a,null);
				TextView textView= (TextView) itemlayout.findViewById(R.id.home_item_a_txt);
				textView.setText(object.optString("title"));
				ImageView imageView1= (ImageView) itemlayout.findViewById(R.id.home_item_a_image1);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("square1_image"), imageView1, R.mipmap.logo);
				imageView1.setOnClickListener(new homeOnclick(object.optString("square1_type"),object.optString("square1_data")));
				ImageView imageView2= (ImageView) itemlayout.findViewById(R.id.home_item_a_image2);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("square2_image"), imageView2, R.mipmap.logo);
				imageView2.setOnClickListener(new homeOnclick(object.optString("square2_type"),object.optString("square2_data")));
				ImageView imageView3= (ImageView) itemlayout.findViewById(R.id.home_item_a_image3);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("square3_image"), imageView3, R.mipmap.logo);
				imageView3.setOnClickListener(new homeOnclick(object.optString("square3_type"),object.optString("square3_data")));
				ImageView imageView4= (ImageView) itemlayout.findViewById(R.id.home_item_a_image4);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("square4_image"), imageView4, R.mipmap.logo);
				imageView4.setOnClickListener(new homeOnclick(object.optString("square4_type"),object.optString("square4_data")));
				ImageView imageView5= (ImageView) itemlayout.findViewById(R.id.home_item_a_image5);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("square5_image"), imageView5, R.mipmap.logo);
				imageView5.setOnClickListener(new homeOnclick(object.optString("square5_type"),object.optString("square5_data")));
				mlayout.addView(itemlayout);
			}else if("home_ad".equals(column)){
				View itemlayout= LayoutInflater.from(getActivity()).inflate(R.layout.home_item_ad,null);
				ImageView imageView1= (ImageView) itemlayout.findViewById(R.id.home_item_ad_image);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("image"), imageView1, R.mipmap.logo);
				imageView1.setOnClickListener(new homeOnclick(object.optString("type"),object.optString("data")));
				mlayout.addView(itemlayout);
			}else if("home_b".equals(column)){
				View itemlayout= LayoutInflater.from(getActivity()).inflate(R.layout.home_item_b,null);
				TextView textView= (TextView) itemlayout.findViewById(R.id.home_item_b_txt);
				textView.setText(object.optString("title"));
				ImageView imageView1= (ImageView) itemlayout.findViewById(R.id.home_item_b_image1);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("square1_image"), imageView1, R.mipmap.logo);
				imageView1.setOnClickListener(new homeOnclick(object.optString("square1_type"),object.optString("square1_data")));
				ImageView imageView2= (ImageView) itemlayout.findViewById(R.id.home_item_b_image2);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("square2_image"), imageView2, R.mipmap.logo);
				imageView2.setOnClickListener(new homeOnclick(object.optString("square2_type"),object.optString("square2_data")));
				ImageView imageView3= (ImageView) itemlayout.findViewById(R.id.home_item_b_image3);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("square3_image"), imageView3, R.mipmap.logo);
				imageView3.setOnClickListener(new homeOnclick(object.optString("square3_type"),object.optString("square3_data")));
				ImageView imageView4= (ImageView) itemlayout.findViewById(R.id.home_item_b_image4);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("square4_image"), imageView4, R.mipmap.logo);
				imageView4.setOnClickListener(new homeOnclick(object.optString("square4_type"),object.optString("square4_data")));
				mlayout.addView(itemlayout);
			}else if("home_c".equals(column)){
				View itemlayout= LayoutInflater.from(getActivity()).inflate(R.layout.home_item_c,null);
				TextView textView= (TextView) itemlayout.findViewById(R.id.home_item_c_txt);
				textView.setText(object.optString("title"));
				ImageView imageView1= (ImageView) itemlayout.findViewById(R.id.home_item_c_image1);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("square1_image"), imageView1, R.mipmap.logo);
				imageView1.setOnClickListener(new homeOnclick(object.optString("square1_type"),object.optString("square1_data")));
				ImageView imageView2= (ImageView) itemlayout.findViewById(R.id.home_item_c_image2);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("square2_image"), imageView2, R.mipmap.logo);
				imageView2.setOnClickListener(new homeOnclick(object.optString("square2_type"),object.optString("square2_data")));
				ImageView imageView3= (ImageView) itemlayout.findViewById(R.id.home_item_c_image3);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("square3_image"), imageView3, R.mipmap.logo);
				imageView3.setOnClickListener(new homeOnclick(object.optString("square3_type"),object.optString("square3_data")));
				ImageView imageView4= (ImageView) itemlayout.findViewById(R.id.home_item_c_image4);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("square4_image"), imageView4, R.mipmap.logo);
				imageView4.setOnClickListener(new homeOnclick(object.optString("square4_type"),object.optString("square4_data")));
				ImageView imageView5= (ImageView) itemlayout.findViewById(R.id.home_item_c_image5);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("square5_image"), imageView5, R.mipmap.logo);
				imageView5.setOnClickListener(new homeOnclick(object.optString("square5_type"),object.optString("square5_data")));
				ImageView imageView6= (ImageView) itemlayout.findViewById(R.id.home_item_c_image6);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("square6_image"), imageView6, R.mipmap.logo);
				imageView6.setOnClickListener(new homeOnclick(object.optString("square6_type"),object.optString("square6_data")));
				ImageView imageView7= (ImageView) itemlayout.findViewById(R.id.home_item_c_image7);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("square7_image"), imageView7, R.mipmap.logo);
				imageView7.setOnClickListener(new homeOnclick(object.optString("square7_type"),object.optString("square7_data")));
				mlayout.addView(itemlayout);
			}else if("goods_a".equals(column)){
				JSONArray array1=object.optJSONArray("item");
				View itemlayout= LayoutInflater.from(getActivity()).inflate(R.layout.home_item_goods_a,null);
				TextView textView= (TextView) itemlayout.findViewById(R.id.home_item_goods_a_txt);
				textView.setText(object.optString("title"));
				MeasureHeightGirdView gridView= (MeasureHeightGirdView) itemlayout.findViewById(R.id.home_gridview);
				gridView.setAdapter(new homeGridAdapter(array1));
				mlayout.addView(itemlayout);
			}
		}
	}
	/**
	 * Image view for the home_d row: 100dp wide, converted to pixels for the current screen, with
	 * height matching the parent and the picture stretched to fill that box with FIT_XY.
	 */
	private ImageView creatImageItem(){
		ImageView imageView=new ImageView(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(),100),ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}
	/**
	 * Adapter for the goods_a grid. It reads each cell straight from the JSON array by position,
	 * so the cell count is the array length.
	 */
	class homeGridAdapter extends BaseAdapter {
		JSONArray mdates;
		public homeGridAdapter(JSONArray mdates) {
			this.mdates=mdates;
		}

		@Override
		public int getCount() {
			return mdates.length();
		}

		@Override
		public Object getItem(int position) {
			// Cells are bound from mdates inside getView, so nothing is returned as the item.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			ViewHolder viewHolder_goods=null;
			// Standard view recycling: a new cell inflates the layout and stores its three child
			// views in a ViewHolder tag, and a reused cell reads them back from that tag.
			if(convertview==null){
				viewHolder_goods=new ViewHolder();
				convertview= LayoutInflater.from(getActivity()).inflate(R.layout.item_category_grid,null);
				viewHolder_goods.priceTxt=(TextView) convertview.findViewById(R.id.cate_price);
				viewHolder_goods.titleTxt=(TextView) convertview.findViewById(R.id.cate_name);
				viewHolder_goods.logo=(ImageView) convertview.findViewById(R.id.grid_image);
				convertview.setTag(viewHolder_goods);
			}else{
				viewHolder_goods=(ViewHolder) convertview.getTag();
			}
			// Image size is reset on every bind, whether the cell is new or recycled. Width is
			// half the screen minus 20dp. For example, with screenWidth 1080 and dip2px(20)
			// returning 60, w = 540 - 60 = 480.
			float w=GlobalVar.screenWidth/2-DensityUtil.dip2px(getActivity(),20);
			// Height equals width, so the product image is a square (480 by 480 in the example
			// above).
			float h=1*w;
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams((int)w,(int)h);
			viewHolder_goods.logo.setLayoutParams(layoutParams);
			// Final so the click listener below opens the goods_id of the item currently bound to
			// this cell. Recycled cells get a new listener on each bind.
			final  JSONObject object=mdates.optJSONObject(position);
			viewHolder_goods.titleTxt.setText(object.optString("goods_name"));
			viewHolder_goods.priceTxt.setText(object.optString("goods_promotion_price"));
			ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("goods_image"), viewHolder_goods.logo, R.mipmap.logo);

			// Every goods cell opens the goods detail screen and passes goods_id from this cell's
			// JSON object.
			convertview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),DetailActivity.class);
					intent.putExtra("fragment_index",DetailActivity.FRAGMENT_GOOD_DETAILS);
					intent.putExtra("title", "商品详情");
					intent.putExtra("goods_id",object.optString("goods_id"));
					startActivity(intent);
				}
			});
			return convertview;
		}

		/**
		 * Caches the cell's child views so findViewById runs only when a cell is first inflated.
		 */
		public final class ViewHolder{
			public TextView titleTxt;
			public TextView priceTxt;
			public ImageView logo;

		}
	}

	/**
	 * Shared tap handler for the square and image sections. It stores the type and its value, and
	 * on click builds the matching DetailActivity intent.
	 */
	class homeOnclick implements View.OnClickListener{
		String type,url;
		public homeOnclick(String type,String url){
			this.type=type;
			this.url=url;
		}
		@Override
		public void onClick(View v) {
			Log.e("=======",type+"  "+url);
			Intent intent=null;
			intent=new Intent(getActivity(),DetailActivity.class);
			// "goods" and "special" both open goods detail with the value as goods_id. "url" opens
			// the web view with url_id. "keyword" opens search with an empty title. Any other
			// type, including an empty one, starts nothing.
			if(type.equals("goods")){
				intent.putExtra("fragment_index",DetailActivity.FRAGMENT_GOOD_DETAILS);
				intent.putExtra("title", "商品详情");
				intent.putExtra("goods_id",url);
				startActivity(intent);
			}else if(type.equals("url")){
				intent.putExtra("fragment_index",DetailActivity.FRAGMENT_WEBVIEW);
				intent.putExtra("title", "详情");
				intent.putExtra("url_id",url);
				startActivity(intent);
			}else if(type.equals("keyword")){
				intent.putExtra("fragment_index",DetailActivity.FRAGMENT_SEARCH);
				intent.putExtra("title", "");
				intent.putExtra("keyword",url);
				startActivity(intent);
			}else if(type.equals("special")){
				intent.putExtra("fragment_index",DetailActivity.FRAGMENT_GOOD_DETAILS);
				intent.putExtra("title", "商品详情");
				intent.putExtra("goods_id",url);
				startActivity(intent);
			}
		}
	}
}
