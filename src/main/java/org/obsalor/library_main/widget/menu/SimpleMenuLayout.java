package org.obsalor.library_main.widget.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridato.library_main.R;

import java.util.List;

import org.obsalor.library_main.activity.TopBarActvity;

/**
 * Bottom menu of a TopBarActvity: one item (icon and title) per MenuDataItem. A click holds the
 * item and reports it to the activity's onMenuClick(item view, index).
 */
public class SimpleMenuLayout extends LinearLayout {

    private List<MenuDataItem> mItems;

    public SimpleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setItemDataSets(List<MenuDataItem> items) {
        mItems = items;
        removeAllViews();
        int held = -1;
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            View item = LayoutInflater.from(getContext()).inflate(R.layout.base_menu_item, this, false);
            ((TextView) item.findViewById(R.id.base_menu_item_title)).setText(items.get(i).titleName);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hold(index);
                    ((TopBarActvity) getContext()).onMenuClick(v, index);
                }
            });
            addView(item);
            if (items.get(i).isDefaultHold) {
                held = i;
            }
        }
        hold(held);
    }

    private void hold(int index) {
        for (int i = 0; i < mItems.size(); i++) {
            paintItem(i, i == index);
        }
    }

    private void paintItem(int index, boolean held) {
        MenuDataItem data = mItems.get(index);
        View item = getChildAt(index);
        ((ImageView) item.findViewById(R.id.base_menu_item_icon))
                .setImageResource(held ? data.holdImagerRID : data.unHoldImagerRID);
        TextView title = (TextView) item.findViewById(R.id.base_menu_item_title);
        title.setTextColor(held ? data.holdTitleColor : getResources().getColor(R.color.base_menu_title));
    }

    public static class MenuDataItem {
        public String titleName;
        public int unHoldImagerRID;
        public int holdImagerRID;
        public int holdTitleColor;
        public boolean isDefaultHold;
    }
}
