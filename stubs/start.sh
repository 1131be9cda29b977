#!/usr/bin/env bash
# Starts the stand-in Minecraft server with the built plug-in, and the Alipay gateway stand-in beside it.
# Build first with `mvn -B verify` (or `mvn -B package -DskipTests`). Run folder: run/ at the project root.
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
run="$root/run"
stubs="$root/stubs/target/stubs-1.0-all.jar"
gateway_port=9000
mkdir -p "$run/plugins/Yupay" "$run/keys"
cp "$root/yupay/target/Yupay.jar" "$run/plugins/"
cd "$run"
if [ ! -f keys/app_private.pem ]; then
    for k in app gateway; do
        openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out keys/${k}_private.pem 2>/dev/null
        openssl pkey -in keys/${k}_private.pem -pubout -out keys/${k}_public.pem
    done
fi
body() { grep -v -- ----- "$1" | tr -d '\n'; }
if [ ! -f plugins/Yupay/config.yml ]; then
    cat > plugins/Yupay/config.yml <<YML
callback-port: 8080
alipay:
  server-url: "http://127.0.0.1:$gateway_port/gateway.do"
  app-id: "2021000000000000"
  merchant-private-key: "$(body keys/app_private.pem)"
  alipay-public-key: "$(body keys/gateway_public.pem)"
  notify-url: "http://127.0.0.1:8080/pay/alipay/notify"
YML
fi
java -cp "$stubs" standin.AlipayGateway $gateway_port keys/app_public.pem keys/gateway_private.pem &
gateway=$!
trap 'kill $gateway 2>/dev/null' EXIT
java -jar "$stubs" plugins
