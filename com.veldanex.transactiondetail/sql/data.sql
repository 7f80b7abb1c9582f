-- Reference data loaded on first start (no transactions: they are made through the program).

INSERT INTO sys_function (id, name) VALUES (11, '交易明细'), (24, '充赠记录'), (25, '充值记录'), (41, '现金交易明细');

INSERT INTO operator (id, user_id, name) VALUES ('1', 'admin', '管理员'), ('2', 'clerk', '收银员');
INSERT INTO operator_function (oper_id, function_id) VALUES
	('1', 11), ('1', 24), ('1', 25), ('1', 41),
	('2', 11), ('2', 24), ('2', 25);

INSERT INTO card_use_type (id, name) VALUES ('1', '会员卡'), ('2', '礼品卡'), ('3', '员工卡');

INSERT INTO card (id, card_num, use_type_id) VALUES
	('1', '1000000001', '1'),
	('2', '1000000002', '1'),
	('3', '1000000003', '2'),
	('4', '2000000001', '3');

-- card 2000000001 has no account
INSERT INTO account_info (id, account_no, card_num) VALUES
	('1', 'AC1000000001', '1000000001'),
	('2', 'AC1000000002', '1000000002'),
	('3', 'AC1000000003', '1000000003');

INSERT INTO commondity_unit (id, name) VALUES ('1', '份'), ('2', '斤'), ('3', '瓶'), ('4', '碗');
INSERT INTO commondity_type (id, name) VALUES ('1', '热菜'), ('2', '凉菜'), ('3', '酒水'), ('4', '主食');

-- unit_can_use_point '1': the quantity may have up to 2 decimals (sold by weight); 1008 has no unit (shown as 个)
INSERT INTO commondity (id, name, price, unit_id, type_id, unit_can_use_point) VALUES
	('1001', '宫保鸡丁', 28.00, '1', '1', '0'),
	('1002', '鱼香肉丝', 26.00, '1', '1', '0'),
	('1003', '凉拌黄瓜', 12.00, '1', '2', '0'),
	('1004', '散装白酒', 30.00, '2', '3', '1'),
	('1005', '可乐', 5.00, '3', '3', '0'),
	('1006', '米饭', 2.00, '4', '4', '0'),
	('1007', '称重水果', 18.50, '2', '2', '1'),
	('1008', '餐巾纸', 1.00, NULL, '4', '0');

-- staff 3 has no mobile (cannot be assigned as delivery man)
INSERT INTO staff_info (id, name, mobile) VALUES
	('1', '张三', '13800000001'),
	('2', '李四', '13800000002'),
	('3', '王五', NULL);

INSERT INTO dining_place (id, name) VALUES ('1', '大厅'), ('2', '包间');
INSERT INTO dining_table (id, name, place_id, status, create_time) VALUES
	('101', 'A1', '1', '0', TIMESTAMP '2024-01-01 09:00:00'),
	('102', 'A2', '1', '0', TIMESTAMP '2024-01-01 09:00:00'),
	('103', 'A3', '1', '1', TIMESTAMP '2024-01-01 09:00:00'),
	('201', '牡丹厅', '2', '0', TIMESTAMP '2024-01-01 09:00:00'),
	('202', '芙蓉厅', '2', '2', TIMESTAMP '2024-01-01 09:00:00');
