#!/bin/bash
# Run by the pom (generate-sources), after the AARs are copied to target/aar: unpacks their
# classes into target/classes, makes R with Debian's aapt and the resource apk Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-res $T/generated-sources/r
mkdir -p $T/classes $T/aar-res $T/generated-sources/r $T/test-classes/com/android/tools
RES=()
for a in $T/aar/*.aar; do
  n=$T/aar-res/$(basename "$a" .aar)
  unzip -qo "$a" classes.jar -d $n && unzip -qo $n/classes.jar -d $T/classes
  unzip -qo "$a" 'res/*' -d $n 2>/dev/null || true
  if [ -d $n/res ]; then
    # aapt 1 reads neither <id name="x"/> (aapt 2) nor android:lStar (API 31)
    find $n/res -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
    RES+=(-S $n/res)
  fi
done
rm -rf $T/classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -I $FW \
  --extra-packages gmin.app.lib.modcsappcommon:androidx.core:androidx.activity:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=gmin.app.fusecalc.free
P
