#!/bin/bash
# Run by the pom before compiling: unpacks the AARs that Maven copied to target/aar, puts their
# classes in target/classes, and has Debian's aapt make the R classes and the resource apk that
# Robolectric reads (named in com/android/tools/test_config.properties).
set -e
cd "$(dirname "$0")"
t=$PWD/target
res=(-S src/main/res)
packages=za.co.d6.dagbreek
mkdir -p "$t/classes/com/android/tools" "$t/r"
for aar in "$t"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
  done
  [ -n "$(ls "$dir/res" 2>/dev/null)" ] || continue
  # aapt 1 does not know these aapt2 forms
  find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +
  res+=(-S "$dir/res")
  packages+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J "$t/r" -F "$t/resources.ap_" --extra-packages "$packages"
javac -nowarn -d "$t/classes" $(find "$t/r" -name '*.java')
cat > "$t/classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=za.co.d6.relay
END
