#!/usr/bin/env bash
# Run by the build in target/: explodes the AARs that the dependency plugin copied, puts their
# classes on the class paths, and makes R and the resource apk that Robolectric reads.
# $1: the framework-res.apk to compile against.
set -e
top=$(cd .. && pwd)
for kind in app test; do
  out=classes; [ $kind = test ] && out=test-classes
  mkdir -p $out
  for a in aar/$kind/*.aar; do
    d=x/$kind/$(basename $a .aar); mkdir -p $d; unzip -qo $a -d $d
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out -x 'META-INF/*'; done
  done
done
res=''; pkgs=''
for d in x/app/*; do
  [ -d $d/res ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M $top/src/main/AndroidManifest.xml -I "$1" \
  -S $top/src/main/res $res -A $top/src/main/assets -J generated-sources/r \
  --extra-packages ${pkgs#:} -F $PWD/app.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  $top/src/main/AndroidManifest.xml $PWD/app.ap_ com.valtetec.photoframe.goodmorning \
  > test-classes/com/android/tools/test_config.properties
