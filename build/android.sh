#!/usr/bin/env bash
# Build step run by Maven at generate-sources (pom.xml), since Maven puts no AAR on a class path.
# It unpacks the AARs that dependency:copy-dependencies left in target/aar/{main,test}: their
# classes go into target/classes (main) or target/aar/test-classes (Robolectric's own, for
# surefire). Then one aapt call makes R for the app and every library package, and the resource
# APK that Robolectric reads, named in com/android/tools/test_config.properties.
set -euo pipefail
target=$(cd "$1" && pwd)
base=$(dirname "$target")
aar=$target/aar
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$aar/test-classes" "$gen" "$target/test-classes/com/android/tools"

res_args=()
packages=()
unpack() { # unpack AAR CLASS_DIR [res]: with res, its resources and R package are kept
  local dir=$aar/x/$(basename "$1" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  [ "${3:-}" = res ] || return 0
  if [ -d "$dir/res" ]; then
    # aapt v1 reads none of these aapt2 forms: <id name=..>, format= on an android: attr in a
    # declare-styleable, and forward @id/ references.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' \
      -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" \(name="android:[^"]*"\)#<attr \1#g' {} +
    find "$dir/res" \( -path '*/layout*' -o -path '*/menu*' -o -path '*/xml*' \) -name '*.xml' \
      -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
}

for f in "$aar"/main/*.aar; do unpack "$f" "$target/classes" res; done
for f in "$aar"/test/*.aar; do
  [ -f "$aar/main/$(basename "$f")" ] || unpack "$f" "$aar/test-classes"
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" \
  -J "$gen" --custom-package com.torrorel.ethiochef \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.torrorel.ethiochef
EOF
