#!/bin/sh
# Called by Maven (generate-sources): $1 = ${project.build.directory}, $2 = ${java.home}, $3 = ${rates.url}
set -e
T=$1
# 0. unpack the AARs that maven-dependency-plugin copied (Maven itself cannot unpack type aar)
for a in "$T"/aars/*.aar "$T"/test-aars/*.aar; do unzip -qo "$a" -d "${a%.aar}"; done
# 1. classes.jar of every unpacked AAR onto the class path
for j in "$T"/aars/*/classes.jar; do unzip -qo "$j" -d "$T/classes"; done
for j in "$T"/test-aars/*/classes.jar; do unzip -qo "$j" -d "$T/test-classes"; done
# 2. resources: app res first (wins), then every AAR's res as overlay; R for the app + each AAR package
RES=""; PKGS=""
for d in "$T"/aars/*/; do
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${PKGS#:}" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# 3. JNI libraries native-lib (ConverterActivity) and native-lib1 (MainActivity); the rate URL is a build setting
mkdir -p "$T/jni"
for lib in native-lib native-lib1; do
  gcc -shared -fPIC -O2 -I"$2/include" -I"$2/include/linux" -DRATES_URL="\"$3\"" \
    -o "$T/jni/lib$lib.so" "src/main/cpp/$lib.c"
done
