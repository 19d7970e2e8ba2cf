package com.caltelin.tabgame.viewadapter;

import com.caltelin.tabgame.Profile;

/**
 * This class is used to handle the variables based on view's id in the UI for the profile settings.
 *
 */
public class ProfileViewAdapter extends AbstractPersonUpdateViewAdapter<Profile> {

    /**
     * The constructor of this class
     *
     * @param activity The profile this view adapter belongs to
     */
    public ProfileViewAdapter(Profile activity) {
        // Form settings come from the base class, keyed by the "profile_" resource prefix.
        super(activity);

    }

    /**
     * Returns "profile_"
     *
     * @return The string "profile_"
     */
    @Override
    protected String getResourceNamePrefix() {
        // Resource names for this adapter's views start with this prefix.
        return "profile_";
    }

    /**
     * Returns null for the profile update view adapter, because it doesn't need a salt.
     *
     * @return Null
     */
    @Override
    public Integer getSaltViewId() {
        // Null means no view supplies a salt for the profile form.
        return null;
    }
}
