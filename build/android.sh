#!/usr/bin/env bash
# Does what Android's build does before javac, for Maven: unpacks the AARs that Maven resolved
# (their classes onto the class paths, their res for linking), links the app's resources with
# Debian's aapt into R classes (the app's and each library's) and a resource apk for Robolectric,
# and writes BuildConfig.
# Usage: build/android.sh VERSION_NAME VERSION_CODE ENVIRONMENT
set -euo pipefail
cd "$(dirname "$0")/.."
version_name=$1 version_code=$2 environment=$3
target=target gen=target/generated-sources/android
rm -rf "$target/aar-unpacked" "$gen"
mkdir -p "$target/classes" "$target/test-classes" "$gen/com/taldarel/lyfieview"

packages=() res_args=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar-unpacked/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    # Robolectric's own AARs belong to the tests alone.
    classes=$target/classes
    [[ $name == androidx.test.* ]] && classes=$target/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.apk"
# The <permission> makes aapt write Manifest.java too; the committed one stands.
rm -f "$gen/com/taldarel/lyfieview/Manifest.java"

cat > "$gen/com/taldarel/lyfieview/BuildConfig.java" <<JAVA
package com.taldarel.lyfieview;

public final class BuildConfig {
    public static final int VERSION_CODE = $version_code;
    public static final String VERSION_NAME = "$version_name";
    public static final String ENVIRONMENT = "$environment";
}
JAVA
