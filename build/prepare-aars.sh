#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied to target/aar,
# puts their classes on the classpath, compiles every resource with aapt v1 into target/resources.ap_
# and the R sources, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/ids/values"
for aar in "$T"/aar/*/*.aar; do
    d=$T/aars/$(basename "$aar" .aar)
    [ -d "$d" ] && continue
    unzip -qo "$aar" -d "$d"
    out=$T/classes
    [ "$(basename "$(dirname "$aar")")" = test ] && out=$T/test-classes && rm -rf "$d/res"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
    [ -d "$d/res" ] || continue
    # aapt v1 edits: no API 30+ folders, <id> and fraction dimens as <item>, no format on android: attrs
    rm -rf "$d"/res/*-v3[0-9]
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' -e 's#<attr format="[^"]*"\s+(name="android:)#<attr \1#g' {} +
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if unzip -p "$d/classes.jar" | grep -aF "${pkg//.//}/R\$" > /dev/null; then echo "$pkg" > "$d/r-package"; fi
done
dirs=(src/main/res) args=(-S src/main/res) pkgs=()
for d in "$T"/aars/*; do
    [ -d "$d/res" ] && dirs+=("$d/res") && args+=(-S "$d/res")
    [ -f "$d/r-package" ] && pkgs+=("$(cat "$d/r-package")")
done
# aapt v1 wants every @id/x declared: one values file with all ids used anywhere
{
    echo '<?xml version="1.0" encoding="utf-8"?><resources>'
    grep -rhoE '@\+?id/\w+' "${dirs[@]}" | sed 's#.*/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
    echo '</resources>'
} > "$T/ids/values/ids.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    "${args[@]}" -S "$T/ids" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=ly.warp.sdk
EOT
