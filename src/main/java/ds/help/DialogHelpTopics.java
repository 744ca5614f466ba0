package ds.help;

/**
 * Help topic ids of the VDR dialogs (bundle keys of the topic titles, like HelpTopics).
 */
public final class DialogHelpTopics {

    public static final String FOLDER_SELECTION = "help.folder.selection";

    private DialogHelpTopics() {
    }
}
