#!/usr/bin/env python3
"""usage: bulk.py WORKTREE DROPPED_LIST
After allin.sh ran to GREEN, rewrites WORKTREE/build-excludes.txt: lines outside com/android/email(common) stay;
inside, the permanent lines (R copies, *_Impl, empty bindings) stay and every dropped file that was excluded before
is listed; a folder whose every source file (recursively) is excluded becomes 'folder/**'."""
import os, re, sys
wt, dropped = sys.argv[1], sys.argv[2]
src = os.path.join(wt, 'src/main/java')
lines = [l.strip() for l in open(os.path.join(wt, 'build-excludes.txt')) if l.strip()]
prog = re.compile(r'^(com/android/(email(common)?/|exchange/(eas/EasOperation|eas/EasLoadAttachment|adapter/ItemOperationsParser)\.java)|com/oplus/questionnaire/)')
def empty(l):
    p = os.path.join(src, l)
    return '/databinding/' in l and os.path.isfile(p) and sum(1 for x in open(p) if x.strip()) < 8
keep = [l for l in lines if not prog.match(l) or re.search(r'R\.java|_Impl\.java', l) or empty(l)]
drop = set(l.strip() for l in open(dropped) if l.strip() and prog.match(l.strip()))
def allfiles(d):
    out = []
    for dd, _, fs in os.walk(os.path.join(src, d)):
        out += [os.path.relpath(os.path.join(dd, f), src) for f in fs if f.endswith(('.java', '.kt'))]
    return out
def excluded_before(f):
    return any(f == o or (o.endswith('/**') and f.startswith(o[:-2])) for o in lines)
def excluded(f):
    if f in drop: return True
    for k in keep:
        if k.endswith('/**') and f.startswith(k[:-2]): return True
        if k == f: return True
    return False
dirs = sorted(set(os.path.dirname(f) for f in drop))
result = set(keep); covered = set()
for d in sorted(set(dirs), key=len):
    if any(d.startswith(c + '/') or d == c for c in covered): continue
    # climb to the highest ancestor whose files are all excluded
    best = None; cur = d
    while prog.match(cur + '/') and cur.count('/') >= 3:
        fs = allfiles(cur)
        if fs and all(excluded(f) for f in fs): best = cur; cur = os.path.dirname(cur)
        else: break
    if best: covered.add(best); result.add(best + '/**')
for f in drop:
    if not any(f.startswith(c + '/') for c in covered): result.add(f)
result = [r for r in result if not (r.endswith('/**') is False and any(r.startswith(c + '/') for c in covered) and prog.match(r) and not re.search(r'R\.java|_Impl\.java', r))]
# a file built now stays built (the run may be older than the tree)
result = [r for r in set(result) if r.endswith('/**') or excluded_before(r)]
open(os.path.join(wt, 'build-excludes.txt'), 'w').write('\n'.join(sorted(set(result))) + '\n')
print(len(lines), '->', len(set(result)), 'lines')
