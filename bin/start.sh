#!/usr/bin/env bash
# Usage: bin/start.sh START_MODE CONF_MODE [APP_KEY SOURCE_DIR]
#   START_MODE 0: a new job; any other value resumes the job named in bin/JobConf
#   CONF_MODE  0: folder and appKey from conf/dataMigration.properties
#              1: folder from the properties, APP_KEY from here
#              2: APP_KEY and SOURCE_DIR from here
#              3: the folder and appKey of the job in bin/JobConf (resume)
# Stop cleanly with: echo 0 > logs/shutdown.log
BASE_DIR=$(cd "$(dirname "$0")/.." && pwd)
if [ $# -lt 2 ]; then
    sed -n '2,8p' "$0"
    exit 1
fi
mkdir -p "$BASE_DIR/logs"
# Any first line but "0" lets the importer run; "0" asks it to stop.
echo 1 > "$BASE_DIR/logs/shutdown.log"
exec java -cp "$BASE_DIR/target/classes:$BASE_DIR/target/lib/*" com.obtaren.migration.bootstrap.Application \
    "$BASE_DIR/conf/dataMigration.properties" "$BASE_DIR/logs" "$1" "$2" "${3:-}" "${4:-}"
