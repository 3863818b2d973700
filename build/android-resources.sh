#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied to target/aar-files, puts their classes on the class
# path, builds the resource table with aapt (R for the app and one R for each library package) and
# the resources.ap_ that Robolectric loads.
set -euo pipefail
export LC_ALL=C
cd "$(dirname "$0")/.."
target=target
aars=$target/aar
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$aars" "$gen" "$target/res-ids"
mkdir -p "$aars" "$gen" "$target/res-ids/values" "$target/classes" "$target/test-classes" "$target/assets"

resdirs=()
for aar in "$target"/aar-files/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  unzip -q -o "$aar" -d "$dir"
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  if [ -d "$dir/res" ]; then
    # aapt 10 reads the older resource syntax: ids as items, no formats on android: attributes.
    find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
    resdirs+=("$dir/res")
  fi
done

# Every @+id/ used anywhere, declared once, since some libraries use an id before defining it.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' src/main/res "${resdirs[@]}" 2>/dev/null | sed 's#@+id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$target/res-ids/values/ids.xml"

args=()
for r in "${resdirs[@]}"; do args+=(-S "$r"); done
mkdir -p "$target/r-txt"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" -S "$target/res-ids" \
  -I "$framework" -J "$gen" --custom-package com.belranix.appvectorgps \
  --output-text-symbols "$target/r-txt" -F "$target/resources.ap_" 2> >(grep -v -E 'warning|^\s*$' >&2 || true)

# One slim R class for each library package, with the app's ids for the names that library has.
apptxt=$target/r-txt/R.txt
for dir in "$aars"/*/; do
  [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [ "$pkg" != com.belranix.appvectorgps ] || continue
  out=$gen/${pkg//.//}
  [ -f "$out/R.java" ] && continue
  mkdir -p "$out"
  awk -v pkg="$pkg" '
    FNR == NR { key = $2 " " $3; line[key] = $0; next }
    { key = $2 " " $3; if (key in line && !(key in seen)) { seen[key] = 1; n[$2]++; body[$2] = body[$2] line[key] "\n" } }
    END {
      print "package " pkg ";\npublic final class R {"
      for (t in body) {
        print "  public static final class " t " {"
        m = split(body[t], rows, "\n")
        for (i = 1; i < m; i++) {
          split(rows[i], f, " "); v = rows[i]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
          print "    public static final " f[1] " " f[3] " = " v ";"
        }
        print "  }"
      }
      print "}"
    }' "$apptxt" "$dir/R.txt" > "$out/R.java"
done
