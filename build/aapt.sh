#!/usr/bin/env bash
# Unpacks the AARs that Maven listed, puts their classes on the class paths, and makes R and the
# resource APK with Debian's aapt. Usage: build/aapt.sh <framework-res.apk>
set -euo pipefail
framework=$1
out=target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/generated-sources/r" "$out/classes" "$out/test-classes"

res=()
packages=()

# unpack <aar> <classes dir>
unpack() {
  local dir="$out/aar/$(basename "$1" .aar)"
  mkdir -p "$dir"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  if [ -d "$dir/res" ]; then
    # aapt 1 refuses some aapt 2 syntax: <id name=…/>, format= on android: attributes in a
    # declare-styleable, and forward @id/ references in layouts.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -f "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
}

main=$(tr ':' '\n' < "$out/aar-main.txt")
for aar in $main; do
  unpack "$aar" "$out/classes"
done
# AARs that only the tests use (androidx.test:monitor, which Robolectric brings)
for aar in $(tr ':' '\n' < "$out/aar-all.txt"); do
  grep -qxF "$aar" <<< "$main" || unpack "$aar" "$out/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" \
  -J "$out/generated-sources/r" --extra-packages "$extra" \
  -F "$out/clairvoyance.ap_"
