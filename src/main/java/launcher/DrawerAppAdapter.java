/*
 * Reuses AppGridAdapter's holder, app loading and launch helper with a different look: each item
 * is narrowed to its content and shows only the icon. The list of every launchable app is loaded
 * once in the constructor. A tap launches the package and hides assistant.appList, the same view
 * SwitchButtonListener toggles.
 */
package launcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdera.adapter.AppInfo;

import java.util.List;

/**
 * The touch assistant's app drawer: every app's icon in a strip; a tap launches it and folds the strip.
 */
public class DrawerAppAdapter extends RecyclerView.Adapter<AppGridAdapter.AppHolder> {

    private final Context context;
    private final TouchAssistant assistant;
    private final List<AppInfo> apps;

    public DrawerAppAdapter(Context context, TouchAssistant assistant) {
        this.context = context;
        this.assistant = assistant;
        // Loaded once, so apps installed while the adapter exists appear only in a new adapter.
        this.apps = AppGridAdapter.loadApps(context, null);
    }

    @NonNull
    @Override
    public AppGridAdapter.AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AppGridAdapter.AppHolder holder = AppGridAdapter.createHolder(parent);
        // The shared item layout is sized for the grid, and wrap width lets the icons sit side by
        // side in the strip. This relies on createHolder inflating against the parent, so the
        // params are not null.
        holder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AppGridAdapter.AppHolder holder, int position) {
        final AppInfo app = apps.get(position);
        holder.bind(app);
        // Every holder here comes from this adapter, so the label is hidden on each bind and never
        // has to be shown again.
        holder.label.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppGridAdapter.launch(context, app.packageName);
                // Folds the strip once the launch is requested, even when no launch intent was
                // found.
                assistant.appList.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
