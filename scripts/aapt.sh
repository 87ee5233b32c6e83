#!/usr/bin/env bash
# Unpacks the AARs, puts their classes on the class path and builds R and the resource package with Debian's aapt.
# $1: the build directory (target/).
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
out=$1
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(-S "$top/res")
pkgs=()
for file in "$out"/aar/*.aar; do
    aar=${file%.aar}
    mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
    [ -f "$aar/classes.jar" ] && (cd "$out/classes" && jar xf "$aar/classes.jar")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    case "$pkg" in androidx.*|com.google.*) continue;; esac
    if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); pkgs+=("$pkg"); fi
done
assets=()
[ -d "$top/assets" ] && assets=(-A "$top/assets")
aapt package -f -m --auto-add-overlay -M "$top/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$top/assets
PROPS
