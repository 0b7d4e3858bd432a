#!/usr/bin/env bash
# Android step of the Maven build: unpacks the AARs that Maven resolved (target/aars.txt) into
# target/classes, runs Debian's aapt over the app's and the libraries' resources (R for the
# libraries, target/resources.ap_ for Robolectric) and writes Robolectric's test_config.properties.
set -euo pipefail
exec </dev/null   # stdin stays for the start command
cd "$(dirname "$0")/.."
T=target; GEN=$T/generated-sources/r; U=$T/aar
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $GEN $U $T/test-classes/com/android/tools
res=(); pkgs=()
for a in $(tr ':' ' ' < $T/aars.txt); do
  d=$U/$(echo "$a" | md5sum | cut -c1-12)
  if [ ! -f $d/.done ]; then
    rm -rf $d; mkdir -p $d; unzip -qo "$a" -d $d
    for j in $d/classes.jar $d/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi   # META-INF/*.kotlin_module lets Kotlin see top-level functions
    done
    # aapt (v1) reads neither AAPT2's <id name=".."/> nor the API 31 attr android:lStar
    find $d/res -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' -e '/<attr name="android:lStar"/d' {} + 2>/dev/null || true
    touch $d/.done
  fi
  [ -d $d/res ] && res+=(-S $d/res)
  if [ -s $d/R.txt ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FW --extra-packages "$extra" -J $GEN -F $T/resources.ap_
rm -f $GEN/com/minedex/nativeapp/R.java   # the app's R is the committed src/main/java/.../R.java
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.minedex.nativeapp
P
