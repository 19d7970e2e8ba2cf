package com.caltelin.tabgame.usecasecontroller.eventcontroller;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvario.core.callbacks.Callback;
import com.dorvario.core.utils.UtilStorage;
import com.caltelin.tabgame.Constants;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.activities.BrandableActivity;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.usecasecontroller.AbstractUseCaseController;

import java.io.File;

/**
 * Use case controller for Updating branding of an activity
 */
public class UpdateBrandingController extends AbstractUseCaseController {

    /**
     * LOG_TAG
     */
    private static final String LOG_TAG = UpdateBrandingController.class.getSimpleName();

    /**
     * header logo id
     */
    private static final int header_logo_id = R.id.header_logo;

    /**
     * background id
     */
    private static final int background_id = R.id.main_background;

    /**
     * Footer with logo id
     */
    private static final int footer_logo = R.id.footer_with_icon;

    /**
     * Footer without logo id
     */
    private static final int footer_no_logo = R.id.kante;

    /**
     * background drawable id
     */
    private int background_drawable_id;


    /**
     * Callback that calls when the processing of the UseController has been finished.
     */
    private Callback mCallback;

    /**
     * root path of the branding files
     */
    private String root_path;


    private boolean use_default_branding;
    private int visibility_of_default_footer;

    /**
     * Constructor
     *
     * @param activity            BrandableActivity
     * @param background_drawable_id - Int
     */
    public UpdateBrandingController(BrandableActivity activity, int background_drawable_id, Callback callback) {
        super(activity);
        this.background_drawable_id = background_drawable_id;
        mCallback = callback;
    }

    @Override
    protected void doWork() {
        // These values are read on each run, so a change to the event's branding shows the next
        // time the controller runs.
        root_path = UtilStorage.getPrivateDir() + Constants.PATH_BRANDING;
        // Branding is used only for a branded event; otherwise every element falls back to bundled
        // resources.
        use_default_branding = !EventPreference.getInstance().isEventBranded(getDecorView().getContext());
        // The activity decides how the footers appear under default branding; a branded footer
        // image is always made visible.
        visibility_of_default_footer = ((BrandableActivity) getActivity()).getVisibilityOfFooterForDefaultBranding();
        setHeaderLogo();
        setBackground();
        setFooterWithLogo();
        setFooterWithoutLogo();
    }


    @Override
    protected void postExecute() {
        if (mCallback != null) {
            mCallback.call();
        }
    }

    /**
     * When header ImageView is ready, set the height of the ImageView to the header height
     * and set the branding logo file or the default logo
     */
    private void setHeaderLogo() {
        // Screens without a header are skipped entirely, logo included.
        final View layout = getDecorView().findViewById(R.id.header);
        if (layout == null) {
            return;
        }
        final ImageView logo = (ImageView) getDecorView().findViewById(R.id.header_logo);
        // set the layout parameter for the ImageView.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = layout.getViewTreeObserver();
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself on its first call so the height is applied once
                    // and later layout passes do not loop.
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
                if (logo != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logo.getLayoutParams();
                    params.height = layout.getHeight();
                    logo.setLayoutParams(params);
                    logo.requestLayout();
                }
            }
        });

        // The listener is registered before this check, so a header without a logo still gets it,
        // which then does nothing.
        if (logo == null) {
            return;
        }

        try {
            if (use_default_branding) {
                logo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.logo_tabtour));

            } else {
                if (checkIfFileExists(root_path, "branding_logo.png")) {
                    logo.setImageDrawable(BitmapDrawable.createFromPath(root_path + "branding_logo.png"));
                } else {
                    logo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.logo_tabtour));
                }
            }

        } catch (OutOfMemoryError ex) {
            Log.e(LOG_TAG, "", ex);
        }
    }

    /**
     * sets the logo for the footer
     */
    private void setFooterWithLogo() {
        // set the Widget for validation
        ImageView footerLogo = (ImageView) getDecorView().findViewById(R.id.footer_with_icon);
        if (footerLogo == null) {
            return;
        }

        try {
            // if the default or no branding image exist, set the default image to footer.
            if (use_default_branding) {
                // Under default branding the footer background is cleared and the footer image is
                // not set here.
                footerLogo.setBackground(null);
                footerLogo.setVisibility(visibility_of_default_footer);
            } else {
                if (checkIfFileExists(root_path, "branding_footer_logo.png")) {
                    footerLogo.setImageDrawable(BitmapDrawable.createFromPath(root_path + "branding_footer_logo.png"));
                    footerLogo.setVisibility(View.VISIBLE);
                } else {
                    footerLogo.setBackground(null);
                    footerLogo.setVisibility(visibility_of_default_footer);
                }
            }

        } catch (OutOfMemoryError ex) {
            Log.e(LOG_TAG, "", ex);
        }
    }

    /**
     * Sets the footer without the logo. First tries to set the file saved in the branding folder
     * if available, if not set defined footer resource
     */
    private void setFooterWithoutLogo() {
        // set the Widget for validation
        ImageView footerWithoutLogo = (ImageView) getDecorView().findViewById(R.id.kante);
        if (footerWithoutLogo == null) {
            return;
        }

        try {
            if (use_default_branding) {
                // Under default branding the bundled footer drawable is set as the background, not
                // as the image.
                footerWithoutLogo.setBackground(getActivity().getResources().getDrawable(R.drawable.kante_frei));
                footerWithoutLogo.setVisibility(visibility_of_default_footer);
            } else {
                if (checkIfFileExists(root_path, "branding_footer.png")) {
                    // A branded footer is set as the image while any earlier background stays.
                    footerWithoutLogo.setImageDrawable(BitmapDrawable.createFromPath(root_path + "branding_footer.png"));
                    footerWithoutLogo.setVisibility(View.VISIBLE);
                } else {
                    footerWithoutLogo.setBackground(getActivity().getResources().getDrawable(R.drawable.kante_frei));
                    footerWithoutLogo.setVisibility(visibility_of_default_footer);
                }
            }
        }
        catch (OutOfMemoryError ex) {
            Log.e(LOG_TAG, "", ex);
        }
    }


    /**
     * Sets the background. First tries to set the background from file saved in the branding folder
     * if available, if not set the resource assigned in constructor.
     */
    private void setBackground() {
        // set the Widget for validation
        ImageView backgroundView = (ImageView) getActivity().getWindow().getDecorView().findViewById(R.id.main_background);
        if (backgroundView == null) {
            return;
        }

        try {
            if (use_default_branding) {
                // The background resource comes from the caller, so each screen can have its own
                // default.
                backgroundView.setImageDrawable(getActivity().getResources().getDrawable(background_drawable_id));
            } else {
                if (checkIfFileExists(root_path, "branding_background.png")) {
                    backgroundView.setImageDrawable(BitmapDrawable.createFromPath(root_path + "branding_background.png"));
                } else {
                    backgroundView.setImageDrawable(getActivity().getResources().getDrawable(background_drawable_id));
                }
            }


        } catch (OutOfMemoryError ex) {
            Log.e(LOG_TAG, "", ex);
        }
    }

    /**
     * Checking the physical file is available in file system
     */
    private boolean checkIfFileExists(String path, String fileName) {
        // The path is joined with no separator, so root_path must end with one.
        File file = new File(path + fileName);
        return file.exists();
    }
}

/* End of UpdateBrandingController */
