#!/bin/sh
# Installs MariaDB from Debian's packages where it is missing, starts it, and creates the
# database and user that META-INF/persistence.xml names, then loads the schema.
set -e
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || /etc/init.d/mariadb start
mariadb -u root <<SQL
CREATE DATABASE IF NOT EXISTS dcscommons CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'dcs'@'localhost' IDENTIFIED BY 'dcs';
GRANT ALL ON dcscommons.* TO 'dcs'@'localhost';
SQL
mariadb -u root dcscommons < src/main/resources/sql/schema.sql
