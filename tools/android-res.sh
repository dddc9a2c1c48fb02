#!/bin/bash
# Build step (generate-sources): puts the AARs' classes on the class path (target/classes), links the app's resources
# with every AAR's resources through Debian's aapt v1 against Debian's framework-res.apk, writes R.java for the app and
# for each library package, and tells Robolectric where the linked resources are.
# Usage: tools/android-res.sh <basedir> <target dir> <app package>
set -euo pipefail
APP=$1; TARGET=$2; PKG=$3
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
AAR=$TARGET/aar; UNPACK=$TARGET/aar-unpacked; GEN=$TARGET/generated-sources/r
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f $FRAMEWORK ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
mkdir -p $TARGET/classes $UNPACK
RES_ARGS=(); PKGS=()
for a in $(ls $AAR/*.aar | sort); do
  n=$(basename $a .aar); d=$UNPACK/$n
  if [ ! -d $d ]; then
    mkdir -p $d; unzip -qo $a -d $d
    if [[ $n == io.github.scwang90.* ]]; then
      # the SmartRefresh kernel is built against the support library: point it at AndroidX, as jetifier would
      java $APP/tools/Unshade.java $d/classes.jar $d/classes.jar.tmp android/support/annotation/=androidx/annotation/ \
        android/support/design/widget/AppBarLayout=com/google/android/material/appbar/AppBarLayout \
        android/support/design/widget/CoordinatorLayout=androidx/coordinatorlayout/widget/CoordinatorLayout \
        android/support/v4/content/=androidx/core/content/ android/support/v4/view/ViewPager=androidx/viewpager/widget/ViewPager \
        android/support/v4/view/=androidx/core/view/ android/support/v4/widget/=androidx/core/widget/ \
        android/support/v7/widget/RecyclerView=androidx/recyclerview/widget/RecyclerView
      mv $d/classes.jar.tmp $d/classes.jar
    fi
    [ -f $d/classes.jar ] && unzip -qqo $d/classes.jar -d $TARGET/classes -x 'META-INF/*' >/dev/null
    for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d $TARGET/classes -x 'META-INF/*' >/dev/null; done
    if [ -d $d/res ]; then
      # aapt v1 reads neither aapt2's <id> tags, nor a format on android: attributes, nor API 31's android:lStar,
      find $d/res -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e '/android:lStar/d' {} +
      # nor a layout naming an id before the view that declares it
      find $d/res -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=($p)
  [ -d $d/res ] && RES_ARGS+=(-S $d/res)
done
mkdir -p $GEN
EXTRA=$(printf '%s\n' com.norvebex.base "${PKGS[@]}" $(cat $APP/tools/r-packages.txt 2>/dev/null) | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M $APP/src/main/AndroidManifest.xml \
  -S $APP/src/main/res "${RES_ARGS[@]}" -I $FRAMEWORK --extra-packages $EXTRA -J $GEN -F $TARGET/app.ap_ 2>&1 \
  | { grep -v "libpng warning" || true; }
python3 $APP/tools/lstar.py $GEN
# the first commit's own Manifest.java stays the one compiled
rm -f $GEN/${PKG//.//}/Manifest.java
CFG=$TARGET/test-classes/com/android/tools
mkdir -p $CFG
cat > $CFG/test_config.properties <<EOT
android_merged_manifest=$APP/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/app.ap_
android_custom_package=$PKG
EOT
