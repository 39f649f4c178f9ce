#!/usr/bin/env bash
# Starts the app's backend on this machine: PostgreSQL (Debian's) and parse-server with the
# game's cloud functions (stubs/backend), in the background, then waits until the server answers.
# Installs what a new machine lacks first. Running it again leaves what already runs alone.
set -euo pipefail
backend="$(cd "$(dirname "$0")" && pwd)/backend"
url=http://localhost:1337/parse/health

if ! command -v pg_ctlcluster >/dev/null; then
    DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
if pg_lsclusters -h | grep -qv online; then
    service postgresql start
fi
as_postgres() { runuser -u postgres -- "$@"; }
if [ -z "$(as_postgres psql -tAc "SELECT 1 FROM pg_roles WHERE rolname = 'parse'")" ]; then
    as_postgres psql -c "CREATE ROLE parse LOGIN PASSWORD 'parse'"
fi
if [ -z "$(as_postgres psql -tAc "SELECT 1 FROM pg_database WHERE datname = 'parse'")" ]; then
    as_postgres createdb -O parse parse
fi

cd "$backend"
[ -d node_modules ] || npm ci --no-audit --no-fund
if ! curl -sf "$url" >/dev/null; then
    nohup node index.js >backend.log 2>&1 &
    for _ in $(seq 60); do
        curl -sf "$url" >/dev/null && break
        sleep 1
    done
fi
curl -sf "$url" >/dev/null || { cat backend.log; exit 1; }
echo "backend ready: http://localhost:1337/parse/"
