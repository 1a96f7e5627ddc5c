/*
 * Shows a GridView with an empty text and a progress view, keeping the adapter, the empty text and
 * the shown flag in fields that outlive the fragment's view. The setters store their value and
 * also apply it when a view exists. onViewCreated finds the views and applies the stored values
 * again, so a call made before the view exists, or while it is gone, still takes effect. showGrid
 * switches between the progress view and the grid container, with an optional fade.
 */
package com.pelvaro.launcher;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * A Fragment that shows a GridView the way ListFragment shows a list: an adapter, an empty text,
 * and a progress view until the grid is shown.
 */
public class GridFragment extends Fragment {
    /**
     * These three fields are the fragment's state. They are not cleared in onDestroyView, so a new
     * view shows the same content.
     */
    private ListAdapter adapter;
    private CharSequence emptyText;
    private boolean gridShown;
    private GridView grid;
    private TextView emptyView;
    private View progress;
    private View gridContainer;

    public ListAdapter getGridAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        grid = view.findViewById(R.id.grid);
        emptyView = view.findViewById(R.id.grid_empty);
        progress = view.findViewById(R.id.grid_progress);
        gridContainer = view.findViewById(R.id.grid_container);
        grid.setEmptyView(emptyView);
        // Both listeners pass the grid itself to the hooks. The long-click listener returns true,
        // so a long press counts as consumed.
        grid.setOnItemClickListener((parent, v, position, id) -> onGridItemClick(grid, v, position, id));
        grid.setOnItemLongClickListener((parent, v, position, id) -> {
            onGridItemLongClick(grid, v, position, id);
            return true;
        });
        // A retained fragment gets a new view after detach and attach: restore what it shows.
        grid.setAdapter(adapter);
        emptyView.setText(emptyText);
        showGrid(gridShown, false);
    }

    @Override
    public void onDestroyView() {
        // With the views null, the setters and showGrid only store their values until the next
        // onViewCreated.
        grid = null;
        emptyView = null;
        progress = null;
        gridContainer = null;
        super.onDestroyView();
    }

    /**
     * Empty hooks; a subclass overrides them to react to taps and long presses on a cell.
     */
    public void onGridItemClick(GridView l, View v, int position, long id) {
    }

    public void onGridItemLongClick(GridView l, View v, int position, long id) {
    }

    public void setEmptyText(CharSequence text) {
        emptyText = text;
        if (emptyView != null) {
            emptyView.setText(text);
        }
    }

    public void setGridAdapter(ListAdapter gridAdapter) {
        adapter = gridAdapter;
        if (grid != null) {
            grid.setAdapter(gridAdapter);
        }
    }

    public void setGridShown(boolean shown) {
        showGrid(shown, true);
    }

    public void setGridShownNoAnimation(boolean shown) {
        showGrid(shown, false);
    }

    private void showGrid(boolean shown, boolean animate) {
        gridShown = shown;
        // With no view yet, only the flag is kept, and onViewCreated shows it without animation.
        if (progress == null) {
            return;
        }
        // For example, with shown true the grid container becomes visible and the progress view is
        // gone; with false it is the other way round.
        View in = shown ? gridContainer : progress;
        View out = shown ? progress : gridContainer;
        if (animate) {
            in.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            out.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
        }
        in.setVisibility(View.VISIBLE);
        out.setVisibility(View.GONE);
    }
}
