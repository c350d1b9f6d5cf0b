/*
 * Stand-in for the support library's RecyclerView, which no registry reached here serves. Only what
 * the app calls: a platform ScrollView over a platform GridLayout that holds one bound view holder
 * per adapter item, in the layout manager's span count, with the decorations' offsets as margins.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ScrollView;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays out every adapter item at once in a GridLayout inside a ScrollView and rebuilds all of them
 * on each data change, unlike the support library, which creates and recycles only the views on
 * screen.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerView extends ScrollView {
    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.populate();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        }
    }

    private final GridLayout grid;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private GridLayoutManager layoutManager;
    private Adapter adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid = new GridLayout(context);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        populate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each span takes an equal share of the width, the item's offsets included
        int spanWidth = MeasureSpec.getSize(widthMeasureSpec) / layoutManager.spanCount;
        for (int i = 0; i < grid.getChildCount(); i++) {
            MarginLayoutParams params = (MarginLayoutParams) grid.getChildAt(i).getLayoutParams();
            params.width = spanWidth - params.leftMargin - params.rightMargin;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void populate() {
        grid.removeAllViews();
        grid.setColumnCount(layoutManager.spanCount);
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // The view type is always 0 here, whereas the library asks the adapter's
            // getItemViewType.
            ViewHolder holder = adapter.onCreateViewHolder(grid, 0);
            adapter.onBindViewHolder(holder, position);
            Rect offsets = new Rect();
            for (ItemDecoration decoration : decorations) {
                decoration.getItemOffsets(offsets, position, this);
            }
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.setMargins(offsets.left, offsets.top, offsets.right, offsets.bottom);
            grid.addView(holder.itemView, params);
        }
    }
}
