/*
 * Shows a full-width dialog pinned to the bottom of the screen, with a horizontal strip of filter
 * thumbnails, and reports the tapped one to a FilterListener. The constructor fills the filter
 * list before onCreate inflates the layout, sizes the window and attaches the adapter, so the
 * adapter always reads a populated list. The dialog and its inner adapter share selectedIndex. A
 * tap passes the item's filter id to the listener, then rebinds the old and new positions so only
 * the chosen item shows its check icon. Every dismiss also notifies the listener.
 */
package com.sk.weichat.video;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joe.camera2recorddemo.entity.FilterItem;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseViewHolder;
import com.sk.weichat.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterDialog extends Dialog {

    /**
     * Filled once in the constructor and never changed afterwards. List position and filter id
     * match for every entry.
     */
    private List<FilterItem> filters;
    private RecyclerView recyclerView;
    private Context context;
    private FilterAdapter adapter;
    private FilterListener listener;
    /**
     * Adapter position of the item that shows the check icon. It starts at 0, so the first
     * thumbnail is marked before any tap.
     */
    private int selectedIndex = 0;

    public FilterDialog(Context context, FilterListener listener) {
        super(context, R.style.TrillDialog);
        this.context = context;
        loadFilters();
        this.listener = listener;
    }

    /**
     * Builds eleven entries with ids 0 to 10, each paired with the preview drawable of the same
     * number and an empty name.
     */
    private void loadFilters() {
        filters = new ArrayList<>();
        filters.add(new FilterItem(0, "", R.drawable.ic_filter_pre0));
        filters.add(new FilterItem(1, "", R.drawable.ic_filter_pre1));
        filters.add(new FilterItem(2, "", R.drawable.ic_filter_pre2));
        filters.add(new FilterItem(3, "", R.drawable.ic_filter_pre3));
        filters.add(new FilterItem(4, "", R.drawable.ic_filter_pre4));
        filters.add(new FilterItem(5, "", R.drawable.ic_filter_pre5));
        filters.add(new FilterItem(6, "", R.drawable.ic_filter_pre6));
        filters.add(new FilterItem(7, "", R.drawable.ic_filter_pre7));
        filters.add(new FilterItem(8, "", R.drawable.ic_filter_pre8));
        filters.add(new FilterItem(9, "", R.drawable.ic_filter_pre9));
        filters.add(new FilterItem(10, "", R.drawable.ic_filter_pre10));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before setupRecycler runs, because that method looks up
        // rv_filter in this layout.
        setContentView(R.layout.dialog_filter_list);
        setCanceledOnTouchOutside(true);
        configureWindow();
        setupRecycler();
    }

    private void setupRecycler() {
        recyclerView = findViewById(R.id.rv_filter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new FilterAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * 全屏宽度，底部弹出
     */
    private void configureWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Only the width is overridden, so the height stays whatever the dialog style gives.
        attributes.width = ScreenUtil.getScreenWidth(getContext());
        window.setAttributes(attributes);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    @Override
    public void show() {
        super.show();
        Log.e("", "show: " + filters.size());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A tap outside cancels the dialog, and Dialog.cancel goes through dismiss, so the
        // listener hears about those closes too.
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * onFilterSelected receives the FilterItem's filter id, not the adapter position, whatever its
     * parameter is called.
     */
    public interface FilterListener {
        void onFilterSelected(int position);

        void onDismiss();
    }

    class FilterAdapter  extends RecyclerView.Adapter<FilterViewHolder> {

        @NonNull
        @Override
        public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with a null parent drops the item root's XML layout params, so the
            // RecyclerView supplies default ones.
            View view = LayoutInflater.from(context).inflate(R.layout.item_filter, null);
            return new FilterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FilterViewHolder viewHolder, int position) {
            viewHolder.nameText.setText(filters.get(position).getName());
            viewHolder.image.setImageResource(filters.get(position).getImageRes());
            // Holders are recycled, so every bind must set the icon both ways. Otherwise a reused
            // holder could keep a stale check mark.
            if (selectedIndex == position) {
                viewHolder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectIcon.setVisibility(View.GONE);
            }
            Log.e("", "onBindViewHolder: " + filters.get(position).getImageRes());
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }
    }

    public class FilterViewHolder extends BaseViewHolder {

        public TextView nameText;
        public ImageView image;
        public ImageView selectIcon;
        public FrameLayout wrapLayout;

        public FilterViewHolder(View convertView) {
            super(convertView);
            nameText = convertView.findViewById(R.id.tv_name);
            image = convertView.findViewById(R.id.iv_image);
            selectIcon = convertView.findViewById(R.id.iv_select);
            wrapLayout = convertView.findViewById(R.id.ll_wrap);

            wrapLayout.setOnClickListener(v -> {
                Log.e("", "" + getAdapterPosition());
                // With no listener, a tap does nothing at all, and the highlight does not move
                // either.
                if (listener != null) {
                    int filterId = filters.get(getAdapterPosition()).getFilterId();
                    listener.onFilterSelected(filterId);
                    // The old position is rebound before selectedIndex moves and the new one after
                    // it, so the old check hides and the new one appears. For example, going from
                    // 0 to a tap on 3 rebinds 0, then 3.
                    adapter.notifyItemChanged(selectedIndex);
                    selectedIndex = getAdapterPosition();
                    adapter.notifyItemChanged(selectedIndex);
                }
            });
        }
    }
}
