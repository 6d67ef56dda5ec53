/*
 * Builds and manages the paper-size list shown in a RecyclerView and caps the boxes checked by
 * tapping at getMaxPaperSizes(). buildItems makes one item per standard size present in the app
 * settings and one per stored custom size, with standard sizes first and each group sorted by
 * label. Each item stores its checked flag as a boolean in a private SharedPreferences file under
 * getKey(), so the adapter judges state from there rather than from the views. The adapter counts
 * both visible and hidden (swiped-out) items against the cap. The touch callback lets rows be
 * swiped left, moves only the content view of custom rows and reports custom swipes to a
 * PaperSizeDragListener.
 */
package com.selletor.dse.ebridge.acme.common.main.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.evlatra.AppUtils;

import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.crashhandled.CrashHandledActivity;
import com.selletor.dse.ebridge.acme.common.main.settings.custompapersize.CustomPaperSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/*
 * This class builds the list of paper sizes; that is, both the standard sizes
 * known to the settings and the custom sizes.
 */
public class PaperSizeListBuilder {

    /**
     * The cap of five is shared by the click handler, addItem and the limit dialog message.
     */
    public static int getMaxPaperSizes() {
        return 5;
    }

    public PaperSizeListBuilder() {
    }


    /*
     * Standard sizes come first, then the custom sizes; each group is sorted by label.
     */
    public ArrayList<PaperSizeItem> buildItems(CrashHandledActivity activity) {

        // Only the keys matter here: a standard size is listed when its key maps to a non-null
        // value.
        HashMap<String, Object> defaultList = ((BaseActivity) activity.getApplication()).getSettings().getAllPaperSizes();
        ArrayList<PaperSizeItem> standardItems = new ArrayList<PaperSizeItem>();
        ArrayList<PaperSizeItem> customItems = new ArrayList<PaperSizeItem>();
        ArrayList<PaperSizeItem> list = new ArrayList<PaperSizeItem>();

        // one item for each standard paper size present in the settings
        for (PaperSizeSettingsActivity.PaperSizeSetting setting : PaperSizeSettingsActivity.PaperSizeSetting.values()) {
            if (defaultList.get(setting.getKey()) != null) {
                standardItems.add(createStandardItem(activity, setting));
            }
        }
        // one item for each stored custom paper size
        for (CustomPaperSize size : CustomPaperSize.load(activity.m_AppPrefs)) {
            customItems.add(createCustomItem(size));
        }


        // The groups are sorted apart and then appended, so a custom size never sorts ahead of a
        // standard one, whatever its label.
        sortByLabel(standardItems);
        sortByLabel(customItems);

        for (PaperSizeItem item : standardItems) {
            list.add(item);
        }
        for (PaperSizeItem item : customItems) {
            list.add(item);
        }

        return list;
    }

    /**
     * Compares the label field with String.compareTo, which is case-sensitive, so uppercase
     * letters sort before lowercase. For custom items that field holds the size's name, not the
     * getLabel() text shown in the row.
     */
    private void sortByLabel(ArrayList<PaperSizeItem> items) {

        Collections.sort(items, new Comparator<PaperSizeItem>() {
            @Override
            public int compare(PaperSizeItem item1, PaperSizeItem item2) {
                return item1.label.compareTo(item2.label);
            }
        });
    }

    private StandardPaperSizeItem createStandardItem(Context context, PaperSizeSettingsActivity.PaperSizeSetting setting) {
        return new StandardPaperSizeItem(context, setting);
    }

    public CustomPaperSizeItem createCustomItem(CustomPaperSize size) {
        return new CustomPaperSizeItem(size);
    }

    /*
     * The adapter operates on a list of PaperSizeItems.
     */
    public PaperSizeAdapter createAdapter(Context context, List<PaperSizeItem> items) {
        return new PaperSizeAdapter(context, items);
    }

    /**
     * Drag directions of 0 disable dragging, so only a left swipe is recognised.
     */
    public PaperSizeTouchCallback createTouchCallback(PaperSizeDragListener listener) {
        return new PaperSizeTouchCallback(0,
                (ItemTouchHelper.LEFT),
                listener);
    }


    /*
     * What we have in our items list.
     */
    public abstract class PaperSizeItem {
        public final String label;
        public PaperSizeItem(String label) {
            this.label = label;
        }
        public String getLabel() {
            return this.label;
        }
        public abstract String getKey();

        public boolean isChecked(Context context) {
            String key = getKey();
            return getPrefs(context).getBoolean(key, false);
        }
        public void markChecked(Context context) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putBoolean(getKey(), true);
            editor.commit();
        }

        /**
         * Uses the same file name as SettingsFragment in BasePreferenceActivity, so both see the
         * same flags. commit() writes synchronously, and its result is ignored by the callers
         * here.
         */
        SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences("PreferenceFileName",
                    android.content.Context.MODE_PRIVATE);
        }

        /**
         * Reads the stored flag and writes its negation. An absent key counts as false, so the
         * first toggle stores true.
         */
        public void toggle(Context context) {
            SharedPreferences prefs = getPrefs(context);
            String key = getKey();
            boolean isChecked = prefs.getBoolean(key, false);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(getKey(), !isChecked);
            editor.commit();
        }

        public void clearChecked(Context context) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putBoolean(getKey(), false);
            editor.commit();
        }
    }

    public class StandardPaperSizeItem extends PaperSizeItem {
        public final String key;
        public final int titleRes;

        public StandardPaperSizeItem(Context context, PaperSizeSettingsActivity.PaperSizeSetting setting) {
            super(context.getString(setting.getTitle()));
            key = setting.getKey();
            titleRes = setting.getTitle();
        }

        public String getKey() {
            return key;
        }

    }

    /**
     * label receives size.name, which is used for sorting, while getLabel() asks the custom size
     * for the displayed text.
     */
    public class CustomPaperSizeItem extends PaperSizeItem {
        CustomPaperSize customSize;
        public CustomPaperSizeItem(CustomPaperSize size) {
            super(size.name);
            this.customSize = size;
        }

        @Override
        public String getLabel() {
            return this.customSize.getLabel();
        }
        public String getKey() {
            return this.customSize.getPreferenceKey();
        }
    }

    /*
     * Called by the touch callback when a custom row is swiped.
     */
    public interface PaperSizeDragListener {
        public void onItemSelected(PaperSizeViewHolder holder, int actionState, int position);
    }

    /**
     * Keeps the caller's list reference, so insertions and removals here also change that list.
     * hiddenItems holds rows taken off screen that still count toward the cap.
     */
    public class PaperSizeAdapter extends RecyclerView.Adapter<PaperSizeViewHolder> {
        private Context context;
        private List<PaperSizeItem> items;
        private List<PaperSizeItem> hiddenItems;

        public PaperSizeAdapter(Context context, List<PaperSizeItem> items) {
            this.context = context;
            this.items = items;
            hiddenItems = new ArrayList<PaperSizeItem>();

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public PaperSizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.paperSizeRow, parent, false);

            return new PaperSizeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PaperSizeViewHolder holder, int position) {
            final PaperSizeItem item = this.items.get(position);
            holder.label.setText(item.getLabel());
            // Set on every bind because holders are reused for both standard and custom rows.
            holder.isCustom = (item instanceof CustomPaperSizeItem);
            holder.checkBox.setChecked(item.isChecked(context));

            // Shared by the row content and the checkbox. A CheckBox flips its own state before
            // its click listener runs, so a refused tap on it is undone, while a tap on the
            // content flips the box by hand. The cap is judged from stored flags, not the view.
            // Example: with five items checked, tapping a sixth box turns it on, toggle() turns it
            // back off, the dialog shows and nothing is stored.
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (countChecked() >= getMaxPaperSizes() && !item.isChecked(context)) {
                        if (view instanceof CheckBox) {
                            holder.checkBox.toggle();
                        }
                        AlertDialog dlg = AppUtils.createOkDialog(context, context.getString(StringIds.selectionLimitTitle),
                                String.format(context.getString(StringIds.selectionLimitMessage), getMaxPaperSizes()));
                        dlg.show();
                        return;
                    }
                    if (!(view instanceof CheckBox)) {
                        holder.checkBox.toggle();
                    }
                    // The flag is stored after the view is updated, so the box and the stored flag
                    // agree.
                    item.toggle(context);
                }
            };

            holder.content.setOnClickListener(l);
            holder.checkBox.setOnClickListener(l);
        }

        public boolean containsItem(PaperSizeItem item) {
            return this.items.contains(item);
        }

        /*
         * Counts the checked items, the hidden ones included.
         */
        public int countChecked() {
            int count = 0;
            for (PaperSizeItem item : this.items) {
                if (item.isChecked(context)) {
                    count++;
                }
            }
            /* Hidden items count toward the limit too. */
            for (PaperSizeItem item : this.hiddenItems) {
                if (item.isChecked(context)) {
                    count++;
                }
            }
            return count;
        }

        /*
         * A checked item is unchecked first if the limit has already been reached.
         */
        public void addItem(PaperSizeItem item, int position) {
            this.hiddenItems.remove(item);
            if (item.isChecked(context) && countChecked() >= getMaxPaperSizes()) {
                item.clearChecked(context);
            }
            this.items.add(position, item);
            notifyItemInserted(position);
        }

        /**
         * Clears the stored flag and stops counting a hidden item; it neither touches items nor
         * notifies the adapter.
         */
        public void removeItem(PaperSizeItem item) {
            item.clearChecked(context);
            if (this.hiddenItems.contains(item)) {
                this.hiddenItems.remove(item);
            }
        }

        public void removeAt(int index, boolean enableHiddenList) {
            PaperSizeItem item = this.items.get(index);
            // Hidden items keep counting toward the limit through countChecked until removeItem
            // or addItem drops them.
            if (enableHiddenList)  {
                this.hiddenItems.add(item);
            }
            this.items.remove(index);
            notifyItemRemoved(index);
        }

        /**
         * Unlike addItem, leaves hiddenItems and the stored flag as they are.
         */
        public void insertItem(PaperSizeItem item, int index) {
            this.items.add(index, item);
            notifyItemInserted(index);
        }

        /**
         * Counts visible custom rows only; hidden ones are not included.
         */
        public int countCustomItems() {
            int count = 0;
            for (PaperSizeItem item : this.items) {
                if (item instanceof CustomPaperSizeItem) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Marks the first item whose key matches, using TextUtils.equals, which also treats two
         * null keys as equal. It does not check the cap or notify the adapter, so a visible row's
         * box changes only when the row is next bound.
         */
        public boolean checkByKey(String key) {
            for (PaperSizeItem item : this.items) {
                if (TextUtils.equals(item.getKey(), key)) {
                    item.markChecked(context);
                    return true;
                }
            }
            return false;
        }

    }

    public class PaperSizeViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public RelativeLayout container;
        public LinearLayout content;
        public CheckBox checkBox;
        /**
         * Set by onBindViewHolder; the touch callback reads it to decide which rows move and
         * report swipes.
         */
        public boolean isCustom;

        public PaperSizeViewHolder(View itemView) {
            super(itemView);

            label = itemView.findViewById(ViewIds.paperSizeLabel);
            container = itemView.findViewById(ViewIds.paperSizeRowContainer);
            content = itemView.findViewById(ViewIds.paperSizeRowContent);
            checkBox = itemView.findViewById(ViewIds.paperSizeCheckBox);
            isCustom = false;
        }
    }


    /*
     * Touch callback that only moves the content view of custom rows.
     */
    public class PaperSizeTouchCallback extends  ItemTouchHelper.SimpleCallback {
        private PaperSizeDragListener listener;
        public PaperSizeTouchCallback(int dragDirs, int swipeDirs,
                                      PaperSizeDragListener listener) {
            super(dragDirs, swipeDirs);
            this.listener = listener;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return true;
        }
        /**
         * Runs for any selected row, standard or custom, and hands the content view rather than
         * the whole row to the default UI helper. ItemTouchHelper passes null when selection ends.
         */
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder != null) {
                View v = ((PaperSizeViewHolder) viewHolder).content;
                ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(v);
            }
        }
        /*
         * Only custom rows are passed on to the listener.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int actionState) {
            // The int ItemTouchHelper passes here is the swipe direction, LEFT given the
            // constructor's settings, and it is forwarded in the actionState slot. The position is
            // read at swipe time.
            PaperSizeViewHolder holder = (PaperSizeViewHolder) viewHolder;
            if (holder.isCustom) {
                this.listener.onItemSelected(holder, actionState, viewHolder.getAdapterPosition());
            }
        }
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Resets only a custom row's content view, matching onChildDraw, which moves nothing
            // else.
            PaperSizeViewHolder holder = (PaperSizeViewHolder) viewHolder;
            if (holder.isCustom) {
                View v = holder.content;
                ItemTouchHelper.Callback.getDefaultUIUtil().clearView(v);
            }
        }

        @Override
        public int convertToAbsoluteDirection(int a, int b) {
            return super.convertToAbsoluteDirection(a, b);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState,
                                boolean isCurrentlyActive) {
            new StringBuilder().append("onChildDraw: dx = ").append(dX).append(", dy = ").append(dY);
            // super is not called, so the whole row is never translated: only a custom row's
            // content view follows the swipe, while standard rows stay in place.
            PaperSizeViewHolder holder = (PaperSizeViewHolder) viewHolder;
            if (holder.isCustom) {
                View v = holder.content;
                ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c,
                        recyclerView,
                        v,
                        dX,
                        dY,
                        actionState,
                        isCurrentlyActive);
            }
        }
        @Override
        public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                     RecyclerView.ViewHolder viewHolder,
                                     float dX, float dY, int actionState,
                                     boolean isCurrentlyActive) {
            new StringBuilder().append("onChildDrawOver: dx = ").append(dX).append(", dy = ").append(dY);
            // The same restriction applies to the over-draw pass.
            PaperSizeViewHolder holder = (PaperSizeViewHolder) viewHolder;
            if (holder.isCustom) {
                View v = holder.content;
                ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c,
                        recyclerView,
                        v,
                        dX,
                        dY,
                        actionState,
                        isCurrentlyActive);
            }
        }
    }
}
