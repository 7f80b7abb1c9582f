/*
 * Builds plain-text sale receipts and kitchen tickets from parameter maps and appends them in
 * UTF-8 to a file that serves as the printer port. Both print methods first assemble the whole
 * bill in a StringBuilder and then make one append through the synchronized print method, so bills
 * printed from this process do not interleave.
 */
package com.veldanex.server.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 小票 / 厨房单打印。打印机端口是本机的一个文件（系统属性 veldanex.printer，默认
 * &lt;user.dir&gt;/printer.txt），单据以文本追加到其末尾。厨房单没有明细行时不打印。
 */
public class PrintUtil {

	private static final String LINE = "--------------------------------";

	/**
	 * The property is read on every print, so a change to veldanex.printer takes effect from the
	 * next bill.
	 */
	private static String getPrinterPort() {
		return System.getProperty("veldanex.printer",
				System.getProperty("user.dir") + File.separator + "printer.txt");
	}

	/**
	 * 消费小票。键：saleType, diningTable（可无）, tableHead, body (List&lt;String&gt;), total (List&lt;String&gt;)。
	 */
	@SuppressWarnings("unchecked")
	public static void printSaleBill(Map<String, Object> param) {
		// body must be present because the loop below iterates it directly. total may be null, in
		// which case it is left out.
		List<String> body = (List<String>) param.get("body");
		StringBuilder sb = new StringBuilder();
		sb.append("================================\n");
		sb.append("消费小票  ").append(str(param.get("saleType"))).append('\n');
		// The table line appears only when diningTable is non-null.
		if (param.get("diningTable") != null) {
			sb.append("餐桌: ").append(param.get("diningTable")).append('\n');
		}
		sb.append("时间: ").append(DateUtil.getDefaultDateFormat(new Date())).append('\n');
		sb.append(LINE).append('\n');
		sb.append(str(param.get("tableHead"))).append('\n');
		for (String line : body) {
			sb.append(line).append('\n');
		}
		sb.append(LINE).append('\n');
		List<String> total = (List<String>) param.get("total");
		if (total != null) {
			for (String line : total) {
				sb.append(line).append('\n');
			}
		}
		sb.append("================================\n\n");
		print(sb.toString());
	}

	/**
	 * 厨房单，按商品类别分单。键：orderSource, body (List&lt;Map&gt;: commNum, commId, commName, commTypeId)。
	 */
	@SuppressWarnings("unchecked")
	public static void printKitchenBill(Map<String, Object> param) {
		List<Map<String, String>> body = (List<Map<String, String>>) param.get("body");
		// With no items, nothing is written at all, not even a header.
		if (body == null || body.isEmpty()) {
			return;
		}
		// LinkedHashMap keeps categories in order of first appearance. For example, items typed A,
		// B, A give an A ticket with two lines followed by a B ticket with one.
		Map<String, List<Map<String, String>>> byType = new LinkedHashMap<String, List<Map<String, String>>>();
		for (Map<String, String> item : body) {
			// Items without a commTypeId are grouped under the empty-string key.
			String type = str(item.get("commTypeId"));
			if (!byType.containsKey(type)) {
				byType.put(type, new ArrayList<Map<String, String>>());
			}
			byType.get(type).add(item);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, List<Map<String, String>>> e : byType.entrySet()) {
			sb.append("================================\n");
			sb.append("厨房单  ").append(str(param.get("orderSource"))).append('\n');
			sb.append("类别: ").append(e.getKey()).append('\n');
			sb.append("时间: ").append(DateUtil.getDefaultDateFormat(new Date())).append('\n');
			sb.append(LINE).append('\n');
			for (Map<String, String> item : e.getValue()) {
				sb.append(str(item.get("commName"))).append("  x ").append(str(item.get("commNum"))).append('\n');
			}
			sb.append("================================\n\n");
		}
		print(sb.toString());
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	private static synchronized void print(String text) {
		File port = new File(getPrinterPort());
		// Missing parent directories are created before opening. A bare file name has no parent,
		// so nothing is created for it.
		if (port.getParentFile() != null) {
			port.getParentFile().mkdirs();
		}
		// The file is opened in append mode, so earlier bills stay in it.
		try (Writer w = new OutputStreamWriter(new FileOutputStream(port, true), StandardCharsets.UTF_8)) {
			w.write(text);
		} catch (IOException e) {
			// IO failures surface unchecked, with the port path in the message.
			throw new RuntimeException("打印失败: " + port, e);
		}
	}
}
