#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes in target/classes, links the app's and their resources with
# Debian's aapt into R sources and target/app.ap_, and writes Robolectric's test config.
set -euo pipefail
root=$(pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes/com/android/tools" "$t/generated-sources/r"
res_args=() packages=()
for aar in "$t"/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes"
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither <id name="x"/> nor a format on a styleable's android: attribute.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]*)"/<item type="id" name="\1"/g' \
      -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
      -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -f "$t/app.ap_"
aapt package -f -m -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_args[@]}" --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I "$framework" -F "$t/app.ap_" 2>&1 | grep -v -E 'nothing matches overlay file|^$' || true
[ -f "$t/app.ap_" ] || { echo "aapt failed" >&2; exit 1; }
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/app.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.evnovo.evnovo
PROPS
