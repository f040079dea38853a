#!/usr/bin/env bash
# Writes <res>/values/public.xml from the committed R.java, so that aapt gives every resource the
# project defines the id that R.java gives it. Ids are all defined (ids.xml); other resources get
# an entry only when res/ holds them, since aapt refuses a public entry for a missing resource.
# Usage: public-xml.sh <R.java> <res dir>
set -eu
rjava=$1; res=$2
exists() { # type name
  case $1 in
    id) return 0 ;;
    string|array) grep -qs "<$( [ "$1" = array ] && echo string-array || echo string ) name=\"$2\"" "$res"/values/*.xml ;;
    *) ls "$res"/"$1"*/"$2".* >/dev/null 2>&1 ;;
  esac
}
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk '/static final class/ { type=$5 } /static final int/ { gsub(/;/, ""); print type, $5, $7 }' "$rjava" |
  while read -r type name id; do
    if exists "$type" "$name"; then
      [ "$type" = id ] && echo "  <item type=\"id\" name=\"$name\"/>"
      echo "  <public type=\"$type\" name=\"$name\" id=\"$id\"/>"
    fi
  done
  echo '</resources>'
} > "$res/values/public.xml"
