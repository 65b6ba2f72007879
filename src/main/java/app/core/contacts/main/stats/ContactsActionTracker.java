/*
 * Each method writes a fixed action name at debug level under the tag ContactsAction through
 * Logger2, so each click shows up in Logcat.
 */
package app.core.contacts.main.stats;

import app.core.common.log.Logger2;

/** Counts the actions of the contacts home (analytics: logged). */
public class ContactsActionTracker {

    public static void onCreateTeamClick() {
        Logger2.printWithTag("ContactsAction", "createTeam");
    }

    public static void onMyAttentionClick() {
        Logger2.printWithTag("ContactsAction", "myAttention");
    }

    public static void onAttentionMeClick() {
        Logger2.printWithTag("ContactsAction", "attentionMe");
    }
}
