-- The run journal with prefixed columns (prefix s_, as JPostJournal and POST_JOURNAL_PREFIX use it),
-- loaded by db/setup.sh into the database postjournal.
create table if not exists tpre (
  s_program varchar(50) not null primary key,
  s_repeated char(1),
  s_preprog varchar(250)
);

create table if not exists jcps (
  s_progrun varchar(50) not null,
  s_progrundate date,
  s_startruntime datetime(3),
  s_endruntime datetime(3),
  s_completeflag char(1)
);
