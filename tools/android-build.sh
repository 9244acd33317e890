#!/usr/bin/env bash
# Called by pom.xml (generate-sources) after maven-dependency-plugin copied every
# aar-typed dependency to target/aars/{main,test}/*.aar.
#  0. (the pom syncs src/main/java, less the files left out of the build, into target/src-main)
#  1. unpack each AAR into target/aars/<scope>/<name>/ and its classes.jar (+ libs/*.jar)
#     into target/classes (main) or target/test-classes (test): both dirs are on the class paths
#  2. Debian's aapt compiles src/main/res + every main AAR's res/ (linked against
#     Debian's framework-res.apk) into
#       target/generated-sources/r/**/R.java  (app package + each AAR package with resources)
#       target/robolectric/resources.ap_     (binary resources + manifest, for Robolectric)
#  3. target/test-classes/com/android/tools/test_config.properties (read by Robolectric)
# usage: android-build.sh BASEDIR TARGETDIR FRAMEWORK_RES_APK APP_PACKAGE [OTHER_R_PACKAGES, ':'-joined]
set -euo pipefail
base=$1 target=$2 fw=$3 pkg=$4 own=${5:-}
for t in aapt unzip; do command -v $t >/dev/null || { echo "$t not found: apt-get install aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f "$fw" ] || { echo "$fw not found: apt-get install android-framework-res" >&2; exit 1; }

unpack() { # scope classes-dir
  local dir=$target/aars/$1 cls=$2 aar name
  mkdir -p "$dir" "$cls"
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    name=${aar%.aar}
    if [ ! -d "$name" ] || [ "$aar" -nt "$name" ]; then
      rm -rf "$name"; mkdir -p "$name"
      unzip -q -o "$aar" -x 'jni/*' 'lint.jar' -d "$name"
      for j in "$name/classes.jar" "$name"/libs/*.jar; do
        if [ -f "$j" ]; then
          unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' -d "$cls"
        fi
      done
      # aapt (v1) predates some aapt2 syntax found in AAR values: rewrite it
      find "$name/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"\([^>]*\)/>#<item type="id" name="\1"\2/>#g' \
        -e 's#<attr name="android:lStar"/>##g' \
        -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"/>#<attr name="\1"/>#g' {} + 2>/dev/null || true
      touch "$name"
    fi
  done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

gen=$target/generated-sources/r out=$target/robolectric
rm -rf "$gen"; mkdir -p "$gen" "$out" "$target/test-classes/com/android/tools"
args=(-S "$base/src/main/res")
extra=()
for d in "$target"/aars/main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "${d%/}/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -n "$p" ] && [ "$p" != "$pkg" ]; then extra+=("$p"); fi
  fi
done
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
extra+=(${own//:/ })
extra_list=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version 21 --target-sdk-version 35 \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" "${args[@]}" "${assets[@]}" \
  --extra-packages "$extra_list" \
  -J "$gen" -F "$out/resources.ap_"
{ set +x; } 2>/dev/null
# android:lStar (API 31) is missing from Debian's framework-res (API 29) and was dropped above;
# alias its styleable index to core's own app:lStar, which ColorStateListInflaterCompat falls back to
find "$gen" -name R.java -exec sed -i \
  -e 's#^\(\s*public static \(final \)\?int ColorStateListItem_\)lStar = \([0-9]*\);#&\n\1android_lStar = \3;#' {} +
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS
