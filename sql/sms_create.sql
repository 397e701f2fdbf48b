/* Tables of the SMS platform (PostgreSQL syntax, which Kingbase shares); one statement a line. */
/* sms_sendingbox.status: 2 waiting to be sent, 0 sent, 1 failed (ReportMessage codes). */
create table if not exists sms_sysconfig (pname varchar(64) primary key, pvalue varchar(255));
create table if not exists sms_user (username varchar(32) primary key, password varchar(64));
create table if not exists sms_sendingbox (id serial primary key, app_id varchar(32), username varchar(32), mobile varchar(20), content varchar(255), priority varchar(10), project_code varchar(32), send_time timestamp(0), valid_time timestamp(0), sim_number varchar(20), source varchar(2), file_list varchar(255), status int default 2, sended_time timestamp(0));
create table if not exists sms_revbox (id serial primary key, mobile varchar(20), content varchar(255), rev_time timestamp(0), sim_number varchar(20), readflag int default 0);
