#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks the AARs' classes into target/classes (test AARs
# into target/test-classes), then aapt makes R for the app, the base library and the AARs, and the
# resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-x" "$T/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/r"
res=()
pkgs=com.calnovo.baselibrary
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  unzip -qo "$aar" -d "$dir"
  case "$name" in
    androidx.test.*) out="$T/test-classes" ;;
    *) out="$T/classes" ;;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  # utilcode is used for its classes only; its resources need AndroidX libraries left out here.
  case "$name" in com.blankj.*) continue ;; esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -J "$T/r" --extra-packages "$pkgs" -F "$T/resources.ap_"
