#!/usr/bin/env bash
# Faz o que o Gradle faria com os AARs: desempacota cada um em target/aar/NOME, junta as classes em
# target/classes, gera as classes R (app e bibliotecas) com o aapt do Debian e o pacote de recursos
# que o Robolectric lê, descrito em target/test-classes/com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
t=$root/target
fw=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$t/classes" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar/*.aar
do
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar
    do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
    done
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]
    then
        # O aapt v1 não aceita duas formas que as ferramentas novas escrevem nos values
        find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
            's/<id name=/<item type="id" name=/g; s/(<attr) format="[^"]*"( name="android:)/$1$2/g; s/(<attr name="android:[^"]*") format="[^"]*"/$1/g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done

# android:attr/lStar (API 31), que o framework-res do API 29 não tem, com o seu id público real
l=$t/lstar
mkdir -p "$l/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$l/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$l/res/values/public.xml"
aapt package -f -x -M "$l/AndroidManifest.xml" -S "$l/res" -F "$l/lstar.apk" 2>/dev/null

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
    -A src/main/assets -I "$fw" -I "$l/lstar.apk" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages "$extra" 2> "$t/aapt.log" || { grep -v 'beyond type entryCount' "$t/aapt.log" >&2; exit 1; }

mkdir -p "$t/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.example.teste123\n' \
    "$root/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
