/*
 * Feeds a GridView a fixed three-column grid of home-screen shortcuts. The constructor splits the
 * given width and height into cell sizes and sets the column count. getView then builds a fresh
 * icon-over-title cell for each position from the parallel titles and iconIds arrays.
 */
package com.valbeno.android.valbeno;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 首页功能九宫格: 3 x 3 cells, each an icon over its title, sized so the cells fill width x height.
 */
public class HomeAdapter extends BaseAdapter {
    private Context context;
    private int cellWidth;
    private int cellHeight;
    private String[] titles;
    private int[] iconIds;

    public HomeAdapter(Context context, GridView gv, int width, int height, String[] titles, int[] iconIds) {
        this.context = context;
        // Integer division drops remainders: width 1080 gives cells of 360, and height 1000 gives
        // 333, leaving 1 px unused.
        this.cellWidth = width / 3;
        this.cellHeight = height / 3;
        this.titles = titles;
        this.iconIds = iconIds;
        // The column count must stay 3 to match the split above.
        gv.setNumColumns(3);
    }

    public int getCount() {
        // titles drives the count, so iconIds needs at least as many entries or getView fails on
        // the icon lookup.
        return titles.length;
    }

    public Object getItem(int position) {
        return titles[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored; every call builds a new cell.
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellHeight));

        ImageView icon = new ImageView(context);
        icon.setImageResource(iconIds[position]);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 图标占去标题以外的高度
        cell.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        TextView title = new TextView(context);
        title.setText(titles[position]);
        title.setGravity(Gravity.CENTER);
        cell.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return cell;
    }
}
