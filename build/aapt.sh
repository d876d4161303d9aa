# Links the app's resources with those of every AAR, writes R.java for the app package and every
# extra package, and writes Robolectric's test_config.properties. Called by Maven (generate-sources).
set -euo pipefail
base=$1 out=$2 extra=$3
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml
gen=$out/generated-sources/r
res_out=$out/android
rm -rf "$gen" "$res_out"; mkdir -p "$gen" "$res_out"
unpack() { rm -rf "$2"; mkdir -p "$2"; for f in "$1"/*.aar; do [ -e "$f" ] || continue; d="$2/$(basename "$f" .aar)"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"; done; }
unpack "$out/aar-files/main" "$out/aars"
unpack "$out/aar-files/test" "$out/test-aars"
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
res_args=(-S "$base/src/main/res"); pkgs=$extra
for aar in "$out"/aars/*/; do
  [ -d "$aar/res" ] || continue
  res_args+=(-S "$aar/res")
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$FRAMEWORK" "${res_args[@]}" -J "$gen" -F "$res_out/resources.ap_" --extra-packages "$pkgs"
cfg=$out/generated-test-resources/robolectric/com/android/tools
mkdir -p "$cfg"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' "$manifest" "$res_out/resources.ap_" "$app_pkg" > "$cfg/test_config.properties"
