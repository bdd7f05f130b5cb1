/*
 * Lists timer durations in minutes as selectable rows, marks one selected row with an icon, and
 * can show a running countdown next to the selected duration. A map from position to the holder
 * last bound there lets setSelectedPosition and updateTime reach a visible row directly instead of
 * rebinding the list. A row tap only reports its index to the listener; the mark moves when the
 * caller passes that index to setSelectedPosition. A selectedPosition of -1 means no row is
 * marked.
 */
package com.obdelia.activity.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView adapter listing the selectable news timer durations.
 */
public class NewsTimerAdapter extends RecyclerView.Adapter {

    private List<Integer> times = null;
    private OnTimerSelectListener selectListener = null;
    /**
     * Entries are overwritten on each bind and never removed, so after recycling one holder can
     * sit under several positions; boundHolder filters these out.
     */
    private Map<Integer, TimerViewHolder> holders = new HashMap<>();

    private int selectedPosition = -1;
    public NewsTimerAdapter(List<Integer> times, int selectedPosition) {
        this.times = times;
        this.selectedPosition = selectedPosition;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_newstimer,
                parent, false);
        TimerViewHolder viewHolder = new TimerViewHolder(rootView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        // Out-of-range positions bind nothing.
        if (i < 0 || i >= times.size()) {
            return;
        }

        final TimerViewHolder holder = (TimerViewHolder)viewHolder;
        // Binding always shows the plain duration; a countdown appears only through updateTime.
        holder.setTime(times.get(i), 0/*play time is 0*/);
        holders.put(i, holder);

        holder.setSelectedState(i == selectedPosition);

        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != selectListener) {
                    selectListener.onTimerSelected(i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return times.size();
    }

    public void setSelectListener(OnTimerSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Moves the selection mark. The old row loses its icon and goes back to the plain duration
     * text; then the new row gets the icon. A row whose holder is not currently bound there is
     * updated when it is next bound.
     */
    public void setSelectedPosition(int pos) {
        if (pos == selectedPosition) {
            return;
        }

        if (selectedPosition >= 0) {
            TimerViewHolder viewHolder = boundHolder(selectedPosition);
            if (viewHolder != null) {
                viewHolder.setSelectedState(false);
                int time = times.get(selectedPosition);
                viewHolder.setTime(time, 0);
            }
        }

        if (pos >= 0) {
            TimerViewHolder viewHolder = boundHolder(pos);
            if (viewHolder != null) {
                viewHolder.setSelectedState(true);
            }
        }

        selectedPosition = pos;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Writes the duration and a remaining time in seconds into the selected row if that row is
     * bound now; with play_time 0 the row shows only the plain duration.
     */
    public void updateTime(int time, int play_time) {
        if (selectedPosition >= 0) {
            TimerViewHolder viewHolder = boundHolder(selectedPosition);
            if (viewHolder != null) {
                viewHolder.setTime(time, play_time);
            }
        }
    }

    private TimerViewHolder boundHolder(int pos) {
        TimerViewHolder viewHolder = holders.get(pos);
        // A stored holder counts only if RecyclerView still places it at that position; otherwise
        // it has been reused for another row and null is returned.
        return (viewHolder != null && viewHolder.getAdapterPosition() == pos) ? viewHolder : null;
    }

    class TimerViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView = null;
        private ImageView selectIcon = null;
        private View rootView = null;
        public TimerViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            timeView = (TextView)rootView.findViewById(R.id.newstime_maintime);
            selectIcon = (ImageView)rootView.findViewById(R.id.newstimer_select);
            // INVISIBLE rather than GONE keeps the icon's space in the layout whether or not the
            // row is marked.
            selectIcon.setVisibility(View.INVISIBLE);
        }

        public View getItemView() {
            return rootView;
        }

        public void setTime(int time, int play_time) {
            if (play_time == 0) {
                timeView.setText(formatTime(time));
            } else {
                // The seconds are split into minutes and leftover seconds, so 125 becomes 2 and 5,
                // and that text is added in red markup after the duration through Html.fromHtml.
                int play_minutes = play_time/60;
                int play_seconds = play_time%60;
                String leftTimeString = String.format("(%d分%d秒)", play_minutes, play_seconds);
                String timeText = String.format("%s<font color=\"#DD3030\">%s<font>",
                        formatTime(time), leftTimeString);
                timeView.setText(Html.fromHtml(timeText));
            }
        }

        public void setSelectedState(boolean isSelected) {
            if (isSelected) {
                selectIcon.setVisibility(View.VISIBLE);
            } else {
                selectIcon.setVisibility(View.INVISIBLE);
            }
        }

        private String formatTime(int time) {
            // Zero gets a fixed label instead of a minute count.
            return time == 0 ? "不开启" : String.format("%d分钟", time);
        }
    }

    public interface OnTimerSelectListener {
        void onTimerSelected(int position);
    }
}
