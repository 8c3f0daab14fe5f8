#!/usr/bin/env bash
# Recomputes the list of sources left out of the build (maven-compiler-plugin <excludes> in pom.xml):
# compiles every source of src/main/java and stubs/java with javac, drops each file that has an error,
# repeats until the rest compiles, then writes the dropped files between the EXCLUDES markers.
# Usage (repo root or anywhere): bash build/excludes.sh
set -euo pipefail
cd "$(dirname "$0")/.."
T=target/excludes
# libraries into target/classes, R.java, AdLogger.kt; javac skipped; plus the jar class path
mvn -B -q clean compile dependency:build-classpath -Dmaven.main.skip=true \
    -DincludeScope=compile -DincludeTypes=jar -Dmdep.outputFile=$T/cp.txt
mkdir -p $T/out
find src/main/java stubs/java target/generated-sources/r -name '*.java' 2>/dev/null | sort > $T/all
: > $T/bad
while true; do
  grep -vxFf $T/bad $T/all > $T/ok || true
  if javac -d $T/out -cp "target/classes:$(cat $T/cp.txt)" -sourcepath $T/none -proc:none --release 17 \
       -encoding UTF-8 -nowarn -Xmaxerrs 100000 @$T/ok > $T/log 2>&1; then break; fi
  grep -oE '^[^ ]+\.java:[0-9]+: error' $T/log | cut -d: -f1 | sort -u > $T/new
  if [ ! -s $T/new ] || grep -qxFf $T/bad $T/new; then cat $T/log; echo "excludes.sh: cannot isolate errors" >&2; exit 1; fi
  cat $T/new >> $T/bad
  echo "excluding $(wc -l < $T/new) more file(s), $(wc -l < $T/bad) in all"
done
# ('$$' in a pom value reads as '$', so each '$' is written as '?')
sed -E 's#^(src/main/java|stubs/java)/##; s#\$#?#g; s#.*#            <exclude>&</exclude>#' $T/bad | sort > $T/xml
awk -v f=$T/xml '/EXCLUDES-END/{while((getline l < f)>0) print l; skip=0} !skip{print} /EXCLUDES-BEGIN/{skip=1}' \
    pom.xml > $T/pom.xml && cp $T/pom.xml pom.xml
echo "$(wc -l < $T/bad) file(s) excluded in pom.xml; now: mvn -B test"
