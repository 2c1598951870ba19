#!/usr/bin/env bash
# Build step (GUIDE §2): unpacks the aars that Maven copied to target/aar, puts their classes on the
# classpath (test-only aars on the test classpath) and has aapt make R and the resource apk.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}
mkdir -p $t/classes $t/test-aar-classes $t/generated-sources/r $t/aar-x
res=()
pkgs=(com.aliyun.alivclive)
for aar in $t/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-x/$name
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    case "$name" in
        monitor-*|espresso-*) dest=$t/test-aar-classes ;;
        *) dest=$t/classes ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$dest" -x "META-INF/*" 2>/dev/null || true
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
