#!/usr/bin/env bash
# The Android side of the build, run by Maven before javac (see pom.xml):
#  - unpacks each AAR (target/aar-files) and puts its classes where javac and Robolectric see them;
#  - links src/main/res with the AARs' resources through Debian's aapt, against Debian's framework-res.apk,
#    into the resource table Robolectric loads (target/resources.ap_) and the R classes the code imports.
#    The 18 R.java files of the first commit are left alone: their ids are pinned in res/values/public.xml;
#  - writes Robolectric's test_config.properties.
set -euo pipefail
base=$1; target=$2
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

for file in "$target"/aar-files/*.aar; do
  dir="$target/aars/$(basename "$file" .aar)"
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$file" -d "$dir"; }
done

res=(-S "$base/src/main/res")
extra=()
for aar in "$target"/aars/*/; do
  stamp="$aar/.unpacked"
  if [ ! -e "$stamp" ]; then
    out="$target/classes"
    # AndroidX Test, which Robolectric brings as AARs, is for the tests alone
    case "$(basename "$aar")" in monitor-*|espresso-*) out="$target/test-classes" ;; esac
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    touch "$stamp"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
  # the support library 28 (React Native's) clashes with AndroidX in resources: its classes only, with R classes
  # of the same names (its classes read their R when loaded, e.g. through Glide's drawable loading)
  case "$pkg" in android.support.*|android.arch.*) extra+=("$pkg"); continue ;; androidx.test*) continue ;; esac
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then res+=(-S "$aar/res"); fi
  extra+=("$pkg")
done

# every R package the code names (all of it, so that a file can join the compile set without a second run):
# imported R classes, and the packages that use R unqualified; the first commit's own R classes aside
committed=$(cd "$base/src/main/java" && find . -name R.java -printf '%h\n' | sed 's|^\./||; s|/|.|g' | sort -u)
srcs=("$base/src/main/java"); [ -d "$base/stubs" ] && srcs+=("$base/stubs")
imported=$(grep -rhoE '^import [a-z][a-zA-Z0-9_.]*\.R;' "${srcs[@]}" | sed 's/^import //; s/\.R;$//' | sort -u || true)
unqualified=$(grep -rlE '(^|[^.A-Za-z0-9_])R\.(layout|id|string|drawable|color|dimen|style|styleable|mipmap|anim|animator|array|raw|attr|integer|bool|xml|menu|plurals|font)\b' "${srcs[@]}" --include=*.java \
  | xargs -r grep -LE '^import [a-z][a-zA-Z0-9_.]*\.R;' | xargs -r sed -n 's/^package \([a-zA-Z0-9_.]*\);.*/\1/p' | sort -u || true)
for p in $imported $unqualified; do
  grep -qxF "$p" <<<"$committed" || extra+=("$p")
done
manifest_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -n1)
extras=$(printf '%s\n' "${extra[@]}" | grep -vxF "$manifest_pkg" | sort -u | paste -sd: -)

rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extras"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=$manifest_pkg
PROPS
