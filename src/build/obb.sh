#!/bin/bash
# Packs the content (src/main/content) into the expansion file that the store would deliver:
#   target/obb/main.<VERSION_CODE>.<application id>.obb, a zip whose entries are the content's paths.
# A file NAME.sql in the content is SQL text: it is built into the SQLite database NAME (sqlite3).
# usage: obb.sh BASEDIR TARGETDIR
set -euo pipefail
base=$1; target=$2
cfg=$base/src/main/java/com/galtebex/airshow3/BuildConfig.java
version=$(sed -n 's/.*VERSION_CODE = \([0-9]*\);.*/\1/p' "$cfg")
appid=$(sed -n 's/.*APPLICATION_ID = "\([^"]*\)";.*/\1/p' "$cfg")
stage=$target/content
rm -rf "$stage"; mkdir -p "$stage" "$target/obb"
[ -d "$base/src/main/content" ] && cp -r "$base/src/main/content/." "$stage/"
find "$stage" -name '*.sql' | while read -r sql; do
  rm -f "${sql%.sql}"; sqlite3 "${sql%.sql}" < "$sql"; rm "$sql"
done
obb=$target/obb/main.$version.$appid.obb
rm -f "$obb"
(cd "$stage" && jar --create --no-manifest --file "$obb" .)
echo "obb: $obb ($(find "$stage" -type f | wc -l) entries)"
