#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path and
# runs Debian's aapt to make R for the app and for every library package.
# Called by maven-antrun-plugin: aars.sh <project dir> <build dir>
set -euo pipefail
base=$1 target=$2 aars=$2/aar
res_args=() packages=()
for scope in main test; do
  classes=$target/classes; [[ $scope == test ]] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$aars/$scope"/*.aar; do
    [[ -e $aar ]] || continue
    dir=$aars/unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [[ -e $jar ]] && { unzip -qo "$jar" -d "$classes" -x 'META-INF/*' || [[ $? == 11 ]]; }
    done
    if [[ $scope == main ]]; then
      [[ -d $dir/res ]] && res_args+=(-S "$dir/res")
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      [[ -n $pkg ]] && packages+=("$pkg")
    fi
  done
done
mkdir -p "$target/generated-sources/aapt"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$target/generated-sources/aapt" -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" --extra-packages "$extra" \
  -F "$target/resources.ap_"
