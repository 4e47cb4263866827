#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml), with Debian's aapt and android-framework-res:
# puts the AARs' classes into target/classes, links the app's resources and assets with the AARs'
# resources into target/app.ap_ (which Robolectric reads) and compiles the libraries' R classes.
# com.braderia.music.R and androidx.fragment.R are kept by hand in src/main/java.
set -euo pipefail
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
T=target
rm -rf $T/aar $T/r $T/lstar
mkdir -p $T/classes $T/r $T/lstar/res/values
res=() pkgs=()
for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes; fi
    done
    if [ -d "$d/res" ]; then
        # aapt 1 knows no <id> tag in values.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$d/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.fragment ]; then pkgs+=("$pkg"); fi
done

# framework-res.apk is API 29 and lacks android:lStar (API 31), which androidx.core uses.
echo '<manifest package="android"/>' > $T/lstar/AndroidManifest.xml
cat > $T/lstar/res/values/attrs.xml <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -F $T/lstar.apk

extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I $FW -I $T/lstar.apk -J $T/r -F $T/app.ap_ \
    --custom-package "${pkgs[0]}" --extra-packages "$extra" 2> $T/aapt.log || { cat $T/aapt.log; exit 1; }
javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/r -name R.java)
