/*
 * Adapter that sets its layout manager and itself on the RecyclerView in the constructor, so
 * creating it is enough to fill the list. Rows are inflated from a single layout and turned into
 * holders by the factory. The factory's holders bind each item from data. Subclasses change the
 * layout manager or add footer rows through the protected constructor, data and recyclerView.
 */
package framework.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that installs itself, with its layout manager, on the RecyclerView it is given. Rows
 * are inflated from one layout and bound by the holders the factory makes.
 */
public class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final RecyclerView recyclerView;
    private final int itemLayout;
    private final Factory<T> factory;
    /**
     * Replaced as a whole by setData; subclasses read it directly.
     */
    protected List<T> data = new ArrayList<>();

    /** A vertical list. */
    public RecyclerAdapter(RecyclerView recyclerView, int itemLayout, Factory<T> factory) {
        this(recyclerView, itemLayout, factory, new LinearLayoutManager(recyclerView.getContext()));
    }

    protected RecyclerAdapter(RecyclerView recyclerView, int itemLayout, Factory<T> factory,
                              RecyclerView.LayoutManager layoutManager) {
        this.recyclerView = recyclerView;
        this.itemLayout = itemLayout;
        this.factory = factory;
        recyclerView.setLayoutManager(layoutManager);
        // Runs while subclass fields are not yet set, because a subclass constructor continues
        // only after this one returns.
        recyclerView.setAdapter(this);
    }

    public void setData(List<T> data) {
        // The list is kept, not copied, so later changes by the caller appear after
        // notifyDataChanged. null becomes an empty list.
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /** Adapter position of a row view of this list, or RecyclerView.NO_POSITION. */
    public int getPosition(View child) {
        return recyclerView.getChildAdapterPosition(child);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets the same layout; subclasses handle other types before calling this.
        return factory.create(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder<T>) holder).bind(data.get(position), position, RecyclerView.NO_POSITION);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Creates one holder per inflated row view; the holder must accept items of type T.
     */
    public interface Factory<T> {
        ViewHolder<T> create(View itemView);
    }

    /**
     * The list only calls bind with NO_POSITION as selectedIndex; a marked row comes from a
     * subclass or another caller.
     */
    public abstract static class ViewHolder<T> extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /** selectedIndex: the row the list marks as selected or playing; NO_POSITION for none. */
        public abstract void bind(T data, int position, int selectedIndex);
    }
}
