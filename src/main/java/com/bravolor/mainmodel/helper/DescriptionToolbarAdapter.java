/*
 * RecyclerView adapter that shows each toolbar item as an icon with a caption, or as a progress
 * bar while the item is running, and forwards taps, progress-bar taps and long presses to a
 * listener. It holds the caller's list, so item changes appear once the caller notifies the
 * adapter; with a null listener, clicks do nothing.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.model.R;

import java.util.List;

public class DescriptionToolbarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    DescriptionToolbarAdapterListener listener;
    /**
     * The caller's list itself, not a copy; getItemCount and onBindViewHolder read it on every
     * pass.
     */
    private final List<DescriptionToolbarItem> items;

    public DescriptionToolbarAdapter(Context context, DescriptionToolbarAdapterListener listener,
                                     List<DescriptionToolbarItem> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.description_toolbar_item, parent, false);

        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast always holds, since onCreateViewHolder makes only ItemHolder whatever the
        // viewType.
        DescriptionToolbarItem item = items.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.imageView.setImageResource(item.imageResourceId);
        itemHolder.imageView.setImageResource(item.imageResourceId);
        // A running item swaps icon and caption for the progress bar; all three visibilities are
        // set on every bind because holders are reused.
        itemHolder.imageView.setVisibility(item.isRunning() ? View.GONE : View.VISIBLE);
        itemHolder.textView.setVisibility(item.isRunning() ? View.GONE : View.VISIBLE);
        itemHolder.progressBar.setVisibility(item.isRunning() ? View.VISIBLE : View.GONE);
        itemHolder.textView.setText(item.secondTitleResId);
        // COLOR_TRANSPARENT (-2) removes any tint, COLOR_THEME (-1) applies a fixed grey, and any
        // other value is used as the color itself.
        if (item.colorFilter == DescriptionToolbarItem.COLOR_TRANSPARENT) {
            itemHolder.imageView.clearColorFilter();
        } else if (item.colorFilter == DescriptionToolbarItem.COLOR_THEME) {
            itemHolder.imageView.setColorFilter(Color.parseColor("#767676"));
        } else {
            itemHolder.imageView.setColorFilter(item.colorFilter);
        }
        // When animationEnabled is set the drawable must implement Animatable, as the AI item's
        // animation drawable does.
        if (item.animationEnabled) {
            ((Animatable) itemHolder.imageView.getDrawable()).start();
        }
        itemHolder.imageView.setOnClickListener(view -> {
            if (listener != null){
                // Passes the whole row view rather than just the icon.
                listener.onToolbarItemClick(item, itemHolder.itemView);
            }
        });
        itemHolder.progressBar.setOnClickListener(view -> {
            if (listener != null){
                listener.onToolbarItemProgressBarClick(item);
            }
        });
        itemHolder.imageView.setLongClickable(item.isLongPressEnabled);
        if (item.isLongPressEnabled) {
            itemHolder.imageView.setOnLongClickListener(view -> {
                if (listener != null) {
                    listener.onToolbarItemLongClick(item);
                }
                // Returning true consumes the press even without a listener, so no regular click
                // follows it.
                return true;
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public ProgressBar progressBar;
        public View layout;

        public ItemHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image_view);
            progressBar = view.findViewById(R.id.progress_bar);
            layout = view.findViewById(R.id.layout);
            textView = view.findViewById(R.id.text_view);
        }
    }

    public interface DescriptionToolbarAdapterListener {
         void onToolbarItemClick(DescriptionToolbarItem item, View view);
         void onToolbarItemLongClick(DescriptionToolbarItem item);
         void onToolbarItemProgressBarClick(DescriptionToolbarItem item);
    }
}
