#!/usr/bin/env bash
# Loads every stubs/sql/*.sql script (sorted by name; each drops and re-creates its database) into the
# MariaDB server that stands in for SQL Server, and makes the login that the settings name (sa/sa).
# Usage: stubs/sql/load.sh [host] [port]   (defaults 127.0.0.1 3306, user root without password)
set -euo pipefail
cd "$(dirname "$0")"
HOST=${1:-127.0.0.1}
PORT=${2:-3306}
SQL="mariadb -h$HOST -P$PORT -uroot"
for f in $(LC_ALL=C ls *.sql); do
	echo "loading $f"
	$SQL < "$f"
done
for h in localhost %; do
	$SQL -e "CREATE USER IF NOT EXISTS 'sa'@'$h' IDENTIFIED BY 'sa'; GRANT ALL PRIVILEGES ON *.* TO 'sa'@'$h';"
done
