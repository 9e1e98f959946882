/*
 * Works the sign-up and sign-in dialogs with host.run clicks and typing, then checks what reached
 * the gateway in StandInServers.REQUESTS and what the native side was told. Each test instance
 * builds a name from System.nanoTime, so a name another test or run already registered does not
 * make this sign-up fail.
 */
package vn.briteto.cocos2d.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midasgame.spectre.host.Host;
import com.midasgame.spectre.host.NativeSide;
import com.midasgame.spectre.host.StandInServers;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowDialogTest {
	private final String name = "ann" + System.nanoTime();

	@Test
	public void signedUpNameAndPasswordFillTheSignInAndSignIn() {
		Host host = Host.start();
		host.run("Cocos2dxButton.loginButton");
		host.run("click login_button_signup");
		// The sign-up dialog takes the name in giftcode_code_text and is confirmed with
		// giftcode_okbt.
		host.run("type giftcode_code_text " + name);
		host.run("type text_signup_password pw 1");
		host.run("click giftcode_okbt");
		// The space in "pw 1" is sent form-encoded as +.
		assertTrue(sent("SUser.register", "pw+1"));
		// Sign-in needs no typing after sign-up, because the fields already hold what was
		// registered; the native side gets 1, the name and the unencoded password.
		assertTrue(host.run("click login_button_signin").containsAll(Arrays.asList(
				"native: Cocos2dxButton.nativeOnLogin 1 \"" + name + "\" \"pw 1\"", "toast: Login Successful")));
		assertTrue(sent("SUser.login", "pw+1"));
	}

	/** The gateway got the call over HTTPS, with the name and password in the POST body only. */
	private boolean sent(String api, String password) {
		// Method, URL and body must match exactly, so the URL carries only api and the credentials
		// appear only in the body.
		return StandInServers.REQUESTS.stream().anyMatch(r -> r.toString().equals("POST https://studio.example/api/gateway.php?api=" + api + " body=username=" + name + "&password=" + password));
	}

	@Test
	public void aWrongPasswordOrUnknownNameFailsAndATakenNameIsNotRegistered() {
		Host host = Host.start();
		host.run("Payment.showLogin");
		host.run("click login_button_signup");
		host.run("type giftcode_code_text " + name);
		host.run("type text_signup_password right");
		host.run("click giftcode_okbt");
		host.run("click login_button_signup");
		host.run("type giftcode_code_text " + name);
		host.run("type text_signup_password other");
		// Registering a name that is already taken fails with this toast, which ends in a space.
		assertTrue(host.run("click giftcode_okbt").contains("toast: Register fail "));
		host.run("click giftcode_closebt");
		// Both a wrong password and an unknown name report -1 with null name and password to the
		// native side.
		for (String[] typed : new String[][] { { name, "wrong" }, { name + "x", "right" } }) {
			host.run("Payment.showLogin");
			host.run("type text_login_name " + typed[0]);
			host.run("type text_login_password " + typed[1]);
			assertTrue(host.run("click login_button_signin").containsAll(Arrays.asList("native: Payment.nativeOnLogin -1 null null", "toast: Login fail ")));
		}
	}

	@Test
	public void closingEitherDialogDoesNothingElse() {
		Host host = Host.start();
		int requests = StandInServers.REQUESTS.size();
		host.run("Payment.showLogin");
		host.run("click login_button_signup");
		host.run("type giftcode_code_text " + name);
		assertEquals(Arrays.asList(), host.run("click giftcode_closebt"));
		assertEquals(Arrays.asList(), host.run("click login_button_close"));
		// Closing the login dialog leaves no sign-in button to click.
		assertEquals(Arrays.asList("nothing to click: login_button_signin"), host.run("click login_button_signin"));
		// Closing the dialogs sent no request and made no native call.
		assertEquals(requests, StandInServers.REQUESTS.size());
		assertTrue(NativeSide.calls.isEmpty());
	}
}
