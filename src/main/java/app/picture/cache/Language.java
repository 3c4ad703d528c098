package app.picture.cache;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;

/**
 * Language class used to store the list of languages and language codes in the account.
 */
public class Language {
    String code;
    String displayName;

    /**
     * Creates new language object.
     * @param code Code (e.g. "en", "ru").
     * @param displayName Display name for the code.
     */
    public Language(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    /**
     * Created lazily without a lock, so concurrent first calls may each build an instance. The
     * comparators hold no state.
     */
    private static SortComparator nameComparator;
    private static SortComparator displayNameComparator;

    /**
     * Returns name comparator.
     *
     * @return Name comparator.
     */
    public static SortComparator getNameComparator() {
        if (nameComparator == null) {
            nameComparator = new LanguageCodeComparator();
        }
        return nameComparator;
    }

    /**
     * Returns display name comparator.
     *
     * @return Dispaly name comparator.
     */
    public static SortComparator getDisplayNameComparator() {
        if (displayNameComparator == null) {
            displayNameComparator = new LanguageDisplayNameComparator();
        }
        return displayNameComparator;
    }

    /**
     * Returns language code.
     */
    public String getCode() {
        return code;
    }

    /**
     * Returns language display name.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Checks if the object has speficic language name.
     * @param name Language name.
     * @return True if language name matches the one returned by getCode().
     */
    public boolean isNamed(String name) {
        // A null name is treated as empty. It then matches a language whose code is null or empty.
        // The match ignores case.
        if (name == null) {
            name = "";
        }
        return StringUtils.compareIgnoreCase(name, code != null ? code : "") == 0;
    }
}
