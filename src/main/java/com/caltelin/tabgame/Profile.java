/*
 * Profile screen for the logged-in user: loads profile data from the server into a
 * ProfileViewAdapter, saves edits back, and links to password reset, support mail, privacy or
 * imprint, and licences. A single ProfileRequest is reused for loading and saving, and setIsUpdate
 * must run before execute to choose GETUSER or UPDATEUSER. The save button is disabled while a
 * request runs and is re-enabled by each result path. Successful replies are stored in
 * PersonPreference, and on load errors the form is refilled from that stored copy. Click listeners
 * exist only between onResume and onPause.
 */
package com.caltelin.tabgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.client.exceptions.AuthFailedException;
import com.dorvario.client.exceptions.ClientException;
import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.core.callbacks.CallbackMsg;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.activities.DefaultBackgroundActivity;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.preferences.PersonPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.EmptySuccessResponse;
import com.caltelin.tabgame.response.PersonResponse;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController;
import com.caltelin.tabgame.usecasecontroller.SimpleServerRequestController;
import com.caltelin.tabgame.viewadapter.IParamsHolder;
import com.caltelin.tabgame.viewadapter.ParamsHolder;
import com.caltelin.tabgame.viewadapter.ProfileViewAdapter;

/**
 * Profil des angemeldeten Nutzers
 */
public class Profile extends DefaultBackgroundActivity implements View.OnClickListener {
	private static final String LOG_TAG = "Profile";

	private ProfileViewAdapter viewAdapter;

	private Button saveButton;
	private TextView mailTo;
	private View imprintView;
	private View licencesView;
	private boolean useOfflinePrivacyPolicy = false;
	/**
	 * Created once with this activity and shared by both request kinds; it keeps the mode of the
	 * last setIsUpdate call.
	 */
	private ProfileRequest profileRequest = new ProfileRequest(this);

	public static String getAppVersion(Context context){
		return Util.getAppVersion(context);
	}

	public String getImpressumLink() {
		return getString(R.string.target_imprint_link);
	}

	public String getSupportMail() {
		return getString(R.string.target_support_mail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		viewAdapter = new ProfileViewAdapter(this);
		saveButton = (Button) findViewById(R.id.profile_save);
		mailTo = (TextView) findViewById(R.id.profile_delete_mail);
		mailTo.setText(getSupportMail());
		imprintView = findViewById(R.id.profile_privacy);
		licencesView = findViewById(R.id.profile_licenses);

		TextView version = (TextView) findViewById(R.id.profile_app_version);
		version.setText(getAppVersion(this));

		// A boolean resource decides whether the privacy entry opens the offline PrivacyPolicy
		// page or the external imprint link, and relabels the entry to match.
		useOfflinePrivacyPolicy = getResources().getBoolean(R.bool.use_privacy_policy);
		if (useOfflinePrivacyPolicy) {
			((TextView) findViewById(R.id.profile_imprint_text)).setText(R.string.profile_privacy_policy);
		}

	}


	@Override
	protected void onResume() {
		super.onResume();

		// get user profile
		if (!SettingsPreference.isLoggedIn()) {
			showLoginDialog(new Callback() {
				@Override
				public void call() {
					sendProfileDataRequest();
				}
			});
		} else {
			sendProfileDataRequest();
		}

		// set listeners
		saveButton.setOnClickListener(this);
		findViewById(R.id.profile_passwordrequest).setOnClickListener(this);
		mailTo.setOnClickListener(this);
		imprintView.setOnClickListener(this);
		licencesView.setOnClickListener(this);

		// The member number field is only ever made visible here, never hidden again.
		if (getResources().getBoolean(R.bool.useMemberNumber)) {
			viewAdapter.getMemberNumberView().setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveButton.setOnClickListener(null);
		findViewById(R.id.profile_passwordrequest).setOnClickListener(null);
		mailTo.setOnClickListener(null);
		imprintView.setOnClickListener(null);
		licencesView.setOnClickListener(null);
	}

	/**
	 * setOnClick
	 */
	@Override
	public void onClick(View view) {
		Util.singleButtonVibration(view.getContext());

		if (view.getId() == R.id.profile_save) {
			updateAndSaveProfile();
		} else if (view.getId() == R.id.profile_passwordrequest) {
			doPasswordReset(this);
		} else if (view.getId() == R.id.profile_delete_mail) {
			// start email client
			Intent myIntent = new Intent(Intent.ACTION_SENDTO, Uri
					.parse("mailto:" + getSupportMail()));
			myIntent.putExtra(Intent.EXTRA_EMAIL, getSupportMail());
			startActivity(Intent.createChooser(myIntent, ""));
		} else if (view.getId() == R.id.profile_privacy) {
			// Same resource flag as in onCreate, so the target matches the label shown.
			if (useOfflinePrivacyPolicy) {
				startActivity(new Intent(this, PrivacyPolicy.class));
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(getImpressumLink())));
			}
		} else if (view.getId() == R.id.profile_licenses) {
			startActivity(new Intent(this, Licenses.class));
		}
	}

	/**
	 * Führt eine Profil-Anfrage durch (Neu abrufen)
	 */
	private void sendProfileDataRequest() {
		saveButton.setEnabled(false);
		doProfileRequest(false);
	}


	/**
	 * Führt eine Profil-Anfrage durch (Speichern)
	 */
	private void updateAndSaveProfile() {
		saveButton.setEnabled(false);
		doProfileRequest(true);
	}

	/**
	 * Führt eine Profil-Anfrage einer der beiden Arten durch
	 *
	 * @param isUpdate Save or Get?
	 */
	private void doProfileRequest(boolean isUpdate) {
		profileRequest.setIsUpdate(isUpdate);
		// If execute itself throws, no result callback re-enables the button, so it is re-enabled
		// here.
		try {
			profileRequest.execute();
		} catch (UseCaseControllerException e) {
			Log.d(LOG_TAG, "", e);
			saveButton.setEnabled(true);
		}
	}

	/**
	 * Führe eine Passwort-vergessen-Anfrage durch
	 * Hier wird ein Dialog gezeigt, schaltet dann die Anfrage durch etc.
	 *
	 * @param activity activity this is beeing called from
	 */
	public static void doPasswordReset(final Activity activity) {
		// Static so other activities can start a reset with their own context. A null result from
		// the dialog skips the request; otherwise the trimmed address is sent as the "email"
		// parameter for REQUESTPASSWORDRESET, and a non-null reply shows the confirmation text.
		Util.showInputDialog(activity,
				activity.getString(R.string.forgot_pw_title),
				activity.getString(R.string.forgot_pw_text),
				activity.getString(R.string.ok),
				activity.getString(R.string.cancel),
				new CallbackMsg() {
					@Override
					public void call(String email) {
						if (email != null) {
							ParamsHolder params = new ParamsHolder<>(activity, "email", email.trim());
							SimpleServerRequestController simpleServerRequestController = new SimpleServerRequestController<EmptySuccessResponse>(activity, UseCase.REQUESTPASSWORDRESET,
									params.pullParams(),
									new CallbackResponse<EmptySuccessResponse>() {
										@Override
										public void call(EmptySuccessResponse response) {
											if (response != null) {
												Util.showAlertOkayWithoutTitle(activity,
														activity.getString(R.string.forgot_pw_answer));
											}
										}
									}) {
								// Wraps the raw JSON reply in the expected response type for the
								// controller.
								@Override
								public EmptySuccessResponse createResponse(JsonObject response) {
									return new EmptySuccessResponse(response);
								}
							};

							simpleServerRequestController.executeSimpleRequest();
						}
					}
				});
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.activity_title_profile);
	}

	@Override
	public int getVisibilityOfFooterForDefaultBranding() {
		return View.VISIBLE;
	}

	/**
	 * Anfrage, welche sich entweder nur Daten holt, oder auch Daten speichert
	 */
	private class ProfileRequest extends AbstractServerRequestController<PersonResponse> {
		/**
		 * isUpdate and useCase are always set together by setIsUpdate; useCase stays null until
		 * its first call.
		 */
		private boolean isUpdate = false;
		private UseCase useCase;

		public ProfileRequest(Activity activity) {
			super(activity);
		}

		/**
		 * Setzt den Modus und den passenden UseCase.
		 * @param isUpdate wird die Anfrage nur zum speichern benötigt?
		 */
		void setIsUpdate(boolean isUpdate) {
			this.isUpdate = isUpdate;

			if (isUpdate) {
				useCase = UseCase.UPDATEUSER;
			} else {
				useCase = UseCase.GETUSER;
			}
		}

		@Override
		public PersonResponse createResponse(JsonObject response){
			return new PersonResponse(response);
		}

		@Override
		protected UseCase getUseCase() {
			return useCase;
		}

		@Override
		protected IParamsHolder getParamHolder() {
			// The view adapter supplies the request parameters, so a save sends whatever the form
			// currently holds.
			return viewAdapter;
		}

		/**
		 * Both modes store the reply first; a save then only shows a confirmation, while a load
		 * fills the form.
		 */
		@Override
		public void onSuccess(PersonResponse reply) {
			// button wieder aktivieren
			saveButton.setEnabled(true);

			// Jetzt verschiedene Vorgehensweisen, jenachdem, in welchem Modus wir hier sind
			PersonPreference.getInstance()
					.savePersonResponse(reply, Profile.this);
			// Wenn es keine Änderungsanfrage war, müssen die Textfelder gefüllt werden
			if (isUpdate) {
				Util.showAlertOkayWithoutTitle(Profile.this, Profile.this.getString(R.string.profile_sent_ok));

			} else {
				viewAdapter.pushSuccessResponse(reply);
			}
		}

		@Override
		public void onErrorResponse(ErrorResponse errorResponse) {
			// Calls the base handling first, then lets the view adapter show the server's errors
			// before the form is refilled from the stored profile.
			super.onErrorResponse(errorResponse);
			viewAdapter.processErrorResponse(errorResponse);
			onPostError();
		}

		@Override
		public void onAuthException(AuthFailedException e, ErrorResponse errorResponse) {
			super.onAuthException(e, errorResponse);
			onPostError();
		}

		@Override
		public boolean onOfflineException(OfflineException e) {
			// When offline, a load resets the form to cached data; a save keeps the unsaved input,
			// so a later retry sends it.
			if (isUpdate) {
				// Re-enabled so the user can retry by hand; the dialog's retry path goes through
				// updateAndSaveProfile, which sets update mode again.
				saveButton.setEnabled(true);
				Util.showNotOnlineDialog(Profile.this, new Callback() {

					@Override
					public void call() {
						// erneut senden
						updateAndSaveProfile();
					}

				}, null);
			} else {
				onPostError();
			}
			// Whatever the base class returns decides the result of the offline handling.
			return super.onOfflineException(e);
		}

		@Override
		public void onException(ClientException e) {
			super.onException(e);
			onPostError();
		}

		/**
		 * wird aufgerufen, wenn es einen fehler gab
		 */
		private void onPostError() {
			// Shared end of the error paths: unlocks saving and shows the profile last stored by
			// onSuccess.
			saveButton.setEnabled(true);
			PersonResponse response = PersonPreference.getInstance().getPersonResponse(Profile.this);
			viewAdapter.pushSuccessResponse(response);
		}
	}
}
