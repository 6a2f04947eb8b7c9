#!/usr/bin/env bash
# usage: tools/allin.sh WORKTREE [ROUNDS]
# "All in": syncs target/build-src with EVERY file of com/android/email/** and com/android/emailcommon/** in, and the
# EAS files of the start (EasOperation, EasLoadAttachment, ItemOperationsParser) and com/oplus/questionnaire (only the
# committed R copies, *_Impl DAO copies and the empty committed bindings stay out, plus what build-excludes.txt lists
# elsewhere), through the pom's build.excludes property (build-excludes.txt stays as it is), then runs
# tools/iterate.sh for ROUNDS rounds (default 3).
# Read: target/iterate/k1.log = the true Kotlin errors of every Kotlin file (one pass, no cascades);
#       the first target/iterate/j*.log = Java errors (cascades from Kotlin files dropped in earlier rounds included).
# tools/knot.py counts the errors of the files the program's start reaches; tools/bulk.py, after a run to GREEN,
# takes the files that compile out of build-excludes.txt.
set -u
WT=$(cd "${1:-.}" && pwd); R=${2:-3}
cd $WT; mkdir -p target
{ grep -vE "^(com/android/(email(common)?/|exchange/(eas/EasOperation|eas/EasLoadAttachment|adapter/ItemOperationsParser)\.java)|com/oplus/questionnaire/)" build-excludes.txt; grep -E "^(com/android/(email(common)?/|exchange/(eas/EasOperation|eas/EasLoadAttachment|adapter/ItemOperationsParser)\.java)|com/oplus/questionnaire/)" build-excludes.txt | grep -E "R\.java|_Impl\.java"
  for f in $(grep -E "^com/android/email/databinding/.*\.java$" build-excludes.txt); do   # empty committed bindings stay out
    [ -f src/main/java/$f ] && [ $(grep -c . src/main/java/$f) -lt 8 ] && echo $f; done; } | sort > target/allin-excludes.txt
MAVEN_OPTS= mvn -B -o -q generate-sources -Dbuild.excludes=$WT/target/allin-excludes.txt > target/allin-gen.log 2>&1 \
  || { echo "generate-sources failed: target/allin-gen.log"; exit 1; }
tools/iterate.sh $WT $R
