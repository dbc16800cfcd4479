-- Tables that the programs read and write (MySQL dialect, loaded by db/setup.sh; safe to load again).
create table if not exists tcomp (
  systemdate date,
  tomorrow date,
  yesterday date
);
insert into tcomp (systemdate, tomorrow, yesterday)
  select curdate(), curdate() + interval 1 day, curdate() - interval 1 day from dual
  where not exists (select 1 from tcomp);

create table if not exists tpre (
  program varchar(50) not null primary key,
  repeated char(1),
  preprog varchar(250)
);

create table if not exists jcps (
  progrun varchar(50) not null,
  progrundate date,
  startruntime datetime(3),
  endruntime datetime(3),
  completeflag char(1)
);

create table if not exists logs (
  user varchar(50),
  pid varchar(50),
  action varchar(50),
  editdate date,
  edittime time,
  curtime bigint
);

create table if not exists jlogs (
  user varchar(50),
  pid varchar(50),
  action varchar(50)
);

create table if not exists tson (
  field1 varchar(50),
  field2 varchar(50),
  field3 varchar(50)
);

create table if not exists mapim (
  cardid varchar(100),
  doctype varchar(100),
  filename varchar(250),
  seqno int,
  editdate date
);

create table if not exists tcc (
  compename varchar(100),
  systemdate date,
  compaddr1 varchar(100),
  compaddr2 varchar(100),
  compaddr3 varchar(100),
  compzipcode varchar(10),
  ctycode varchar(10),
  telno1 varchar(30),
  compid varchar(20),
  bsdccompid varchar(20),
  compsdcid varchar(20),
  comptaxid varchar(20),
  brokflag char(1)
);
insert into tcc (compename, systemdate, compaddr1, compaddr2, compaddr3, compzipcode, ctycode, telno1,
  compid, bsdccompid, compsdcid, comptaxid, brokflag)
  select 'Sample Company', curdate(), '1 Main Road', 'Floor 2', 'City', '10110', 'TH', '020000000',
  'C001', 'B001', 'S001', '0100000000001', 'Y' from dual
  where not exists (select 1 from tcc);
