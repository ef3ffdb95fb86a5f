#!/usr/bin/env bash
# Installs (when missing) and starts MariaDB and PostgreSQL on this machine, and creates the test
# user on each. Runs as root, asks nothing. The user and password match TestDatabases' defaults.
set -euo pipefail
user=${DBA_TEST_USER:-dbanalyzer}
password=${DBA_TEST_PASSWORD:-dbanalyzer}

if ! command -v mariadbd >/dev/null || ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq mariadb-server postgresql >/dev/null
fi

if ! mariadb-admin ping >/dev/null 2>&1; then
  service mariadb start >/dev/null
fi
if ! pg_lsclusters -h | grep -q online; then
  pg_ctlcluster "$(pg_lsclusters -h | awk 'NR==1 {print $1}')" main start
fi
for _ in $(seq 30); do
  mariadb-admin ping >/dev/null 2>&1 && su postgres -c "psql -qtAc 'select 1'" >/dev/null 2>&1 && break
  sleep 1
done

mariadb -e "CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$password';
  CREATE USER IF NOT EXISTS '$user'@'127.0.0.1' IDENTIFIED BY '$password';
  GRANT ALL PRIVILEGES ON *.* TO '$user'@'localhost'; GRANT ALL PRIVILEGES ON *.* TO '$user'@'127.0.0.1';"
su postgres -c "psql -qtAc \"SELECT 1 FROM pg_roles WHERE rolname = '$user'\"" | grep -q 1 \
  || su postgres -c "psql -qc \"CREATE ROLE $user LOGIN CREATEDB PASSWORD '$password'\""
echo "MariaDB and PostgreSQL are up; test user $user is ready"
