#!/usr/bin/env bash
# Runs in generate-sources (maven-antrun <exec>). Env: AAR_DIR GEN_DIR OUT_DIR APP_PACKAGE FRAMEWORK BASEDIR
#  1. unzip every AAR under AAR_DIR/all; the classes.jar (+ libs/*.jar) of the AARs the app itself uses
#     (AAR_DIR/main) go to OUT_DIR/classes, those of test-only AARs to OUT_DIR/test-classes
#  2. copy the app's and every library's res/ into OUT_DIR/aapt-res/NNN-name/, patching what aapt v1 can't read
#  3. aapt package: app + library res in ONE table; R.java for every library package (--extra-packages) with
#     the same ids; resources.ap_ (binary manifest + resources.arsc + assets) for Robolectric
#  4. the committed R.java must hold aapt's ids (every id it names is pinned by a generated public.xml); aapt's
#     own app R.java is then deleted, so the committed one is compiled
set -euo pipefail
: "${AAR_DIR:?}" "${GEN_DIR:?}" "${OUT_DIR:?}" "${APP_PACKAGE:?}" "${FRAMEWORK:?}" "${BASEDIR:?}"
AAPT="${AAPT:-aapt}"
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "framework-res.apk not found at $FRAMEWORK: apt-get install android-framework-res" >&2; exit 1; }

# ---- 1. AAR classes ----
mkdir -p "$OUT_DIR/classes" "$OUT_DIR/test-classes"
while IFS= read -r aar; do
  rel="${aar#"$AAR_DIR/all/"}"
  d="${aar%.aar}"
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; fi
  if [ -f "$AAR_DIR/main/$rel" ]; then to="$OUT_DIR/classes"; else to="$OUT_DIR/test-classes"; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$to"; fi   # (unzip -x exits 11 when a pattern matches nothing)
  done
done < <(find "$AAR_DIR/all" -name '*.aar' | sort)
rm -f "$OUT_DIR"/{classes,test-classes}/META-INF/MANIFEST.MF "$OUT_DIR"/{classes,test-classes}/module-info.class

# ---- 2. resources ----
STAGE="$OUT_DIR/aapt-res"
rm -rf "$STAGE"; mkdir -p "$STAGE"
APP_DIR="${APP_PACKAGE//.//}"
COMMITTED_R="$BASEDIR/src/main/java/$APP_DIR/R.java"
fields() { # prints type.name=value for every int field of an R.java
  awk '/public static (final )?class [a-z_]+/ { for (k=1;k<=NF;k++) if ($k=="class") t=$(k+1) }
       /public static (final )?int [A-Za-z0-9_]+ *= *0x/ { line=$0; sub(/.*static (final )?int /,"",line); sub(/;.*/,"",line); gsub(/ /,"",line); print t "." line }' "$1" | sort
}
cp -r "$BASEDIR/src/main/res" "$STAGE/000-app"
mkdir -p "$STAGE/000-app/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<!-- generated from the committed R.java by tools/aapt-res.sh: pins every id it names -->'
  echo '<resources>'
  fields "$COMMITTED_R" | while IFS= read -r l; do
    t="${l%%.*}"; rest="${l#*.}"; n="${rest%%=*}"; v="${rest#*=}"
    if [ "$t" = style ]; then   # R names a style Theme_X for the resource Theme.X
      n=$(grep -ho '<style name="[^"]*"' "$BASEDIR"/src/main/res/values*/*.xml | sed 's/.*name="//; s/"$//' \
          | while read -r s; do [ "${s//./_}" = "$n" ] && echo "$s"; done | head -1)
    fi
    echo "  <public type=\"$t\" name=\"$n\" id=\"$v\" />"
  done
  echo '</resources>'
} > "$STAGE/000-app/values/zz-public-from-R.xml"

ASSETS="$OUT_DIR/aapt-assets"   # aapt v1 takes one -A dir: every AAR's assets/ merged
rm -rf "$ASSETS"; mkdir -p "$ASSETS"
RES_ARGS=(); PKGS=(); i=0
while IFS= read -r aar; do
  d="${aar%.aar}"
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    i=$((i + 1)); s="$STAGE/$(printf %03d $i)-$(basename "$d")"
    cp -r "$d/res" "$s"; RES_ARGS+=(-S "$s")
  fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$ASSETS/"; fi
  if [ -s "$d/R.txt" ]; then   # the library's code refers to its own R class
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done < <(find "$AAR_DIR/all" -name '*.aar' | sort)

# aapt v1 (API 29 framework) fix-ups of library resources: android:lStar (API 31) is unknown to it, and
# <id name="x"/> is aapt2-only shorthand for <item type="id" name="x"/>
grep -rl 'lStar' "$STAGE" | while read -r f; do
  sed -i -e 's#<attr name="android:lStar"/>##g' -e 's#<item name="android:lStar">[^<]*</item>##g' \
         -e 's# android:lStar="[^"]*"##g' "$f"
done
grep -rl '<id ' "$STAGE" | while read -r f; do
  sed -i -E 's#<id +name="([^"]+)" */>#<item type="id" name="\1"/>#g' "$f"
done

# ---- 3. aapt ----
EXTRA=$(IFS=:; echo "${PKGS[*]}")
rm -rf "$GEN_DIR"; mkdir -p "$GEN_DIR"
"$AAPT" package -f -m --auto-add-overlay --non-constant-id \
  -M "$BASEDIR/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$STAGE/000-app" "${RES_ARGS[@]}" --extra-packages "$EXTRA" \
  -A "$ASSETS" -J "$GEN_DIR" -F "$OUT_DIR/resources.ap_" --output-text-symbols "$OUT_DIR"

# ---- 4. committed R.java check ----
GEN_R="$GEN_DIR/$APP_DIR/R.java"
bad=$(comm -23 <(fields "$COMMITTED_R") <(fields "$GEN_R") || true)
if [ -n "$bad" ]; then
  echo "ERROR: the committed R.java disagrees with aapt's resource table:" >&2
  echo "$bad" | while read -r l; do echo "  committed $l, aapt: $(fields "$GEN_R" | grep "^${l%%=*}=" || echo missing)"; done >&2
  exit 1
fi
rm -f "$GEN_R"
echo "aapt: committed R.java matches; $(( ${#RES_ARGS[@]} / 2 )) library res dirs, ${#PKGS[@]} library R packages"
