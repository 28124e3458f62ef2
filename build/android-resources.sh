#!/usr/bin/env bash
# Build step run by Maven (pom.xml, generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to <target>/aar, puts their classes on the class path (<target>/classes), runs Debian's
# aapt over the app's and the AARs' resources (R.java for every package, resources.ap_ for
# Robolectric), and makes the stub backend's TLS certificate and hosts file.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I "$framework" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"

# The stub backend serves https://api.seizure-monitor.example on 127.0.0.1:443 with this
# certificate; the tests trust it and resolve the host through this hosts file (pom.xml argLine).
stub=$target/stub-backend
mkdir -p "$stub"
if [ ! -f "$stub/keystore.p12" ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=api.seizure-monitor.example" -ext SAN=dns:api.seizure-monitor.example \
        -storetype PKCS12 -keystore "$stub/keystore.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
fi
printf '127.0.0.1 api.seizure-monitor.example localhost\n' > "$stub/hosts"
