/*
 * Builds the ComboItem arrays that fill selection lists. Each public method gathers {code, name}
 * pairs from TransLineUtil or CftConstants tables, enum values, database rows read by table(), or
 * service lists, then hands them to items(), which can prepend a blank entry whose value is "".
 * The blank text decides how that entry reads: ALL for query forms, CHOOSE for input forms, and
 * null for no blank entry at all. Nothing is cached, so queries and service calls run again on
 * every call.
 */
package com.veldanex.server.common;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.ComboItem;

import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.message.CftOrderSource;
import com.veldanex.server.po.DiningTable;
import com.veldanex.server.po.StaffInfo;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.CftConstants;
import com.veldanex.server.util.DBUtil;
import com.veldanex.server.util.DBUtil.RowMapper;
import com.veldanex.server.util.TransLineUtil;

/**
 * 下拉框选项。首项为值 "" 的空项时，查询条件中表示"全部"，输入时表示"请选择"。
 */
public class ComboItemList {

	private static final String ALL = "全部";
	private static final String CHOOSE = "请选择";

	/**
	 * 交易状态：""、"0" 成功、"1" 失败、"3" 撤销、"9" 进行中（RewardTransLineView 去掉第 3 项撤销）。
	 */
	public static ComboItem[] getTransLineStatus() {
		// Passing "" rather than null still adds the blank entry, only with empty text.
		return items("", TransLineUtil.TRANS_STATUS);
	}

	public static ComboItem[] getTransLineStatusOnlySuccessAndIng() {
		// Only codes "0" and "9" are offered, and their names come from TransLineUtil so the
		// labels match the full list.
		return items(CHOOSE, new String[][] { { "0", TransLineUtil.getTransStatusByCode("0") },
				{ "9", TransLineUtil.getTransStatusByCode("9") } });
	}

	/**
	 * 交易类型（查询用），值为 CftMessageType 代码。
	 */
	public static ComboItem[] getBaseTransType() {
		return items(ALL, types(CftMessageType.values()));
	}

	/**
	 * 交易类型（新增交易用，无空项：首项会员消费即新交易的类型）。
	 */
	public static ComboItem[] getTransactionList() {
		// With null no blank entry is added, so the first item is the first declared
		// CftMessageType, SALE, which a new transaction starts with.
		return items(null, types(CftMessageType.values()));
	}

	/**
	 * 消费方式：会员消费、现金消费、积分消费。
	 */
	public static ComboItem[] getSaleTransType() {
		return items(CHOOSE, types(CftMessageType.SALE, CftMessageType.CASHSALE, CftMessageType.REWARDS_SALE));
	}

	public static ComboItem[] getTransLineInOrOutItem() {
		return items(CHOOSE, new String[][] { { "0", "进款" }, { "1", "出款" } });
	}

	public static ComboItem[] getOrderSource() {
		List<String[]> list = new ArrayList<String[]>();
		// Items follow enum declaration order, not code order.
		for (CftOrderSource source : CftOrderSource.values()) {
			list.add(new String[] { source.getTypeCode(), source.getTypeName() });
		}
		return items(ALL, list.toArray(new String[0][]));
	}

	/**
	 * 消费场所："2" 外卖，"1" 店内。
	 */
	public static ComboItem[] getSaleSpace() {
		return items(ALL, new String[][] { { "1", "店内" }, { "2", "外卖" } });
	}

	/**
	 * 网上订单状态。current 为 null 时：空项加全部状态；否则为当前状态及其下一状态
	 * （新订单→准备中→配送中→已签收）。
	 */
	public static ComboItem[] getOnlineOrderStatusList(String current) {
		String[][] all = TransLineUtil.ONLINE_ORDER_STATUS;
		for (int i = 0; current != null && i < all.length; i++) {
			if (all[i][0].equals(current)) {
				// Takes the matching status and at most one after it. With four statuses, a match
				// at index 1 yields indexes 1 and 2, and a match at index 3 yields only itself. No
				// blank entry is added, so the current status stays selectable.
				String[][] allowed = new String[Math.min(2, all.length - i)][];
				System.arraycopy(all, i, allowed, 0, allowed.length);
				return items(null, allowed);
			}
		}
		// Also reached when current is null or matches no code.
		return items(ALL, all);
	}

	/**
	 * 单店版配送状态，默认选第 1 项（待配送）。
	 */
	public static ComboItem[] getOrderSelfStatus4SingleShop() {
		return items(CHOOSE, CftConstants.SINGLE_SHOP_DELIVERY_STATUS);
	}

	/**
	 * 订座状态，首项 "0" 为新订座的初始状态。
	 */
	public static ComboItem[] getReservationStatus() {
		return items(null, CftConstants.RESERVATION_STATUS);
	}

	public static ComboItem[] getCardUses() {
		return items(ALL, table("SELECT id, name FROM card_use_type ORDER BY id"));
	}

	/**
	 * 卡用途名称，未知时返回 "-"。
	 */
	public static String getCardUseById(String id) {
		// Returns the name of the first matching row, because the loop body returns at once; no
		// rows falls through.
		for (String[] use : table("SELECT id, name FROM card_use_type WHERE id = ?", id)) {
			return use[1];
		}
		return "-";
	}

	public static ComboItem[] getStaffInfo() {
		List<String[]> list = new ArrayList<String[]>();
		// Entries follow the order findAll returns.
		for (StaffInfo staff : ServiceFactory.getInstance().getCftStaffInfoService().findAll()) {
			list.add(new String[] { staff.getId(), staff.getName() });
		}
		return items(CHOOSE, list.toArray(new String[0][]));
	}

	public static ComboItem[] getDiningPlace() {
		return items(CHOOSE, table("SELECT id, name FROM dining_place ORDER BY id"));
	}

	/**
	 * 就餐区域的餐桌。第二个参数不使用（调用方传 null）。
	 */
	public static ComboItem[] getDiningTableByPlaceId(String placeId, Object second) {
		List<String[]> list = new ArrayList<String[]>();
		for (DiningTable t : ServiceFactory.getInstance().getDiningTableService().getTableListByPlaceId(placeId)) {
			list.add(new String[] { t.getId(), t.getName() });
		}
		return items(CHOOSE, list.toArray(new String[0][]));
	}

	/**
	 * Turns enum constants into {code, name} pairs in the order given.
	 */
	private static String[][] types(CftMessageType... types) {
		String[][] result = new String[types.length][];
		for (int i = 0; i < types.length; i++) {
			result[i] = new String[] { types[i].getTypeCode(), types[i].getTypeName() };
		}
		return result;
	}

	/**
	 * The query must select the value column first and the label second, and each row becomes
	 * {column 1, column 2}. params fill the ? placeholders in order.
	 */
	private static String[][] table(String sql, Object... params) {
		return DBUtil.query(sql, new RowMapper<String[]>() {
			public String[] map(ResultSet rs) throws SQLException {
				return new String[] { rs.getString(1), rs.getString(2) };
			}
		}, params).toArray(new String[0][]);
	}

	/**
	 * {值, 名称} 对 → ComboItem[]；blankText 不为 null 时首项为 (blankText, "")。
	 */
	private static ComboItem[] items(String blankText, String[][] pairs) {
		List<ComboItem> list = new ArrayList<ComboItem>();
		if (blankText != null) {
			list.add(new ComboItem(blankText, ""));
		}
		for (String[] pair : pairs) {
			// The name (pair[1]) goes first and the code (pair[0]) second, the same order as the
			// blank entry's text and empty value.
			list.add(new ComboItem(pair[1], pair[0]));
		}
		return list.toArray(new ComboItem[list.size()]);
	}
}
