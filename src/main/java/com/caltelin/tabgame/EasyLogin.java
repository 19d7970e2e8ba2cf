/*
 * Shows the login screen and offers four paths: email login, anonymous login, registration and
 * password reset. When already logged in it shows the stored username; otherwise it hides the home
 * header. Click listeners are attached in onResume and removed in onPause. Registration is started
 * for a result, and a returned email is copied into the login field. Both login paths end in
 * afterLoginSuccess, which reports RESULT_OK to the caller and closes the screen.
 */
package com.caltelin.tabgame;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.core.callbacks.CallbackAny;
import com.caltelin.tabgame.activities.HomeBackgroundActivity;
import com.caltelin.tabgame.preferences.PersonPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.PersonResponse;
import com.caltelin.tabgame.system.LoginUtil;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.viewadapter.LoginViewAdapter;

public class EasyLogin extends HomeBackgroundActivity implements View.OnClickListener {

	private final static String LOG_TAG = EasyLogin.class.getSimpleName();

	/**
	 * Links the Register launch to its result in onActivityResult; results with other codes are
	 * ignored there.
	 */
	private static final int REQUEST_CODE_REGISTER = 3000;

	private View loginBtn;

    private View loginWithoutLogin;

    private View loginPwForgotten;

	private View loginRegister;

	private TextView loginUserAuth;

	/**
	 * Built in the field initializer with this activity and passed to LoginUtil's doLogin.
	 */
	private final LoginViewAdapter viewAdapter = new LoginViewAdapter(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easy_login);
		
		loginBtn = findViewById(R.id.login_login);
        loginWithoutLogin = findViewById(R.id.login_without_login);
        loginRegister = findViewById(R.id.login_register);
        loginPwForgotten = findViewById(R.id.login_pw_forgotten);
		loginUserAuth = (TextView) findViewById(R.id.login_user_auth);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Check if user is already logged in --> Then initialize UI
		if (SettingsPreference.isLoggedIn()) {
			// The username line is set only when a stored person response exists.
			PersonResponse personResponse = PersonPreference.getInstance().getPersonResponse(this);
			if(personResponse != null) {
				String username = personResponse.getUsername();
				String loginState = getString(R.string.login_logged_in_as) + username;
				loginUserAuth.setText(loginState);
			}
		} else {
			// Hide the home button header
			View headerHome = findViewById(R.id.header_home);
			// The header may be absent from the layout, hence the null check.
			if (headerHome != null) headerHome.setVisibility(View.GONE);
		}

		loginBtn.setOnClickListener(this);
		loginWithoutLogin.setOnClickListener(this);
		loginRegister.setOnClickListener(this);
        loginPwForgotten.setOnClickListener(this);

		// A resource flag hides the anonymous option; its listener is still set, but a hidden view
		// receives no clicks.
		if(getResources().getBoolean(R.bool.hideAnonymousLogin)) {
			loginWithoutLogin.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removed here and added again in onResume.
		loginBtn.setOnClickListener(null);
        loginWithoutLogin.setOnClickListener(null);
		loginRegister.setOnClickListener(null);
        loginPwForgotten.setOnClickListener(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful registration that returns data fills the email field; both the extra
		// and the field are null-checked.
		if( (requestCode == REQUEST_CODE_REGISTER) && (resultCode == RESULT_OK) ) {
			if(data != null) {
				String email = data.getStringExtra(Register.KEY_RESULT_EMAIL);
				EditText editText = (EditText) findViewById(R.id.login_email);
				if(email != null && editText != null) {
					editText.setText(email);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Util.singleButtonVibration(v.getContext());
		if (v.getId() == R.id.login_register) {
            Intent nextIntent = new Intent(this, Register.class);
            startActivityForResult(nextIntent, REQUEST_CODE_REGISTER);
		} else if (v.getId() == R.id.login_pw_forgotten) {
            Profile.doPasswordReset(this);
        } else if (v.getId() == R.id.login_without_login) {
            LoginUtil.Companion.showRegisterAnonymousPlayerDialog(this, new CallbackAny<Boolean>() {
				@Override
				public void call(Boolean didLogin) {
					// Only an explicit true finishes the screen; null or false leaves it open.
					if(didLogin != null && didLogin) {
						afterLoginSuccess();
					}
				}
			});
        } else if (v.getId() == R.id.login_login) {
			doLogin();
        }
	}

	private void doLogin() {
		// On success the screen finishes through afterLoginSuccess; null is passed as the last
		// argument.
		LoginUtil.Companion.doLogin(this, viewAdapter ,new CallbackResponse<PersonResponse>() {
			@Override
			public void call(PersonResponse personResponse) {
				afterLoginSuccess();
			}
		}, null);
	}

	private void afterLoginSuccess() {
		// Reports success with RESULT_OK and no data intent.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected boolean askUserAboutExit() {
		return false;
	}

	@Override
	protected String getActivityTitle() {
		return null;
	}

	@Override
	public int getVisibilityOfFooterForDefaultBranding() {
		return View.GONE;
	}
}
