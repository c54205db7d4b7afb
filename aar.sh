#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (main -> target/classes,
# test -> target/test-classes) and makes R and target/resources.ap_ with aapt.
set -e
t=target
res="-S src/main/res -S stubs/res"
pkgs=android.support.v7.mediarouter:com.google.android.exoplayer2.ui
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  mkdir -p $out
  for aar in $t/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar/$scope/$(basename "$aar" .aar)
    rm -rf "$d" && unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $out -x 'META-INF/*'
    [ $scope = main ] || continue
    [ -d "$d/res" ] && res="$res -S $d/res"
    if [ -s "$d/R.txt" ]; then
      pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
  done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk $res \
  --extra-packages $pkgs -J $t/generated-sources/r -F $t/resources.ap_
