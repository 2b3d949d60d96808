# Shared by stubs/test and stubs/run: installs what is missing, starts the stand-ins (PostgreSQL's
# Debian cluster with the catalog, the archive server) and stops only what it started.
# Settings: SV_PORT (archive server), SV_SMTP_PORT (mail sink), SV_DB (catalog database, user and
# password), PGPORT.
ROOT=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
cd "$ROOT"
export SV_PORT=${SV_PORT:-18080} SV_SMTP_PORT=${SV_SMTP_PORT:-18025} SV_DB=${SV_DB:-starview}
export PGPORT=${PGPORT:-5432}
STARTED_PG=
SERVER_PID=

as_root() { if [ "$(id -u)" = 0 ]; then "$@"; else sudo "$@"; fi; }

ensure_packages() {
    local missing=
    command -v xvfb-run >/dev/null || missing="$missing xvfb xauth"
    command -v pg_ctlcluster >/dev/null || missing="$missing postgresql"
    command -v curl >/dev/null || missing="$missing curl"
    if [ -n "$missing" ]; then
        as_root apt-get update -q >/dev/null
        DEBIAN_FRONTEND=noninteractive as_root apt-get install -y -q $missing >/dev/null
    fi
}

ensure_postgres() {
    local version cluster
    read -r version cluster <<<"$(pg_lsclusters -h | awk -v p="$PGPORT" '$3 == p {print $1, $2; exit}')"
    if [ -z "$version" ]; then
        version=$(ls /usr/lib/postgresql | sort -n | tail -1)
        as_root pg_createcluster -p "$PGPORT" "$version" main >/dev/null
        cluster=main
    fi
    if ! pg_lsclusters -h | awk -v p="$PGPORT" '$3 == p' | grep -q online; then
        as_root pg_ctlcluster "$version" "$cluster" start
        STARTED_PG="$version $cluster"
    fi
    as_root runuser -u postgres -- psql -q -p "$PGPORT" -tc "SELECT 1 FROM pg_roles WHERE rolname='$SV_DB'" | grep -q 1 ||
        as_root runuser -u postgres -- psql -q -p "$PGPORT" -c "CREATE ROLE \"$SV_DB\" LOGIN PASSWORD '$SV_DB'"
    as_root runuser -u postgres -- psql -q -p "$PGPORT" -tc "SELECT 1 FROM pg_database WHERE datname='$SV_DB'" | grep -q 1 ||
        as_root runuser -u postgres -- psql -q -p "$PGPORT" -c "CREATE DATABASE \"$SV_DB\" OWNER \"$SV_DB\""
    PGPASSWORD=$SV_DB psql -q -h localhost -p "$PGPORT" -U "$SV_DB" -d "$SV_DB" -v ON_ERROR_STOP=1 \
        -f stubs/archive/catalog.sql >/dev/null
}

start_server() {
    mkdir -p target/stubs
    [ -s target/stubs.cp ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/stubs.cp >/dev/null
    javac -nowarn -d target/stubs -cp "$(cat target/stubs.cp)" stubs/server/*.java || return 1
    mkdir -p target/stubs/update
    jar cfe target/stubs/update/starview-update.jar Update -C target/stubs Update.class
    SV_HOME=${SV_HOME:-$ROOT/target/home} java -cp "target/stubs:$(cat target/stubs.cp)" ArchiveServer \
        > target/stubs/server.log 2>&1 &
    SERVER_PID=$!
    for i in $(seq 50); do
        curl -s -o /dev/null "http://localhost:$SV_PORT/defaults.properties" && return 0
        sleep 0.2
    done
    echo "archive server did not start; see target/stubs/server.log" >&2
    return 1
}

# Writes a home folder whose SVDATA/Default.url points at the stand-in archive's defaults.
make_home() {
    mkdir -p "$1/SVDATA"
    echo "http://localhost:$SV_PORT/defaults.properties" > "$1/SVDATA/Default.url"
}

stop_all() {
    [ -n "$SERVER_PID" ] && kill "$SERVER_PID" 2>/dev/null
    [ -n "$STARTED_PG" ] && as_root pg_ctlcluster $STARTED_PG stop
    SERVER_PID= STARTED_PG=
}
trap stop_all EXIT
