#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (target/aars.txt) into target/classes, links the app's and the
# AARs' resources with Debian's aapt into R classes and target/app.ap_, and points Robolectric at them.
set -e
t=$PWD/target
res=(-S src/main/res)
packages=()
mkdir -p "$t/classes" "$t/gen" "$t/test-classes/com/android/tools"
for aar in $(tr : ' ' < "$t/aars.txt"); do
    d=$t/aar/$(basename "$aar" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    [ -f "$d/classes.jar" ] && (cd "$t/classes" && jar xf "$d/classes.jar")
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/gen" -F "$t/app.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -d "$t/classes" $(find "$t/gen" -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.fenretix.conference2021\n' \
    "$t/app.ap_" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
