package com.belmebex.ui.preferences;

/**
 * Interface used to load and save data into persistent storage
 */
public interface DataLoader {

    /**
     * Loads data from persistent storage
     * @param profileId Identifier identifying the profile for which preferences has to be loaded
     * @return Profile object containing the preferences present
     */
    public Profile loadData(String profileId);

    /**
     * Writes the given information to user
     * @param message Message to be transmitted to user
     */
    public void informUser(String message);
    /**
     * Saves the data into persistent storage
     * @param profile Profile object containing all the preferences
     */
    public void saveProfiles(Profile profile);

    /**
     * Gets confirmation from the user to overwrite existing preferences
     * @param message Message to be displayed to user
     * @return Flag indicating whether user confirms to overwrite or not
     */
    public boolean getSaveConfirmation(String message);

    /**
     * Deletes the preferences of the given profileId
     * @param profileId Identifier of the profile for which the preferences has
     * to be deleted
     */
    public void deleteProfile(String profileId);
}
