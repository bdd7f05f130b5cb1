package com.obdelia.module;

import android.util.Log;

import com.google.gson.Gson;
import com.obdelia.helper.AppStateManager;
import com.obdelia.letingsdk.parser.CatalogParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Represents a selectable news category with identification and display properties.
 */
public class Category {
    /**
     * Category identifier.
     */
    public final String id;

    /**
     * Human-readable category title.
     */
    public final String title;

    /**
     * Selection state.
     */
    public boolean selected;

    /**
     * Original channel information (null for hardcoded categories).
     */
    private final ChannelInfo info;

    /**
     * Keeps the source ChannelInfo so saveSelection can write back to it. The title and key must
     * be non-null for the filter in loadCategories.
     */
    private Category(ChannelInfo src) {
        info = src;
        id = info.key;
        title = info.title;
    }

    /**
     * Hardcoded categories have no ChannelInfo, so saveSelection does nothing for them.
     */
    private Category(String id, String title) {
        info = null;
        this.id = id;
        this.title = title;
    }

    /**
     * Constructs the category list from available sources.
     * Prioritizes dynamic catalog data, falling back to hardcoded categories.
     *
     * @return populated category list
     */
    public static List<Category> loadCategories() {
        List<Category> result = new ArrayList<>();

        Log.d("dev_test", "PreferenceCatalog --> get: " + new Gson().toJson(AppStateManager.getInstance().showingCatalogs));

        // Load from dynamic catalog source.
        if (AppStateManager.getInstance().showingCatalogs != null) {
            // Selection comes from the parser's id set, not from ChannelInfo.selected or status.
            Set<String> selectedKeys = CatalogParser.getInstance().catalogIds;
            for (ChannelInfo info : AppStateManager.getInstance().showingCatalogs) {
                // Entries matching either this title or this key are left out of the list.
                if (info.title.equals("推荐") || info.key.equals("29d6168ed172c09fc81d2d71d4ec0686")) { // Exclude recommendation category.
                    continue;
                }
                Category cat = new Category(info);
                cat.selected = selectedKeys.contains(info.key);
                result.add(cat);
            }
        }

        // Fallback to hardcoded categories if dynamic source is empty.
        if (result.isEmpty()) {
            result.add(new Category("f3f5a6d2-5557-4555-be8e-1da281f97c22", "热点"));
            result.add(new Category("fc583bff-e803-44b6-873a-50743ce7a1e9", "国内"));
            result.add(new Category("4905d954-5a85-494a-bd8c-7bc3e1563299", "国际"));
            result.add(new Category("ba89c581-7b16-4d25-a7ce-847a04bc9d91", "军事"));
            result.add(new Category("d8e89746-1e66-47ad-8998-1a41ada3beee", "社会"));
            result.add(new Category("c7467c00-463d-4c93-b999-7bbfc86ec2d4", "体育"));
            result.add(new Category("75564ed6-7b68-4922-b65b-859ea552422c", "娱乐"));
            result.add(new Category("c6bc8af2-e1cc-4877-ac26-bac1e15e0aa9", "财经"));
            result.add(new Category("f5cff467-2d78-4656-9b72-8e064c373874", "科技"));
            result.add(new Category("5c930af2-5c8a-4a12-9561-82c5e1c41e48", "汽车"));
            result.add(new Category("40f31d9d-8af8-4b28-a773-2e8837924e2e", "生活"));
            result.add(new Category("8cae0497-4878-4de9-b3fe-30518e2b6a9f",   "旅游"));
            result.add(new Category("f463180f-7a49-415e-b884-c6832ba876f0", "人文"));
            result.add(new Category("0dee077c-4956-41d3-878f-f2ab264dc379", "教育"));

            // Apply default selection from persisted preferences.
            Set<String> selectedKeys = CatalogParser.getInstance().catalogIds;
            Log.d("dev_test", "PreferenceCatalog --> result ---> : " + new Gson().toJson(selectedKeys));
            // Same rule as the dynamic branch: a category is selected when its id is in
            // catalogIds.
            for (Category cat : result) {
                cat.selected = selectedKeys.contains(cat.id);
            }
        }
        return result;
    }

    /**
     * Persists the selection state back to the channel information.
     */
    public void saveSelection() {
        // Writes 1 for selected and 0 otherwise. Hardcoded categories keep no record of selection.
        if (info != null)
            info.status = selected ? 1 : 0;
    }

}
