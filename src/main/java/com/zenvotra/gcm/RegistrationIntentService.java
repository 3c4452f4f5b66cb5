package com.zenvotra.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.zenvotra.viuxabia.R;

import java.io.IOException;

/**
 * Gets the push id of the device from GCM's instance id and keeps it as ID_GCM in XABIA_PREFS;
 * MainActivity starts it while none is kept.
 */
public class RegistrationIntentService extends IntentService {

	public RegistrationIntentService() {
		super("RegistrationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
					GoogleCloudMessaging.INSTANCE_ID_SCOPE);
			getSharedPreferences("XABIA_PREFS", MODE_PRIVATE).edit().putString("ID_GCM", token).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
