// Stand-in for the ShimmerRecyclerView library (com.cooltechworks.views.shimmer, not served here): a RecyclerView
// that shows plain grey placeholder rows while loading and then puts its real adapter back.
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ShimmerRecyclerView extends RecyclerView {
    private final Adapter<?> shimmerAdapter = new PlaceholderAdapter();
    private Adapter<?> realAdapter;

    public ShimmerRecyclerView(@NonNull Context context) {
        super(context);
    }

    public ShimmerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Swaps the adapter for placeholder rows, keeping it to put back. */
    public void showShimmerAdapter() {
        if (getAdapter() == shimmerAdapter) return;
        realAdapter = getAdapter();
        if (getLayoutManager() == null) setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter(shimmerAdapter);
    }

    /** Puts back the adapter that the placeholder rows stood for. */
    public void hideShimmerAdapter() {
        if (getAdapter() == shimmerAdapter) setAdapter(realAdapter);
    }

    private static final class PlaceholderAdapter extends Adapter<ViewHolder> {
        private static final int ROWS = 10;

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            float density = parent.getResources().getDisplayMetrics().density;
            View row = new View(parent.getContext());
            MarginLayoutParams params = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(80 * density));
            params.setMargins(Math.round(16 * density), Math.round(8 * density), Math.round(16 * density), Math.round(8 * density));
            row.setLayoutParams(new LayoutParams(params));
            // Each placeholder row is a flat grey box with no shimmer animation. The library's
            // demo layout and child count attributes are not read, since the constructors only
            // pass attrs on to RecyclerView.
            row.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return ROWS;
        }
    }
}
