/*
 * Holds the configuration of one app entry as public boxed fields, where null means the value was
 * not set. A few typed getters replace null with a default: an empty string, 0, a new empty
 * LocaleObj or a fallback type. Four lookups, getStringParam, getStringArrayParam, getBooleanParam
 * and getIntegerParam, let callers read a setting by a string key, and several keys are aliases
 * for one field. An unknown key makes each lookup return null.
 */
package com.bravolor.mainmodel.helper.dictionarymanager.shareable;

public class AppUnit {
    /**
     * Read through getUid and the "uid" key, both of which turn null into an empty string.
     */
    public String uid;
    /**
     * Per-language texts; only title and information have getters that swap null for an empty
     * LocaleObj, and the others stay null when unset.
     */
    public LocaleObj title;
    public LocaleObj first_language_title;
    public LocaleObj second_language_title;
    public LocaleObj language;
    public Integer word_count;
    /**
     * size and actual_size read as 0 through getSize, getActualSize and their integer keys when
     * unset.
     */
    public Integer size;
    public Integer actual_size;
    public Integer id;
    public String package_id;
    public String token_id;
    public String keyword;
    public String language_1_short_name;
    public String language_2_short_name;
    /**
     * getType falls back to AppUnitType.AndroidApplication when this is null, while
     * getIntegerParam("type") still returns the raw null.
     */
    public Integer type;
    /**
     * Null reads as 0 through getDictionaryType, which also decides the computed
     * is_category_mode_enabled flag.
     */
    public Integer dictionary_type;
    public Integer configuration_version;
    /**
     * Array settings reached only by getStringArrayParam, which returns the field's own array
     * reference as stored, null included.
     */
    public String[] replacer_map;
    public String[] search_replacer_map;
    public String[] replacer_json;
    public Integer version;
    public LocaleObj information;
    public Boolean hide; // visibility on the application
    public Boolean promotional; // promotional application
    public Boolean featured; // featured application
    /**
     * Returned unchanged by getIntegerParam, so they may be null.
     */
    public Integer featured_order;
    public Integer featured_show_count;
    public LocaleObj icon;
    public LocaleObj flag;
    public String tts_first_language_locale;
    public String tts_second_language_locale;
    public String sr_first_language_locale;
    public String sr_second_language_locale;
    /**
     * Flags are boxed so null can mean not set; getBooleanParam passes that null through, so
     * callers that unbox the result must check it first.
     */
    public Boolean support_tts;
    public Boolean support_tts_first_language;
    public Boolean support_tts_second_language;
    public Boolean supports_speech_recognize;
    public Boolean supports_sr_first_language;
    public Boolean supports_sr_second_language;
    public Boolean supports_two_language;
    public Boolean is_using_gzip_compressor;
    public Boolean backup_support;
    public Boolean compressor_support;
    public Boolean search_filter_support;
    public Boolean show_recent_searches;
    public Boolean isInstalled;
    public Boolean supports_feature_bookmark;
    public Boolean supports_feature_history;
    public Boolean supports_feature_quiz;
    public Boolean supports_feature_note;
    public Boolean supports_feature_favorite;
    public Boolean supports_feature_flashcard;
    public Boolean supports_virtual_keyboard;
    public String[] virtual_keyboard_characters;
    public Boolean export_support;
    public String[] alphabet_list;
    public String[] alphabet_list_second_language;
    public String[] alphabet_list_both_language;
    public Boolean supports_full_text_search;
    public Boolean supports_search_in_clipboard;
    public Boolean is_fulltext_search_enabled;
    public String fts_special_character;
    public String fts_special_beginning_character;
    public String external_url;
    public String ad_unit_id;
    public Integer orderId;
    public Boolean include_app_name_on_share;
    public Boolean include_title_on_share;
    public Boolean support_add_new_word;
    public AppGroups groups;
    public Integer[] dev_group;
    public Boolean support_random;
    public Boolean support_edit_word;
    public Boolean show_alphabet;
    public Boolean normalize_search_text;

    /**
     * Static and not final, so the key is shared by every instance and can be reassigned at run
     * time.
     */
    public static String APPUNIT_ID = "app_unit_id";

    /**
     * Callback that fills a new AppUnit, passed to the constructor that takes it.
     */
    public interface Initialization{
        void onInit(AppUnit appUnit);
    }

    public AppUnit(String uid){
        this.uid = uid;
    }

    public AppUnit(){}
    /**
     * onInit runs inside the constructor on an instance whose fields are all still null, so the
     * callback must set every value it needs; passing null throws NullPointerException.
     */
    public AppUnit(Initialization initialization){
        initialization.onInit(this);
    }

    /**
     * Example: type null gives AppUnitType.AndroidApplication and type 3 gives 3; unboxing happens
     * only after the null check.
     */
    public int getType(){
        return type == null? AppUnitType.AndroidApplication : type;
    }

    /**
     * Null counts as not featured, which keeps unboxing from throwing.
     */
    public boolean isFeatured(){
        return featured != null && featured;
    }

    /**
     * When title is null a new empty LocaleObj is returned on each call and is not stored in
     * title, so edits to it are lost and its getData returns null.
     */
    public LocaleObj getTitle() {
        return title != null ? title : new LocaleObj();
    }



    public String getPackageId() {
        return package_id != null ? package_id : "";
    }

    public String getUid() {
        return uid != null ? uid : "";
    }

    public int getDictionaryType() {
        return dictionary_type != null ? dictionary_type : 0;
    }

    public int getSize() {
        return size != null ? size : 0;
    }

    public int getActualSize() {
        return actual_size != null ? actual_size : 0;
    }

    public LocaleObj getInformation() {
        return information != null ? information : new LocaleObj();
    }

    /**
     * Key must not be null, since switching on a null String throws NullPointerException. Aliases
     * share a field; for example, "sr_lang_1" and "sr_first_language_locale" both read
     * sr_first_language_locale. Only uid and package_id are defaulted to an empty string; other
     * unset fields and unknown keys give null.
     */
    public String getStringParam(String key){
        switch (key){
            case "uid" : return getUid();
            case "package_id" : return getPackageId();
            case "token_id" : return token_id;
            case "keyword" : return keyword;
            case "external_url" : return external_url;
            case "ad_unit_id" : return ad_unit_id;

            case "tts_first_lang" : return tts_first_language_locale;
            case "tts_second_lang" : return tts_second_language_locale;
            case "sr_lang_1" : return sr_first_language_locale;
            case "sr_lang_2" : return sr_second_language_locale;
            case "toolbar_lang_type_1_short" : return language_1_short_name;
            case "toolbar_lang_type_2_short" : return language_2_short_name;

            case "special_character" : return fts_special_character;
            case "special_character_begining" : return fts_special_beginning_character;

            case "tts_first_language_locale" : return tts_first_language_locale;
            case "tts_second_language_locale" : return tts_second_language_locale;
            case "sr_first_language_locale" : return sr_first_language_locale;
            case "sr_second_language_locale" : return sr_second_language_locale;
            case "language_1_short_name" : return language_1_short_name;
            case "language_2_short_name" : return language_2_short_name;
            case "fts_special_character" : return fts_special_character;
            case "fts_special_beginning_character" : return fts_special_beginning_character;
        }

        return null;
    }
    /**
     * Singular and plural names such as "replacer_map" and "replacer_maps", and
     * "search_keyboard_characters" with "virtual_keyboard_characters", each read one shared field.
     */
    public String[] getStringArrayParam(String key){
        switch (key){
            case "replacer_map" : return replacer_map;
            case "replacer_json" : return replacer_json;
            case "alpha_list" : return alphabet_list;
            case "alpha_list_second_lang" : return alphabet_list_second_language;
            case "alpha_list_both_lang" : return alphabet_list_both_language;
            case "replacer_maps" : return replacer_map;
            case "replacer_jsons" : return replacer_json;
            case "search_replacer_map" : return search_replacer_map;
            case "search_keyboard_characters" : return virtual_keyboard_characters;
            case "search_replacer_maps" : return search_replacer_map;
            case "virtual_keyboard_characters" : return virtual_keyboard_characters;
        }

        return null;
    }

    /**
     * Maps flag names and their alias spellings to Boolean fields; results stay null for unset
     * fields and unknown keys, except for the two computed keys, which always return a value.
     */
    public Boolean getBooleanParam(String key){
        switch (key){
            case "support_two_language" :
            case "supports_two_language" : return supports_two_language;

            case "supports_feature_bookmark" : return supports_feature_bookmark;
            case "supports_feature_history" : return supports_feature_history;
            case "supports_feature_favorite" : return supports_feature_favorite;
            case "supports_feature_quiz" : return supports_feature_quiz;
            case "supports_feature_note" : return supports_feature_note;
            case "supports_feature_flashcard" : return supports_feature_flashcard;

            case "tts_support" :
            case "support_tts" : return support_tts;
            case "support_tts_first_language" : case "tts_support_first_lang" : return support_tts_first_language;
            case "support_tts_second_language" : case "tts_support_second_lang" : return support_tts_second_language;

            case "sr_support" :
            case "supports_speech_recognize" : return supports_speech_recognize;
            case "supports_sr_first_language" : case "sr_support_lang_1" : return supports_sr_first_language;
            case "supports_sr_second_language" : case "sr_support_lang_2" : return supports_sr_second_language;

            case "backup_support" : return backup_support;
            case "compressor_support" : return compressor_support;
            case "export_support" : return export_support;

            case "include_app_name_on_share" : return include_app_name_on_share;
            case "include_title_on_share" : return include_title_on_share;
            case "support_add_new_word" : return support_add_new_word;

            case "support_random" :
            case "random_support" : return support_random;
            case "support_edit_word" : return support_edit_word;

            case "supports_virtual_keyboard" :
            case "search_keyboard_support" : return supports_virtual_keyboard;

            case "show_alphabet" : return show_alphabet;
            case "normalize_text" :
            case "normalize_search_text" : return normalize_search_text;


            case "supports_full_text_search" : return supports_full_text_search;
            case "preference_search_in_clipboard_default_value" :
            case "supports_search_in_clipboard" : return supports_search_in_clipboard;
            case "search_filter_support" : return search_filter_support;
            case "show_recent_searches" : return show_recent_searches;
            // Never null: true only when getDictionaryType, which maps null to 0, equals
            // DictionaryType.Categorical.
            case "is_category_mode_enabled" : return getDictionaryType() == DictionaryType.Categorical;
            // Constant false whatever the instance holds.
            case "apps_page_availability" : return false;

            case "is_using_gzip_compressor" : return is_using_gzip_compressor;
            case "is_fulltext_search_enabled" : return is_fulltext_search_enabled;


            case "featured" : return featured;
            case "promotional" : return promotional;
        }

        return null;
    }

    /**
     * dictionary_type, size and actual_size go through their getters and never return null, so
     * size unset gives 0; the other keys return the raw field, possibly null.
     */
    public Integer getIntegerParam(String key){
        switch (key){
            case "id" : return id;
            case "dictionary_type" : return getDictionaryType();
            case "size" : return getSize();
            case "actual_size" : return getActualSize();
            case "configuration_version" : return configuration_version;
            case "version" : return version;
            case "type" : return type;
            case "word_count" : return word_count;

            case "featured_order" : return featured_order;
            case "featured_show_count" : return featured_show_count;
        }

        return null;
    }
}
