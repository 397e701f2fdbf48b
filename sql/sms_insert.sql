/* First rows: the admin account. */
insert into sms_user (username, password) select 'admin', 'admin' where not exists (select 1 from sms_user where username = 'admin');
