/*
 * Sorts Language entries for display by a rank derived from type and code, breaking ties between
 * ordinary languages alphabetically by code.
 */
package ru.zenrenix.taxophone.provider.locale_provider.models;

import java.util.Comparator;

public class LanguageComparator implements Comparator<Language> {

    // System language first, then the default one, then the rest by code, Arabic last
    private int typeRank(Language language) {
        switch (language.getType()) {
            case "type_system": return 0;
            case "type_default": return 1;
        }

        // Reached only for types other than system and default, so a default-type "ar" still ranks
        // 1.
        if (language.getCode().equals("ar")) {
            return 3;
        }

        return 2;
    }

    public int compareLanguages(Language language1, Language language2) {
        Integer rank1 = typeRank(language1);
        Integer rank2 = typeRank(language2);

        // Only rank-2 pairs compare by code, e.g. "de" before "en". Two system entries or two
        // Arabic entries compare equal.
        if (rank1 == 2 && rank2 == 2) {
            return language1.getCode().compareTo(language2.getCode());
        }

        return rank1.compareTo(rank2);
    }

    @Override
    public int compare(Language o1, Language o2) {
        return compareLanguages(o1, o2);
    }

}
