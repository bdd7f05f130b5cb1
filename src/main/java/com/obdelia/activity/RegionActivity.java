/*
 * Shows a region picker: regions grouped under sorted section titles, with a "currently selected"
 * section first, section headers and dividers drawn by SegmentDecoration, and a side index bar for
 * jumping between sections. Data comes from AppStateManager.playlist, which is fetched through the
 * SDK first when empty. The current region is the title of the history item with a fixed key.
 * Tapping a region writes it into that item and into ThirdPartyHelper, then finishes. finish
 * compares the selected and original codes and, when they differ, posts a comma-joined catalog
 * string to the SDK and sets RESULT_OK.
 */
package com.obdelia.activity;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;
import com.obdelia.activity.adapter.RegionAdapter;
import com.obdelia.helper.AppStateManager;
import com.obdelia.helper.ThirdPartyHelper;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.letingsdk.parser.BaseParser;
import com.obdelia.module.ChannelGroup;
import com.obdelia.module.ChannelInfo;
import com.obdelia.parser.RegionParser;
import com.obdelia.widget.SegmentDecoration;
import com.obdelia.widget.SegmentIndexBar;
import com.obdelia.widget.TextDrawHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RegionActivity extends BaseActivity {

    private RecyclerView regionRecycler;
    private LinearLayoutManager layoutManager;
    private SegmentIndexBar indexBar;
    private TextView indicatorText;

    /**
     * List positions where a section starts; a header is drawn above each one.
     */
    private Set<Integer> sectionStarts;
    /**
     * Start position of each section in section order, parallel to sectionTitles, so entry i
     * belongs to title i.
     */
    private List<Integer> sectionPositions;
    private List<String> sectionTitles;
    /**
     * Flat row list for the adapter; row 0 is a placeholder that holds the current region name.
     */
    private List<ChannelGroup.Channel> regions;

    private Paint paint;
    private int sectionHeight, titleLeft, titleTextSize;
    private int dividerHeight;
    private int indexBarWidth, indexTextSize;

    /**
     * Both codes are set from the history item when the list is built and differ only after a tap;
     * if no item has the key, both stay empty.
     */
    String originalRegionCode = "";
    String selectedRegionCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region);
        findViewById(R.id.activity_region_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        regionRecycler = findViewById(R.id.activity_region_recycler);
        indexBar = findViewById(R.id.activity_region_index);
        indicatorText = findViewById(R.id.activity_region_indicator);

        loadRegionData();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);

        Resources resources = getResources();
        sectionHeight = resources.getDimensionPixelSize(R.dimen.dp28);
        titleLeft = resources.getDimensionPixelSize(R.dimen.dp13);
        titleTextSize = resources.getDimensionPixelSize(R.dimen.dp8);
        dividerHeight = resources.getDimensionPixelSize(R.dimen.dp1);

        indexBarWidth = resources.getDimensionPixelSize(R.dimen.dp13);
        indexTextSize = resources.getDimensionPixelSize(R.dimen.dp8);
    }

    private void loadRegionData() {
        // The region list is requested only when playlist is null or empty; otherwise the list is
        // built at once.
        if(AppStateManager.getInstance().playlist == null || AppStateManager.getInstance().playlist.isEmpty()) {

            ObdeliaSdk.getInstance().requestRegionAlpha(new RegionParser(), stateCallback);
        } else {
            buildRegionList();
        }
    }

    SdkTypes.OperationListener stateCallback = new SdkTypes.OperationListener() {
        @Override
        public void onResult(SdkTypes.ResultState result, int errid) {
            ObdeliaLog.logWithTag("newsapp", "test state:"+result);

            // The list is built whatever result state the request reports.
            buildRegionList();
        }
    };

    @Override
    public void finish() {
        // The catalog is posted only when the region changed; otherwise the screen closes without
        // setting a result.
        if (!selectedRegionCode.equals(originalRegionCode)) {
            StringBuilder s = new StringBuilder();
            for(ChannelInfo item : AppStateManager.getInstance().historyItems) {
                // Every history item gets status 1, including the skipped one.
                item.status = 1;
                if (!item.key.equals("com.obdelia.parser.catalog_id")) {
                    // The region item contributes its title and other items contribute their key,
                    // in history order; for keys a and b around a region titled R this gives
                    // "a,R,b,".
                    if (item.key.equals("29d6168ed172c09fc81d2d71d4ec0686")) {
                        s.append(item.title);
                    } else {
                        s.append(item.key);
                    }
                    s.append(",");
                }
            }

            // Drops the trailing comma, giving "a,R,b", or "" when nothing was added.
            String postContent = s.length() > 0 ? s.substring(0, s.length() - 1) : "";
            ObdeliaSdk.getInstance().setCatalog(new BaseParser(), postContent);
            setResult(RESULT_OK);
        }
        super.finish();
    }

    private void buildRegionList() {
        // Only the first item with the fixed key sets the current region.
        for (ChannelInfo item : AppStateManager.getInstance().historyItems) {
            if(item.key.equals("29d6168ed172c09fc81d2d71d4ec0686")) {
                selectedRegionCode = item.title;
                originalRegionCode = selectedRegionCode;
                break;
            }
        }

        List<ChannelGroup> regionGroups = AppStateManager.getInstance().playlist;
        // Keyed by group name, so when two groups share a name only the last one's channels are
        // kept.
        Map<String, List<ChannelGroup.Channel>> regionMap = new HashMap<>();
        for(ChannelGroup channelGroup : regionGroups) {
            List<ChannelGroup.Channel> channelList = channelGroup.channels;
            regionMap.put(channelGroup.groupName, channelList);
        }

        // The extra 1 is the "currently selected" section.
        int channelCount = 1 + regionMap.size();

        sectionTitles = new ArrayList<>(channelCount);
        sectionTitles.addAll(regionMap.keySet());
        // Titles are sorted before the current section is inserted at 0, so that section stays
        // first.
        Collections.sort(sectionTitles);
        sectionTitles.add(0, "当前选中");

        regions = new ArrayList<>();

        ChannelGroup.Channel region = new ChannelGroup.Channel();
        region.channelName = selectedRegionCode;
        regions.add(region);

        sectionStarts = new HashSet<>();
        sectionPositions = new ArrayList<>(channelCount);
        int index = 0;

        sectionStarts.add(index);
        sectionPositions.add(index);
        index += 1;

        // For groups A with 3 channels and B with 2, the starts are 0, 1 and 4, the positions are
        // [0, 1, 4], and regions holds 6 rows.
        for (int i = 1; i < channelCount; i++) {
            sectionStarts.add(index);
            sectionPositions.add(index);
            List<ChannelGroup.Channel> channels = regionMap.get(sectionTitles.get(i));
            index += channels.size();

            regions.addAll(channels);
        }

        layoutManager = new LinearLayoutManager(this);
        regionRecycler.setLayoutManager(layoutManager);
        regionRecycler.setAdapter(new RegionAdapter(this, regions, new RegionAdapter.OnRegionClickListener() {
            @Override
            public void onRegionClick(int index) {
                // The index is the row position in regions.
                ChannelGroup.Channel item = regions.get(index);
                for(ChannelInfo chInfo : AppStateManager.getInstance().historyItems) {
                    if(chInfo.key.equals("29d6168ed172c09fc81d2d71d4ec0686")) {
                        chInfo.title = item.channelName;
                        chInfo.url = item.channelId;
                        break;
                    }
                }
                selectedRegionCode = item.channelName;
                // finish then sees a changed code and posts the new catalog.
                ThirdPartyHelper.getInstance().setLocation(item);

                finish();
            }
        }));
        regionRecycler.addItemDecoration(new SegmentDecoration(decorationCallback));
        indexBar.setAdapter(indexBarCallback);
    }

    private SegmentIndexBar.IndexBarAdapter indexBarCallback = new SegmentIndexBar.IndexBarAdapter() {
        @Override
        public void onIndexSelected(int index) {
            // The indicator shows the first character of the touched section title.
            indicatorText.setText(sectionTitles.get(index).substring(0, 1));
            // Scrolls so the section's first row sits at the top.
            layoutManager.scrollToPositionWithOffset(sectionPositions.get(index), 0);
        }

        @Override
        public void onTouchStateChanged(boolean touching) {
            indicatorText.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getMinItemHeight() {
            return indexBarWidth;
        }

        @Override
        public int getItemCount() {
            return sectionTitles.size();
        }

        @Override
        public void drawHeader(Canvas canvas, int width, int height, int centerX, int centerY) {
            // Paints a translucent background behind the index bar.
            canvas.drawColor(0x40202020);
        }

        @Override
        public void drawItem(Canvas canvas, int index, int centerX, int centerY) {
            paint.setColor(0xff404040);
            paint.setTextSize(indexTextSize);
            TextDrawHelper.drawCenteredText(canvas, sectionTitles.get(index).substring(0, 1), centerX, centerY, paint);
        }
    };

    private SegmentDecoration.SegmentCallback decorationCallback = new SegmentDecoration.SegmentCallback() {

        @Override
        public boolean hasTopDecoration(int position) {
            // A header band is drawn above every section start.
            return sectionStarts.contains(position);
        }

        @Override
        public int getTopOffset() {
            return sectionHeight;
        }

        @Override
        public void drawTopDecoration(int position, Canvas canvas, int left, int top, int right, int bottom) {
            paint.setColor(0xfff5f5f5);
            canvas.drawRect(left, top, right, bottom, paint);

            paint.setColor(0xff919191);
            paint.setTextSize(titleTextSize);
            // Maps the row position back to its section so the matching title is drawn.
            int idx = sectionPositions.indexOf(position);
            // The title is drawn vertically centred in the header band.
            TextDrawHelper.drawLeftText(canvas, sectionTitles.get(idx), titleLeft, top + sectionHeight / 2, paint);
        }

        @Override
        public boolean hasBottomDecoration(int position) {
            // No divider goes after the last row, or after a row whose next row starts a section
            // and so gets a header.
            if (position + 1 == regions.size()) {
                return false;
            }

            return !sectionStarts.contains(position + 1);
        }

        @Override
        public int getBottomOffset() {
            return dividerHeight;
        }

        @Override
        public void drawBottomDecoration(int position, Canvas canvas, int left, int top, int right, int bottom) {
            paint.setColor(0xffd5d5d5);
            // The divider starts at titleLeft, so it lines up with the section titles and not with
            // the left edge.
            canvas.drawRect(titleLeft, top, right, bottom, paint);
        }
    };

}
