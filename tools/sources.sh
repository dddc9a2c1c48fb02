#!/bin/bash
# Build step (generate-sources): target/src-main mirrors src/main/java with links, leaving out the files (or folders)
# listed between the not-yet markers of README.md, so that each part builds as soon as it compiles.
set -euo pipefail
APP=$1; OUT=$2
rm -rf $OUT; mkdir -p $OUT
LIST=$(sed -n '/<!-- not-yet:begin -->/,/<!-- not-yet:end -->/p' $APP/README.md | grep -oE 'src/main/java/[^ `]*' || true)
# ALL_SOURCES=1 builds every file, to list what still fails
[ "${ALL_SOURCES:-}" = 1 ] && LIST=
cd $APP/src/main/java
find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' | sort | while read -r f; do
  skip=
  for x in $LIST; do x=${x#src/main/java/}; x=${x%/}; [[ "$f" == "$x" || "$f" == "$x"/* ]] && { skip=1; break; }; done
  if [ -z "$skip" ]; then mkdir -p "$OUT/$(dirname "$f")"; ln -s "$APP/src/main/java/$f" "$OUT/$f"; fi
done
