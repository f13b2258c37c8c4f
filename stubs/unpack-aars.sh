#!/bin/bash
# Build helper, not app code: Maven puts no AAR on a class path, so each AAR's classes.jar
# is unpacked where both compilers and Robolectric see it (test-only AARs into test-classes).
set -e
target="$1"
mkdir -p "$target/aar-jars"
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dest="$target/classes"
  case "$name" in monitor-*|espresso-*) dest="$target/test-classes" ;; esac
  # resources that the app needs from libraries (RecyclerView's, ConstraintLayout's for ConstraintSet), and androidx.core's ids
  case "$name" in
    recyclerview-*|customview-poolingcontainer-*|constraintlayout-2*) mkdir -p "$target/aar-res/${name%-*}"
      unzip -o -q "$aar" 'res/*' -d "$target/aar-res/${name%-*}"
      # Debian's aapt refuses a framework attribute given a format again (ConstraintLayout's translationX/Y/Z)
      sed -i 's/<attr format="dimension" name="android:\(translation[XYZ]\)"\/>/<attr name="android:\1"\/>/' "$target/aar-res/${name%-*}/res/values/values.xml" ;;
    core-1*) mkdir -p "$target/aar-res/core-ids/res/values"
      { echo '<resources>'; unzip -p "$aar" res/values/values.xml | grep -o '<item name="[a-z_0-9]*" type="id"/>'; echo '</resources>'; } \
        > "$target/aar-res/core-ids/res/values/ids.xml" ;;
  esac
  [ -f "$target/aar-jars/$name.jar" ] && continue
  unzip -o -q -j "$aar" classes.jar -d "$target/aar-jars/tmp"
  mv "$target/aar-jars/tmp/classes.jar" "$target/aar-jars/$name.jar"
  unzip -o -q "$target/aar-jars/$name.jar" -x 'META-INF/*' -d "$dest"
  # jars that an AAR carries beside its classes (emoji2's repackaged flatbuffers)
  for lib in $(unzip -Z1 "$aar" 'libs/*.jar' 2>/dev/null); do
    unzip -p "$aar" "$lib" > "$target/aar-jars/$name-$(basename "$lib")"
    unzip -o -q "$target/aar-jars/$name-$(basename "$lib")" -x 'META-INF/*' -d "$dest"
  done
done
