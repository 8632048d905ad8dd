/*
 * Fetches a named preference set for the current user from the configured preference URL and
 * merges its KEY=value pairs into the applet's shared map, then has receiveParams apply them.
 * Loading runs on the caller's thread. Saving records the name first; for "BSE Default" it also
 * clears the map and reapplies values. It then repeats the request on a new thread. Progress and
 * errors go to the applet's status display.
 */
package com.belmebex.mp2kmobile;

import com.belmebex.util.dataurl.DataURL;

import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * Loads and saves named user preference settings through the preference URL.
 */
public class UserPreferences implements Runnable {

    private MPApplet mpApplet = null;
    private String preferences = null;

    public UserPreferences(MPApplet mpApplet) {
        this.mpApplet = mpApplet;
    }

    public void loadUserPreferencesSetting() {
        preferences = "None";
        execute();
    }

    public void run() {
        execute();
    }

    public void saveUserPreferencesSetting(String preferences) {

        this.preferences = preferences;
        if (preferences.equalsIgnoreCase("BSE Default")) {
            mpApplet.userPreferencesMap.clear();
            mpApplet.receiveParams.setValues();
        }

        Thread t = new Thread(this, "User Preferences Thread");
        t.start();
    }

    public void execute() {

        // Without a preference name or a non-empty preference URL nothing is requested, and the
        // method returns without a message.
        if (preferences == null || mpApplet.receiveParams.getUserPreferenceUrl == null
                || mpApplet.receiveParams.getUserPreferenceUrl.length() <= 0) {
            return;
        }

        try {


            if (mpApplet.showStatus != null) {
                mpApplet.showStatus.setMessage("Retrieving User Preferences ....");
            }

            // The user name and preference name are URL-encoded into the query; a name like "My
            // Set" is sent as PreferenceName=My+Set.
            DataURL dataurl = new DataURL(mpApplet.receiveParams.getUserPreferenceUrl,
                    "UserId=" + URLEncoder.encode(mpApplet.receiveParams.userName) + "&" +
                    "PreferenceName=" + URLEncoder.encode(preferences));

            if (!dataurl.executeURL()) {
                mpApplet.showStatus("Error while retreiving user preferences setiing: " + dataurl.errMsg);
                return;
            }


            String tmpString = dataurl.GetValues();

            // The default set's reply is not parsed, because saveUserPreferencesSetting has
            // already cleared the map and reapplied values.
            if (preferences.equalsIgnoreCase("BSE Default")) {
                mpApplet.showStatus.setMessage(preferences + " loaded sucessfully");
                return;
            }

            if (tmpString == null) {
                if (mpApplet.showStatus != null) {
                    mpApplet.showStatus.setMessage("Error while retreiving user preferences setiing: " + dataurl.errMsg);
                }
                return;
            }


            // A reply of "$Error", in any case and with surrounding spaces ignored, means the name
            // has no stored settings.
            if (tmpString.trim().equalsIgnoreCase("$Error")) {
                if (mpApplet.showStatus != null) {
                    mpApplet.showStatus.setMessage("No Prefernecs Found ..");
                }
                return;
            }


            // Response format: KEY=value#KEY=value#...
            StringTokenizer paramTokenizer = new StringTokenizer(tmpString, "#");
            StringTokenizer valueTokenizer = null;
            while (paramTokenizer.hasMoreTokens()) {
                valueTokenizer = new StringTokenizer(paramTokenizer.nextToken(), "=");
                // A pair that does not split into exactly two parts, such as "A=b=c" or "FLAG", is
                // skipped. Keys are upper-cased, so "font=Arial" stores FONT as Arial, and a later
                // duplicate key overwrites an earlier one.
                if (valueTokenizer.countTokens() == 2) {
                    mpApplet.userPreferencesMap.put(valueTokenizer.nextToken().trim().toUpperCase(),
                            valueTokenizer.nextToken().trim());
                }
            }

            // Entries merged above join whatever the map already held; nothing is removed before
            // this apply.
            mpApplet.receiveParams.setValues();
            if (mpApplet.showStatus != null) {
                mpApplet.showStatus.setMessage(preferences + " loaded sucessfully");
            }


        } catch (Exception e) {
            mpApplet.showStatus("Error while retreiving user preferences setiing");
        }


    }

    /**
     *
     * Check If preferences already Exists
     * @param preferences preference name
     * @return Boolean
     *
     */
    public boolean isUserPreferenceExist(String preferences) {
        // Compares case-insensitively against the names in receiveParams.userPreferences; a null
        // or empty list means no name exists.
        if (mpApplet.receiveParams.userPreferences == null
                || mpApplet.receiveParams.userPreferences.length <= 0) {
            return false;
        }

        for (int i = 0; i < mpApplet.receiveParams.userPreferences.length; i++) {
            if (mpApplet.receiveParams.userPreferences[i].equalsIgnoreCase(preferences)) {
                return true;
            }
        }

        return false;
    }
}
