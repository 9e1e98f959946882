/*
 * Acts as a static bridge between native game code and the Android UI. Native code calls the show
 * methods, which post their work to the UI thread of the activity stored by setActivity. Login
 * results go back to native code through nativeOnLogin, queued onto the GL thread with
 * Cocos2dxGLSurfaceView.getInstance().queueEvent. setActivity has to run first, because until then
 * every show method returns without doing anything.
 */
package vn.briteto.cocos2d.libs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Payment {

	/**
	 * Shared by all static methods and read inside their UI-thread runnables, so it must point to
	 * a live activity whenever those runnables run.
	 */
	private static Activity activity_ = null;

	public static void setActivity(Activity activity) {
		activity_ = activity;
	}

	public static void showWebsite() {
		if (activity_ != null) {
			activity_.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://studio.example/"));
					activity_.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Opens a store search through the market: scheme, with a web search for the same publisher as
	 * the fallback.
	 */
	public static void showStore() {
		if (activity_ != null) {
			activity_.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://search?q=pub:SampleStudio"));
					// If no installed app handles market: links, startActivity throws
					// ActivityNotFoundException and the catch opens the web address instead.
					try {
						activity_.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						activity_.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/search?q=pub:SampleStudio")));
					}
				}
			});
		}
	}

	public static void showLogin() {
		if (activity_ != null) {
			activity_.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// autoHide is true, so the dialog closes as soon as sign-in is tapped, before
					// the server has answered.
					ShowDialog.showLoginDialog(activity_, new ShowDialog.LoginListener() {
						@Override
						public void onLoginSuccess(final String username, final String password) {
							// The listener is called on ShowDialog's worker thread, so the native
							// callback is queued onto the GL thread and the toast is posted to the
							// UI thread separately.
							Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
								@Override
								public void run() {
									// Code 1 means success, the same value the server returns as
									// status.
									nativeOnLogin(1, username, password);
								}
							});
							activity_.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity_,
											"Login success ", Toast.LENGTH_SHORT).show();
								}	
							});
						}

						@Override
						public void onLoginFailure(final int errCode) {
							Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
								@Override
								public void run() {
									// ShowDialog's login passes -1 on every failure path, so
									// native code gets the same code for a refused login and a
									// network error.
									nativeOnLogin(errCode, null, null);
								}
							});
							
							activity_.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity_,
											"Login fail ", Toast.LENGTH_SHORT).show();
								}	
							});
						}
					}, true);

				}
			});
		}
	}

	public static void showSignup() {
		if (activity_ != null) {
			activity_.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	public static void showPayment(String smsMessage, String giftcodeMessage) {
		
	}

	// callback
	public static native void nativeOnLogin(int code, String username, String password);

	public static native void nativeOnPaymentSuccess(int coin);

	public static native void nativeOnPaymentFailure(int returnCode);

	public static native void nativeOnPaymentCancel();

	/**
	 * Queues the callback so native code receives it on the GL thread rather than on the caller's
	 * thread.
	 */
	private static void javaCallNativeOnPaymentSuccess(final int coin) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnPaymentSuccess(coin);
			}
		});
	}
	
	private static void javaCallNativeOnPaymentFailure(final int returnCode) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnPaymentFailure(returnCode);
			}
		});
	}
	
	private static void javaCallNativeOnPaymentCancel() {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnPaymentCancel();
			}
		});
	}
}
