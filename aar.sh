#!/bin/bash
# Build step run by Maven (exec-maven-plugin, generate-sources) after it copied the support library's
# AARs to target/aar: their classes go to target/classes (androidx.test's to target/test-classes),
# Debian's aapt compiles src/main/res with their res/ folders into target/resources.ap_ and writes R
# (final ids) to target/generated-sources/r, and Robolectric's test_config.properties names them.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-res
mkdir -p $T/aar-res $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $T/aar/*.aar; do
    dir=$T/aar-res/$(basename "$aar" .aar)
    # unzip exits 11 when one of the names is not in the archive
    unzip -qq -o "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || [ $? -eq 11 ]
    out=$T/classes
    case "$dir" in *androidx.test*) out=$T/test-classes;; esac
    if [ -f "$dir/classes.jar" ]; then unzip -qq -o "$dir/classes.jar" -d $out -x "META-INF/*" 2>/dev/null; fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=org.cl.sql\n' \
    "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
