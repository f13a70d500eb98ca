-- SSW schedule database: schema and sample data, run by the ODBC data source stand-in
-- (see /odbc.properties). Each table's primary key is named PK<TABLE>, as MSAccessWarehouse
-- recognises it. Times are seconds; ti_start_date is the shift's start.
-- Three schedules: the week ending 06/15/2003 (already past on Thursday 06/12/2003), and the
-- two upcoming weeks ending 06/22/2003 and 06/29/2003. Shift codes 2 to 4 are exported.

CREATE TABLE department (
  department_id INTEGER NOT NULL,
  description VARCHAR(50),
  CONSTRAINT PKDEPARTMENT PRIMARY KEY (department_id)
);

CREATE TABLE activity_class (
  activity_class_id INTEGER NOT NULL,
  description VARCHAR(50),
  CONSTRAINT PKACTIVITY_CLASS PRIMARY KEY (activity_class_id)
);

CREATE TABLE shift_template (
  shift_template_id INTEGER NOT NULL,
  description VARCHAR(50),
  CONSTRAINT PKSHIFT_TEMPLATE PRIMARY KEY (shift_template_id)
);

CREATE TABLE employee (
  employee_id INTEGER NOT NULL,
  employee_number INTEGER,
  first_name VARCHAR(30),
  last_name VARCHAR(30),
  ssn VARCHAR(11),
  active VARCHAR(1) DEFAULT 'T' NOT NULL,
  full_time VARCHAR(1) DEFAULT 'T' NOT NULL,
  CONSTRAINT PKEMPLOYEE PRIMARY KEY (employee_id)
);

CREATE TABLE schedules (
  sched_id INTEGER NOT NULL,
  description VARCHAR(50),
  document_name VARCHAR(50),
  CONSTRAINT PKSCHEDULES PRIMARY KEY (sched_id)
);

CREATE TABLE shift (
  shift_id INTEGER NOT NULL,
  sched_id INTEGER NOT NULL,
  employee_id INTEGER NOT NULL,
  shift_code INTEGER NOT NULL,
  shift_template_id INTEGER,
  ti_start_date TIMESTAMP NOT NULL,
  ti_duration INTEGER NOT NULL,
  notes VARCHAR(255),
  CONSTRAINT PKSHIFT PRIMARY KEY (shift_id)
);

CREATE TABLE shift_segment (
  shift_id INTEGER NOT NULL,
  start_shift_offset INTEGER NOT NULL,
  duration INTEGER NOT NULL,
  derived_from_shift INTEGER,
  department_id INTEGER,
  activity_class_id INTEGER,
  staffing_requirement_id INTEGER,
  CONSTRAINT PKSHIFT_SEGMENT PRIMARY KEY (shift_id, start_shift_offset)
);

CREATE TABLE shift_modifier (
  shift_id INTEGER NOT NULL,
  start_shift_offset INTEGER NOT NULL,
  duration INTEGER NOT NULL,
  shift_modifier_code INTEGER,
  shift_modifier_name VARCHAR(30),
  CONSTRAINT PKSHIFT_MODIFIER PRIMARY KEY (shift_id, start_shift_offset)
);

-- hours per day of a kind of time off, for full-time ('T') and part-time ('F') employees
CREATE TABLE time_off_hours (
  time_off_kind_id INTEGER NOT NULL,
  full_time VARCHAR(1) NOT NULL,
  hours INTEGER NOT NULL,
  CONSTRAINT PKTIME_OFF_HOURS PRIMARY KEY (time_off_kind_id, full_time)
);

-- time_off_kind_id 0 = available, 1 = vacation, 2 = sick, 3 = unpaid leave
CREATE TABLE employee_availability (
  employee_availability_id INTEGER NOT NULL,
  employee_id INTEGER NOT NULL,
  time_off_kind_id INTEGER NOT NULL,
  rti_start_date TIMESTAMP NOT NULL,
  CONSTRAINT PKEMPLOYEE_AVAILABILITY PRIMARY KEY (employee_availability_id)
);

INSERT INTO department VALUES (1, 'Front End');
INSERT INTO department VALUES (2, 'Grocery');
INSERT INTO department VALUES (3, 'Produce');

INSERT INTO activity_class VALUES (1, 'Supervisor');
INSERT INTO activity_class VALUES (2, 'Cashier');
INSERT INTO activity_class VALUES (3, 'Stocking');

INSERT INTO shift_template VALUES (1, 'Open');
INSERT INTO shift_template VALUES (2, 'Day 8 hours');
INSERT INTO shift_template VALUES (3, 'Night 8 hours');

INSERT INTO employee VALUES (1, 1001, 'Otto', 'Olsen', '101-01-1001', 'F', 'T');
INSERT INTO employee VALUES (2, 11223333, 'Ann', 'Baker', '011-22-3333', 'T', 'T');
INSERT INTO employee VALUES (3, 123456789, 'Carl', 'Diaz', '123-45-6789', 'T', 'F');
INSERT INTO employee VALUES (4, 4711, 'Eve', 'Foster', '222-33-4444', 'T', 'T');
INSERT INTO employee VALUES (5, NULL, 'Gus', 'Hill', '333-44-5555', 'T', 'F');
INSERT INTO employee VALUES (6, 555666777, 'Ida', 'Jones', '555-66-6777', 'T', 'T');

INSERT INTO schedules VALUES (1, 'Week ending 06/15/2003', 'Week ending 06/15/2003');
INSERT INTO schedules VALUES (2, 'Week ending 06/22/2003', 'Week ending 06/22/2003');
INSERT INTO schedules VALUES (3, 'Week ending 06/29/2003', 'Week ending 06/29/2003');

-- week ending 06/15/2003 (past)
INSERT INTO shift VALUES (101, 1, 2, 2, 2, '2003-06-10 08:00:00', 28800, NULL);
INSERT INTO shift VALUES (102, 1, 4, 2, 2, '2003-06-11 08:00:00', 28800, NULL);

-- week ending 06/22/2003
INSERT INTO shift VALUES (201, 2, 2, 2, 2, '2003-06-16 08:00:00', 28800, 'Opens the store');
INSERT INTO shift VALUES (202, 2, 2, 3, 2, '2003-06-17 08:00:00', 28800, NULL);
INSERT INTO shift VALUES (203, 2, 3, 2, 1, '2003-06-16 12:00:00', 14400, NULL);
INSERT INTO shift VALUES (204, 2, 3, 4, 3, '2003-06-18 22:00:00', 28800, 'Night stocking');
INSERT INTO shift VALUES (205, 2, 4, 2, 2, '2003-06-19 09:00:00', 28800, NULL);
INSERT INTO shift VALUES (206, 2, 6, 2, 2, '2003-06-21 10:00:00', 21600, NULL);
INSERT INTO shift VALUES (207, 2, 5, 2, 2, '2003-06-20 08:00:00', 28800, 'No employee number yet');
INSERT INTO shift VALUES (208, 2, 4, 1, 1, '2003-06-22 08:00:00', 14400, 'Open shift, not exported');

-- week ending 06/29/2003
INSERT INTO shift VALUES (301, 3, 2, 2, 2, '2003-06-23 08:00:00', 28800, NULL);
INSERT INTO shift VALUES (302, 3, 3, 2, 1, '2003-06-24 12:00:00', 14400, NULL);
INSERT INTO shift VALUES (303, 3, 6, 3, 2, '2003-06-26 10:00:00', 28800, NULL);

INSERT INTO shift_segment VALUES (101, 0, 28800, NULL, 1, 2, -1);
INSERT INTO shift_segment VALUES (102, 0, 28800, NULL, 2, 3, -1);
INSERT INTO shift_segment VALUES (201, 0, 28800, NULL, 1, 1, -1);
INSERT INTO shift_segment VALUES (202, 0, 14400, NULL, 1, 2, -1);
INSERT INTO shift_segment VALUES (202, 14400, 14400, NULL, 2, 3, -1);
INSERT INTO shift_segment VALUES (203, 0, 14400, NULL, 1, 2, -1);
INSERT INTO shift_segment VALUES (204, 0, 28800, NULL, 2, 3, -1);
INSERT INTO shift_segment VALUES (205, 0, 28800, NULL, 3, 3, -1);
INSERT INTO shift_segment VALUES (206, 0, 21600, NULL, 1, 2, -1);
INSERT INTO shift_segment VALUES (207, 0, 28800, NULL, 2, 3, -1);
INSERT INTO shift_segment VALUES (208, 0, 14400, NULL, 1, 2, -1);
INSERT INTO shift_segment VALUES (301, 0, 28800, NULL, 1, 1, -1);
INSERT INTO shift_segment VALUES (302, 0, 14400, NULL, 1, 2, -1);
INSERT INTO shift_segment VALUES (303, 0, 28800, NULL, 3, 3, -1);

INSERT INTO shift_modifier VALUES (101, 14400, 1800, 1, 'Lunch');
INSERT INTO shift_modifier VALUES (201, 7200, 900, 2, 'Break');
INSERT INTO shift_modifier VALUES (201, 14400, 1800, 1, 'Lunch');
INSERT INTO shift_modifier VALUES (202, 14400, 1800, 1, 'Lunch');
INSERT INTO shift_modifier VALUES (204, 14400, 1800, 1, 'Lunch');
INSERT INTO shift_modifier VALUES (205, 14400, 3600, 1, 'Lunch');
INSERT INTO shift_modifier VALUES (206, 10800, 900, 2, 'Break');
INSERT INTO shift_modifier VALUES (301, 14400, 1800, 1, 'Lunch');
INSERT INTO shift_modifier VALUES (303, 14400, 1800, 1, 'Lunch');

INSERT INTO time_off_hours VALUES (0, 'T', 0);
INSERT INTO time_off_hours VALUES (0, 'F', 0);
INSERT INTO time_off_hours VALUES (1, 'T', 8);
INSERT INTO time_off_hours VALUES (1, 'F', 4);
INSERT INTO time_off_hours VALUES (2, 'T', 8);
INSERT INTO time_off_hours VALUES (2, 'F', 4);
INSERT INTO time_off_hours VALUES (3, 'T', 0);
INSERT INTO time_off_hours VALUES (3, 'F', 0);

INSERT INTO employee_availability VALUES (1, 4, 1, '2003-06-17 00:00:00');
INSERT INTO employee_availability VALUES (2, 4, 1, '2003-06-18 00:00:00');
INSERT INTO employee_availability VALUES (3, 3, 2, '2003-06-20 00:00:00');
INSERT INTO employee_availability VALUES (4, 2, 0, '2003-06-18 00:00:00');
INSERT INTO employee_availability VALUES (5, 2, 3, '2003-06-19 00:00:00');
INSERT INTO employee_availability VALUES (6, 6, 1, '2003-06-25 00:00:00');
INSERT INTO employee_availability VALUES (7, 2, 1, '2003-06-11 00:00:00');
