/*
 * Shows the language options as text rows, naming the system entry with a fixed string and
 * formatting the default entry's name into a resource string. Each holder picks its color scheme
 * once: if LocaleManager reports the system locale as unsupported, rows are colored by type
 * (default accent, system secondary, others primary); otherwise the selected language is accent
 * and the rest primary. Only rows drawn in the primary color are passed to animateItem.
 */
package ru.zenrenix.taxophone.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.locale_provider.LocaleManager;
import ru.zenrenix.taxophone.provider.locale_provider.models.Language;
import ru.zenrenix.taxophone.view.adapter.base.BaseListAdapter;

public class LanguageAdapter extends BaseListAdapter<LanguageAdapter.LanguageViewHolder> {
    private List<Language> languages = new ArrayList<>();

    private Context context;

    public LanguageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_lang, parent, false);

        return new LanguageViewHolder(listItemView);
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        holder.bind(languages.get(position), position);
    }

    public void setLanguages(List<Language> languages) {
        this.languages = languages;
        // Replaces the whole list and rebinds every row.
        notifyDataSetChanged();
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup root;
        private TextView titleView;

        /**
         * Read once when the holder is created, so a later change in LocaleManager only affects
         * holders created after it, not recycled ones.
         */
        private boolean typeBasedColors;

        LanguageViewHolder(View itemView) {
            super(itemView);

            root = (ViewGroup) itemView.findViewById(R.id.item_lang_view);
            titleView = (TextView) itemView.findViewById(R.id.item_lang_title);

            typeBasedColors = LocaleManager.getInstance().isSystemLocaleUnsupported();
        }

        void bind(Language language, int position) {
            String titleText = language.getCapitalizedName();

            // The system entry's name is replaced outright, using the application context rather
            // than the adapter's.
            if (language.getType().equals("type_system")) {
                titleText = TaxophoneApplication
                        .getInstance()
                        .getApplicationContext()
                        .getString(R.string.provider_locale_system_lang);
            }

            // For the default entry the name is passed as an argument to the resource string, for
            // example a language named English becomes provider_locale_default_lang formatted with
            // English.
            if (language.getType().equals("type_default")) {
                titleText = context.getString(R.string.provider_locale_default_lang, titleText);
            }

            titleView.setText(titleText);

            if (typeBasedColors) {
                applyTypeColor(language, position);
            } else {
                applySelectedColor(language, position);
            }
        }

        private void applyTypeColor(Language language, int position) {
            String langType = language.getType();

            if (langType.equals("type_default")) {
                titleView.setTextColor(ContextCompat.getColor(context, R.color.accent));
            }

            if (langType.equals("type_system")) {
                titleView.setTextColor(ContextCompat.getColor(context, R.color.secondary_text_color));
            }

            // Any type other than the two special ones counts as an ordinary language, and only
            // those rows are animated.
            if (!langType.equals("type_default")
                    && !langType.equals("type_system")) {
                titleView.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color));

                animateItem(root, position);
            }
        }

        private void applySelectedColor(Language language, int position) {
            // The selected language is highlighted and not animated; every other row is animated.
            if (language.isSelected()) {
                titleView.setTextColor(ContextCompat.getColor(context, R.color.accent));
            } else {
                titleView.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color));

                animateItem(root, position);
            }
        }
    }
}
