#!/bin/bash
# Run by the pom (generate-sources): unpacks each AAR, puts its classes in target/classes,
# makes R with Debian's aapt for the app, the SDK packages and each AAR with resources,
# and writes Robolectric's test_config.properties.
# Environment: AARS (path list), B (target), BASE (basedir), EXTRA (extra R packages), FRAMEWORK (framework-res.apk)
set -e
rm -rf "$B/aar" "$B/generated-sources/r"
mkdir -p "$B/aar" "$B/classes" "$B/generated-sources/r" "$B/test-classes/com/android/tools"
IFS=: ; for f in $AARS; do d="$B/aar/$(basename "$f")"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"; done; unset IFS
S=""; P="$EXTRA"
for d in $(ls -d "$B"/aar/*/ | sort); do
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$B/classes" -x 'META-INF/*'; done
  if [ -d "$d"res ]; then
    # aapt v1 reads these newer resource forms only after these edits (aapt2 makes the same ones)
    find "$d"res -path '*/values*/*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g; s/(<attr name="android:[^"]*") format="[^"]*"/\1/g; s/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
    find "$d"res -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    S="$S -S ${d}res"
    P="$P:$(grep -v '!' "$d"AndroidManifest.xml | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -I "$FRAMEWORK" -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" -A "$BASE/src/main/assets" $S \
  -J "$B/generated-sources/r" --extra-packages "$P" -F "$B/resources.ap_"
javac -nowarn -encoding UTF-8 -J-Xmx2g -d "$B/classes" $(find "$B/generated-sources/r" -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$BASE/src/main/AndroidManifest.xml" "$B/resources.ap_" \
  > "$B/test-classes/com/android/tools/test_config.properties"
