#!/usr/bin/env bash
# Packages src/main/AndroidManifest.xml and src/main/res with Debian's aapt2 into the resource apk
# that Robolectric loads, with every id pinned to its value in the committed R.java.
#   package-resources.sh FRAMEWORK_RES_APK TARGET_DIR
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
fw=$1
out=$2/robolectric
work=$2/aapt
mkdir -p "$out/com/android/tools" "$work"

# R.java's ids as aapt2 stable ids: "com.norreto.busho:TYPE/NAME = 0x7f......"
awk '/static final class/ { type = $5 }
     /static final int/ { split($5, a, "="); sub(";", "", a[2]); print "com.norreto.busho:" type "/" a[1] " = " a[2] }' \
    "$base/src/main/java/com/norreto/busho/R.java" > "$work/stable-ids.txt"

rm -f "$work/res.zip"
aapt2 compile --dir "$base/src/main/res" -o "$work/res.zip"
# Raw files are stored uncompressed, as openRawResourceFd (MediaPlayer.create) needs.
aapt2 link -I "$fw" --manifest "$base/src/main/AndroidManifest.xml" --stable-ids "$work/stable-ids.txt" \
    -0 wav -0 csv -o "$out/resources.ap_" "$work/res.zip"

cat > "$out/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.norreto.busho
PROPS
