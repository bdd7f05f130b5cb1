/*
 * Backs two grids with one adapter, picked by the mode passed in. The app list is loaded once in
 * the constructor from the launcher activities on the device, filtered to the stored favourite
 * packages in FAVORITES mode. Each bind attaches a click handler that either launches the package
 * or toggles it in the shared preference set. In PICKER mode that set is read back on every bind
 * to dim the non-favourites. The static helpers loadApps, launch, favorites and createHolder are
 * reused by DrawerAppAdapter and SettingsFragment, so item layout and app loading match on every
 * screen.
 */
package launcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdera.adapter.AppInfo;
import com.obdelia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of apps. FAVORITES (the home screen) shows the favourite apps and a tap launches one;
 * PICKER (the settings panel's "add apps" page) shows every app and a tap adds it to or removes it
 * from the favourites, which are kept as package names in "favorite_apps".
 */
public class AppGridAdapter extends RecyclerView.Adapter<AppGridAdapter.AppHolder> {

    /**
     * Mode values compared against mode; on a tap any value other than FAVORITES behaves as the
     * picker, while only PICKER dims items.
     */
    public static final int FAVORITES = 0;
    public static final int PICKER = 1;
    /**
     * Preference key of the favourite set, also passed as the change payload so the rebind keeps
     * its holder.
     */
    public static final String FAVORITE_APPS = "favorite_apps";

    private final Context context;
    private final int mode;
    private final List<AppInfo> apps;

    public AppGridAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        // The list is fixed here. In FAVORITES mode a package added later through the picker
        // appears only in a new adapter, and an empty stored set gives an empty grid. PICKER
        // passes null to list every app.
        apps = loadApps(context, mode == FAVORITES ? favorites(context) : null);
    }

    /**
     * The launchable apps on the device, sorted by label: those of the given packages only (all
     * when null), so the others' labels and icons are not loaded.
     */
    public static List<AppInfo> loadApps(Context context, Set<String> packages) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            // A package with two launcher activities passes this test twice and shows as two
            // entries.
            if (packages != null && !packages.contains(info.activityInfo.packageName)) {
                continue;
            }
            AppInfo app = new AppInfo();
            app.label = info.loadLabel(pm);
            app.icon = info.loadIcon(pm);
            app.packageName = info.activityInfo.packageName;
            apps.add(app);
        }
        // A fresh AppInfo serves as the comparator, so AppInfo must implement Comparator<AppInfo>.
        Collections.sort(apps, new AppInfo());
        return apps;
    }

    public static void launch(Context context, CharSequence packageName) {
        // The launch intent is null for a package without a launcher activity, for example one
        // uninstalled after the list was built, and the tap then does nothing.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName.toString());
        if (intent != null) {
            // NEW_TASK is needed whenever context is not an Activity, and this helper cannot tell
            // which kind it was given.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    static Set<String> favorites(Context context) {
        // Returns the stored set, or an empty one when the key is absent. The returned set must
        // not be edited in place, which is why the click handler copies it first.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet(FAVORITE_APPS, Collections.<String>emptySet());
    }

    /**
     * Inflating against parent without attaching gives the item its layout params, which
     * DrawerAppAdapter then resizes.
     */
    static AppHolder createHolder(ViewGroup parent) {
        return new AppHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.launcher_app_item, parent, false));
    }

    @NonNull
    @Override
    public AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull final AppHolder holder, int position) {
        final AppInfo app = apps.get(position);
        holder.bind(app);
        if (mode == PICKER) {
            // The set is re-read on each bind, so the payload rebind after a toggle shows the new
            // state: favourites at full opacity, the rest at 0.4.
            holder.itemView.setAlpha(favorites(context).contains(app.packageName.toString()) ? 1f : 0.4f);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == FAVORITES) {
                    launch(context, app.packageName);
                    return;
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // A copy is edited because the set held by the preferences must stay untouched.
                Set<String> favorites = new HashSet<>(favorites(context));
                // remove returns false when the package was absent, so one tap adds it and the
                // next removes it.
                if (!favorites.remove(app.packageName.toString())) {
                    favorites.add(app.packageName.toString());
                }
                // apply updates the in-memory preferences at once and writes to disk later, so the
                // rebind requested next already reads the new set.
                prefs.edit().putStringSet(FAVORITE_APPS, favorites).apply();
                // With a payload the holder is bound again in place; a full change would cross-fade
                // to a new holder, whose fade-in ends at alpha 1 over the dimming.
                notifyItemChanged(holder.getAdapterPosition(), FAVORITE_APPS);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public static class AppHolder extends RecyclerView.ViewHolder {

        /**
         * Package-private so DrawerAppAdapter can hide label on the same holder type.
         */
        final ImageView icon;
        final TextView label;

        AppHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.launcher_app_icon);
            label = itemView.findViewById(R.id.launcher_app_label);
        }

        void bind(AppInfo app) {
            icon.setImageDrawable(app.icon);
            label.setText(app.label);
        }
    }
}
