/*
 * Checks the utils adapters on a plain activity. It covers JSON-backed rows with an appended page,
 * headers that are returned again when caching is off, a grid cell that shows a placeholder and
 * then fits a cached picture, banner headers above rows, and the banner pager's tap callback and
 * page removal. showList installs an adapter in a ListView as the content view and idles the main
 * looper so the rows are laid out. bean parses a JSON string into a JsonBaseBean. Each test builds
 * its own adapter subclass and fills rows through its hooks.
 */
package org.elnetra.utils.Adapter;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obsalor.library_main.GlobalVar;
import org.obsalor.library_main.widget.CursorViewPager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** L7: the adapters fill list rows, grid cells, banner headers and pager pages from the caller's data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdaptersTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private ListView showList(android.widget.ListAdapter adapter) {
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Without idling, no layout pass has run and the list would have no children to count.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String text(View row) {
        // simple_list_item_1 rows are themselves the TextView with id text1, so findViewById
        // returns the row itself.
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    private static JsonBaseBean bean(String json) {
        JsonBaseBean bean = new JsonBaseBean();
        bean.analysisJson(json);
        return bean;
    }

    @Test
    public void jsonRowsShowEachItemAndTheAppendedPage() {
        final JsonBaseBean page = bean("{\"code\":200,\"datas\":{\"goods\":[{\"name\":\"a\"},{\"name\":\"b\"}]}}");
        JsonBeanAdapter adapter = new JsonBeanAdapter(activity, page, android.R.layout.simple_list_item_1) {
            @Override
            public int getCount() {
                // The count is read from the same JSON array that rows are filled from, so
                // appending to that array grows the list.
                return mDatas.getJsonData().optJSONObject("datas").optJSONArray("goods").length();
            }

            @Override
            public void OnInitViewHolder(ViewHolder holder, View root) {
                holder.titleTxt = (TextView) root;
            }

            @Override
            public void OnPaddingItemData(ViewHolder holder, JsonBaseBean json, int position, View root, boolean isInitRoot) {
                holder.titleTxt.setText(json.getJsonData().optJSONObject("datas").optJSONArray("goods")
                        .optJSONObject(position).optString("name"));
            }
        };
        ListView list = showList(adapter);
        JSONArray next = bean("{\"datas\":{\"goods\":[{\"name\":\"c\"}]}}").getJsonData().optJSONObject("datas").optJSONArray("goods");
        // The new goods is appended into the page's own array. After notifyDataSetChanged the list
        // shows three rows, with "c" last.
        JsonBeanAdapter.addListJSONArray(page.getJsonData().optJSONObject("datas").optJSONArray("goods"), next);
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getChildCount());
        assertEquals("a", text(list.getChildAt(0)));
        assertEquals("c", text(list.getChildAt(2)));
    }

    @Test
    public void headerViewIsSetUpAgainWhenNotCached() {
        View header = new TextView(activity);
        LinearLayout parent = new LinearLayout(activity);
        TopLayoutAdapter<String> rows = new TopLayoutAdapter<String>(activity, Arrays.asList("a"), header,
                android.R.layout.simple_list_item_1, null) {
            { cache = false; }
            @Override public void OnInitTopViewHolder(ViewHolder holder, View convertView) { }
            @Override public void OnPaddingTopItemData(ViewHolder holder, Object data, int position) { }
            @Override public void OnInitViewHolder(ViewHolder holder, View convertView) { }
            @Override public void OnPaddingItemData(ViewHolder holder, String data, int position, View view, boolean isNewView) { }
        };
        // Position 0 returns the very header view on both calls, with no convertView supplied.
        assertSame(header, rows.getView(0, null, parent));
        assertSame(header, rows.getView(0, null, parent));
        JsonTopLayoutAdapter json = new JsonTopLayoutAdapter(activity, bean("{}"), header, android.R.layout.simple_list_item_1, null) {
            { cache = false; }
            @Override public int getCount() { return 1; }
            @Override public void OnInitTopViewHolder(ViewHolder holder, View root) { }
            @Override public void OnInitViewHolder(ViewHolder holder, View root) { }
            @Override public void OnPaddingItemData(ViewHolder holder, JsonBaseBean data, int position, View root, boolean isInitRoot) { }
            @Override public void OnPaddingTopItemData(ViewHolder holder, Object topData, int pos) { }
        };
        assertSame(header, json.getView(0, null, parent));
        assertSame(header, json.getView(0, null, parent));
    }

    @Test
    public void gridCellShowsTheCallersPlaceholderThenFitsThePictureToItsColumn() throws Exception {
        String url = "http://img.shop.example/a.png";
        ImageLoader loader = ImageLoader.createImageLoader(activity);
        // A 30×20 PNG is written to the file the loader maps this URL to, so the picture is found
        // there.
        loader.getFileForUrl(url).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(loader.getFileForUrl(url));
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Two columns over 320 px less 10 dp each: cells 150 px wide.
        SelfAdaptionGridAdapter<String> adapter = new SelfAdaptionGridAdapter<String>(activity, Arrays.asList(url),
                android.R.layout.activity_list_item, android.R.drawable.ic_menu_add, 320, 10, 2) {
            @Override
            public void OnInitViewHolder(ViewHolder holder, View root) {
                holder.logo = (ImageView) root.findViewById(android.R.id.icon);
            }

            @Override
            public String OnSelfPaddingItemData(ViewHolder holder, String data, int position) {
                return data;
            }
        };
        ImageView logo = (ImageView) adapter.getView(0, null, new LinearLayout(activity)).findViewById(android.R.id.icon);
        // Before the picture loads, the cell shows the placeholder passed to the constructor.
        // Drawables are compared by constant state, since each getDrawable returns a new instance.
        assertSame(activity.getDrawable(android.R.drawable.ic_menu_add).getConstantState(), logo.getDrawable().getConstantState());
        long end = System.currentTimeMillis() + 5000;
        // The picture is applied through the main looper, so the loop sleeps and drains the looper
        // until the width is set or five seconds pass.
        while (logo.getLayoutParams().width != 150 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(150, logo.getLayoutParams().width);
        // Scaling the 30×20 picture to the 150 px column keeps its ratio: 20 × 150 / 30 = 100.
        assertEquals(100, logo.getLayoutParams().height);
    }

    @Test
    public void bannersSitAboveTheRows() {
        // The static screen width is set before the adapter is built. The 225 px banner height
        // asserted below holds for this width.
        GlobalVar.screenWidth = 320;
        List<String> rows = Arrays.asList("a", "b");
        BannerAdapter<String> banner = new BannerAdapter<String>(activity, rows, android.R.layout.simple_list_item_1, new String[]{"", ""}) {
            @Override
            public void OnInitViewHolder(TopLayoutAdapter.ViewHolder holder, View view) {
            }

            @Override
            public void OnPaddingItemData(TopLayoutAdapter.ViewHolder holder, String data, int position, View view, boolean isNewView) {
                ((TextView) view).setText(data);
            }
        };
        ListView list = showList(banner);
        // Three children: the banner header and the two rows.
        assertEquals(3, list.getChildCount());
        CursorViewPager pager = (CursorViewPager) list.getChildAt(0).findViewById(com.pridato.library_main.R.id.banner_view_pager);
        // One cursor for each of the two image entries passed in.
        assertEquals(2, pager.getCursorCount());
        assertEquals(225, pager.getLayoutParams().height);
        assertEquals("a", text(list.getChildAt(1)));

        // With no images, the banner pager is given a height of 0. A count of 2 covers the header
        // and one row.
        JsonBannerAdapter empty = new JsonBannerAdapter(activity, bean("{\"datas\":[\"x\"]}"), android.R.layout.simple_list_item_1, new String[0]) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public void OnPaddingItemData(JsonTopLayoutAdapter.ViewHolder holder, JsonBaseBean data, int position, View root, boolean isInitRoot) {
                ((TextView) root).setText(data.getJsonData().optJSONArray("datas").optString(position));
            }
        };
        list = showList(empty);
        pager = (CursorViewPager) list.getChildAt(0).findViewById(com.pridato.library_main.R.id.banner_view_pager);
        assertEquals(0, pager.getLayoutParams().height);
        // The row under the header is filled from datas[0], so row positions passed to
        // OnPaddingItemData do not count the header.
        assertEquals("x", text(list.getChildAt(1)));
    }

    @Test
    public void bannerPageTapReportsItsTargetAndLeftPagesAreRemoved() {
        ViewPagerAdapter.GotoUri target = new ViewPagerAdapter.GotoUri();
        target.type = "goods";
        target.uri = "42";
        final String[] tapped = new String[1];
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new ViewPagerAdapter(activity, new String[]{""}, new ViewPagerAdapter.GotoUri[]{target},
                new ViewPagerAdapter.ViewPagerItemOnClick() {
                    @Override
                    public void onClick(View v, int pos, String type, String uri) {
                        // Position, type and uri are joined, so "0goods42" shows the tap on page 0
                        // reported its GotoUri's type and uri.
                        tapped[0] = pos + type + uri;
                    }
                }));
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        pager.getChildAt(0).findViewById(com.pridato.library_main.R.id.viewpager_item_imageview_effect).performClick();
        assertEquals("0goods42", tapped[0]);

        final int[] destroyed = {0};
        pager.setAdapter(new BasePagerAdapter(activity, 5) {
            @Override
            public View onInstantiateItem(ViewGroup container, int position) {
                View page = new TextView(activity);
                container.addView(page);
                return page;
            }

            @Override
            public void onDestroyItem(ViewGroup container, int position, Object object) {
                destroyed[0]++;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Jumping to page 3 with ViewPager's default of one page kept on each side keeps pages 2
        // to 4 and drops pages 0 and 1.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Two destroy calls for pages 0 and 1. The override only counts, so three remaining
        // children show that their views were removed elsewhere.
        assertEquals(2, destroyed[0]);
        assertEquals(3, pager.getChildCount());
    }
}
