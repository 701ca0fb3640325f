#!/usr/bin/env bash
# Maven's generate-sources step (see pom.xml): puts the AARs' classes on the class path, links the app's
# and the AARs' resources with Debian's aapt v1 into R classes and the resource APK Robolectric reads, and
# lays out the sources to compile (src/main/java and stubs/).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/aar" "$T/test-classes/com/android/tools"

# 1. Sources: src/main/java + stubs/. javac's record of the
# classes it made goes, so it never deletes a class that Kotlin now makes from a file moved to Kotlin.
rm -rf "$T/maven-status/maven-compiler-plugin"
rm -rf "$T/sources/main"
mkdir -p "$T/sources/main"
cp -r src/main/java/. "$T/sources/main/"
if [ -d stubs ]; then cp -r stubs/. "$T/sources/main/"; fi

# 2. AARs: classes (with META-INF, which Kotlin needs) into target/classes; res and assets kept apart.
res_args=()
packages=()
rm -rf "$T/assets" && mkdir -p "$T/assets"
if [ -d src/main/assets ]; then cp -r src/main/assets/. "$T/assets/"; fi
IFS=':' read -ra aars < "$T/aars.txt" || true
for aar in "${aars[@]}"; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$T/assets/"; fi
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    # aapt2-only syntax that aapt v1 rejects, rewritten in a copy.
    rm -rf "$dir/res-v1" && cp -r "$dir/res" "$dir/res-v1"
    for values in "$dir"/res-v1/values*/*.xml; do
      [ -f "$values" ] || continue
      if grep -q '<macro ' "$values"; then
        while IFS=$'\t' read -r macro value; do
          { grep -rlE "@macro/$macro[\"<]" "$dir/res-v1" || true; } |
            xargs -r sed -i "s#@macro/$macro\([\"<]\)#$value\1#g"
        done < <(sed -n 's#.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*#\1\t\2#p' "$values")
        sed -i '/<macro /d' "$values"
      fi
      sed -i -e 's#<id name=#<item type="id" name=#g' \
             -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
             -e 's#<attr format="[^"]*" \(name="android:\)#<attr \1#g' \
             -e 's#<dimen name="\([^"]*\)">\([0-9.]*\)%</dimen>#<item type="dimen" name="\1">\2%</item>#g' "$values"
    done
    { grep -rl '"@id/' "$dir/res-v1" || true; } | xargs -r sed -i 's#"@id/#"@+id/#g'
    res_args+=(-S "$dir/res-v1")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# 3. The app's resources (forward @id references made @+id for aapt v1), then one aapt run.
rm -rf "$T/res" && cp -r src/main/res "$T/res"
{ grep -rl '"@id/' "$T/res" || true; } | xargs -r sed -i 's#"@id/#"@+id/#g'
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S "$T/res" "${res_args[@]}" -A "$T/assets" \
  -I "$T/framework" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.apk"
find "$T/generated-sources/r" -name '*.java' > "$T/r-sources.txt"
javac -nowarn -d "$T/classes" @"$T/r-sources.txt"

# 4. What Robolectric reads to find the manifest, the resources and the R package.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.bravolor.model
EOF
