/*
 * Builds the news and guides list page. After inflating the layout, it starts one background fetch
 * of the first page of 20 entries and adds one text row per entry when the result arrives. Tapping
 * a row pushes a web detail page for that entry onto HomePageView's page stack. That detail page's
 * back action pops the top page instead of calling this page's callback.
 */
package com.valnonor.sdk.homepage;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnonor.sdk.domain.GongLueResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

/**
 * 资讯攻略列表，点击一条打开它的详情页
 */
public class NewsPage {

    public static LinearLayout create(final Context context, final HamePageMessage callback) {
        LinearLayout page = (LinearLayout) LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "valnonor_news_page"), null);
        page.findViewById(MResource.getIdByName(context, "id", "news_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.sendMessage(false);
            }
        });
        final LinearLayout list = page.findViewById(MResource.getIdByName(context, "id", "news_list"));
        new AsyncTask<Void, Void, GongLueResult>() {
            @Override
            protected GongLueResult doInBackground(Void... voids) {
                try {
                    // Arguments are passed as strings: 20 entries per page, page 1. Any exception
                    // is turned into a null result.
                    return ApiClient.getInstance(context).getGongLue("20", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GongLueResult result) {
                // A failed fetch leaves the list empty and shows no message.
                if (result == null) {
                    return;
                }
                for (final GongLueResult.ListsBean item : result.getLists()) {
                    // Inflated with the list as parent but not attached, so the row gets the
                    // list's layout parameters and is added explicitly below.
                    TextView row = (TextView) LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "valnonor_news_item"), list, false);
                    // Row text is the tag in brackets followed by the title; for example, tag A
                    // and title B give "[A] B".
                    row.setText("[" + item.getTag() + "] " + item.getPost_title());
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HomePageView.addPage(WebDetailPage.create(context, new HamePageMessage() {
                                @Override
                                public void sendMessage(boolean b) {
                                    // The detail page closes itself by removing the top page,
                                    // whatever value b has.
                                    HomePageView.removeTopPage();
                                }
                            }, item.getUrl(), "资讯攻略"));
                        }
                    });
                    list.addView(row);
                }
            }
        }.execute();
        return page;
    }
}
