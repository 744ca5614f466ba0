package ds.tool;

/**
 * An English file and the Chinese file that holds its translations.
 */
class FilePair
{
    String english;
    String chinese;
}
