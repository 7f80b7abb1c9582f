// Stand-in for the cftcard.webapp bundle, the connector to the online-order (O2O) platform.
// It registers an ISynchService with the service property name=orderSynch; OrderSynchService
// keeps what it is told in a text file (system property veldanex.webapp.store).
package cftcard.webapp;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

import com.veldanex.server.service.ISynchService;

public class Activator implements BundleActivator {

	private ServiceRegistration<ISynchService> registration;

	public void start(BundleContext context) throws Exception {
		Hashtable<String, Object> props = new Hashtable<String, Object>();
		props.put("name", "orderSynch");
		registration = context.registerService(ISynchService.class, new OrderSynchService(), props);
	}

	public void stop(BundleContext context) throws Exception {
		if (registration != null) {
			registration.unregister();
			registration = null;
		}
	}
}
