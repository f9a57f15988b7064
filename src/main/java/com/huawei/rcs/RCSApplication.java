/*
 * Runs once per process when Android creates the application object. After the base onCreate it
 * gives the login, contact, EAB and public-group modules the application Context, puts ClientApi's
 * handler on the main looper and creates the messaging instance. A subclass that overrides
 * onCreate must call super, or none of these modules is set up.
 */
package com.huawei.rcs;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.rcs.client.ClientApi;
import com.huawei.rcs.contact.ContactApi;
import com.huawei.rcs.eab.EabApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.message.Messaging;
import com.huawei.rcs.message.MessagingApi;
import com.huawei.rcs.pubgroup.PubGroupApi;

/**
 * Application base of the RCS SDK: hands the SDK modules the application Context before
 * anything else runs.
 */
public class RCSApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		LoginApi.init(getApplicationContext());
		ContactApi.init(getApplicationContext());
		EabApi.init(getApplicationContext());
		PubGroupApi.init(getApplicationContext());
		// The main looper means requests posted through ClientApi's handler run on the UI thread.
		ClientApi.mSAHandler = new Handler(Looper.getMainLooper());
		MessagingApi.mContext = getApplicationContext();
		Messaging.getInstance(getApplicationContext());
	}
}
