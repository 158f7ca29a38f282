#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that Maven copied to target/aar and
# target/aar-test (their classes.jar into target/classes or target/test-classes), then compiles
# src/main/res with the AARs' res through Debian's aapt: the R classes into
# target/generated-sources/r and the resource apk that Robolectric loads (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

unpack() { # $1 = aar, $2 = folder for its classes; prints the folder it was unpacked to
    local d=$t/aar-unpacked/$(basename "$1" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$1" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2"; fi
    echo "$d"
}

res=(-S src/main/res)
packages=com.melravo.pras.sdk.update
for aar in "$t"/aar/*.aar; do
    d=$(unpack "$aar" "$t/classes")
    if [ -f "$d/res/values/values.xml" ]; then
        # Debian's aapt reads neither the <id> tag nor the framework attribute android:lStar (API 31).
        sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g;
                   s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
            "$d/res/values/values.xml"
    fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
    fi
done
for aar in "$t"/aar-test/*.aar; do unpack "$aar" "$t/test-classes" >/dev/null; done

aapt package -f -m --non-constant-id --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$packages"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=net.pelvotix.junes_journey
PROPERTIES
