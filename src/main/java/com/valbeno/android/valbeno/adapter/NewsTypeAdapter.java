package com.valbeno.android.valbeno.adapter;

/**
 * 新闻类别的适配器。NewsExhibitionActivity只把它声明为字段，从不创建或使用，所以这里没有成员。
 */
public class NewsTypeAdapter {
}
