#!/bin/bash
# Android resource step for the Maven build (run by exec-maven-plugin in generate-sources).
#   $1 = ${project.basedir}  $2 = ${project.build.directory}  $3 = framework-res.apk (aapt -I)
# Inputs : target/aar/<artifact>-<version>.aar      (main AARs, copied by maven-dependency-plugin)
#          target/aar-test/<artifact>-<version>.aar (test-only AARs, e.g. androidx.test:monitor)
# Outputs: target/classes/**              classes.jar (+ libs/*.jar) of every main AAR
#          target/test-classes/**         classes.jar of every test-only AAR
#          target/generated-sources/r     R.java for the app package + every AAR package whose R is referenced
#          target/app.ap_               linked resources (resources.arsc, compiled XML, manifest) for Robolectric
#          target/generated-test-resources/robolectric/com/android/tools/test_config.properties
set -euo pipefail
BASE=$(cd "$1" && pwd); T=$(cd "$2" && pwd); FRAMEWORK=$3
AAR=$T/aar; AART=$T/aar-test
GEN=$T/generated-sources/r; APK=$T/app.ap_; CFG=$T/generated-test-resources/robolectric/com/android/tools
APP_PKG=$(grep -o 'package="[^"]*"' "$BASE/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)

# 0. unzip each AAR (copied by maven-dependency-plugin:copy-dependencies) into its own directory
unaar() { # <dir with *.aar>
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    d="${f%.aar}"; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  done
}
unaar "$AAR"; [ -d "$AART" ] && unaar "$AART"

# 1. AAR classes -> output dirs (kotlinc, javac and surefire all have target/classes on their class path)
explode() { # <aar dir root> <dest>
  mkdir -p "$2"
  for d in "$1"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
  return 0
}
explode "$AAR" "$T/classes"
[ -d "$AART" ] && explode "$AART" "$T/test-classes"

# 2. aapt1-compat patches of the libraries' res (in place on the unzipped copies)
find "$AAR" -path '*/res/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
find "$AAR" -path '*/res/layout*/*.xml' -print0 | xargs -0 -r sed -i -E 's#"@id/#"@+id/#g'

# 3. link with aapt (v1). -S order = precedence: app first, then libraries.
#    Extra R packages: every AAR package whose R class is referenced from some classes.jar.
REFS=$(for d in "$AAR"/*/; do [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" '*.class' 2>/dev/null | grep -a -o -E '[a-z][a-z0-9_]*(/[a-zA-Z0-9_]+)*/R\$' ; done | sed 's#/R\$$##' | sort -u | tr '/' '.')
SARGS=(); PKGS=()
for d in "$AAR"/*/; do
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then SARGS+=(-S "${d}res"); fi
  if grep -qx "$pkg" <<<"$REFS"; then PKGS+=("$pkg"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd:)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
rm -rf "$GEN"; mkdir -p "$GEN" "$CFG"
aapt package -f -m --auto-add-overlay --extra-packages "$EXTRA" \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${SARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$GEN" -F "$APK"
# aapt1's R.java is ~2 MB per package, mostly javadoc: strip comments (32 MB -> 6 MB, javac/kotlinc faster)
find "$GEN" -name R.java -print0 | xargs -0 perl -0pi -e 's#/\*.*?\*/##gs; s#\n\s*\n#\n#g'
echo "aapt: linked $(( ${#SARGS[@]} / 2 )) library res dirs, R for $APP_PKG + ${EXTRA//:/ }"

# 4. Robolectric "build system API" config (read from the test class path)
cat > "$CFG/test_config.properties" <<PROPS
android_resource_apk=$APK
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_custom_package=$APP_PKG
PROPS
