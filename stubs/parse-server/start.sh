#!/usr/bin/env bash
# The app's Parse Server on this machine: PostgreSQL 15 (run as the postgres user) and the real
# parse-server npm package, at the URL that the app's parse_server_url setting names. Once it
# answers, the app's config values (src/main/parse/config.json) are loaded with PUT /parse/config
# and the master key. Both servers keep running; `start.sh stop` ends them.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
root=$(cd "$here/../.." && pwd)
strings="$root/src/main/res/values/strings.xml"
setting() { sed -n "s:.*name=\"$1\"[^>]*>\([^<]*\)<.*:\1:p" "$strings"; }

url=$(setting parse_server_url)
url=${url%/}
app_id=$(setting parse_app_id)
hostport=${url#http://}
hostport=${hostport%%/*}
port=${hostport##*:}
mount=/${url#http://$hostport/}

pg_bin=/usr/lib/postgresql/15/bin
pg_data=/tmp/clairvoyance-pg
pg_port=5433
work=/tmp/clairvoyance-parse
mkdir -p "$work"
chmod 777 "$work"

as_postgres() {
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

if [ "${1:-}" = stop ]; then
  [ -f "$work/parse-server.pid" ] && kill "$(cat "$work/parse-server.pid")" 2>/dev/null || true
  as_postgres "$pg_bin/pg_ctl" -D "$pg_data" stop -m fast >/dev/null 2>&1 || true
  exit 0
fi

if [ ! -d "$here/node_modules/parse-server" ]; then
  (cd "$here" && npm ci --no-audit --no-fund >/dev/null)
fi

# PostgreSQL
if [ ! -f "$pg_data/PG_VERSION" ]; then
  mkdir -p "$pg_data"
  [ "$(id -u)" = 0 ] && chown postgres "$pg_data"
  as_postgres "$pg_bin/initdb" -D "$pg_data" -A trust -U postgres >/dev/null
fi
if ! as_postgres "$pg_bin/pg_ctl" -D "$pg_data" status >/dev/null 2>&1; then
  as_postgres "$pg_bin/pg_ctl" -D "$pg_data" -o "-p $pg_port -k $work -c listen_addresses=localhost" \
    -l "$work/postgres.log" -w start >/dev/null
fi
as_postgres "$pg_bin/psql" -h "$work" -p "$pg_port" -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname = 'parse'" | grep -q 1 ||
  as_postgres "$pg_bin/createdb" -h "$work" -p "$pg_port" -U postgres parse

# parse-server, with a master key made for this run
master_key=$(head -c 16 /dev/urandom | od -An -tx1 | tr -d ' \n')
[ -f "$work/parse-server.pid" ] && kill "$(cat "$work/parse-server.pid")" 2>/dev/null && sleep 1
nohup "$here/node_modules/.bin/parse-server" --appId "$app_id" --masterKey "$master_key" \
  --databaseURI "postgres://postgres@localhost:$pg_port/parse" --serverURL "$url" \
  --port "$port" --mountPath "$mount" --logsFolder "$work/logs" > "$work/parse-server.log" 2>&1 &
echo $! > "$work/parse-server.pid"
for _ in $(seq 1 60); do
  curl -fs "$url/health" >/dev/null && break
  sleep 1
done
curl -fs "$url/health" >/dev/null || { cat "$work/parse-server.log"; exit 1; }

# The app's config values
curl -fsS -X PUT "$url/config" -H "X-Parse-Application-Id: $app_id" -H "X-Parse-Master-Key: $master_key" \
  -H "Content-Type: application/json" --data-binary "{\"params\": $(cat "$root/src/main/parse/config.json")}" >/dev/null
echo "Parse Server at $url with the app's config"
