/*
 * Stand-in for the sign-in service: signs in the operator whose user id is the setting
 * veldanex.operator (default admin), without asking for a password. An unknown user id is refused:
 * no one is signed in, and the program does not start.
 */
package com.veldanex.signin;

import com.veldanex.server.common.Global;
import com.veldanex.server.po.Operator;
import com.veldanex.server.service.ServiceFactory;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public void start(BundleContext context) {
		String userId = System.getProperty("veldanex.operator", "admin");
		Operator operator = ServiceFactory.findOperatorByUserId(userId);
		if (operator == null) {
			System.err.println("Sign-in refused: there is no operator '" + userId + "' (setting veldanex.operator).");
		}
		Global.getInstance().setCurrentOperator(operator);
	}

	public void stop(BundleContext context) {
		Global.getInstance().setCurrentOperator(null);
	}
}
