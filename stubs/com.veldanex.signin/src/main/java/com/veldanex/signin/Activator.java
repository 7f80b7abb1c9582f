/*
 * Stand-in for the sign-in service: signs in the operator whose user id is the setting
 * veldanex.operator (default admin), without asking for a password.
 */
package com.veldanex.signin;

import com.veldanex.server.common.Global;
import com.veldanex.server.service.ServiceFactory;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public void start(BundleContext context) {
		Global.getInstance().setCurrentOperator(
				ServiceFactory.findOperatorByUserId(System.getProperty("veldanex.operator", "admin")));
	}

	public void stop(BundleContext context) {
		Global.getInstance().setCurrentOperator(null);
	}
}
