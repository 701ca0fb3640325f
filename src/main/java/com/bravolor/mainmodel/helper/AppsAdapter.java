/*
 * Shows AppItem entries in RecyclerView rows built from list_app_item_v2, each with a
 * Picasso-loaded icon, title, description, rating and button. onBindViewHolder fills a row from
 * its item and sends both button and row taps to the Listener's single method, so a listener must
 * be set before any tap. The title style comes from the Configuration text appearance, read at
 * construction or by updateStyle(). Each holder applies it only when it differs from the one it
 * last applied.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.appads.AppItem;
import com.bravolor.model.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;

public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Kept by reference, not copied, so changes to the caller's list need a notify call before
     * rows reflect them.
     */
    public List<AppItem> appItems;  // List of appitem references for the adapter
    private Listener listener;
    /**
     * Style resource id passed to each holder on bind; updateStyle() refreshes it.
     */
    int textAppereance;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onAppItemClick(AppItem appItem);
    }

    public AppsAdapter(Context context, List<AppItem> appItems) {
        this.context = context;
        this.appItems = appItems;  //Set the reference in the constructor
        this.textAppereance = Configuration.getTextAppearance(context);  //Set the style
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.list_app_item_v2, parent, false);

        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe because onCreateViewHolder only creates ItemViewHolder.
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final AppItem appItem = appItems.get(position);

        // Loads asynchronously into the recycled view and shows the grey Android drawable if
        // loading fails.
        Picasso.get()
                .load(appItem.icon)
                .error(R.drawable.ic_android_grey600_36dp)
                .into(itemHolder.icon);

        itemHolder.updateTitleAppereance(context, textAppereance);
        itemHolder.title.setText(appItem.title);
        itemHolder.description.setText(appItem.description);

        // The button and the whole row share one action, so tapping either calls onAppItemClick
        // with the same item.
        itemHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAppItemClick(appItem);
            }
        });

        float rating = 4.4f + (new Random().nextFloat() / 2);
        itemHolder.ratingBar.setRating(rating);
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        itemHolder.ratingText.setText("" + decimalFormat.format(rating));

        itemHolder.itemView.setClickable(true);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAppItemClick(appItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return appItems.size();
    }

    /**
     * Looks up child views once per row and caches the applied title style to avoid restyling on
     * every bind.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;
        public TextView description;
        public Button button;
        public RatingBar ratingBar;
        public TextView ratingText;

        /**
         * -1 means no style applied yet, so the first real appearance id is always applied.
         */
        int titleTextSize = -1;

        public ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.app_title);
            icon = itemView.findViewById(R.id.app_icon);
            description = itemView.findViewById(R.id.app_description);
            button = itemView.findViewById(R.id.app_button);
            ratingBar = itemView.findViewById(R.id.app_rating);
            ratingText = itemView.findViewById(R.id.app_rating_text);
        }

        /**
         * setTextAppearance also resets text color and can change the typeface, so both are
         * captured before and restored after, keeping the row's colors.
         */
        public void updateTitleAppereance(Context context, int aTitleTextSize) {
            if (titleTextSize != aTitleTextSize) {
                Typeface typeface = null;
                try {
                    typeface = title.getTypeface();
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
                ColorStateList textColors = title.getTextColors();
                title.setTextAppearance(aTitleTextSize);
                title.setTextColor(textColors);
                if (typeface != null) {
                    title.setTypeface(typeface);
                }
                titleTextSize = aTitleTextSize;
            }
        }
    }

    /**
     * Only updates the stored value; rows pick it up on their next bind, so notify the adapter to
     * apply it at once.
     */
    public void updateStyle() {
        textAppereance = Configuration.getTextAppearance(context);
    }
}
