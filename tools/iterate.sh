#!/usr/bin/env bash
# usage: tools/iterate.sh [WORKTREE] [MAX_ROUNDS]
# After `mvn -B -o generate-sources` in WORKTREE (syncs target/build-src and runs aapt), compiles Kotlin then Java
# directly, and drops each file with errors from target/build-src, round after round, until what is left compiles.
# Prints the dropped files to WORKTREE/target/iterate/dropped.txt and the compiler logs beside it. It only reports:
# you decide what to fix and what to list in build-excludes.txt (only files of your own folders).
set -u
WT=$(cd "${1:-.}" && pwd); MAX=${2:-30}
B=$WT/target/build-src; T=$WT/target/iterate
M=~/.m2/repository
KCP=$M/org/jetbrains/kotlin/kotlin-compiler/1.9.24/kotlin-compiler-1.9.24.jar:$M/org/jetbrains/kotlin/kotlin-stdlib/1.9.24/kotlin-stdlib-1.9.24.jar:$M/org/jetbrains/kotlin/kotlin-script-runtime/1.9.24/kotlin-script-runtime-1.9.24.jar:$M/org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar:$M/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar:$M/org/jetbrains/annotations/13.0/annotations-13.0.jar
[ -f "${KCP%%:*}" ] || mvn -B -q dependency:get -Dartifact=org.jetbrains.kotlin:kotlin-compiler:1.9.24 >/dev/null
(cd $WT && mvn -B -o -q dependency:build-classpath -Dmdep.outputFile=target/deps-classpath.txt >/dev/null)
# the AARs' jars, not target/classes: a stale class there would hide the newer source of the same class from kotlinc
CP="$(ls $WT/target/aar/main/*/classes.jar $WT/target/aar/main/*/libs/*.jar 2>/dev/null | paste -sd:):$(tr : "\n" < $WT/target/deps-classpath.txt | grep -vE "robolectric/(robolectric|annotations|junit|pluginapi|resources|sandbox|shadowapi|utils|shadows|nativeruntime|integration|plugins)|testparam|junit|hamcrest|greenmail" | paste -sd:)"
rm -rf $T; mkdir -p $T; : > $T/dropped.txt
cd /tmp
STUBS=; [ -d $WT/stubs ] && STUBS=$WT/stubs
for i in $(seq 1 $MAX); do
  rm -rf $T/kout $T/jout; mkdir -p $T/kout $T/jout
  java -Xmx6g -cp "$KCP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -jvm-target 17 \
    -Xnullability-annotations=@android.annotation:ignore -cp "$CP" -d $T/kout \
    $B $WT/target/generated-sources/r $STUBS > $T/k$i.log 2>&1
  kerr=$( { grep -oE "^$B/[^:]+\.kt:[0-9]+:[0-9]+: error" $T/k$i.log | sed -E "s/:[0-9]+:[0-9]+: error$//"
    # a class (often a Java one) whose supertype is gone: its file goes too
    for c in $(sed -nE "s/^    class ([A-Za-z0-9_.]+), unresolved supertypes.*/\1/p" $T/k$i.log); do
      for e in java kt; do [ -f "$B/${c//.//}.$e" ] && echo "$B/${c//.//}.$e"; done; done; } | sort -u)
  n=$(echo -n "$kerr" | grep -c .)
  echo "round $i kotlin: $n files with errors (log $T/k$i.log)"
  if [ "$n" -gt 0 ]; then for f in $kerr; do echo "${f#$B/}" >> $T/dropped.txt; rm -f "$f"; done; continue; fi
  if grep -q 'error:' $T/k$i.log; then echo "kotlin errors outside build-src (stubs?):"; grep 'error:' $T/k$i.log | head -20; exit 1; fi
  find $B $WT/target/generated-sources/r -name '*.java' > $T/jfiles.txt
  [ -n "$STUBS" ] && find $STUBS -name '*.java' >> $T/jfiles.txt
  javac -nowarn -Xmaxerrs 1000000 -J-Xmx6g -proc:none --release 17 -cp "$T/kout:$CP" -d $T/jout @$T/jfiles.txt > $T/j$i.log 2>&1
  jerr=$(grep -oE "^$B/[^:]+\.java:[0-9]+: error" $T/j$i.log | sed -E "s/:[0-9]+: error$//" | sort -u)
  n=$(echo -n "$jerr" | grep -c .)
  echo "round $i java: $n files with errors (log $T/j$i.log)"
  if [ "$n" -gt 0 ]; then for f in $jerr; do echo "${f#$B/}" >> $T/dropped.txt; rm -f "$f"; done; continue; fi
  if grep -q 'error' $T/j$i.log; then echo "java errors outside build-src (stubs?):"; grep error $T/j$i.log | head -20; exit 1; fi
  echo "GREEN after $i rounds; dropped: $(wc -l < $T/dropped.txt) files (list: $T/dropped.txt)"; exit 0
done
