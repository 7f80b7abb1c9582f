-- Schema of the transaction-detail plug-in (H2). Created on the first connection (DBUtil).
-- Aliases used by the services: trans_line t, card c.

CREATE SEQUENCE id_seq START WITH 1000;

CREATE TABLE operator (
	id VARCHAR(32) PRIMARY KEY,
	user_id VARCHAR(64) NOT NULL UNIQUE,
	name VARCHAR(64)
);

CREATE TABLE sys_function (
	id INT PRIMARY KEY,
	name VARCHAR(64) NOT NULL
);

CREATE TABLE operator_function (
	oper_id VARCHAR(32) NOT NULL REFERENCES operator(id),
	function_id INT NOT NULL REFERENCES sys_function(id),
	PRIMARY KEY (oper_id, function_id)
);

CREATE TABLE card_use_type (
	id VARCHAR(32) PRIMARY KEY,
	name VARCHAR(64) NOT NULL
);

CREATE TABLE card (
	id VARCHAR(32) PRIMARY KEY,
	card_num VARCHAR(32) NOT NULL UNIQUE,
	use_type_id VARCHAR(32) REFERENCES card_use_type(id)
);

CREATE TABLE account_info (
	id VARCHAR(32) PRIMARY KEY,
	account_no VARCHAR(32) NOT NULL UNIQUE,
	card_num VARCHAR(32) NOT NULL UNIQUE REFERENCES card(card_num)
);

CREATE TABLE commondity_unit (
	id VARCHAR(32) PRIMARY KEY,
	name VARCHAR(32) NOT NULL
);

CREATE TABLE commondity_type (
	id VARCHAR(32) PRIMARY KEY,
	name VARCHAR(32) NOT NULL
);

CREATE TABLE commondity (
	id VARCHAR(32) PRIMARY KEY,
	name VARCHAR(64) NOT NULL,
	price DECIMAL(12,2) NOT NULL,
	unit_id VARCHAR(32) REFERENCES commondity_unit(id),
	type_id VARCHAR(32) REFERENCES commondity_type(id),
	unit_can_use_point VARCHAR(1) DEFAULT '0' NOT NULL
);

CREATE TABLE staff_info (
	id VARCHAR(32) PRIMARY KEY,
	name VARCHAR(64) NOT NULL,
	mobile VARCHAR(32)
);

CREATE TABLE dining_place (
	id VARCHAR(32) PRIMARY KEY,
	name VARCHAR(64) NOT NULL
);

CREATE TABLE dining_table (
	id VARCHAR(32) PRIMARY KEY,
	name VARCHAR(64) NOT NULL,
	place_id VARCHAR(32) REFERENCES dining_place(id),
	status VARCHAR(4) DEFAULT '0' NOT NULL,
	create_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
);

CREATE TABLE dining_sale (
	id VARCHAR(32) PRIMARY KEY,
	table_id VARCHAR(32) REFERENCES dining_table(id),
	customer_num INT,
	start_time VARCHAR(32)
);

-- deleted/delete_reason/delete_time: TransLineDeleteDialog's deletion with a reason; every query skips deleted rows.
CREATE TABLE trans_line (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	trans_code VARCHAR(8),
	card_num VARCHAR(32),
	account_num VARCHAR(32),
	trans_amt DECIMAL(14,2),
	org_price DECIMAL(14,2),
	have_pay_amt DECIMAL(14,2),
	discount DECIMAL(8,2),
	acquire_rewards INT,
	cost_rewards INT,
	trans_time TIMESTAMP,
	status VARCHAR(4),
	self_status VARCHAR(4),
	in_or_out VARCHAR(4),
	order_type VARCHAR(4),
	order_source VARCHAR(4),
	order_no VARCHAR(32),
	contact_name VARCHAR(64),
	contact_mobile VARCHAR(32),
	contact_addr VARCHAR(256),
	dining_time VARCHAR(32),
	people_num VARCHAR(16),
	buy_comm_id VARCHAR(4000),
	buy_comm_count VARCHAR(4000),
	dining_sale_id VARCHAR(32),
	trans_desc VARCHAR(1000),
	operator_id VARCHAR(32),
	staff_id VARCHAR(32),
	deleted BOOLEAN DEFAULT FALSE NOT NULL,
	delete_reason VARCHAR(1000),
	delete_time TIMESTAMP
);
CREATE INDEX trans_line_time_idx ON trans_line(trans_time);
CREATE INDEX trans_line_order_no_idx ON trans_line(order_no);

CREATE TABLE reservation_info (
	id VARCHAR(32) PRIMARY KEY,
	trans_line_id BIGINT REFERENCES trans_line(id) ON DELETE CASCADE,
	create_time TIMESTAMP,
	dining_time TIMESTAMP,
	people_name VARCHAR(64),
	people_tel VARCHAR(32),
	people_num VARCHAR(16),
	table_condition VARCHAR(256),
	dining_table_id VARCHAR(512),
	status VARCHAR(4)
);
