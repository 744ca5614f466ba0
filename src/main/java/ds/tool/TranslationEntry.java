package ds.tool;

/**
 * The English text of one key and its Chinese translation (null when the Chinese file lacks it).
 */
class TranslationEntry
{
    String english;
    String chinese;

    TranslationEntry(TranslationStringFinder finder) {
    }
}
