package co.ixtatia.www.aladdin;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration{

    private int spacingPx;
    private int spanCount;
    private boolean includeEdge;


    public SpacingItemDecoration(int spanCount, int spacingPx, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacingPx = spacingPx;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // An item being removed has no adapter position and gets no offsets.
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        int col = pos % spanCount;

        if (includeEdge) {
            // spacing - column * (1 / spanCount) * spacing
            outRect.left = spacingPx - col * spacingPx / spanCount;
            // (column + 1) * ((1 / spanCount) * spacing)
            outRect.right = (col + 1) * spacingPx / spanCount;

            if (pos < spanCount) {
                // top edge
                outRect.top = spacingPx;
            }
            outRect.bottom = spacingPx; // item bottom
        } else {
            // column * ((1 / spanCount) * spacing)
            outRect.left = col * spacingPx / spanCount;
            // spacing - (column + 1) * ((1 / spanCount) * spacing)
            outRect.right = spacingPx - (col + 1) * spacingPx / spanCount;
            if (pos >= spanCount) {
                outRect.top = spacingPx; // item top
            }
        }
    }

}
