/*
 * First screen of a section grouped in categories (SectionManager.getIntentForSection): it lists
 * the section's categories, and a tap opens the section's own list narrowed to that category
 * (HomeActivity.CATEGORY_ID), without the drawer. A section with no sub-categories opens its list
 * with its top category at once.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.model.Category;
import com.valreren.app.repository.CategoryRepository;

import java.util.ArrayList;
import java.util.List;

public class GroupInCategoriesActivity extends ValrerenDrawerActivity {

    /**
     * The layout supplies the detail_fragment container that the category list is added to.
     */
    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_detail_basic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CategoryRepository repository = valrerenContext.getDatabaseManager().getCategoryRepository();
        // The list is raw, so each element is cast to Category below.
        List categories = repository.getCategoriesBySection(valrerenContext.getCurrentAppEvent(), getSection());
        // With no categories, the section's first category opens directly and this screen
        // finishes, so back skips it. If there is no category at all, the screen stays open and
        // empty.
        if (categories == null || categories.isEmpty()) {
            Category first = repository.findFirstCategory(valrerenContext.getCurrentAppEvent().id, getSection());
            if (first != null) {
                openCategory(first);
                finish();
            }
            return;
        }
        // items and titles are filled in the same order, so a row position maps straight to its
        // Category.
        final List<Category> items = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (Object o : categories) {
            items.add((Category) o);
            titles.add(((Category) o).title);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> openCategory(items.get(position)));
        ((ViewGroup) findViewById(R.id.detail_fragment)).addView(list);
    }

    /**
     * Starts the section's own activity type with the section type and id it reads. The category
     * id narrows the list, and ACTIVE_DRAWER false turns the drawer off there.
     */
    private void openCategory(Category category) {
        Intent intent = new Intent(this, getSection().getActivityByType());
        intent.putExtra("section_type", getSection().type);
        intent.putExtra("section_id", getSection().id);
        intent.putExtra(HomeActivity.EXTRA_CATEGORY_ID, category.id);
        intent.putExtra(ACTIVE_DRAWER, false);
        startActivity(intent);
    }
}
