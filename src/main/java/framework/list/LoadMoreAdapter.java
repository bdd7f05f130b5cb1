/*
 * Adds a loading footer to RecyclerAdapter's vertical list. Item rows use the parent's layout and
 * holders. Binding the footer is what calls the listener.
 */
package framework.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list with a footer row after a non-empty list; showing the footer asks for more.
 */
public class LoadMoreAdapter<T> extends RecyclerAdapter<T> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_MORE = 1;

    private final int loadMoreLayout;
    private final LoadMoreListener loadMoreListener;

    public LoadMoreAdapter(RecyclerView recyclerView, int itemLayout, int loadMoreLayout,
                           Factory<T> factory, LoadMoreListener loadMoreListener) {
        super(recyclerView, itemLayout, factory, new LinearLayoutManager(recyclerView.getContext()));
        this.loadMoreLayout = loadMoreLayout;
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The only position at or past data.size() is the footer at data.size().
        return position < data.size() ? TYPE_ITEM : TYPE_MORE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_MORE) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(loadMoreLayout, parent, false)) {
            };
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_MORE) {
            // Runs every time the footer is bound, such as each time it scrolls back into view or
            // the list is notified. The listener has to ignore calls while a load is already
            // running.
            loadMoreListener.loadMore();
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 items give 11 rows. An empty list gives 0, so no footer is shown and
        // loadMore never runs; the first page must be loaded another way.
        return data.isEmpty() ? 0 : data.size() + 1;
    }

    public interface LoadMoreListener {
        void loadMore();
    }
}
