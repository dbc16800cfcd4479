#!/bin/bash
# Installs MariaDB when it is missing, starts it when it is not running, creates the database postdb
# and its user post (password post) on localhost and loads db/schema.sql, and the journal with prefixed
# columns (db/schema-prefix.sql) into the database postjournal. Running it again does no harm.
set -e
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
  service mariadb start >/dev/null 2>&1 || true
  for i in $(seq 1 30); do
    mariadb-admin ping --silent >/dev/null 2>&1 && break
    sleep 1
  done
  mariadb-admin ping --silent >/dev/null
fi
mariadb -e "create database if not exists postdb;
  create database if not exists postjournal;
  create user if not exists 'post'@'localhost' identified by 'post';
  grant all on postdb.* to 'post'@'localhost';
  grant all on postjournal.* to 'post'@'localhost';"
mariadb postdb < schema.sql
mariadb postjournal < schema-prefix.sql
echo "MariaDB ready: database postdb on localhost"
