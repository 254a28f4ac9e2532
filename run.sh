#!/usr/bin/env bash
# MineNia: build it, start it inside a real PowerNukkit server, or run its tests.
#   ./run.sh start [DIR]   services up, build, lay out DIR (default: server/) and start the host,
#                          its console on this terminal
#   ./run.sh test          services up, build, run every test (end to end, through the real host)
#   ./run.sh services      install when missing and start MariaDB and Redis
#   ./run.sh layout DIR    lay out a server folder (the tests call this)
# Settings (environment): MINENIA_DB, MINENIA_REDIS_DB, MINENIA_PORT, MINENIA_BILLING_PORT,
# MINENIA_STATUS_PORT; all point at this machine.
set -euo pipefail
ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PN_VERSION=1.6.0.1-PN
HOST_JAR="$ROOT/build/powernukkit-$PN_VERSION-shaded.jar"
: "${MINENIA_DB:=minenia}" "${MINENIA_REDIS_DB:=0}" "${MINENIA_PORT:=19132}"
: "${MINENIA_BILLING_PORT:=8765}" "${MINENIA_STATUS_PORT:=6667}"

build() {
  mvn -q -f "$ROOT/pom.xml" package -DskipTests
  [ -f "$HOST_JAR" ] || mvn -q dependency:copy -Dartifact="org.powernukkit:powernukkit:$PN_VERSION:jar:shaded" \
    -DoutputDirectory="$ROOT/build"
}

services() {
  if ! command -v mysqld >/dev/null || ! command -v redis-server >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server redis-server >/dev/null
  fi
  if ! mysqladmin ping --silent 2>/dev/null; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mysqld_safe --user=mysql >/dev/null 2>&1 &)
    for _ in $(seq 60); do mysqladmin ping --silent 2>/dev/null && break; sleep 1; done
  fi
  mysql -uroot -e "CREATE USER IF NOT EXISTS 'minenia'@'localhost' IDENTIFIED BY 'minenia';
    CREATE USER IF NOT EXISTS 'minenia'@'%' IDENTIFIED BY 'minenia';
    GRANT ALL ON *.* TO 'minenia'@'localhost'; GRANT ALL ON *.* TO 'minenia'@'%';
    CREATE DATABASE IF NOT EXISTS \`$MINENIA_DB\`;"
  redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes --dir /tmp >/dev/null
  for _ in $(seq 30); do redis-cli ping >/dev/null 2>&1 && break; sleep 1; done
}

layout() {
  local dir="$1"
  mkdir -p "$dir/plugins/WcpeLib" "$dir/plugins/MineNia"
  cp "$ROOT/stubs/wcpelib/target/wcpelib.jar" "$dir/plugins/wcpelib.jar"
  cp "$ROOT/minenia/target/MineNia.jar" "$dir/plugins/MineNia.jar"
  cp "$ROOT/example/target/MineNiaExample.jar" "$dir/plugins/MineNiaExample.jar"
  [ -f "$dir/server.properties" ] || printf 'server-port=%s\nxbox-auth=off\n' "$MINENIA_PORT" > "$dir/server.properties"
  sed -e "s/^  database: .*/  database: $MINENIA_DB/" "$ROOT/stubs/wcpelib/src/main/resources/config.yml" \
    > "$dir/plugins/WcpeLib/config.yml"
  # The status broadcast and the payment API point at this machine.
  [ -f "$dir/plugins/MineNia/config.yml" ] || sed \
    -e "s/^server_port: .*/server_port: $MINENIA_PORT/" \
    -e "s/^redis_database: .*/redis_database: $MINENIA_REDIS_DB/" \
    -e "s/^dradelix_address: .*/dradelix_address: \"127.0.0.1\"/" \
    -e "s/^dradelix_port: .*/dradelix_port: $MINENIA_STATUS_PORT/" \
    -e "s#^selfhelp_api_url: .*#selfhelp_api_url: \"http://127.0.0.1:$MINENIA_BILLING_PORT/Api/\"#" \
    "$ROOT/minenia/src/main/resources/config.yml" > "$dir/plugins/MineNia/config.yml"
}

case "${1:-}" in
  services) services ;;
  layout) layout "$2" ;;
  start)
    dir="${2:-$ROOT/server}"
    services
    build
    layout "$dir"
    if ! (exec 3<>"/dev/tcp/127.0.0.1/$MINENIA_BILLING_PORT") 2>/dev/null; then
      node "$ROOT/stubs/billing/server.js" "$MINENIA_BILLING_PORT" >"$dir/billing.log" 2>&1 &
    fi
    cd "$dir" && exec java --add-opens java.base/java.lang=ALL-UNNAMED -cp "$HOST_JAR" cn.nukkit.Nukkit --language eng ;;
  test)
    services
    build
    cd "$ROOT/test" && npm ci --no-audit --no-fund --loglevel=error
    exec node --test --test-concurrency=1 "$ROOT"/test/*.test.mjs ;;
  *) sed -n '2,10p' "$0"; exit 2 ;;
esac
