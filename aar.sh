#!/usr/bin/env bash
# Run by the build (generate-sources) from the project's root, with the app's package as $1.
# Puts the classes of every AAR that Maven copied to target/aar-files on the class path, links the
# app's resources with theirs by aapt into target/resources.ap_ (R classes in
# target/generated-sources/r), and tells Robolectric where the manifest and resources are.
set -euo pipefail
package=$1
target=target
fixed_r=$(cd src/main/java && find . -name R.java | sed 's|^\./||; s|/R.java$||; s|/|.|g')

if [ -d $target/aar-files ]; then
    rm -rf $target/aar && mkdir -p $target/aar $target/classes
    for aar in $target/aar-files/*.aar; do
        dir=$target/aar/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d $target/classes
        done
        # aapt (v1) knows only the long form of an id item.
        [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' \
            -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    done
    rm -rf $target/aar-files
fi

overlays=() extra=()
for dir in $target/aar/*/; do
    [ -d "$dir/res" ] && overlays+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ] && ! grep -qx "$pkg" <<< "$fixed_r"; then extra+=("$pkg"); fi
done

# Gradle's manifest placeholder, filled as the merger would.
sed "s/\${applicationId}/$package/g" src/main/AndroidManifest.xml > $target/AndroidManifest.xml
rm -rf $target/generated-sources/r && mkdir -p $target/generated-sources/r
aapt package -f --auto-add-overlay --no-version-vectors -M $target/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${overlays[@]}" \
    --extra-packages "$(IFS=:; echo "${extra[*]}")" -m -J $target/generated-sources/r \
    -F $target/resources.ap_

mkdir -p $target/test-classes/com/android/tools
cat > $target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/$target/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=$package
EOF
