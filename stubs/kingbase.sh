#!/bin/bash
# Stand-in for the Kingbase database server, which cannot be had here: PostgreSQL (which shares
# its SQL) takes its place. Installs PostgreSQL with apt-get where missing, starts the local
# cluster, and creates role sms (password sms) and database sms when missing. The tables are made
# by the project's own SQLDialect.createDatabase from sql/ (the tests do that).
set -e
if ! command -v pg_lsclusters >/dev/null 2>&1; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
read -r version cluster _ status _ <<<"$(pg_lsclusters -h | head -n 1)"
if [ "$status" != online ]; then
  pg_ctlcluster "$version" "$cluster" start
fi
psql_pg() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtAc "$1"; }
[ "$(psql_pg "select 1 from pg_roles where rolname = 'sms'")" = 1 ] ||
  psql_pg "create role sms login password 'sms'"
[ "$(psql_pg "select 1 from pg_database where datname = 'sms'")" = 1 ] ||
  psql_pg "create database sms owner sms"
echo "kingbase stand-in: PostgreSQL $version/$cluster online, database sms ready"
