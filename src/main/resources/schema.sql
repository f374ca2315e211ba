create table if not exists itemlist (num int auto_increment primary key, name varchar(255), eqid int, allakid int default 0, lucy varchar(1024));
create table if not exists spelllist (num int auto_increment primary key, name varchar(255), eqid int, allakid int default 0);
create table if not exists itemdb (eqid int primary key, allakid int default 0, name varchar(255));
