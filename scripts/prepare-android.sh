#!/usr/bin/env bash
# Prepares the Android parts of the Maven build; run by exec-maven-plugin at generate-sources
# (after maven-dependency-plugin copied the AARs into target/aar/main and target/aar/all).
#  1. Source filter: mirrors src/main/java and stubs/ as symlinks under target/filtered/, leaving
#     out every file matched by the pom's exclude list (env EXCLUDES_PERMANENT: Ant-style
#     patterns relative to a source root, whitespace separated).
#     Both compilers (kotlin-maven-plugin and maven-compiler-plugin) read only target/filtered/.
#  2. AARs: unpacks each one, puts its classes.jar (+ libs/*.jar) into target/classes (AARs only
#     needed by tests into target/test-classes), keeping META-INF (*.kotlin_module files).
#  3. Rewrites three things Debian's aapt1 rejects in the unpacked AAR resources.
#  4. One aapt run over src/main/res and every AAR's res: R.java for the app and each library
#     package into target/generated-sources/r, binary resources into target/resources.ap_.
#  5. Writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
# Idempotent: unpacking and aapt are skipped when their inputs did not change.
set -euo pipefail

cd "$(dirname "$0")/.."
BASE=$PWD
TARGET=$BASE/target
APP_PACKAGE=${APP_PACKAGE:-com.talbeTro}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAR_MAIN=$TARGET/aar/main       # compile + runtime scope AARs
AAR_ALL=$TARGET/aar/all         # every scope (test-only ones = all - main)
UNPACKED=$TARGET/aar/unpacked
STAMPS=$TARGET/aar/stamps
GEN=$TARGET/generated-sources/r
AP=$TARGET/resources.ap_
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets

log() { echo "[prepare-android] $*"; }

# ---------- 1. source filter ----------
# Ant pattern -> anchored ERE: '**/' any folders, '**' anything, '*' within one name, '?' one char.
ant_to_ere() {
  local p=$1 out="" c i n=${#1}
  for ((i = 0; i < n; i++)); do
    c=${p:i:1}
    if [[ $c == '*' && ${p:i+1:1} == '*' ]]; then
      if [[ ${p:i+2:1} == '/' ]]; then out+='(.*/)?'; ((i += 2)); else out+='.*'; ((i += 1)); fi
    elif [[ $c == '*' ]]; then out+='[^/]*'
    elif [[ $c == '?' ]]; then out+='[^/]'
    elif [[ $c == [.+\(\)\[\]\{\}\^\$\|\\] ]]; then out+="\\$c"
    else out+=$c
    fi
  done
  # a pattern ending in '/' means everything below it, as in Ant
  [[ $p == */ ]] && out+='.*'
  printf '^%s$' "$out"
}

EXCLUDE_RES=()
set -f # the patterns are split on whitespace, never globbed
for pat in ${EXCLUDES_PERMANENT:-}; do
  EXCLUDE_RES+=("$(ant_to_ere "$pat")")
done
set +f

excluded() {
  local re
  for re in "${EXCLUDE_RES[@]}"; do [[ $1 =~ $re ]] && return 0; done
  return 1
}

filter_root() { # $1 source root relative to BASE
  local src=$BASE/$1 dst=$TARGET/filtered/$1 kept=0 left=0 f
  rm -rf "$dst"
  mkdir -p "$dst"
  [ -d "$src" ] || return 0
  while IFS= read -r -d '' f; do
    f=${f#./}
    if excluded "$f"; then left=$((left + 1)); continue; fi
    mkdir -p "$dst/$(dirname "$f")"
    ln -s "$src/$f" "$dst/$f"
    kept=$((kept + 1))
  done < <(cd "$src" && find . -type f \( -name '*.java' -o -name '*.kt' \) -print0)
  log "$1: $kept source files in the build, $left excluded"
}
filter_root src/main/java
filter_root stubs

# ---------- 2. AARs ----------
mkdir -p "$UNPACKED" "$STAMPS" "$TARGET/classes" "$TARGET/test-classes"
# a wiped output folder means the classes must be extracted again
[ -e "$TARGET/classes/.aar-classes" ] || rm -f "$STAMPS"/*.main
[ -e "$TARGET/test-classes/.aar-classes" ] || rm -f "$STAMPS"/*.test
touch "$TARGET/classes/.aar-classes" "$TARGET/test-classes/.aar-classes"

patch_res() { # $1 unpacked res folder: what aapt1 (API 29) rejects
  local res=$1
  [ -d "$res" ] || return 0
  # <id name="x"/> in values -> <item type="id" name="x"/>; drop format= on redeclared android: attrs
  find "$res" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
    -e 's#<id([[:space:]]+name="[^"]*")[[:space:]]*/>#<item type="id"\1/>#g' \
    -e 's#<id([[:space:]]+name="[^"]*")[[:space:]]*>[[:space:]]*</id>#<item type="id"\1/>#g' \
    -e 's#(<attr[[:space:]]+name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
    -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g'
  # forward @id/ references in layouts -> @+id/
  find "$res" -path '*/layout*/*.xml' -type f -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

unpack() { # $1 aar file -> echoes its unpacked folder
  local aar=$1 name dir
  name=$(basename "$aar" .aar)
  dir=$UNPACKED/$name
  if [ ! -e "$STAMPS/$name.unpacked" ] || [ "$aar" -nt "$STAMPS/$name.unpacked" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    patch_res "$dir/res"
    touch "$STAMPS/$name.unpacked"
    rm -f "$STAMPS/$name.main" "$STAMPS/$name.test"
  fi
  echo "$dir"
}

extract_classes() { # $1 unpacked folder, $2 output folder, $3 stamp
  local dir=$1 out=$2 stamp=$3 jar
  [ -e "$stamp" ] && return 0
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  touch "$stamp"
}

declare -a LIB_RES=() LIB_PACKAGES=()
declare -A MAIN_AARS=()
shopt -s nullglob
for aar in "$AAR_MAIN"/*.aar; do
  name=$(basename "$aar" .aar)
  MAIN_AARS[$name]=1
  dir=$(unpack "$aar")
  extract_classes "$dir" "$TARGET/classes" "$STAMPS/$name.main"
  [ -d "$dir/res" ] && LIB_RES+=("$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n -E 's/.*[[:space:]]package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && LIB_PACKAGES+=("$pkg")
  fi
done
for aar in "$AAR_ALL"/*.aar; do
  name=$(basename "$aar" .aar)
  [ -n "${MAIN_AARS[$name]:-}" ] && continue
  dir=$(unpack "$aar")
  extract_classes "$dir" "$TARGET/test-classes" "$STAMPS/$name.test"
done
shopt -u nullglob

# ---------- 4. aapt ----------
[ -f "$MANIFEST" ] || { echo "prepare-android: $MANIFEST is missing" >&2; exit 1; }
command -v aapt >/dev/null || { echo "prepare-android: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "prepare-android: $FRAMEWORK_RES not found (apt-get install android-framework-res)" >&2; exit 1; }

AAPT_ARGS=(package -f -m --auto-add-overlay -M "$MANIFEST")
[ -d "$RES" ] && AAPT_ARGS+=(-S "$RES")
for r in "${LIB_RES[@]}"; do AAPT_ARGS+=(-S "$r"); done
[ -d "$ASSETS" ] && AAPT_ARGS+=(-A "$ASSETS")
AAPT_ARGS+=(-I "$FRAMEWORK_RES" -J "$GEN" -F "$AP")
if [ ${#LIB_PACKAGES[@]} -gt 0 ]; then
  AAPT_ARGS+=(--extra-packages "$(printf '%s\n' "${LIB_PACKAGES[@]}" | sort -u | paste -sd: -)")
fi

# signature of aapt's inputs: its arguments, the AARs, and the app's manifest, res and assets
sig=$( {
  printf '%s\n' "${AAPT_ARGS[@]}"
  ls -l --time-style=+%s "$AAR_MAIN"
  for d in "$MANIFEST" "$RES" "$ASSETS"; do
    if [ -e "$d" ]; then find "$d" -type f -printf '%p %s %T@\n' | sort; fi
  done
} | md5sum | cut -d' ' -f1)
if [ -f "$AP" ] && [ -d "$GEN" ] && [ "$(cat "$TARGET/aapt.sig" 2>/dev/null)" = "$sig" ]; then
  log "resources unchanged, aapt skipped"
else
  rm -rf "$GEN" "$AP" "$TARGET/aapt.sig"
  mkdir -p "$GEN"
  log "aapt: app res + ${#LIB_RES[@]} library res folders, R for $APP_PACKAGE + ${#LIB_PACKAGES[@]} library packages"
  aapt "${AAPT_ARGS[@]}"
  echo "$sig" > "$TARGET/aapt.sig"
fi

# ---------- 5. Robolectric's test_config.properties ----------
if [ -d "$ASSETS" ]; then assets=$ASSETS; else assets=$TARGET/empty-assets; mkdir -p "$assets"; fi
cfg=$TARGET/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties.tmp" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$AP
android_merged_assets=$assets
android_custom_package=$APP_PACKAGE
EOF
mv "$cfg/test_config.properties.tmp" "$cfg/test_config.properties"
