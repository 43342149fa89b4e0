#!/usr/bin/env bash
# Unpacks the AAR dependencies and compiles the resources with Debian's aapt into R.java and a
# resource APK that Robolectric reads.
set -euo pipefail
t=target
rm -rf $t/aar; mkdir -p $t/aar $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=() pkgs=()
for a in $t/aars/*.aar; do
  n=$(basename "$a" .aar)
  unzip -q -o "$a" -d $t/aar/$n
  if [ -f $t/aar/$n/classes.jar ]; then unzip -q -o $t/aar/$n/classes.jar -d $t/classes; fi
  if [ -d $t/aar/$n/res ] && [ -n "$(ls -A $t/aar/$n/res)" ]; then
    # this aapt rejects <id name=...> in values
    sed -i "s/<id name=/<item type=\"id\" name=/" $t/aar/$n/res/values/*.xml 2>/dev/null || true
    res+=(-S $t/aar/$n/res)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar/$n/AndroidManifest.xml | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages $extra} -J $t/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
echo "android_resource_apk=$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
