/*
 * Holds one process-wide instance that owns a single object of each service, shared by callers
 * through getInstance. Most services are created with the factory; the online-order and SMS
 * services are built on first request under the factory's lock. Two static lookups read operator
 * data directly: the functions granted to an operator, and an operator by login name.
 */
package com.veldanex.server.service;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.veldanex.server.po.Function;
import com.veldanex.server.po.Operator;
import com.veldanex.server.util.DBUtil;
import com.veldanex.server.util.DBUtil.RowMapper;

/**
 * 服务定位器（单例），每种服务一个实例。
 */
public class ServiceFactory {

	/**
	 * Created during class initialization, so getInstance needs no locking.
	 */
	private static final ServiceFactory INSTANCE = new ServiceFactory();

	private final CftTransLineService transLineService = new CftTransLineService();
	private final CftCashTransLineService cashTransLineService = new CftCashTransLineService();
	private final CftChargeLineService chargeLineService = new CftChargeLineService();
	private final CftProductService productService = new CftProductService();
	private final CftAccountService accountService = new CftAccountService();
	private final CftStaffInfoService staffInfoService = new CftStaffInfoService();
	private final CftDiningSaleService diningSaleService = new CftDiningSaleService();
	private final CftDiningTableService diningTableService = new CftDiningTableService();
	private final CftReservationService reservationService = new CftReservationService();
	private final CftCardInfoService cardInfoService = new CftCardInfoService();
	/**
	 * Not final: filled lazily by the synchronized getters below.
	 */
	private CftOnlineOrderService onlineOrderService;
	private CftSmsService smsService;

	private ServiceFactory() {
	}

	public static ServiceFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * 操作员拥有的功能，键为功能 id（11、24、25、41）；未知操作员得到空表。
	 */
	public static Map<Integer, Function> findFunctionsMapByOperId(String operId) {
		// LinkedHashMap keeps the ascending function-id order from the query; an unknown operator
		// yields an empty map.
		Map<Integer, Function> map = new LinkedHashMap<Integer, Function>();
		List<Function> list = DBUtil.query("SELECT f.id, f.name FROM operator_function opf"
				+ " JOIN sys_function f ON f.id = opf.function_id WHERE opf.oper_id = ? ORDER BY f.id",
				new RowMapper<Function>() {
					public Function map(ResultSet rs) throws SQLException {
						Function f = new Function();
						f.setId(rs.getInt("id"));
						f.setName(rs.getString("name"));
						return f;
					}
				}, operId);
		// If the join repeats a function id, put keeps the last entry, so each id appears once.
		for (Function f : list) {
			map.put(f.getId(), f);
		}
		return map;
	}

	/**
	 * 按登录名取操作员，不存在时返回 null。
	 */
	public static Operator findOperatorByUserId(String userId) {
		// The login name is passed as given; the row maps to an Operator with id, login and name.
		return DBUtil.queryOne("SELECT id, user_id, name FROM operator WHERE user_id = ?", new RowMapper<Operator>() {
			public Operator map(ResultSet rs) throws SQLException {
				Operator o = new Operator();
				o.setId(rs.getString("id"));
				o.setUserId(rs.getString("user_id"));
				o.setName(rs.getString("name"));
				return o;
			}
		}, userId);
	}

	/**
	 * Each getter returns the same object on every call.
	 */
	public CftTransLineService getCftTransLineService() {
		return transLineService;
	}

	public CftCashTransLineService getCashTransLineService() {
		return cashTransLineService;
	}

	public CftChargeLineService getCftChargeLineService() {
		return chargeLineService;
	}

	public CftProductService getCftProductService() {
		return productService;
	}

	public CftAccountService getCftAccountService() {
		return accountService;
	}

	public CftStaffInfoService getCftStaffInfoService() {
		return staffInfoService;
	}

	public CftDiningSaleService getDiningSaleService() {
		return diningSaleService;
	}

	public CftDiningTableService getDiningTableService() {
		return diningTableService;
	}

	public CftReservationService getReservationService() {
		return reservationService;
	}

	public CftCardInfoService getCftCardInfoService() {
		return cardInfoService;
	}

	/**
	 * synchronized makes concurrent first calls share one instance rather than each building its
	 * own.
	 */
	public synchronized CftOnlineOrderService getOnlineOrderService() {
		if (onlineOrderService == null) {
			onlineOrderService = new CftOnlineOrderService();
		}
		return onlineOrderService;
	}

	public synchronized CftSmsService getSmsService() {
		if (smsService == null) {
			smsService = new CftSmsService();
		}
		return smsService;
	}
}
