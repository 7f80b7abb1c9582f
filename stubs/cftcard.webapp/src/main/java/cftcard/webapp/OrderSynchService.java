// Stand-in for the online-order platform's synch service (part of the cftcard.webapp stand-in).
// Instead of talking to the platform it records each notice in a properties text file, UTF-8,
// at System.getProperty("veldanex.webapp.store", "<user.dir>/webapp-store.txt").
package cftcard.webapp;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import com.veldanex.server.po.StaffInfo;
import com.veldanex.server.service.ISynchService;

/**
 * Commands (args[0]) and what they store:
 * <ul>
 * <li>assignDeliveryMan, StaffInfo staff, orderNo: order.&lt;no&gt;.deliveryMan = staff id,
 * order.&lt;no&gt;.deliveryManInfo = name and mobile</li>
 * <li>deliveryOnlineOrder, orderNo, staffId: order.&lt;no&gt;.status = delivering, deliveryMan = staffId</li>
 * <li>prepareOnlineOrder, orderNo: status = preparing</li>
 * <li>completeOnlineOrder, orderNo: status = signed</li>
 * <li>preparedOnlineReservationOrder, orderNo, "1"|"2": status = reservationCancelled | reservationArrived</li>
 * <li>sendSms, merchantId, mobile, content: sms.&lt;n&gt;.* (refused, answer false, without merchant id or mobile)</li>
 * </ul>
 * The commands answer Boolean.TRUE; an unknown command throws IllegalArgumentException.
 */
public class OrderSynchService implements ISynchService {

	public synchronized Object synch4BundleOSGI(Object[] args) throws Exception {
		String command = (String) args[0];
		Properties store = load();
		switch (command) {
		case "assignDeliveryMan": {
			StaffInfo staff = (StaffInfo) args[1];
			String key = "order." + str(args[2]);
			store.setProperty(key + ".deliveryMan", staff == null ? "" : str(staff.getId()));
			store.setProperty(key + ".deliveryManInfo",
					staff == null ? "" : str(staff.getName()) + " " + str(staff.getMobile()));
			break;
		}
		case "deliveryOnlineOrder":
			store.setProperty("order." + str(args[1]) + ".status", "delivering");
			store.setProperty("order." + str(args[1]) + ".deliveryMan", str(args[2]));
			break;
		case "prepareOnlineOrder":
			store.setProperty("order." + str(args[1]) + ".status", "preparing");
			break;
		case "completeOnlineOrder":
			store.setProperty("order." + str(args[1]) + ".status", "signed");
			break;
		case "preparedOnlineReservationOrder":
			store.setProperty("order." + str(args[1]) + ".status",
					"1".equals(args[2]) ? "reservationCancelled" : "reservationArrived");
			break;
		case "sendSms": {
			if (str(args[1]).isEmpty() || str(args[2]).isEmpty()) {
				return Boolean.FALSE;
			}
			int n = Integer.parseInt(store.getProperty("sms.count", "0")) + 1;
			store.setProperty("sms.count", String.valueOf(n));
			store.setProperty("sms." + n + ".time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			store.setProperty("sms." + n + ".merchantId", str(args[1]));
			store.setProperty("sms." + n + ".mobile", str(args[2]));
			store.setProperty("sms." + n + ".content", str(args[3]));
			break;
		}
		default:
			throw new IllegalArgumentException("unknown command: " + command);
		}
		save(store);
		return Boolean.TRUE;
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	private static File file() {
		return new File(System.getProperty("veldanex.webapp.store",
				System.getProperty("user.dir") + File.separator + "webapp-store.txt"));
	}

	private static Properties load() throws Exception {
		Properties store = new Properties();
		File file = file();
		if (file.isFile()) {
			try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				store.load(reader);
			}
		}
		return store;
	}

	private static void save(Properties store) throws Exception {
		File file = file().getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			store.store(writer, "cftcard.webapp stand-in: what the online-order platform was told");
		}
	}
}
