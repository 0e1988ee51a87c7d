/*
 * Lazily created singleton receiver that registers one start action in the action map it inherits,
 * mapped to the certificate install activity.
 */
package com.telleria.circlehome.cert_install.logic;

import com.telleria.circlehome.cert_install.ui.CertInstallActivity;
import com.telleria.circlehome.logic.features.AbsFeatureStartReceiver;

public class FeatureCertInstallReceiver extends AbsFeatureStartReceiver {

	private static FeatureCertInstallReceiver instance;

	private FeatureCertInstallReceiver() {}

	/**
	 * The first call creates the instance, and later calls return that same one.
	 */
	public static FeatureCertInstallReceiver getInstance() {
		if (instance == null) {
			instance = new FeatureCertInstallReceiver();
		}
		return instance;
	}


	@Override
	public void initActionMap() {
		mActionMap.put("com.telleria.circlehome.ACTION_START_CERTINSTALL", CertInstallActivity.class);
	}
}
