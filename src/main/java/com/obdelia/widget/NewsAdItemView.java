/*
 * Ad row in the news list: setData shows the poster, title and optional owner, then fires each
 * impression URL in pmList through ObdeliaSdk. A click first tries appUrl through
 * ThirdPartyHelper, fires the click URLs in cmList if that jump succeeded or an outUrl exists, and
 * opens outUrl in WebViewActivity only when no app jump happened. The static tint helpers recolour
 * the title of any NewsAdItemView from a play state or a type code and report whether the view was
 * one.
 */
package com.obdelia.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.obdelia.R;
import com.obdelia.activity.WebViewActivity;
import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.ThirdPartyHelper;
import com.obdelia.letingsdk.ObdeliaSdk;

public class NewsAdItemView extends FrameLayout {
    private TextView titleView, ownerView;
    private ImageView posterView;
    private com.obdelia.module.NewsItem newsItem;

    public NewsAdItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public NewsAdItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NewsAdItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setData(com.obdelia.module.NewsItem item){
        // A null item is ignored, leaving the previous content and newsItem in place.
        if(item != null){
            this.newsItem = item;
            Glide.with(getContext())
                    .load(item.image)
                    .into(posterView);
            titleView.setText(item.title);
            // An empty owner hides the view, so a recycled row does not keep the previous
            // owner.
            if(!TextUtils.isEmpty(item.owner)){
                ownerView.setVisibility(VISIBLE);
                ownerView.setText(item.owner);
            } else {
                ownerView.setVisibility(GONE);
            }

            //对于 impressionUrls 只需调用
            if(newsItem.pmList != null){
                // Requests go out on every setData call, so rebinding the same item sends them
                // again; a null callback is passed because no result is used.
                for (String action : newsItem.pmList){
                    ObdeliaSdk.getInstance().requestCommonUrl(action, null);
                }
            }
        }
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_news_ad_item, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = findViewById(R.id.view_news_ad_item_title);
        posterView = findViewById(R.id.view_news_ad_item_poster);
        ownerView = findViewById(R.id.view_news_ad_item_owner);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(newsItem != null){
                    // True only when an appUrl exists and the jump to it reported success.
                    boolean dfp = false;
                    if(!TextUtils.isEmpty(newsItem.appUrl)){
                        dfp = ThirdPartyHelper.jumpToThirdApp(getContext(), newsItem.appUrl);
                    }
                    //对于 clickUrls， 只需调用
                    if((dfp || !TextUtils.isEmpty(newsItem.outUrl)) && newsItem.cmList != null){
                        for (String action : newsItem.cmList){
                            ObdeliaSdk.getInstance().requestCommonUrl(action, null);
                        }
                    }
                    //若网页地址不为空，则打开网页
                    if(!dfp && !TextUtils.isEmpty(newsItem.outUrl)){
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra(HelperConstants.urlKey, newsItem.outUrl);
                        getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * State 1 gives red, 4 grey, any other black; returns false and changes nothing for null or
     * any other view type.
     */
    public static boolean tintTitleByState(View view, int state){
        if(view != null && view instanceof NewsAdItemView){
            TextView titleView = view.findViewById(R.id.view_news_ad_item_title);
            switch (state){
                case 1:
                    titleView.setTextColor(Color.parseColor("#DE3131"));
                    break;
                case 4:
                    titleView.setTextColor(Color.parseColor("#9B9B9B"));
                    break;
                default:
                    titleView.setTextColor(Color.parseColor("#000000"));
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Uses different codes from tintTitleByState: type 2 or 3 gives red, 1 grey, any other black.
     */
    public static boolean tintTitleByType(View view, int type){
        if(view != null && view instanceof NewsAdItemView){
            TextView titleView = view.findViewById(R.id.view_news_ad_item_title);
            switch (type){
                case 2:
                case 3:
                    titleView.setTextColor(Color.parseColor("#DE3131"));
                    break;
                case 1:
                    titleView.setTextColor(Color.parseColor("#9B9B9B"));
                    break;
                default:
                    titleView.setTextColor(Color.parseColor("#000000"));
                    break;
            }
            return true;
        }
        return false;
    }
}
