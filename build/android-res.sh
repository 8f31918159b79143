#!/usr/bin/env bash
# Unpacks the AAR dependencies (jetifying the ones still built on the old support library), puts their classes on the
# class paths and runs Debian's aapt over the app's and the libraries' resources: R.java + target/resources.ap_.
# Args: basedir, app package, extra own packages..., classpath (from exec-maven-plugin, for Jetify.java).
set -euo pipefail
base=$1; app=$2; shift 2
cp=${@: -1}; own=("${@:1:$#-1}")
t=$base/target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"

unpack() { # aar dir
    rm -rf "$2"; mkdir -p "$2"; unzip -qo "$1" -d "$2"
    find "$2/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
}
uses_support() { # the AAR's classes still name the old support library
    unzip -p "$1" classes.jar > "$1.tmp" 2>/dev/null || true
    local hit=1; [ -s "$1.tmp" ] && unzip -p "$1.tmp" | grep -a 'android/support/' >/dev/null && hit=0
    rm -f "$1.tmp"; return $hit; }

res_args=(); pkgs=("${own[@]}")
for kind in aar aar-test; do
    [ -d "$t/$kind" ] || continue
    out=$t/classes; [ $kind = aar-test ] && out=$t/test-classes
    for aar in $(find "$t/$kind" -name '*.aar' | sort); do
        dir=${aar%.aar}
        if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
            src=$aar
            if [[ "$aar" != */androidx/* ]] && uses_support "$aar"; then
                java -cp "$cp" "$base/build/Jetify.java" "$aar" "$aar.jetified" && src=$aar.jetified
            fi
            unpack "$src" "$dir"
        fi
        for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -s "$j" ] && { unzip -qo "$j" -x 'META-INF/*' -d "$out" 2>/dev/null || true; }
        done
        if [ $kind = aar ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            if [ -s "$dir/R.txt" ]; then
                pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
            fi
        fi
    done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -0 arsc -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res_args[@]}" \
    -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$base/src/main/AndroidManifest.xml" "$t/resources.ap_" "$app" > "$t/test-classes/com/android/tools/test_config.properties"
