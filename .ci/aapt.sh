#!/bin/sh
# Unpacks the support library AARs, links the app's and their resources with aapt (making the R
# classes) and tells Robolectric where the linked resources and the manifest are.
set -e
FRAMEWORK_RES="$1"
T="${2:-$PWD/target}"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
RES_ARGS=""
PACKAGES=""
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
unpack() { # $1: aar folder, $2: classes folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="${aar%.aar}"
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d "$2" -x "META-INF/*" || [ $? -eq 11 ]; }
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            RES_ARGS="$RES_ARGS -S $dir/res"
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            PACKAGES="$PACKAGES:$pkg"
        fi
    done
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"
# The R classes of the SDK pieces in the tree, made from the app's resources.
PACKAGES="$PACKAGES$(grep -v "^#" src/main/r-packages.txt 2>/dev/null | tr '\n' ':' | sed 's/^/:/; s/:*$//')"
aapt package -f -m --auto-add-overlay --extra-packages "${PACKAGES#:}" \
    -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res $RES_ARGS \
    $ASSETS -I "$FRAMEWORK_RES" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.tmall.mmaster
PROPS
