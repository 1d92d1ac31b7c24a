#!/bin/bash
# Developer check: javac over every main source (src/main/java, stubs/java, generated R) with all
# errors listed, in a build folder of its own; runs one at a time.
cd "$(dirname "$0")/.."
exec 9>/tmp/s50-check.lock
flock 9
B=/tmp/s50-check
mkdir -p $B
[ -d target/aars ] || mvn -B -q initialize >/dev/null
[ -e $B/aars ] || ln -s "$PWD/target/aars" $B/aars
[ -s $B/cp.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=$B/cp.txt -Dmdep.includeScope=compile >/dev/null
echo "== resources"
python3 build/android.py $B || echo "(resource link failed; the previous R is used if there is one)"
echo "== javac"
rm -rf $B/out && mkdir -p $B/out
CP="$B/classes:$(tr ':' '\n' < $B/cp.txt | grep -v '\.aar$' | paste -sd:)"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -d $B/out -cp "$CP" \
  $(find src/main/java stubs/java $B/generated-sources/r -name '*.java' 2>/dev/null) 2>&1 | grep -v '^Note:'
echo "== done"
