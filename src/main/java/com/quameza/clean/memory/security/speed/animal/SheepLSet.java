/*
 * Activity that lists languages from two parallel string arrays and switches the app's locale to
 * the row the user taps. onCreate picks the starting selection and then attaches a
 * LanguageAdapter. The adapter reads the activity's inflater and selectedLocale fields to draw
 * each row and its check mark. A row tap overwrites selectedLocale and calls applySelectedLocale,
 * which updates the resources configuration, stores the choice in shared preferences and returns
 * to SheepSet. Both shared fields must be set in onCreate before the adapter is attached.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.device.FormatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen that lists the languages from the language_locale array and applies the one picked.
 */
public class SheepLSet extends BaseActivity {

    private ListView languageListView;
    LanguageAdapter languageAdapter;
    /**
     * Used by LanguageAdapter.getView to inflate rows, so it must be assigned before setAdapter.
     */
    LayoutInflater inflater;
    private Toolbar toolbar;
    private String[] countryNames;
    private String[] languageLocales;
    /**
     * Shared with LanguageAdapter: getView compares every row against it, and a row tap replaces
     * it just before applySelectedLocale reads it.
     */
    Locale selectedLocale;

    // Applies the selected locale, saves it and reopens the settings screen.
    static void applySelectedLocale(SheepLSet activity) {
        // With no selection nothing happens at all, so the screen is neither saved, restarted nor
        // finished.
        if (activity.selectedLocale != null) {
            if (activity.selectedLocale != null) {
                Resources resources = activity.getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                // Setting the locale on the resources configuration makes later string lookups use
                // the new language.
                config.locale = activity.selectedLocale;
                resources.updateConfiguration(config, metrics);
            }
            String language = activity.selectedLocale.getLanguage();
            String country = activity.selectedLocale.getCountry();
            // Language and country are stored as separate strings. Country may be empty, so only
            // an empty language skips saving.
            if (activity != null && !TextUtils.isEmpty(language)) {
                try {
                    // Any exception while saving is swallowed, so the restart below runs whether
                    // or not the choice was stored.
                    activity.getSharedPreferences("CleanAndroid", Context.MODE_PRIVATE).edit()
                            .putString("language_locale", language)
                            .putString("language_country", country).commit();
                } catch (Exception e) {
                }
            }
            // CLEAR_TOP drops any screens stacked above an existing SheepSet, and finish()
            // closes this one. The extra tells the settings screen that the locale changed.
            Intent intent = new Intent(activity, SheepSet.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isLocaleChanged", true);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.language));

        languageListView = (ListView) findViewById(R.id.language_lv);
        countryNames = getResources().getStringArray(R.array.countries);
        languageLocales = getResources().getStringArray(R.array.language_locale);

        Locale localLanguage = FormatUtils.getLocale(this);
        // Read from the system resources rather than this app's, so a locale applied earlier
        // through updateConfiguration does not change this value.
        Locale systemDefLocale = Resources.getSystem().getConfiguration().locale;

        inflater = LayoutInflater.from(this);

        // A saved choice wins. Otherwise the system locale is used only if its language code is in
        // the list, compared case-insensitively. For example, a system "fr" that is not in the
        // list falls back to English.
        if (null == localLanguage) {
            boolean inList = false;
            for (String locale : languageLocales) {
                // Only the language code is compared, so a system es_MX matches an "es" entry. It
                // is then kept as the selection with its MX country.
                if (locale.equalsIgnoreCase(systemDefLocale.getLanguage())) {
                    inList = true;
                    break;
                }
            }
            if (inList) {
                selectedLocale = systemDefLocale;
            } else {
                selectedLocale = Locale.ENGLISH;
            }
        } else {
            selectedLocale = localLanguage;
        }
        // Comes after selectedLocale is decided, because getView reads it to place the check mark.
        languageAdapter = new LanguageAdapter(this, buildLanguageItems());
        languageListView.setAdapter(languageAdapter);
    }


    /**
     * countries and language_locale are parallel arrays read by index, so countries must be at
     * least as long. Three names get a fixed country, for example "Português" gets "BR", and the
     * rest get "".
     */
    private List buildLanguageItems() {
        List items = new ArrayList();
        for (int i = 0; i < languageLocales.length; i++) {
            LanguageItem item = new LanguageItem(this);
            item.name = countryNames[i];
            item.locale = languageLocales[i];
            if (countryNames[i].equalsIgnoreCase("Español")) {
                item.country = "ES";
            } else if (countryNames[i].equalsIgnoreCase("Português")) {
                item.country = "BR";
            } else if (countryNames[i].equalsIgnoreCase("हिन्दी")) {
                item.country = "IN";
            } else {
                item.country = "";
            }
            items.add(item);
        }
        return items;
    }

    /** One row of the list: the shown name, the language code and the country (may be ""). */
    static final class LanguageItem {
        String name;
        String locale;
        String country;

        /**
         * The activity argument is ignored; buildLanguageItems fills the fields directly.
         */
        LanguageItem(SheepLSet activity) {
        }
    }

    /** Shows each language with a check on the selected one; a tap selects and applies it. */
    static final class LanguageAdapter extends BaseAdapter {
        private final SheepLSet activity;
        private final List items;

        LanguageAdapter(SheepLSet activity, List items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because the item list never changes after creation.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so the text, check visibility and click listener are all
            // reset below on every call. This stops a row showing another row's state.
            if (convertView == null) {
                convertView = activity.inflater.inflate(R.layout.language_list_item, parent, false);
            }
            final LanguageItem item = (LanguageItem) items.get(position);
            ((TextView) convertView.findViewById(R.id.language_name)).setText(item.name);
            Locale selected = activity.selectedLocale;
            // A row is checked when the language matches and the row's country is either empty or
            // equal to the selection's country. For example, the Português row (pt, BR) is checked
            // for pt_BR but not for pt_PT. A row with country "" and locale "en" is checked for
            // en_US.
            boolean checked = selected != null && item.locale.equalsIgnoreCase(selected.getLanguage())
                    && (item.country.length() == 0 || item.country.equalsIgnoreCase(selected.getCountry()));
            ((ImageView) convertView.findViewById(R.id.language_check)).setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows without a fixed country build a locale with an empty country, which
                    // applySelectedLocale then stores as an empty language_country.
                    activity.selectedLocale = new Locale(item.locale, item.country);
                    // This finishes the activity, so the list is not redrawn with the new check;
                    // the choice shows through the restarted settings screen.
                    applySelectedLocale(activity);
                }
            });
            return convertView;
        }
    }
}
