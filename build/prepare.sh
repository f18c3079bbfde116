#!/usr/bin/env bash
# Build step run by the pom (generate-sources): unpacks the AARs, makes R and the binary
# resources with Debian's aapt, builds the native stand-in and writes Robolectric's test config.
set -euo pipefail
target="$1"
java_home="$2"
base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/native" "$target/assets"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$target/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra="$(IFS=:; echo "${packages[*]}")"

assets="$base/src/main/assets"
[ -d "$assets" ] || assets="$target/assets"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" \
  --extra-packages "$extra"

gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/libaccountJni.so" "$base/stubs/native/accountJni.c"

# TLS key store of the stand-in server (stubs/standin/server): one self-signed certificate per https
# host the code names, on the class path as standin/tls.p12; the server trusts it through javax.net.ssl.trustStore.
tls="$target/classes/standin/tls.p12"
hosts="$(grep -rhoE --include='*.java' 'https://[A-Za-z0-9.-]+' "$base/src/main/java" "$base/stubs" | sed 's#https://##' | sort -u | tr '\n' ' ' || true)"
if [ ! -f "$tls" ] || [ "$(cat "$target/tls.hosts" 2>/dev/null)" != "$hosts" ]; then
  rm -f "$tls"; mkdir -p "$(dirname "$tls")"
  for host in $hosts; do
    "$java_home/bin/keytool" -genkeypair -noprompt -keystore "$tls" -storetype PKCS12 -storepass standin \
      -alias "$host" -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=$host" -ext "SAN=dns:$host"
  done
  echo "$hosts" > "$target/tls.hosts"
fi

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$assets
android_custom_package=ideal.pet
PROPS
