#!/usr/bin/env bash
# The Android part of the build that Maven has no plugin for, run by exec-maven-plugin in
# generate-sources: unpacks the AARs that maven-dependency-plugin copied to target/aars into
# target/classes, links src/main/res with their res through Debian's aapt into R classes and
# target/resources.ap_, tells Robolectric where those are, and builds the UnZipFile stand-in.
# Argument: the JDK home (for jni.h).
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar-x"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/native" "$T/test-classes/com/android/tools"

res=()
pkgs=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$T/classes" -x 'META-INF/*'
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # The support libraries bring only classes and R: androidx has the same resource names.
    [ -n "$pkg" ] && pkgs+=("$pkg")
    case $name in com.android.support.*) continue ;; esac
    if [ -d "$dir/res" ]; then
        # aapt v1 reads neither <id name=…/> nor a format on android: attributes (AAPT2 forms).
        find "$dir/res" -name '*.xml' -exec sed -i \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        res+=(-S "$dir/res")
    fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=ru.gardaro.mordorlaunchern
EOF

gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" stubs/native/unzip_file.c -o "$T/native/libUnZipFile.so"
