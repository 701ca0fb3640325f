/*
 * Binds a list of AppUnit entries into RecyclerView rows, one inflated list_app_item_v4 layout per
 * entry. The constructor reads the context's locale, text appearance and active unit once.
 * onBindViewHolder then fills each row's icon, title, badges, install state, language flags and
 * pin state from its AppUnit, and sends row and pin taps to the Listener. The locale is never
 * re-read. update() re-reads the active unit and rebinds every row, and updateStyle() changes the
 * title appearance that each holder applies on its next bind.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.helper.admanagment.AppLanguage;
import com.bravolor.mainmodel.helper.dictionarymanager.AppUnitUtils;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnitType;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.DictionaryType;
import com.bravolor.mainmodel.thirdparty.FlagKit;
import com.bravolor.model.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

public class AppUnitsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Kept by reference, not copied, so a caller that changes this list must notify the adapter
     * for the rows to follow.
     */
    public List<AppUnit> appUnits;  // List of appitem references for the adapter
    /**
     * Must be set before any row or pin is tapped, since the click lambdas call it without a null
     * check.
     */
    private Listener listener;
    /**
     * Style resource id handed to each holder's updateTitleAppereance; only the constructor and
     * updateStyle() change it.
     */
    int textAppereance;
    /**
     * Its language code picks which localized string of icon, title and description is shown.
     */
    private Locale defaultLocale;
    /**
     * Null when nothing is active, and then no row shows the active indicator.
     */
    private AppUnit activeAppUnit;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onAppItemClick(AppUnit appUnit);
        void onPinClick(AppUnit appUnit);
    }

    public AppUnitsAdapter(Context context, List<AppUnit> appUnits) {
        this.context = context;
        this.appUnits = appUnits;  //Set the reference in the constructor
        this.textAppereance = Configuration.getTextAppearance(context);  //Set the style
        defaultLocale = LanguageManager.getCurrentLocale(context);
        activeAppUnit = DictionaryConfiguration.getActiveAppUnit(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.list_app_item_v4, parent, false);

        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ItemViewHolder.
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        AppUnit appUnit = appUnits.get(position);

        if (appUnit.icon != null) {
            // A value not starting with "http" is treated as a suffix, not a full URL: for package
            // id "p" and value "v2" the request becomes the PNG named "p_v2" under the fixed icon
            // path.
            String srcUrl = appUnit.icon.getData(defaultLocale.getLanguage());
            if (srcUrl != null && !srcUrl.startsWith("http")) {
                srcUrl = String.format("http://icons.example/apps/icons/%s_%s.png", appUnit.getPackageId(), srcUrl);
            }
            // Picasso loads asynchronously into the recycled ImageView and falls back to the grey
            // Android drawable on failure.
            Picasso.get()
                    .load(srcUrl)
                    .error(R.drawable.ic_android_grey600_36dp)
                    .into(itemHolder.icon, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        } else {
            // Setting the fallback explicitly keeps a recycled row from showing the previous
            // unit's icon.
            itemHolder.icon.setImageResource(R.drawable.ic_android_grey600_36dp);
        }

        itemHolder.featuredView.setVisibility(appUnit.isFeatured() ? View.VISIBLE : View.GONE);
        itemHolder.featuredIcon.setColorFilter(Color.parseColor("#F44336"));
        itemHolder.installedIcon.setColorFilter(Color.parseColor("#009688"));

        // Stays false for units with an external URL and for any type other than dictionary
        // database or Android application, so for example iOS entries never show the installed
        // marker.
        boolean isInstalledAndAvailable = false;
        if (appUnit.external_url == null) {
            if (appUnit.getType() == AppUnitType.DictionaryDatabase) {
                isInstalledAndAvailable = AppUnitUtils.isInstalledAndAvailable(appUnit.uid, context);
            } else if (appUnit.getType() == AppUnitType.AndroidApplication) {
                isInstalledAndAvailable = Helper.isPackageInstalled(appUnit.package_id, context.getPackageManager());
            }
        }
        itemHolder.installedView.setVisibility(isInstalledAndAvailable ? View.VISIBLE : View.GONE);

        // Called on every bind, but the holder restyles only when the appearance differs from the
        // one it last applied.
        itemHolder.updateTitleAppereance(context, textAppereance);
        // Numbering is 1-based: position 0 shows as "1. " followed by the localized title.
        itemHolder.title.setText(String.format("%d", position + 1) + ". " +  appUnit.getTitle().getData(defaultLocale.getLanguage()));
        itemHolder.googlePlayBadge.setVisibility(appUnit.getType() == AppUnitType.AndroidApplication ? View.VISIBLE : View.GONE);
        itemHolder.appStoreBadge.setVisibility(appUnit.getType() == AppUnitType.IosApplication ? View.VISIBLE : View.GONE);
        itemHolder.description.setText(appUnit.getInformation() != null ? appUnit.getInformation().getData(defaultLocale.getLanguage()) : "");
        // INVISIBLE rather than GONE keeps the description's space, so rows without information
        // keep the same height.
        itemHolder.description.setVisibility(appUnit.getInformation() != null ? View.VISIBLE : View.INVISIBLE);
        // Matching is by uid, so a different AppUnit instance with the same uid still counts as
        // active.
        itemHolder.activeIndicator.setVisibility(activeAppUnit != null && activeAppUnit.getUid().equals(appUnit.getUid()) ? View.VISIBLE : View.GONE);

        StringBuilder languageSb = new StringBuilder();

        // Language data holds tags under keys "1" and "2"; the first name is always appended, the
        // second only for multilingual dictionaries with a second tag.
        if (appUnit.language != null) {
            String languageTag1 = appUnit.language.getData("1");
            languageSb.append(new Locale(AppLanguage.getLanguageCode(languageTag1)).getDisplayLanguage());

            if (languageTag1 != null) {
                // Lower-casing with Locale.ENGLISH keeps the flag name independent of the device
                // locale; a null drawable means no flag was found, and the view is hidden.
                Drawable flagSmall1 = FlagKit.drawableWithFlag(context, AppLanguage.getCountryCode(languageTag1).toLowerCase(Locale.ENGLISH));
                if (flagSmall1 != null) {
                    itemHolder.language1Flag.setVisibility(View.VISIBLE);
                    itemHolder.language1Flag.setImageDrawable(flagSmall1);
                } else {
                    itemHolder.language1Flag.setVisibility(View.GONE);
                }
                itemHolder.language1Flag.setImageDrawable(FlagKit.drawableWithFlag(context, AppLanguage.getCountryCode(languageTag1).toLowerCase(Locale.ENGLISH)));
            } else {
                itemHolder.language1Flag.setVisibility(View.GONE);
            }

            // Every branch below sets the second flag's visibility, so a recycled row never keeps
            // a flag from an earlier unit.
            if (appUnit.getDictionaryType() == DictionaryType.Multilingual) {
                String languageTag2 = appUnit.language.getData("2");
                if (languageTag2 != null) {
                    languageSb.append(", " + new Locale(AppLanguage.getLanguageCode(languageTag2)).getDisplayLanguage());

                    Drawable flagSmall2 = FlagKit.drawableWithFlag(context, AppLanguage.getCountryCode(languageTag2).toLowerCase(Locale.ENGLISH));
                    if (flagSmall2 != null) {
                        itemHolder.language2Flag.setVisibility(View.VISIBLE);
                        itemHolder.language2Flag.setImageDrawable(flagSmall2);
                    } else {
                        itemHolder.language2Flag.setVisibility(View.GONE);
                    }
                } else {
                    itemHolder.language2Flag.setVisibility(View.GONE);
                }
            } else {
                itemHolder.language2Flag.setVisibility(View.GONE);
            }

            itemHolder.language.setText(languageSb.toString());
            itemHolder.language.setVisibility(View.VISIBLE);
        } else {
            itemHolder.language.setVisibility(View.GONE);
            itemHolder.language1Flag.setVisibility(View.GONE);
            itemHolder.language2Flag.setVisibility(View.GONE);
        }

        // A timestamp of 0 means not pinned; any other value shows the filled pin tinted with the
        // primary color.
        long pinnedTimeStamp = AppUnitUtils.getPinnedTimeStamp(appUnit.getUid(), context);
        if (pinnedTimeStamp == 0) {
            itemHolder.pin.setImageResource(R.drawable.ic_pin_outline_24dp);
            itemHolder.pin.clearColorFilter();
        } else {
            itemHolder.pin.setImageResource(R.drawable.ic_pin_24dp);
            itemHolder.pin.setColorFilter(Configuration.getPrimaryColor(context));
        }

        // Listeners are set again on every bind so they capture this position's unit, not one from
        // an earlier use of the holder.
        itemHolder.pin.setOnClickListener(v -> listener.onPinClick(appUnit));

        itemHolder.itemView.setClickable(true);
        itemHolder.itemView.setOnClickListener(v -> listener.onAppItemClick(appUnit));
    }

    /**
     * Rebinds all rows because the previously active row is not tracked and must lose its
     * indicator.
     */
    public void update() {
        activeAppUnit = DictionaryConfiguration.getActiveAppUnit(context);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return appUnits.size();
    }

    /**
     * Finds all child views once per inflated row and remembers the last title appearance applied,
     * so rebinding skips unchanged styling.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView number;
        public ImageView icon;
        public ImageView pin;
        public TextView description;
        public TextView language;
        public ImageView featuredIcon;
        public ImageView installedIcon;
        public View googlePlayBadge;
        public View appStoreBadge;
        public View installedView;
        public View featuredView;
        public View activeIndicator;
        public ImageView language1Flag;
        public ImageView language2Flag;

        /**
         * -1 means nothing applied yet, so the first call applies its style unless it is also
         * passed -1.
         */
        int titleTextSize = -1;

        public ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.app_title);
            icon = itemView.findViewById(R.id.app_icon);
            description = itemView.findViewById(R.id.app_description);
            language = itemView.findViewById(R.id.app_language);
            featuredIcon = itemView.findViewById(R.id.featured_imageview);
            number = itemView.findViewById(R.id.number);
            installedView = itemView.findViewById(R.id.installed_view);
            featuredView = itemView.findViewById(R.id.featured_view);
            installedIcon = itemView.findViewById(R.id.installed_imageview);
            googlePlayBadge = itemView.findViewById(R.id.google_play_badge);
            appStoreBadge = itemView.findViewById(R.id.app_store_badge);
            activeIndicator = itemView.findViewById(R.id.active_indicator);
            language1Flag = itemView.findViewById(R.id.language_1_flag);
            language2Flag = itemView.findViewById(R.id.language_2_flag);
            pin = itemView.findViewById(R.id.pin);
        }

        /**
         * setTextAppearance also replaces the title's text color and can change its typeface, so
         * both are saved first and restored afterwards; the style then changes everything but
         * those two.
         */
        public void updateTitleAppereance(Context context, int aTitleTextSize) {
            if (titleTextSize != aTitleTextSize) {
                Typeface typeface = null;
                // If reading the typeface fails, the error goes to Crashlytics and the restore is
                // skipped, leaving the style's typeface.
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
     * Only stores the new value; visible rows change on their next bind, so the caller must notify
     * the adapter for it to show at once.
     */
    public void updateStyle() {
        textAppereance = Configuration.getTextAppearance(context);
    }
}
