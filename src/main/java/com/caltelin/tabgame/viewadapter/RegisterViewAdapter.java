package com.caltelin.tabgame.viewadapter;

import android.view.View;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.Register;

import java.util.HashMap;

/**
 * This class is used to handle the variables based on view's id in the UI for registration.
 *
 */
public class RegisterViewAdapter extends AbstractPersonRegisterViewAdapter<Register> {

    /**
     * Maps view ids to the parameter names sent to the server.
     */
    private HashMap<Integer, String> viewParamMap;

    /**
     * The constructor of this class.
     *
     * @param activity The register activity this view adapter belongs to
     */
    public RegisterViewAdapter(Register activity) {
        super(activity);
        // Fills the map taken from the base class; the override below returns this same map.
        viewParamMap= super.getViewParameterMap();
        viewParamMap.put(resourceNameToViewId("email"), "email");
        viewParamMap.put(resourceNameToViewId("username"), "username");
        // View names and server names differ: "pw" is sent as "password", and "pw_confirm" as
        // "confirm_password".
        viewParamMap.put(resourceNameToViewId("pw"), "password");
        viewParamMap.put(resourceNameToViewId("pw_confirm"), "confirm_password");
        // "memberNumber" is sent as "member_number".
        viewParamMap.put(resourceNameToViewId("memberNumber"), "member_number");
    }

    /**
     * Returns a map with the Android resource id as key and the corresponding server parameter name as value.
     *
     * @return The map with Android resource id as key and server parameter name as string value.
     */
    @Override
    public HashMap<Integer, String> getViewParameterMap() {
        return viewParamMap;
    }

    /**
     * Returns R.id.register_email
     *
     * @return The resource id of the email view.
     */
    @Override
    public Integer getSaltViewId() {
        // The email view supplies the salt for registration.
        return R.id.register_email;
    }

    /**
     * Returns the resource name prefix for this class: "register_".
     *
     * @return The resource name prefix for this class: "register_".
     */
    @Override
    protected String getResourceNamePrefix() {
        // Combined with names such as "email" to find the register views.
        return "register_";
    }

    /**
     * Returns the email address inserted into the UI to email resource id.
     *
     * @return The email address inserted into the UI to email resource id.
     */
    public String getEmail() {
        // getView takes the short name without the prefix, as used in the constructor.
        return getValueFromView(getView("email"));
    }

    /**
     * Returns the user name inserted into the UI to user name resource id.
     *
     * @return The user name inserted into the UI to user name resource id.
     */
    public String getUserName() {
        return getValueFromView(getView("username"));
    }

    /**
     * Returns the password inserted into the UI to password resource id.
     *
     * @return The password inserted into the UI to password resource id.
     */
    public String getPassword() {
        return getValueFromView(getView("pw"));
    }

    /**
     * Returns the password confirmation inserted into the UI to password confirmation resource id.
     *
     * @return The password confirmation inserted into the UI to password confirmation resource id.
     */
    public String getPasswordConfirm() {
        return getValueFromView(getView("pw_confirm"));
    }

    /**
     * Returns the member number inserted into the UI to member number resource id.
     *
     * @return The member number inserted into the UI to member number resource id.
     */
    public String getMemberNumber() {
        return getValueFromView(getView("memberNumber"));
    }

    /**
     * Returns the view of the member number.
     *
     * @return The view of the member number.
     */
    public View getMemberNumberView() {
        // Exposed as a view so callers can act on the member number field directly.
        return getView("memberNumber");
    }
}
