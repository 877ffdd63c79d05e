#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) after dependency:copy-dependencies copied the AARs to
#   target/aar-files/main/*.aar (compile scope) and target/aar-files/test/*.aar (androidx.test).
# 1. unpack each AAR to target/aar/<name>/ ; explode classes.jar + libs/*.jar into target/classes
#    (test AARs into target/test-classes) so javac/kotlinc/surefire see them.
# 2. aapt (v1, Debian) compiles app res + all AAR res against framework-res.apk (API 29):
#    R.java for the app's packages (whole table) and every AAR package (its own symbols) -> target/generated-sources/r
#    binary resources + manifest -> target/resources.ap_   (Robolectric: android_resource_apk)
set -euo pipefail
BASE="$1"; BUILD="$2"
AAPT="${AAPT:-aapt}"
FRAMEWORK="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
for t in "$AAPT" unzip; do
  command -v "$t" >/dev/null || { echo "missing $t: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install android-framework-res" >&2; exit 1; }

explode() { # $1 = dir of .aar files, $2 = classes output dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$BUILD/aar/$(basename "$aar" .aar)"
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    # aapt2-only syntax that aapt v1 rejects, rewritten in the unpacked copy:
    #  - format on a framework attr in declare-styleable (constraintlayout 2.x:
    #    <attr format="float" name="android:alpha"/> -> "already been defined")
    #  - <id name="x"/> shorthand (lifecycle 2.3+, savedstate 1.1+: "Found tag id where item is expected")
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -E -i \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
        -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
        -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' {} +
      #  - forward @id/x references in layouts (material 1.3+: "No resource found ... @id/...")
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
  done
}
rm -rf "$BUILD/aar"
rm -rf "$BUILD/classes" "$BUILD/kotlin-classes"   # no class of an earlier build may stand in for a source left out now
explode "$BUILD/aar-files/main" "$BUILD/classes"
explode "$BUILD/aar-files/test" "$BUILD/test-classes"

GEN="$BUILD/generated-sources/r"
SYM="$BUILD/r-symbols"
rm -rf "$GEN" "$SYM"; mkdir -p "$GEN" "$SYM"
res=(-S "$BASE/src/main/res")      # first -S = main resources (app wins), AARs follow as overlays
libs=()
for aar in "$BUILD"/aar-files/main/*.aar; do
  d="$BUILD/aar/$(basename "$aar" .aar)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  libs+=("$d")
done
assets=()
if [ -d "$BASE/src/main/assets" ]; then assets+=(-A "$BASE/src/main/assets"); fi

# R for the app's own packages carries the whole table; a library's R only its own symbols (its R.txt)
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res[@]}" "${assets[@]}" \
  -J "$GEN" \
  --extra-packages "${APP_EXTRA_PACKAGES:-cn.net.eldatia.zjt:cn.jiguang.sdk}" \
  --output-text-symbols "$SYM" \
  -F "$BUILD/resources.ap_"
set +x
# androidx.cardview's R stands in the first commit's sources, with its own pinned values
for d in "${libs[@]}"; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -f "$d/R.txt" ] && [ "$p" != androidx.cardview ] || continue
  out="$GEN/${p//.//}/R.java"; mkdir -p "$(dirname "$out")"
  awk -v pkg="$p" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; typ[k] = $1; next }
    ($2 " " $3) in val { k = $2 " " $3; if (!(k in seen)) { seen[k] = 1; c = $2; if (!(c in has)) { has[c] = 1; order[++n] = c }
                         body[c] = body[c] "    public static final " typ[k] " " $3 " = " val[k] ";\n" } }
    END { print "package " pkg ";\npublic final class R {"
          for (i = 1; i <= n; i++) print "  public static final class " order[i] " {\n" body[order[i]] "  }"
          print "}" }' "$SYM/R.txt" "$d/R.txt" > "$out"
done
