#!/bin/bash
# Run by Maven in generate-sources, after the AARs are copied to target/aar/<scope>/:
# unpacks each AAR, puts its classes where the compiler and surefire read them
# (target/classes, or target/test-classes for test scope), makes R with Debian's aapt
# from the app's and the libraries' resources, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")/.."
t=target
res=()
pkgs=()
for dir in $t/aar/*/; do
	scope=$(basename "$dir")
	out=$t/classes
	[ "$scope" = test ] && out=$t/test-classes
	mkdir -p $out
	for aar in "$dir"*.aar; do
		unpacked=$t/aar-unpacked/$(basename "$aar" .aar)
		rm -rf "$unpacked" && mkdir -p "$unpacked"
		unzip -qo "$aar" -d "$unpacked"
		# unzip exits 11 on a classes.jar with no classes
		[ -f "$unpacked/classes.jar" ] && { unzip -qqo "$unpacked/classes.jar" -d $out -x 'META-INF/*' || [ $? = 11 ]; }
		if [ "$scope" != test ] && [ -n "$(ls -A "$unpacked/res" 2>/dev/null)" ]; then
			res+=(-S "$unpacked/res")
			pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/AndroidManifest.xml" | head -1)")
		fi
	done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=zw.co.dailynews
END
