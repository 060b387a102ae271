#!/usr/bin/env bash
# Chiamato da Maven (generate-sources): mette le classi degli AAR nel class path,
# fa generare R e resources.ap_ ad aapt e dice a Robolectric dove trovarli.
set -euo pipefail
cd "$(dirname "$0")"
T=target

# aapt, le risorse del framework e unzip vengono da Debian
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null \
        || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -q && apt-get install -y -q aapt android-framework-res unzip
fi

res=(-S src/main/res)
pacchetti=()
for aar in "$T"/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
    # gli AAR che porta Robolectric servono solo ai test
    case "$(basename "$aar")" in
        androidx.test*) classi="$T/test-classes" ;;
        *) classi="$T/classes" ;;
    esac
    mkdir -p "$classi"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classi"
    [ "$classi" = "$T/classes" ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pacchetti+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(printf '%s\n' "${pacchetti[@]}" | sort -u | paste -sd:)" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=lorvirel.percentage_calculatore_Lite
EOF
