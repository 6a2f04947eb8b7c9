#!/usr/bin/env python3
"""usage: knot.py WORKTREE [--errors LOG...] [--why FILE]
Lists the files the program's start reaches (closure of references from EmailApplication and the manifest's
components over src/main/java, by imports and same-package names). With --errors, counts per folder the errors of
those files only (the errors that block the start), from iterate/allin logs."""
import os, re, sys
wt = sys.argv[1]; src = os.path.join(wt, 'src/main/java')
logs = sys.argv[sys.argv.index('--errors') + 1:] if '--errors' in sys.argv else []
files = {}; bypkg = {}
for d, _, fs in os.walk(src):
    for f in fs:
        if f.endswith(('.java', '.kt')) and f.count('.') == 1:
            p = os.path.join(d, f); rel = os.path.relpath(p, src)
            pkg = os.path.dirname(rel).replace('/', '.'); name = f.rsplit('.', 1)[0]
            files[pkg + '.' + name] = rel; bypkg.setdefault(pkg, []).append((name, rel))
text = {}
def read(rel):
    if rel not in text:
        text[rel] = open(os.path.join(src, rel), encoding='utf-8', errors='replace').read()
    return text[rel]
tok = re.compile(r'\b[A-Z][A-Za-z0-9_]*\b')
def deps(rel):
    s = read(rel); out = set()
    pkg = os.path.dirname(rel).replace('/', '.')
    for m in re.finditer(r'^import\s+(?:static\s+)?([\w.]+)(\.\*)?', s, re.M):
        q = m.group(1)
        if m.group(2):
            for n, r in bypkg.get(q, []):
                if re.search(r'\b' + n + r'\b', s): out.add(r)
            continue
        parts = q.split('.')
        for i in range(len(parts), 1, -1):
            if '.'.join(parts[:i]) in files: out.add(files['.'.join(parts[:i])]); break
        else:
            p2 = '.'.join(parts[:-1])
            for n, r in bypkg.get(p2, []):
                if r.endswith('.kt') and re.search(r'\b(fun|val|var)\s+(<[^>]*>\s*)?([\w.<>?]+\.)?' + re.escape(parts[-1]) + r'\b', read(r)):
                    out.add(r)
    body = re.sub(r'/\*.*?\*/|//[^\n]*|"(?:\\.|[^"\\\n])*"', ' ', s, flags=re.S)
    names = set(tok.findall(body))
    imported = set(re.findall(r'^import\s+[\w.]+\.(\w+)\s*;?\s*$', s, re.M))
    for n, r in bypkg.get(pkg, []):
        if n in names and n not in imported: out.add(r)
    for n, r in bypkg.get(pkg, []):  # same-package top-level Kotlin functions
        pass
    return out
man = open(os.path.join(wt, 'src/main/AndroidManifest.xml')).read()
roots = set(re.findall(r'android:name="(com\.android\.email[\w.]*)"', man))
seen = set(); parent = {}; todo = [files[r] for r in roots if r in files]
from collections import deque
todo = deque(todo); seen.update(todo)
while todo:
    r = todo.popleft()
    for d in deps(r) - seen:
        seen.add(d); parent[d] = r; todo.append(d)
if '--why' in sys.argv:
    r = sys.argv[sys.argv.index('--why') + 1]
    while r: print(r); r = parent.get(r)
    sys.exit()
if not logs:
    for r in sorted(seen): print(r)
    sys.exit()
cnt = {}; per = {}
for lg in logs:
    for line in open(lg, errors='replace'):
        m = re.match(r'^(?:e: )?(?:file://)?\S*?/target/build-src/(\S+?\.(?:kt|java)):\d+.*error', line)
        if m and m.group(1) in seen:
            per[m.group(1)] = per.get(m.group(1), 0) + 1
for r, n in per.items():
    d = os.path.dirname(r); cnt[d] = cnt.get(d, 0) + n
print(len(seen), 'files reached from the start;', sum(per.values()), 'errors in', len(per), 'of them')
for d, n in sorted(cnt.items(), key=lambda x: -x[1]): print(n, d)
