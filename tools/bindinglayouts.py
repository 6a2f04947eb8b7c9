#!/usr/bin/env python3
# Writes res/layout/NAME.xml for each view-binding layout in layouts.tsv, from its bound ids and types.
import csv, re, os, sys
WT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
DB = WT + '/src/main/java/com/android/email/databinding'
OUT = WT + '/src/main/res/layout'
TSV = next(p for p in (os.path.join(WT, '..', 'shared', 'data', 'layouts.tsv'), os.path.join(WT, '..', '..', 'shared', 'data', 'layouts.tsv')) if os.path.exists(p))
rows = list(csv.reader(open(TSV), delimiter='\t'))[1:]
cls2layout = {}
for r in rows:
    for c in r[2].split(','):
        if c and c != '-': cls2layout[c] = r[0]
SCROLL = {'ScrollView', 'NestedScrollView', 'HorizontalScrollView'}
WIDGET = set('TextView Button ImageView ImageButton EditText CheckBox CheckedTextView RadioButton RadioGroup Spinner ListView GridView GridLayout LinearLayout RelativeLayout FrameLayout ScrollView HorizontalScrollView ProgressBar SeekBar Switch ToggleButton TableLayout TableRow ViewFlipper ViewAnimator ViewSwitcher AutoCompleteTextView MultiAutoCompleteTextView SearchView ExpandableListView RatingBar Chronometer Toolbar TextClock AbsListView AdapterView CompoundButton ViewStub NumberPicker DatePicker TimePicker CalendarView VideoView Space TabHost TabWidget QuickContactBadge'.split())
VIEW = set('View ViewGroup ViewStub SurfaceView TextureView'.split())
out_skipped = []
def fqn(simple, imports):
    if simple in imports:
        f = imports[simple]
        return simple if re.match(r'android\.(widget|view|webkit)\.\w+$', f) else f
    if simple in ('View', 'SurfaceView', 'TextureView', 'ViewGroup'): return simple if simple != 'ViewGroup' else 'FrameLayout'
    if simple in WIDGET: return simple
    if simple == 'WebView': return 'WebView'
    return None
written = []
only = set(sys.argv[1:])
for r in rows:
    layout, incR, classes, kind, root, n, ctx, ids = r[:8]
    if kind != 'full': continue
    cls = classes.split(',')[0]
    if only and cls not in only: continue
    src = open(f'{DB}/{cls}.java').read()
    imports = {m.group(2): m.group(1) + m.group(2) for m in re.finditer(r'^import ([\w.]+\.)(\w+);', src, re.M)}
    merge = root == 'android.view.View'
    rootsimple = root.split('.')[-1]
    roottag = 'merge' if merge else (rootsimple if root.startswith('android.widget.') else root)
    children = []; rootid = None
    for tok in ids.split():
        m = re.match(r'(\w+)\((\??)(\w+)\)', tok)
        idn, inc, typ = m.groups()
        aid = ('android.R.id.' + idn) in src and ('R.id.' + idn) not in src.replace('android.R.id.' + idn, '')
        ref = ('@android:id/' if aid else '@+id/') + idn
        camel = re.sub(r'_(\w)', lambda x: x.group(1).upper(), idn)
        if re.search(r'\b%s\s*=\s*\(\w+\)\s*rootView\s*;' % camel, src) and not merge:
            rootid = ref; continue
        if inc:
            children.append(f'<include android:id="{ref}" layout="@layout/{cls2layout[typ]}" />')
            continue
        t = fqn(typ, imports)
        if t is None: t = typ
        if t == 'WebView' or t == 'android.webkit.WebView': t = 'WebView'
        children.append(f'<{t} android:id="{ref}" android:layout_width="wrap_content" android:layout_height="wrap_content" />')
    ns = 'xmlns:android="http://schemas.android.com/apk/res/android"'
    size = '' if merge else ' android:layout_width="match_parent" android:layout_height="wrap_content"'
    if rootid: size = f' android:id="{rootid}"' + size
    if rootsimple in SCROLL and children:
        children = ['<LinearLayout android:layout_width="match_parent" android:layout_height="wrap_content" android:orientation="vertical">'] + ['    ' + c for c in children] + ['</LinearLayout>']
    if rootsimple == 'LinearLayout' and not merge: size += ' android:orientation="vertical"'
    body = ''.join('\n    ' + c for c in children)
    if children:
        xml = f'<?xml version="1.0" encoding="utf-8"?>\n<{roottag} {ns}{size}>{body}\n</{roottag}>\n'
    else:
        xml = f'<?xml version="1.0" encoding="utf-8"?>\n<{roottag} {ns}{size} />\n'
    open(f'{OUT}/{layout}.xml', 'w').write(xml)
    written.append(layout)
print(len(written), 'written')
