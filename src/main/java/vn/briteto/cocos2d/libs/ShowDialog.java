/*
 * Builds login and signup dialogs from layout resources and sends the entered credentials to a
 * server as a form POST on a background thread. The server's reply is read as one-line JSON, and a
 * status of 1 means success. Results go through the LoginListener or SignupListner callbacks,
 * which run on that worker thread, so callers must post UI work themselves. Signup is opened from
 * the login dialog. A successful signup fills in the login fields and closes the signup dialog,
 * which is tracked in the static signupDialog field.
 */
package vn.briteto.cocos2d.libs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.midasgame.spectre.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ShowDialog {
	public static interface LoginListener {
		public void onLoginSuccess(String username, String password);

		public void onLoginFailure(int errCode);
	}
	
	public static interface SignupListner {
		public void onSignupSuccess(String username, String password);
		public void onSignupFailure(int errCode);
	}
	
	/**
	 * Holds the signup dialog opened from the login dialog so the success callback can close it.
	 * The callback sets it back to null after cancelling, which stops a second callback from
	 * cancelling it again.
	 */
	static Dialog signupDialog = null;
	/**
	 * When autoHide is true, the dialog is cancelled right after sign-in is tapped. When it is
	 * false, the dialog stays open and only the close button dismisses it.
	 */
	public static void showLoginDialog(final Activity activity, final LoginListener listener, final boolean autoHide) {
		final Dialog loginDialog = new Dialog(activity);
		loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loginDialog.setContentView(R.layout.login_dialog);

		Button signup = loginDialog.findViewById(R.id.login_button_signup);
		Button signin = loginDialog.findViewById(R.id.login_button_signin);
		Button close = loginDialog.findViewById(R.id.login_button_close);
		final TextView name = loginDialog.findViewById(R.id.text_login_name);
		final TextView password = loginDialog.findViewById(R.id.text_login_password);

		signup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// autoHide is false, so the signup dialog stays open while the request runs. It is
				// closed only on success, which leaves it open for another try after a failure.
				signupDialog = showSignupDialog(activity, new SignupListner() {
					@Override
					public void onSignupSuccess(final String username_, final String password_) {
						// The signup listener runs on the worker thread, so the view updates and
						// the cancel are posted back to the UI thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Copies the new credentials into the login fields so the user can
								// sign in without typing them again.
								name.setText(username_);
								password.setText(password_);
								if (signupDialog != null) {
									signupDialog.cancel();
									signupDialog = null;
								}
							}
						});
					}
					
					@Override
					public void onSignupFailure(int errCode) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, "Register fail ", Toast.LENGTH_SHORT).show();
							}
						});
							
					}
				}, false);
			}
		});

		signin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name_ = name.getText().toString();
				String password_ = password.getText().toString();
				// login returns at once because the request runs on its own thread. With autoHide,
				// the dialog is cancelled before any result arrives.
				login(activity, name_, password_, listener);

				if (autoHide) {
					loginDialog.cancel();
				}
			}
		});

		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loginDialog.cancel();
			}
		});

		loginDialog.show();
	}

	/**
	 * Returns the dialog it shows so the caller can cancel it later, as the login dialog's signup
	 * handler does.
	 */
	public static Dialog showSignupDialog(final Activity activity, final SignupListner listener, final boolean autoHide) {
		final Dialog signupDialog = new Dialog(activity);
		signupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		signupDialog.setContentView(R.layout.signup_dialog);

		Button signupBt = signupDialog.findViewById(R.id.giftcode_okbt);
		Button closeBt = signupDialog.findViewById(R.id.giftcode_closebt);
		final TextView name = signupDialog.findViewById(R.id.giftcode_code_text);
		final TextView password = signupDialog.findViewById(R.id.text_signup_password);

		signupBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name_ = name.getText().toString();
				String password_ = password.getText().toString();

				signup(activity, name_, password_, listener);

				if (autoHide) {
					signupDialog.cancel();
				}
			}
		});

		closeBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				signupDialog.cancel();
			}
		});

		signupDialog.show();

		return signupDialog;
	}
	
	private static void login(final Activity activity, final String username, final String password, final LoginListener listener) {
		// Shown on the UI thread before the worker starts. It is dismissed on both the normal path
		// and the exception path.
		final ProgressDialog loadingDialog = ProgressDialog.show(activity, "Đang đăng nhập ", "Vui lòng đợi ", true);
		Thread loginThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String urlStr = "https://studio.example/api/gateway.php?api=SUser.login";
					URL url = new URL(urlStr);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					// the name and password go in the POST body
					connection.setDoOutput(true);
					// Both values are URL-encoded so characters such as & or = cannot split the
					// form body. For example, the name "a&b" is sent as "a%26b".
					connection.getOutputStream().write(("username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
					BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					// Only the first line of the reply is parsed, so the whole JSON object must be
					// on that line.
					JSONObject jsonObject = new JSONObject(rd.readLine());
					rd.close();
					connection.disconnect();
					// getInt throws if "status" is missing or not a number, and that sends control
					// to the catch block as a failure.
					int status = jsonObject.getInt("status");
					// Any status other than 1 counts as failure. The listener is called on the
					// worker thread, before the loading dialog is dismissed.
					if (status == 1) {
						if (listener != null) {
							listener.onLoginSuccess(username, password);
						} else {
							Toast.makeText(activity, "fail", Toast.LENGTH_SHORT).show();
						}
					} else {
						if (listener != null) {
							listener.onLoginFailure(-1);
						} else {
							Toast.makeText(activity, "fail", Toast.LENGTH_SHORT).show();
						}
					}
					loadingDialog.dismiss();
				} catch (Exception ex) {
					loadingDialog.dismiss();
					if (listener != null) {
						listener.onLoginFailure(-1);
					} else {
						Toast.makeText(activity, "fail ", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		loginThread.start();
	}
	
	/**
	 * Follows the same steps as login, against the register endpoint and with the signup listener.
	 */
	private static void signup(final Activity activity, final String username, final String password, final SignupListner listener) {
		final ProgressDialog loadingDialog = ProgressDialog.show(activity, "Register ", "Waiting.. ", true);
		Thread signupThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String urlStr = "https://studio.example/api/gateway.php?api=SUser.register";
					URL url = new URL(urlStr);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					// the name and password go in the POST body
					connection.setDoOutput(true);
					connection.getOutputStream().write(("username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
					BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					JSONObject jsonObject = new JSONObject(rd.readLine());
					rd.close();
					connection.disconnect();
					int status = jsonObject.getInt("status");
					if (status == 1) {
						if (listener != null) {
							listener.onSignupSuccess(username, password);
						} else {
							Toast.makeText(activity, "Fail", Toast.LENGTH_SHORT).show();
						}
					} else {
						if (listener != null) {
							listener.onSignupFailure(-1);
						} else {
							Toast.makeText(activity, "Fail", Toast.LENGTH_SHORT).show();
						}
					}
					loadingDialog.dismiss();
				} catch (Exception ex) {
					loadingDialog.dismiss();
					if (listener != null) {
						listener.onSignupFailure(-1);
					} else {
						Toast.makeText(activity, "Fail ", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		signupThread.start();
	}
	
}
