/*
 * Shows one content source's page: its title, round cover, intro, post and fan counts, a follow
 * toggle, and a paged list of its news items. The name, cover url and intro come from the
 * launching intent. The activity either reuses the catalog state PlaybackTracker already holds or
 * builds a new one and fetches the first page through the SDK. Each fetched page is merged into
 * sourceInfo.newsList, the list the adapter shows, and sourceInfo.page is moved on so the endless
 * scroll listener asks for the next page. A tracker listener passes playback state and progress
 * changes to the adapter, and the tracked source is cleared in onDestroy.
 */
package com.obdelia.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.obdelia.R;
import com.obdelia.activity.adapter.SourceNewsAdapter;
import com.obdelia.helper.AppStateManager;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.module.NewsItem;
import com.obdelia.parser.AttentionNewsParser;
import com.obdelia.store.PlaybackTracker;
import com.obdelia.widget.TextDrawHelper;
import com.obdelia.widget.page.EndlessRecyclerOnScrollListener;

import java.util.List;

public class SettingSourceActivity extends BaseActivity {
    private TextView titleView;
    private ImageView coverView;
    private TextView introView;
    private TextView postCountView;
    private TextView fanCountView;
    private TextView likeView;
    private TextView followButton;
    /**
     * Catalog state for this source, shared with PlaybackTracker; the adapter is built on its
     * newsList, so items merged into that list appear after a notify call.
     */
    private PlaybackTracker.CatalogState sourceInfo;
    /**
     * Filled only by the first page request; each later page uses its own parser.
     */
    private AttentionNewsParser pageData = new AttentionNewsParser();
    private SourceNewsAdapter adapter;
    /**
     * Local follow flag, read again from the SDK on every resume, so a toggle here lasts only
     * through the AppStateManager call.
     */
    private boolean isFollowed;
    private Paint paint;
    /**
     * Gap in pixels under the last item, twice the dp8 size, so the footer text drawn there has
     * room.
     */
    private int bottomSpace;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.activity_setting_source_back) {
                finish();
            } else if (id == R.id.activity_setting_source_state) {
                // The flag is flipped first and the fan count moved by one locally, so the number
                // changes without a new request; updateFanCount clamps a result below zero back to
                // zero.
                isFollowed = !isFollowed;
                if (isFollowed) {
                    sourceInfo.fansCount++;
                } else {
                    sourceInfo.fansCount--;
                }
                updateFanCount();
                AppStateManager.getInstance().setFollowed(sourceInfo.name, isFollowed);
                updateFollowButton();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("name");
        // The name is the key for both the tracker listener and the SDK request, so without it
        // nothing can load and the page closes.
        if (title == null) {
            Toast.makeText(this, "获取数据异常，请稍后重试", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        String cover = intent.getStringExtra("url");
        String desc = intent.getStringExtra("intro");
        // Registered before any view exists; both callbacks check adapter for null because it is
        // only created once the list has items.
        PlaybackTracker.attachListener(title, new PlaybackTracker.PlaybackListener() {
            @Override
            public void onStateChanged() {
                if (adapter != null) {
                    adapter.scheduleRefresh();
                }
            }

            @Override
            public void onProgressChanged(int i) {
                if (adapter != null) {
                    adapter.refreshPosition(i);
                }
            }
        });

        setContentView(R.layout.activity_setting_source);
        findViewById(R.id.activity_setting_source_back).setOnClickListener(clickListener);
        titleView = findViewById(R.id.activity_setting_source_title);
        titleView.setText(title);
        coverView = findViewById(R.id.activity_setting_source_cover);
        Glide.with(coverView).load(cover).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(coverView);
        introView = findViewById(R.id.activity_setting_source_intro);
        postCountView = findViewById(R.id.activity_setting_source_publish);
        fanCountView = findViewById(R.id.activity_setting_source_fans);
        likeView = findViewById(R.id.activity_setting_source_like);
        followButton = findViewById(R.id.activity_setting_source_state);
        followButton.setOnClickListener(clickListener);

        // When the tracker already holds a state, it is bound straight away with no first page
        // request.
        sourceInfo = PlaybackTracker.getCurrentSourceState();
        if (sourceInfo == null) {
            sourceInfo = new PlaybackTracker.CatalogState();
            sourceInfo.name = title;
            sourceInfo.coverUrl = cover;
            sourceInfo.intro = desc;
            // Saved before the request, so the tracker holds the same object that the callback
            // fills in.
            PlaybackTracker.saveCatalog(sourceInfo);

            //加载某栏目下的节目
            ObdeliaSdk.getInstance().requestSourceUrls(title, sourceInfo.page, pageData, new SdkTypes.OperationListener() {
                @Override
                public void onResult(SdkTypes.ResultState resultState, int errorCode) {
                    if (SdkTypes.ResultState.STATE_SUCCESS == resultState) {
                        //保存节目信息
                        PlaybackTracker.mergeNewsItems(sourceInfo.newsList, pageData.getTracks());
                        sourceInfo.intro = pageData.getIntro();

                        sourceInfo.publishCount = pageData.getPublish();
                        sourceInfo.publishText = pageData.getPublishVar();
                        sourceInfo.fansCount = pageData.getFens();
                        sourceInfo.fansText = pageData.getFensVar();
                        sourceInfo.likeCount = pageData.getLike();
                        sourceInfo.likeText = pageData.getLikeVar();

                        // The page counter moves on only when the list has items, so an empty
                        // result leaves the same page to be asked for again.
                        if (!sourceInfo.newsList.isEmpty()) {
                            sourceInfo.page++;
                        }
                        bindContent();
                    } else {
                        // On failure only the hint is shown; intro and counts stay unset.
                        findViewById(R.id.activity_setting_source_hint).setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            bindContent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The follow state comes from the SDK on each resume, replacing the local flag, and the
        // list is redrawn so playback changes made elsewhere show up.
        isFollowed = ObdeliaSdk.getInstance().isAttention(sourceInfo.name);
        updateFollowButton();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the tracker's current source when this page is destroyed.
        PlaybackTracker.clearSource();
    }

    private void updateFollowButton() {
        // Followed shows grey text on the followed background; not followed shows white text on
        // the follow background.
        if (isFollowed) {
            followButton.setText("已关注");
            followButton.setTextColor(0xFF9B9B9B);
            followButton.setBackgroundResource(R.drawable.publisher_followed_bg);
        } else {
            followButton.setText("关注 +");
            followButton.setTextColor(0xFFFFFFFF);
            followButton.setBackgroundResource(R.drawable.publisher_follow_bg);
        }
    }

    private void bindContent() {
        // The recycler and its paging listener are set up only when there are items; otherwise
        // just the hint is shown.
        if (!sourceInfo.newsList.isEmpty()) {
            setupRecycler();
        } else {
            findViewById(R.id.activity_setting_source_hint).setVisibility(View.VISIBLE);
        }

        introView.setText("简介：" + sourceInfo.intro);
        updatePostCount();
        updateFanCount();
    }

    private void setupRecycler() {
        Resources resource = getResources();
        RecyclerView recyclerView = findViewById(R.id.activity_setting_source_recycler);
        recyclerView.setVisibility(View.VISIBLE);
        // The dp8 size in pixels is both the footer text size and, doubled, the last item's gap;
        // at 16 px the gap is 32 px.
        final int margin = resource.getDimensionPixelSize(R.dimen.dp8);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTextSize(margin);
        paint.setColor(0xFF9B9B9B);
        bottomSpace = margin * 2;

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        final int h10dp = resource.getDimensionPixelSize(R.dimen.dp10);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Only the last adapter position gets bottomSpace; every other item gets the 10dp
                // gap.
                if (parent.getChildAdapterPosition(view) == sourceInfo.newsList.size() - 1) {
                    //预留一个空间给予文字
                    outRect.bottom = bottomSpace;
                } else {
                    outRect.bottom = h10dp;
                }
            }

            @Override
            public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDrawOver(c, parent, state);

                // Only the last attached child is checked, so the footer text appears only once
                // the final item is on screen. It is centred on that child's width and halfway
                // down the gap: right 720, left 0, bottom 1000 and bottomSpace 32 give x 360 and y
                // 1016.
                View v = parent.getChildAt(parent.getChildCount() - 1);
                if (parent.getChildAdapterPosition(v) == sourceInfo.newsList.size() - 1) {
                    TextDrawHelper.drawCenteredText(c, "只显示近7天的内容", (v.getRight() - v.getLeft()) / 2, v.getBottom() + bottomSpace / 2, paint);
                }
            }
        });
        // The adapter shows sourceInfo.newsList and is given the recycler and layout manager as
        // well.
        adapter = new SourceNewsAdapter(sourceInfo.newsList, recyclerView, layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(null) {
            @Override
            public void onLoadMore() {
                // A new parser per request keeps each page's results apart from those of the first
                // load.
                AttentionNewsParser parser = new AttentionNewsParser();
                //加载某栏目下的节目
                ObdeliaSdk.getInstance().requestSourceUrls(sourceInfo.name, sourceInfo.page, parser, new SdkTypes.OperationListener() {
                    @Override
                    public void onResult(SdkTypes.ResultState resultState, int errorCode) {
                        if (SdkTypes.ResultState.STATE_SUCCESS == resultState) {
                            List<NewsItem> tracks = parser.getTracks();
                            // Counts are updated on every success, even when the page has no
                            // items.
                            sourceInfo.publishCount = parser.getPublish();
                            sourceInfo.publishText = parser.getPublishVar();
                            updatePostCount();
                            sourceInfo.fansCount = parser.getFens();
                            sourceInfo.fansText = parser.getFensVar();
                            updateFanCount();
                            sourceInfo.likeCount = parser.getLike();
                            sourceInfo.likeText = parser.getLikeVar();
                            // An empty page leaves the page counter unchanged, so the next scroll
                            // to the end asks for the same page again.
                            if (!tracks.isEmpty()) {
                                PlaybackTracker.mergeNewsItems(sourceInfo.newsList, tracks);
                                adapter.notifyDataSetChanged();
                                sourceInfo.page++;
                            }
                        }
                    }
                });
            }

            @Override
            public void onScrolledDistance(int distance) {
            }
        });
    }

    private void updatePostCount() {
        // Under 10000 the raw number is shown, with negatives clamped to 0; from 10000 up the text
        // supplied with the page is shown instead. So 9999 shows as "9999", while 12000 shows
        // publishText.
        if (sourceInfo.publishCount < 10000) {
            if (sourceInfo.publishCount < 0) {
                sourceInfo.publishCount = 0;
            }
            postCountView.setText(Integer.toString(sourceInfo.publishCount));
        } else {
            postCountView.setText(sourceInfo.publishText);
        }
    }

    private void updateFanCount() {
        // Same rule for fans; the clamp matters after an unfollow takes a count of 0 down to -1,
        // which then shows as "0".
        if (sourceInfo.fansCount < 10000) {
            if (sourceInfo.fansCount < 0) {
                sourceInfo.fansCount = 0;
            }
            fanCountView.setText(Integer.toString(sourceInfo.fansCount));
        } else {
            fanCountView.setText(sourceInfo.fansText);
        }
    }
}
