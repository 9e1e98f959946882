// Stand-in for the native (C++) game's side of the JNI bridge: Robolectric shadows of every `native`
// method (listed in robolectric.properties) print each call and keep it in `calls` for a run to read.
package com.midasgame.spectre.host;

import com.tellalin.cocos2dx.TellalinNativeExtension;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import vn.briteto.cocos2d.libs.Payment;
import vn.obdenor.cocos2dx.libs.Cocos2dxAdmob;
import vn.obdenor.cocos2dx.libs.Cocos2dxButton;

public class NativeSide {
	/** Every native call in order, e.g. {@code NotifyCPP videoDisplayed ""}. */
	public static final List<String> calls = new CopyOnWriteArrayList<>();

	static void record(String method, Object... args) {
		StringBuilder s = new StringBuilder(method);
		for (Object a : args)
			s.append(' ').append(a instanceof String ? "\"" + a + "\"" : String.valueOf(a));
		calls.add(s.toString());
		System.out.println("native: " + s);
	}

	@Implements(TellalinNativeExtension.class)
	public static class Bridge {
		@Implementation
		protected static void NotifyCPP(String operation, String param) { record("NotifyCPP " + operation, param); }
	}

	@Implements(Payment.class)
	public static class PaymentNatives {
		@Implementation
		protected static void nativeOnLogin(int code, String username, String password) { record("Payment.nativeOnLogin", code, username, password); }
		@Implementation
		protected static void nativeOnPaymentSuccess(int coin) { record("Payment.nativeOnPaymentSuccess", coin); }
		@Implementation
		protected static void nativeOnPaymentFailure(int returnCode) { record("Payment.nativeOnPaymentFailure", returnCode); }
		@Implementation
		protected static void nativeOnPaymentCancel() { record("Payment.nativeOnPaymentCancel"); }
	}

	@Implements(Cocos2dxAdmob.class)
	public static class AdmobNatives {
		@Implementation
		protected static void nativeOnPresentScreen() { record("Cocos2dxAdmob.nativeOnPresentScreen"); }
		@Implementation
		protected static void nativeOnDismissScreen() { record("Cocos2dxAdmob.nativeOnDismissScreen"); }
		@Implementation
		protected static void nativeOnLeaveApplication() { record("Cocos2dxAdmob.nativeOnLeaveApplication"); }
		@Implementation
		protected static void nativeOnShowInterstitialAd() { record("Cocos2dxAdmob.nativeOnShowInterstitialAd"); }
	}

	@Implements(Cocos2dxButton.class)
	public static class ButtonNatives {
		@Implementation
		protected static void nativeOnLogin(int errCode, String username, String password) { record("Cocos2dxButton.nativeOnLogin", errCode, username, password); }
	}
}
