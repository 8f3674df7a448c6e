#!/usr/bin/env bash
# Starts the till the way its launcher does: Application with a user id (default 1) as args[0], in a
# real window under Xvfb. Builds first if needed and brings up what the start needs: Debian's
# rabbitmq-server on 127.0.0.1 with the vhost, user and password of the MQ settings' defaults, and the
# cloud stand-in (stubs/cloud) on 127.0.0.1:8090, stopped again when the till exits. The SQLite file
# and config/ are made in this folder, the program's directory, the till bound to the stand-in's shop
# as an installed till is. A user id with no local user opens the till's login.   Usage: ./start.sh [userId]
set -euo pipefail
cd "$(dirname "$0")"
JAR=target/supermarket-1.0.0.jar
[ -f "$JAR" ] || mvn -q -B package -DskipTests

service rabbitmq-server status >/dev/null 2>&1 || service rabbitmq-server start
rabbitmqctl -q await_startup
rabbitmqctl -q add_vhost /supermarket
rabbitmqctl -q add_user supermarket supermarket >/dev/null 2>&1 || true
rabbitmqctl -q set_permissions -p /supermarket supermarket '.*' '.*' '.*'

STAND_IN=target/cloud-stand-in
LIBS=$STAND_IN/BOOT-INF/lib/fastjson-1.2.83.jar:$STAND_IN/BOOT-INF/lib/commons-codec-1.15.jar
mkdir -p "$STAND_IN"
(cd "$STAND_IN" && jar xf "../../$JAR" BOOT-INF/lib/fastjson-1.2.83.jar BOOT-INF/lib/commons-codec-1.15.jar)
javac -encoding UTF-8 -cp "$LIBS" -d "$STAND_IN/classes" $(find stubs/cloud/src -name '*.java')
java -cp "$STAND_IN/classes:$LIBS" com.hd.supermarket.stubs.cloud.CloudServer 8090 stubs/cloud/data.json &
CLOUD=$!
trap 'kill $CLOUD 2>/dev/null || true' EXIT
for _ in $(seq 50); do (echo >/dev/tcp/127.0.0.1/8090) 2>/dev/null && break; sleep 0.2; done

# the till's installation binds it to a merchant and shop (Session reads BIND_MERCHANT_ID/BIND_SHOP_ID; nothing in
# the program writes the merchant): here the stand-in's shop in data.json, unless already bound
python3 - <<'PY'
import json, sqlite3
shop = json.load(open('stubs/cloud/data.json', encoding='utf-8'))['shop']
db = sqlite3.connect('supermarket.db')
db.execute('CREATE TABLE IF NOT EXISTS db_props (name TEXT PRIMARY KEY, value TEXT)')
db.executemany('INSERT OR IGNORE INTO db_props VALUES (?, ?)',
               [('BIND_MERCHANT_ID', str(shop['merchantId'])), ('BIND_SHOP_ID', str(shop['id']))])
db.commit()
PY

xvfb-run -a -s "-screen 0 1366x768x24" java --add-exports=java.desktop/sun.font=ALL-UNNAMED -jar "$JAR" "${1:-1}"
