/*
 * Feeds a list view with news rows, each row built from one map in the supplied list. getView
 * inflates or reuses a row layout and sets the title. It then picks one of two layouts inside that
 * row. When the map holds a first thumbnail, the image row is shown and the intro row is hidden.
 * Otherwise the image row is hidden and the intro row shows the intro text, unless that text is
 * the placeholder 暂无.
 */
package com.valbeno.android.valbeno.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbeno.android.valbeno.R;

import java.util.ArrayList;
import java.util.Map;

public class NewsAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Static, so every NewsAdapter shares it, and each constructor call replaces it with one from
     * the newest activity.
     */
    private static LayoutInflater inflater = null;
    private Context mContext;
    private ArrayList<Map<String, Object>> data;
    private String[] images;

    /**
     * The list is kept by reference, so later edits to data change what getCount and getView see.
     */
    public NewsAdapter(Activity activity, Context activity_context, ArrayList<Map<String, Object>> data) {
        this.activity = activity;
        mContext = activity_context;
        this.data = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The row count follows the current size of the list, so it changes as soon as the list does.
     */
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, boxed as an Integer, not the map at that position; code that
     * needs the row's data must index the list itself.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // An offered recycled row is reused as is; a fresh one is inflated, with no parent, only
        // when none is offered.
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.item_news_demo, null);

        TextView newsItemText = (TextView) vi.findViewById(R.id.newsItemText); // 标题
        ImageView News_Pic1 = (ImageView) vi.findViewById(R.id.News_Pic1); // 缩略图1
        ImageView News_Pic2 = (ImageView) vi.findViewById(R.id.News_Pic2); // 缩略图2
        ImageView News_Pic3 = (ImageView) vi.findViewById(R.id.News_Pic3); // 缩略图3
        TextView newsItemIntro = (TextView) vi.findViewById(R.id.newsItemIntro); // 简介
        LinearLayout News_Intro = (LinearLayout) vi.findViewById(R.id.News_Intro); // 简介行
        LinearLayout Line_Image = (LinearLayout) vi.findViewById(R.id.Line_Image); // 图片行

        // Setting all values in listview
        Map<String, Object> news = data.get(position);
        // The title value must be non-null, since toString is called on it.
        newsItemText.setText(news.get("newsItemText").toString()); // 标题
        int info = 1; // 控制图片行显示，1不显示，2（有缩略图1）显示图片行

        // A present first thumbnail must be a Bitmap; the cast throws ClassCastException for any
        // other value.
        if (news.get("newsPic1") != null && news.get("newsPic1") != "") { // 缩略图1
            Line_Image.setVisibility(View.VISIBLE); // 显示图片行
            info = 2; // 控制图片行显示
            News_Pic1.setImageBitmap((Bitmap) news.get("newsPic1"));
        } else {
            Line_Image.setVisibility(View.GONE); // 不显示图片行
        }
        // Clearing the image matters because the row may be recycled: without it, a map with no
        // second thumbnail would still show the image from the row this view showed last.
        if (news.get("newsPic2") != null && news.get("newsPic2") != "") { // 缩略图2
            News_Pic2.setImageBitmap((Bitmap) news.get("newsPic2"));
        } else {
            News_Pic2.setImageDrawable(null);
        }
        if (news.get("newsPic3") != null && news.get("newsPic3") != "") { // 缩略图3
            News_Pic3.setImageBitmap((Bitmap) news.get("newsPic3"));
        } else {
            News_Pic3.setImageDrawable(null);
        }

        // Trace: a map with only newsPic2 set leaves info at 1, so its image row stays hidden and
        // the second thumbnail, though loaded, is not seen.
        if (info == 1) { // 无缩略图1时不显示图片行
            Line_Image.setVisibility(View.GONE); // 不显示图片行
            News_Intro.setVisibility(View.VISIBLE); // 显示简介行
            System.out.println("。。。。。。。"+news.get("newsIntro"));
            // newsIntro must be non-null on this path, since equals is called on it; a value equal
            // to 暂无 hides the intro row entirely.
            if (news.get("newsIntro") != "暂无" && !news.get("newsIntro").equals("暂无")) {
                newsItemIntro.setText(news.get("newsIntro").toString()); // 简介
            } else{
                News_Intro.setVisibility(View.GONE); // 不显示简介行
                System.out.println("。。。。。。。");
            }
        } else {
            // With a first thumbnail present, the intro is never shown, whatever its text.
            News_Intro.setVisibility(View.GONE); // 不显示简介行
        }

        return vi;
    }

}
