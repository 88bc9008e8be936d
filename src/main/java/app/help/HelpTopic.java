/*
 * Help topics, each holding the file-name prefix that locates its text.
 */
package app.help;

public enum HelpTopic {
    HOWTOPLAY("howtoplay_");

    public final String prefix;

    HelpTopic(String prefix) {
        this.prefix = prefix;
    }
}
