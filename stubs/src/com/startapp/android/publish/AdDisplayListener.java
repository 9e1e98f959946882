// Stand-in for the StartApp SDK's com.startapp.android.publish.AdDisplayListener: told what happened to
// a shown ad.
package com.startapp.android.publish;

public interface AdDisplayListener {
	void adHidden(Ad ad);

	void adDisplayed(Ad ad);

	void adClicked(Ad ad);
}
