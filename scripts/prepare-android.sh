#!/usr/bin/env bash
# Unpacks the support library AARs (classes into target/classes, the test AAR's into
# target/test-aar-classes), makes R and the resource APK with Debian's aapt, and the stub servers' key.
set -euo pipefail
T="$1"
cd "$(dirname "$0")/.."
mkdir -p "$T/aar" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r"
unpack() { # AAR, folder its classes.jar goes into
    local d="$T/aar/$(basename "$1" .aar)"
    unzip -qo "$1" -d "$d"
    # support-v4's jar holds only META-INF: unzip's exit 11 (nothing matched) is fine
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
}
res=(); pkgs=()
for a in "$T"/aars/main/*.aar; do
    unpack "$a" "$T/classes"
    d="$T/aar/$(basename "$a" .aar)"
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
for a in "$T"/aars/test/*.aar; do unpack "$a" "$T/test-aar-classes"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$T/generated-sources/r" -F "$T/celcomtopup.apk"
[ -f "$T/stub-keystore.p12" ] || keytool -genkeypair -keystore "$T/stub-keystore.p12" -storetype PKCS12 \
    -storepass changeit -keypass changeit -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext SAN=dns:fcm.reload-service.example,dns:fcm.topup-service.example,dns:fcm.reload-server.example,ip:203.0.113.10
