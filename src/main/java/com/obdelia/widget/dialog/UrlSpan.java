/*
 * Clickable text span that draws in a fixed blue and, when tapped, opens WebViewActivity for its
 * URL.
 */
package com.obdelia.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.obdelia.activity.WebViewActivity;

public class UrlSpan extends ClickableSpan {
    private String url;

    UrlSpan(String url_) {
        url = url_;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        // super keeps the default link styling; only the color is replaced.
        ds.setColor(Color.parseColor("#108ee9"));
    }

    @Override
    public void onClick(@NonNull View v) {
        final Context context = v.getContext();
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        // Passes the URL under the key url and a fixed value of 60 under the key zoom.
        bundle.putString("url", url);
        bundle.putInt("zoom", 60);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }
}
