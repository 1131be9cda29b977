#!/usr/bin/env bash
# Runs com.wechat.pay.Test against the WeChat Pay stand-in (standin.WechatPayServer) on 127.0.0.1:443,
# over HTTPS as api.mch.weixin.qq.com. Build first with `mvn -B package -DskipTests`. Run folder: run/wechat/.
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
run="$root/run/wechat"
host=api.mch.weixin.qq.com
mkdir -p "$run"
cd "$run"
if [ ! -f server.p12 ]; then
    keytool -genkeypair -alias wechat -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=$host" \
        -ext "SAN=dns:$host" -storetype PKCS12 -keystore server.p12 -storepass changeit 2>/dev/null
fi
echo "127.0.0.1 $host" > hosts
java -cp "$root/stubs/target/stubs-1.0-all.jar" standin.WechatPayServer 127.0.0.1 443 YOUR_API_KEY server.p12 changeit &
server=$!
trap 'kill $server 2>/dev/null; wait $server 2>/dev/null || true' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; do kill -0 $server; sleep 0.2; done
java -Djdk.net.hosts.file=hosts -Djavax.net.ssl.trustStore=server.p12 -Djavax.net.ssl.trustStorePassword=changeit \
    -cp "$root/yupay/target/classes:$root/yupay/target/Yupay.jar:$root/stubs/target/stubs-1.0-all.jar" com.wechat.pay.Test
