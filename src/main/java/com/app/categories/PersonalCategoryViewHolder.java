/*
 * Shows the user's personal keyword tags as chips in a flex layout and lets the user add new tags
 * and toggle them. bind takes the entity list from the model into entities. It adds one chip per
 * non-empty name that is not already shown and does not clash with a sub-category name. The
 * editor's Done action adds a new entity and a chip under the same checks. A chip click flips the
 * matching entity's selected flag and restyles the chip, and getSelectedTags reads the flags back
 * from the same list.
 */
package com.app.categories;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.storage.FunctionStack;
import com.app.trendis.R;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;

public class PersonalCategoryViewHolder extends CategoryBaseViewHolder<PersonalCategoryItem> implements View.OnClickListener {

    private Activity activity;
    private EditText editName;
    private TextView nameButton;
    /**
     * The adapter's item list. isNotSubCategoryName scans it for name clashes, and bind reads it
     * by position.
     */
    private ArrayList<CategoryBaseItem> items;
    private FlexboxLayout tagsLayout;

    /**
     * Null until bind runs. Adding and toggling tags change this list in place, and
     * getSelectedTags reads it.
     */
    private ArrayList<PersonalCategoryEntity> entities;

    PersonalCategoryViewHolder(Activity activity, ArrayList<CategoryBaseItem> items, View itemView) {
        super(itemView);
        initViews(itemView);
        this.activity = activity;
        this.items = items;
        FunctionStack.hideKeyboard(activity);
    }

    private void initViews(View parent) {
        nameButton = parent.findViewById(R.id.btnCateName);
        editName = parent.findViewById(R.id.editTextPCateName);
        tagsLayout = parent.findViewById(R.id.flexboxLayout);
        // Tapping the name button hides it and shows the edit field with focus; nothing in this
        // class swaps them back.
        nameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameButton.setVisibility(View.GONE);
                editName.setVisibility(View.VISIBLE);
                editName.requestFocus();
            }
        });

        editName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every branch returns true, so every editor action is consumed, not just Done.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String tagName = editName.getText().toString();
                    if (!tagName.isEmpty()) {
                        // Both checks ignore case, so typing "sports" is refused when a chip or a
                        // sub-category named "Sports" already exists.
                        if (isTagNotShown(tagName) && isNotSubCategoryName(tagName)) {
                            if (entities != null) {
                                // A new entity starts selected, which matches the filled chip
                                // style that createTagView draws.
                                entities.add(new PersonalCategoryEntity("Personalise", tagName, "photo,video,link", true));
                            }
                            TextView tag = createTagView(tagName);
                            tag.setOnClickListener(PersonalCategoryViewHolder.this);
                            // Index 0 puts the newest chip first.
                            tagsLayout.addView(tag, 0);
                        } else {
                            Toast.makeText(activity, "Entered keyword already exist in your list.", Toast.LENGTH_SHORT).show();
                        }
                        // The field is cleared after both an accepted tag and a refused duplicate.
                        editName.setText("");
                    } else {
                        Toast.makeText(activity, "Please enter keyword first", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    return true;
                }
                return true;
            }
        });
    }

    /**
     * Builds a chip in the selected style: filled background, white text and a check icon on the
     * right. It is 125 px tall with 15 px margins; these are raw pixels, not density-scaled
     * values.
     */
    private TextView createTagView(String tagName) {
        LinearLayout.LayoutParams dynamicLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 125);
        dynamicLayout.setMargins(15, 15, 15, 15);
        TextView tag = new TextView(activity);
        tag.setPadding(16, 5, 16, 5);
        tag.setLayoutParams(dynamicLayout);
        tag.setGravity(Gravity.CENTER_VERTICAL);
        tag.setBackground(activity.getResources().getDrawable(R.drawable.button_red_outline_filled));
        tag.setText(tagName);
        tag.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(R.drawable.ic_check_white_24dp), null);
        tag.setTextColor(activity.getResources().getColor(R.color.white));
        return tag;
    }

    @Override
    public void bind(int position, PersonalCategoryItem model) {
        // The item at this position is only type-checked; the entities themselves come from the
        // model argument.
        CategoryBaseItem item = items.get(position);
        if (item instanceof PersonalCategoryItem) {
            entities = model.getEntities();
        }
        // Old chips are not removed here, so the isTagNotShown check is what keeps a rebind from
        // adding a second chip with the same name.
        for (PersonalCategoryEntity entity : entities) {
            String name = entity.name;
            if (!name.isEmpty() && isTagNotShown(name) && isNotSubCategoryName(name)) {
                TextView tag = createTagView(name);
                tag.setOnClickListener(PersonalCategoryViewHolder.this);
                // createTagView draws a selected chip; an unselected tag is drawn as onClick does.
                if (!entity.selected) {
                    tag.setTextColor(activity.getResources().getColor(R.color.filter_card_red));
                    tag.setBackground(activity.getResources().getDrawable(R.drawable.button_red_outline));
                }
                if (tagsLayout != null) {
                    tagsLayout.addView(tag, 0);
                }
            }
        }
    }

    /**
     * Returns false when any child of the tag layout has the same text, ignoring case. Each child
     * is cast to TextView, so the layout must hold only text views. A null layout passes.
     */
    private boolean isTagNotShown(String tagName) {
        if (tagsLayout != null) {
            for (int i = 0; i < tagsLayout.getChildCount(); i++) {
                String name = ((TextView) tagsLayout.getChildAt(i)).getText().toString();
                if (tagName.equalsIgnoreCase(name)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns false when any SubCategoryItem in items has this name, ignoring case. Other item
     * types are skipped, and a null list passes.
     */
    private boolean isNotSubCategoryName(String tagName) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                CategoryBaseItem item = items.get(i);
                if (item instanceof SubCategoryItem) {
                    SubCategoryItem subCategoryItem = (SubCategoryItem) item;
                    if (tagName.equalsIgnoreCase(subCategoryItem.getName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Restyles the chip from the entity's old flag and then flips the flag. A selected entity gets
     * the outline style with red text, and an unselected one gets the filled style with white
     * text. Every entity whose name matches, ignoring case, is toggled; i tracks the loop index
     * for the write-back.
     */
    @Override
    public void onClick(View view) {
        TextView tv = ((TextView) view);
        String tag = tv.getText().toString();
        int i = 0;
        for (PersonalCategoryEntity entity : entities) {
            if (tag.equalsIgnoreCase(entity.name)) {
                tv.setTextColor(entity.selected ? activity.getResources().getColor(R.color.filter_card_red) : activity.getResources().getColor(R.color.white));
                tv.setBackground(entity.selected ? activity.getResources().getDrawable(R.drawable.button_red_outline) : activity.getResources().getDrawable(R.drawable.button_red_outline_filled));
                entities.get(i).selected = !entity.selected;
            }
            i++;
        }
    }

    /**
     * Returns the names of selected entities in list order, or an empty list before bind has run.
     */
    ArrayList<String> getSelectedTags() {
        ArrayList<String> selectedTags = new ArrayList<>();
        if (entities != null) {
            for (PersonalCategoryEntity entity : entities) {
                if (entity.selected) selectedTags.add(entity.name);
            }
        }
        return selectedTags;
    }
}
