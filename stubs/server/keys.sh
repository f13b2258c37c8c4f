#!/bin/bash
# Build step for the backend stand-in: a self-signed TLS key for 127.0.0.1 (backend.p12) and a trust
# store holding its certificate (device-trust.p12), which the test device trusts as a user CA; and
# the key the app's APK is signed with (app-signing.p12), as every installed APK is signed.
set -e
out="$1"
if [ ! -f "$out/app-signing.p12" ]; then
  keytool -genkeypair -keyalg RSA -keysize 2048 -validity 3650 -alias app -dname "CN=HRMS test signing" \
    -keystore "$out/app-signing.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
[ -f "$out/backend.p12" ] && [ -f "$out/device-trust.p12" ] && exit 0
rm -f "$out/backend.p12" "$out/device-trust.p12" "$out/backend.crt"
keytool -genkeypair -keyalg RSA -keysize 2048 -validity 3650 -alias backend -dname "CN=127.0.0.1" \
  -ext san=ip:127.0.0.1 -keystore "$out/backend.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias backend -keystore "$out/backend.p12" -storepass changeit -file "$out/backend.crt" >/dev/null 2>&1
keytool -importcert -noprompt -alias backend -file "$out/backend.crt" -keystore "$out/device-trust.p12" \
  -storetype PKCS12 -storepass changeit >/dev/null 2>&1
