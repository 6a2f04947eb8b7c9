#!/usr/bin/env python3
"""Placeholder values/art for every R.<type>.<name> the code names (tools/resgen.py [--check]).

Scans src/main/java (all of it), the manifest and the non-values res files; defines what neither the AARs
(target/aar-res, from `mvn generate-sources`) nor another values file defines. Names the committed R classes hold
are pinned in values/public.xml at their committed ids. Hand-written resources live in other values files
(strings.xml, styles.xml, attrs.xml, arrays.xml, ...): this script skips every name they define.
"""
import os, re, sys, glob, zlib, struct, hashlib, collections

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
JAVA = os.path.join(ROOT, 'src/main/java')
RES = os.path.join(ROOT, 'src/main/res')
AAR = os.path.join(ROOT, 'target/aar-res')
GEN_VALUES = 'gen_values.xml'          # the one values file this script writes
GEN_MARK = '<!-- tools/resgen.py -->'  # first line of each art file it writes
VALUE_TYPES = {'string', 'plurals', 'dimen', 'color', 'integer', 'bool', 'fraction', 'array', 'attr', 'styleable',
               'style', 'id'}
ART_TYPES = {'drawable', 'mipmap', 'anim', 'animator', 'interpolator'}
FRAMEWORK_R = ('android.R', 'android.amazon.R', 'miui.R', 'com.lge.cappuccino_ext.R', 'android.miui.R')
COMMITTED_R = ['com/android/email/R.java', 'com/garberex/appcompat/R.java', 'com/support/bottomnavigation/R.java',
               'com/coloros/speechassist/widget/R.java']
# type byte of each type: the committed R classes give most; the rest keep clear of 0x7f01 (aapt v1: attr or empty)
TYPE_IDS = {'animator': 0x02, 'array': 0x03, 'attr': 0x04, 'bool': 0x05, 'color': 0x06, 'dimen': 0x07,
            'drawable': 0x08, 'id': 0x09, 'integer': 0x0a, 'interpolator': 0x0b, 'layout': 0x0c, 'anim': 0x0d,
            'menu': 0x0e, 'mipmap': 0x0f, 'navigation': 0x10, 'plurals': 0x11, 'raw': 0x12, 'string': 0x13,
            'style': 0x14, 'fraction': 0x15, 'xml': 0x16}

# literal ids in code that the program's table lets keep their value (values/literal_ids.xml defines them)
LITERAL_PINS = [('dimen', 'dialog_pannel_horizontal_margin', 0x7f0703e3),
                ('dimen', 'coui_popup_list_window_divider_height', 0x7f070541),
                ('dimen', 'coui_popup_list_window_divider_spacing', 0x7f070543),
                ('style', 'coui_popup_list_window_item_title', 0x7f1407d3), ('id', 'choice_item_icon', 0x7f090070)]

REF = re.compile(r'(?<![\w$])((?:[A-Za-z_]\w*\.)*)R\.(\w+)\.(\w+)')


def code_refs():
    refs = collections.defaultdict(lambda: collections.defaultdict(list))   # type -> name -> [(file, text)]
    for dp, _, fs in os.walk(JAVA):
        for f in fs:
            if not f.endswith(('.java', '.kt')):
                continue
            p = os.path.join(dp, f)
            rel = os.path.relpath(p, JAVA)
            if rel in COMMITTED_R or re.search(r'/R(\.\d+)?\.java$', '/' + rel):
                continue
            src = open(p, encoding='utf-8', errors='replace').read()
            android_r = re.search(r'^import\s+android\.R\s*;?\s*$', src, re.M)
            for m in REF.finditer(src):
                q, t, n = m.group(1).rstrip('.'), m.group(2), m.group(3)
                if (q + '.R') in FRAMEWORK_R or (not q and android_r):
                    continue
                if t == 'NavIds':
                    t = 'id'
                line_start = src.rfind('\n', 0, m.start()) + 1
                line_end = src.find('\n', m.end())
                refs[t][n].append((rel, src[line_start:line_end], src, m.start()))
    return refs


def xml_refs(paths):
    refs = collections.defaultdict(set)
    for p in paths:
        s = open(p, encoding='utf-8', errors='replace').read()
        for t, n in re.findall(r'@\+?(\w+)/([\w.]+)', s):
            if t in ('android', 'null'):
                continue
            refs[t].add(n)
        for n in re.findall(r'\?attr/(\w+)', s) + re.findall(r'\?(?!android:)(\w+)"', s):
            refs['attr'].add(n)
    return refs


def defined(res_dirs, skip_file=None):
    names = collections.defaultdict(set)
    for rd in res_dirs:
        if not os.path.isdir(rd):
            continue
        for d in os.listdir(rd):
            t = d.split('-')[0]
            p = os.path.join(rd, d)
            if not os.path.isdir(p):
                continue
            for x in os.listdir(p):
                fp = os.path.join(p, x)
                if t == 'values':
                    if os.path.basename(fp) in (skip_file, 'public.xml'):
                        continue
                    s = open(fp, encoding='utf-8', errors='replace').read()
                    for m in re.finditer(r'<(\w[\w-]*)\s([^>]*?)name="([^"]+)"', s):
                        tag, attrs, n = m.groups()
                        if tag == 'item':
                            tm = re.search(r'type="(\w+)"', m.group(0) + s[m.end():s.find('>', m.end())])
                            if tm:
                                names[tm.group(1)].add(n)
                        elif tag in ('string-array', 'integer-array'):
                            names['array'].add(n)
                        elif tag == 'declare-styleable':
                            names['styleable'].add(n)
                        elif tag in ('public', 'enum', 'flag', 'skip', 'eat-comment'):
                            continue
                        elif tag == 'attr' and n.startswith('android:'):
                            continue
                        else:
                            names[tag].add(n)
                else:
                    if fp.endswith('.xml') and open(fp, encoding='utf-8', errors='replace').readline().strip() == GEN_MARK:
                        if skip_file:
                            continue
                    names[t].add(x.split('.')[0])
                    if x.endswith('.xml'):
                        for i in re.findall(r'@\+id/(\w+)', open(fp, encoding='utf-8', errors='replace').read()):
                            names['id'].add(i)
    return names


def norm(n):
    return n.replace('.', '_')


def committed_ids():
    out = []
    for rel in COMMITTED_R:
        p = os.path.join(JAVA, rel)
        if not os.path.exists(p):
            continue
        cur = None
        for line in open(p, encoding='utf-8').read().splitlines():
            m = re.search(r'\bclass\s+(\w+)\s*\{', line)
            if m and m.group(1) != 'R':
                cur = m.group(1)
                continue
            m = re.search(r'\bint\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
            if m and cur and cur != 'styleable':
                out.append((cur, m.group(1), int(m.group(2), 0)))
    return out


def committed_styleables():
    """styleable name -> attrs in index order, from the committed R classes: the int[] arrays (attr ids named
    through the committed attr ids) and the X_attr indexes; without an array, index 0 starts a group."""
    idmap = {rid: n for t, n, rid in committed_ids() if t == 'attr'}
    for l in open('/work/shared/data/attrs_recovered.tsv').read().split('\n')[1:]:
        if l:
            n, v = l.split('\t'); idmap[int(v, 16)] = n
    out = {}
    for rel in COMMITTED_R:
        p = os.path.join(JAVA, rel)
        if not os.path.exists(p):
            continue
        src = open(p, encoding='utf-8').read()
        k = src.find('class styleable')
        if k < 0:
            continue
        body = src[k:]
        arrays = {}
        for n, vals in re.findall(r'int\[\]\s+(\w+)\s*=\s*(?:new int\[\]\s*)?\{([^}]*)\}', body):
            ids = [int(v, 0) for v in re.findall(r'0x[0-9a-fA-F]+|\d+', vals)]
            arrays[n] = [idmap.get(v) for v in ids]
        group = None
        for n, v in re.findall(r'\bint\s+(\w+)\s*=\s*(\d+)\s*;', body):
            owner = next((a for a in sorted(arrays, key=len, reverse=True) if n.startswith(a + '_')), None)
            if owner is None:
                if int(v) == 0 or group is None:
                    group = []
                    arrays['?%d' % len(arrays)] = group
                group.append(n)
                continue
            lst = arrays[owner]
            while len(lst) <= int(v):
                lst.append(None)
            lst[int(v)] = n[len(owner) + 1:]
        for a, lst in arrays.items():
            if a.startswith('?'):
                names = lst
                pre = os.path.commonprefix(names) if len(names) > 1 else names[0].rsplit('_', 1)[0] + '_'
                pre = pre[:pre.rfind('_')]
                out[pre] = [x[len(pre) + 1:] for x in names]
            else:
                out[a] = [x for x in lst if x]
    return out


def hue(name, light=None):
    h = hashlib.md5(name.encode()).digest()
    r, g, b = h[0], h[1], h[2]
    if light is True:
        r, g, b = 160 + r % 96, 160 + g % 96, 160 + b % 96
    elif light is False:
        r, g, b = r % 96, g % 96, b % 96
    else:
        r, g, b = 40 + r % 176, 40 + g % 176, 40 + b % 176
    return r, g, b


def color_of(name):
    n = name.lower()
    if re.search(r'text|font|title|label|icon|hint|summary', n):
        light = False
    elif re.search(r'(^|_)(bg|background|window|panel|card|surface)', n):
        light = True
    else:
        light = None
    return '#FF%02X%02X%02X' % hue(name, light)


def words(name):
    s = re.sub(r'([a-z0-9])([A-Z])', r'\1 \2', name).replace('_', ' ').strip()
    s = re.sub(r'\s+', ' ', s)
    return (s[:1].upper() + s[1:]) if s else name


def xml_text(s):
    s = s.replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;')
    s = s.replace("'", "\\'").replace('"', '\\"')
    if s[:1] in '@?':
        s = '\\' + s
    return s


def split_args(s, i):
    """s[i] == '(' : return (list of top-level args, index after ')')."""
    depth, args, cur, j, q = 0, [], [], i, None
    while j < len(s):
        c = s[j]
        if q:
            cur.append(c)
            if c == '\\':
                cur.append(s[j + 1]); j += 2; continue
            if c == q:
                q = None
        elif c in '"\'':
            q = c; cur.append(c)
        elif c in '([{':
            depth += 1
            if depth > 1:
                cur.append(c)
        elif c in ')]}':
            depth -= 1
            if depth == 0:
                args.append(''.join(cur).strip())
                return args, j + 1
            cur.append(c)
        elif c == ',' and depth == 1:
            args.append(''.join(cur).strip()); cur = []
        else:
            cur.append(c)
        j += 1
    return args, j


def format_args(uses):
    """How many format arguments the callers pass with a string (getString(R.string.x, a, b) and
    String.format(getString(R.string.x), a, b)), and whether they look numeric."""
    best = []
    for rel, line, src, pos in uses:
        k = pos - 1
        while k > 0 and src[k] in ' \t\n':
            k -= 1
        if src[k] != '(':
            continue
        call = re.search(r'(\w+)\s*$', src[max(0, k - 60):k])
        if not call:
            continue
        fn = call.group(1)
        args, end = split_args(src, k)
        extra = []
        if re.fullmatch(r'get(String|Text|QuantityString)\w*|stringResource|getStr|string', fn):
            extra = args[1:] if 'Quantity' not in fn else args[2:]
            if fn.startswith('get') and fn[3:].startswith(('String', 'Text')) and args and 'R.' not in args[0]:
                extra = args[2:] if len(args) > 1 and ('R.string.' in args[1] or 'R.plurals.' in args[1]) else []
            if not extra:
                # String.format(getString(id), a, b) / getString(id).format(a, b)
                o = src.rfind('format(', max(0, k - 200), k)
                if o >= 0:
                    fargs, fend = split_args(src, o + 6)
                    if fend > end:
                        i = next((i for i, a in enumerate(fargs) if 'R.string.' in a or 'R.plurals.' in a), None)
                        if i is not None:
                            extra = fargs[i + 1:]
                if not extra and src[end:end + 8] == '.format(':
                    extra = split_args(src, end + 7)[0]
        if len(extra) > len(best):
            best = extra
    return best


def placeholders(args):
    out = []
    for i, a in enumerate(args):
        num = re.fullmatch(r'-?\d+L?|[\w.]+\.(size|length|count)(\(\))?|\w*([Cc]ount|[Nn]um|[Ss]ize)', a)
        out.append('%%%d$%s' % (i + 1, 'd' if num else 's'))
    return ' '.join(out)


def dimen_of(name):
    n = name.lower()
    if re.search(r'text_?size|font|textsize|_text$|_sp$', n):
        return '14sp'
    if re.search(r'stroke|divider|line_(width|height)|border', n):
        return '1dp'
    if re.search(r'radius|corner', n):
        return '4dp'
    if re.search(r'elevation|shadow', n):
        return '2dp'
    if re.search(r'(icon|avatar|image|photo).*(size|width|height)|(size|width|height).*(icon|avatar)', n):
        return '24dp'
    if re.search(r'height|width|size', n):
        return '48dp'
    if re.search(r'margin|padding|gap|space|offset|inset', n):
        return '8dp'
    return '8dp'


def integer_of(name):
    n = name.lower()
    if re.search(r'duration|delay|time|anim', n):
        return '300'
    if re.search(r'max|limit|count|num|length|size', n):
        return '100'
    if re.search(r'min', n):
        return '1'
    return '1'


def bool_of(name):
    n = name.lower()
    return 'false' if re.search(r'tablet|large|land|rtl|debug|disable|hide|is_', n) else 'true'


def style_parent(name, dotted):
    n = name.lower()
    if 'textappearance' in n or 'text_appearance' in n:
        return 'TextAppearance.AppCompat'
    if 'theme' in n:
        if 'dialog' in n:
            return 'Theme.AppCompat.Light.Dialog'
        if re.search(r'dark|black', n):
            return 'Theme.AppCompat.NoActionBar'
        return 'UnifiedEmailTheme'
    if 'dialog' in n and 'animation' not in n:
        return 'Theme.AppCompat.Light.Dialog.Alert'
    return ''


def png(path, rgb, size=48):
    r, g, b = rgb
    raw = b''
    c = (size - 1) / 2.0
    for y in range(size):
        row = b'\x00'
        for x in range(size):
            inside = (x - c) ** 2 + (y - c) ** 2 <= (size / 2.0) ** 2
            row += bytes((r, g, b, 255 if inside else 0))
        raw += row

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')
    open(path, 'wb').write(data)


CAST_FORMS = {
    'AnimationDrawable': '<animation-list xmlns:android="http://schemas.android.com/apk/res/android" android:oneshot="false">\n'
                         '    <item android:drawable="@android:color/darker_gray" android:duration="200"/>\n'
                         '    <item android:drawable="@android:color/white" android:duration="200"/>\n</animation-list>\n',
    'LayerDrawable': '<layer-list xmlns:android="http://schemas.android.com/apk/res/android">\n'
                     '    <item android:id="@android:id/background"><shape><solid android:color="{c}"/></shape></item>\n'
                     '</layer-list>\n',
    'StateListDrawable': None,  # selector below
    'TransitionDrawable': '<transition xmlns:android="http://schemas.android.com/apk/res/android">\n'
                          '    <item><shape><solid android:color="{c}"/></shape></item>\n'
                          '    <item><shape><solid android:color="{c2}"/></shape></item>\n</transition>\n',
}


def shape(c):
    return ('<shape xmlns:android="http://schemas.android.com/apk/res/android" android:shape="rectangle">\n'
            '    <solid android:color="%s"/>\n    <size android:width="24dp" android:height="24dp"/>\n</shape>\n' % c)


def selector(name):
    c1 = '#FF%02X%02X%02X' % hue(name)
    c2 = '#FF%02X%02X%02X' % hue(name + 'pressed', False)
    c3 = '#FF%02X%02X%02X' % hue(name + 'checked', True)
    return ('<selector xmlns:android="http://schemas.android.com/apk/res/android">\n'
            '    <item android:state_pressed="true"><shape><solid android:color="%s"/><size android:width="24dp" android:height="24dp"/></shape></item>\n'
            '    <item android:state_checked="true"><shape><solid android:color="%s"/><size android:width="24dp" android:height="24dp"/></shape></item>\n'
            '    <item android:state_selected="true"><shape><solid android:color="%s"/><size android:width="24dp" android:height="24dp"/></shape></item>\n'
            '    <item><shape><solid android:color="%s"/><size android:width="24dp" android:height="24dp"/></shape></item>\n'
            '</selector>\n') % (c2, c3, c3, c1)


def art_file(t, name, uses):
    """(relative path, content or None for png)"""
    text = ' '.join(u[1] for u in uses)
    c = '#FF%02X%02X%02X' % hue(name)
    if t in ('drawable', 'mipmap'):
        cast = re.search(r'\((\w*Drawable(?:Compat)?)\)|as\??\s+(\w*Drawable)', text)
        cls = cast and (cast.group(1) or cast.group(2))
        if cls in ('AnimationDrawable', 'LayerDrawable', 'TransitionDrawable'):
            return '%s/%s.xml' % (t, name), CAST_FORMS[cls].replace('{c}', c).replace('{c2}', '#FF%02X%02X%02X' % hue(name + '2'))
        if cls == 'StateListDrawable' or re.search(r'selector|_state|_bg_s$', name):
            return '%s/%s.xml' % (t, name), selector(name)
        if cls == 'GradientDrawable' or not uses:   # only layouts show it: an XML shape
            return '%s/%s.xml' % (t, name), shape(c)
        return '%s/%s.png' % (t, name), None
    if t == 'anim':
        if 'loadLayoutAnimation' in text:
            return 'anim/%s.xml' % name, ('<layoutAnimation xmlns:android="http://schemas.android.com/apk/res/android" '
                                          'android:animation="@android:anim/fade_in"/>\n')
        out = re.search(r'out|exit|hide|dismiss|close|disappear', name)
        return 'anim/%s.xml' % name, ('<alpha xmlns:android="http://schemas.android.com/apk/res/android" '
                                      'android:duration="200" android:fromAlpha="%s" android:toAlpha="%s"/>\n' %
                                      (('1.0', '0.0') if out else ('0.0', '1.0')))
    if t == 'animator':
        out = re.search(r'out|exit|hide|dismiss|close|disappear', name)
        return 'animator/%s.xml' % name, ('<objectAnimator xmlns:android="http://schemas.android.com/apk/res/android" '
                                          'android:duration="200" android:propertyName="alpha" android:valueType="floatType" '
                                          'android:valueFrom="%s" android:valueTo="%s"/>\n' % (('1', '0') if out else ('0', '1')))
    if t == 'interpolator':
        return 'interpolator/%s.xml' % name, '<linearInterpolator xmlns:android="http://schemas.android.com/apk/res/android"/>\n'


def main():
    check = '--check' in sys.argv
    refs = code_refs()
    res_xml = [os.path.join(dp, f) for dp, _, fs in os.walk(RES) for f in fs
               if f.endswith('.xml') and '/values' not in dp]
    res_xml.append(os.path.join(ROOT, 'src/main/AndroidManifest.xml'))
    xrefs = xml_refs(res_xml)
    aar_dirs = sorted(glob.glob(os.path.join(AAR, '*/res')))
    if not aar_dirs:
        sys.exit('run mvn -B -o generate-sources first (target/aar-res)')
    have = defined([RES] + aar_dirs, skip_file=None if check else GEN_VALUES)
    have_norm = {t: {norm(n) for n in ns} for t, ns in have.items()}
    # an id that only an AAR's layout makes (@+id) is no defined symbol for a public pin: declare it here too
    have_norm['id'] = {norm(n) for n in defined([RES], skip_file=None if check else GEN_VALUES).get('id', ())}
    comm = committed_ids()
    want = collections.defaultdict(set)
    for t, ns in refs.items():
        want[t] |= set(ns)
    for t, ns in xrefs.items():
        want[t] |= {norm(n) for n in ns}
    for t, n, _ in comm:
        want[t].add(n)
    attrs_rec = [l.split('\t') for l in open('/work/shared/data/attrs_recovered.tsv').read().split('\n')[1:] if l]
    for n, _ in attrs_rec:
        want['attr'].add(n)
    # declare-styleables: committed R index order, then the attrs code names as X_attr
    styleables = committed_styleables()
    for n in sorted(refs.get('styleable', {}), key=len):
        if n in styleables:
            continue
        owner = next((s for s in sorted(styleables, key=len, reverse=True) if n.startswith(s + '_')), None)
        if owner:
            a = n[len(owner) + 1:]
            if a not in styleables[owner]:
                styleables[owner].append(a)
        elif not any(n2.startswith(n + '_') for n2 in []):
            pref = [n2 for n2 in refs['styleable'] if n2 != n and n2.startswith(n + '_')]
            styleables[n] = [n2[len(n) + 1:] for n2 in sorted(pref)]
    # an X_attr whose X was only found later
    for s in list(styleables):
        for s2 in list(styleables):
            if s2 != s and s2.startswith(s + '_') and not styleables[s2] and s2 in refs.get('styleable', {}):
                pass
    for s, attrs in styleables.items():
        for a in attrs:
            if not a.startswith('android_'):
                want['attr'].add(a)

    missing = collections.defaultdict(list)
    for t in sorted(want):
        if t not in VALUE_TYPES | ART_TYPES or t == 'styleable':
            continue
        for n in sorted(want[t]):
            if n in have_norm.get(t, ()) or (t == 'color' and n in have_norm.get('color', ())):
                continue
            missing[t].append(n)
    miss_sty = [s for s in styleables if s not in have.get('styleable', ())]
    if check:
        bad = 0
        for t in sorted(missing):
            for n in missing[t]:
                print('missing %s/%s' % (t, n)); bad += 1
        for s in miss_sty:
            print('missing styleable/%s' % s); bad += 1
        print('%d missing' % bad)
        sys.exit(1 if bad else 0)

    # ---- values
    L = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- generated by tools/resgen.py: placeholders from names -->',
         '<resources>']
    strings_dotted = {}
    for n in missing.get('string', []):
        args = format_args(refs.get('string', {}).get(n, []))
        v = xml_text(words(n)) + ((' ' + placeholders(args)) if args else '')
        L.append('    <string name="%s"%s>%s</string>' % (n, ' formatted="false"' if args else '', v))
    for n in missing.get('plurals', []):
        args = format_args(refs.get('plurals', {}).get(n, []))
        ph = placeholders(args) if args else '%d'
        L.append('    <plurals name="%s">' % n)
        for q in ('one', 'other'):
            L.append('        <item quantity="%s">%s %s</item>' % (q, ph, xml_text(words(n))))
        L.append('    </plurals>')
    for n in missing.get('dimen', []):
        L.append('    <dimen name="%s">%s</dimen>' % (n, dimen_of(n)))
    for n in missing.get('color', []):
        L.append('    <color name="%s">%s</color>' % (n, color_of(n)))
    for n in missing.get('integer', []):
        L.append('    <integer name="%s">%s</integer>' % (n, integer_of(n)))
    for n in missing.get('bool', []):
        L.append('    <bool name="%s">%s</bool>' % (n, bool_of(n)))
    for n in missing.get('fraction', []):
        L.append('    <fraction name="%s">50%%</fraction>' % n)
    for n in missing.get('array', []):
        text = ' '.join(u[1] for u in refs.get('array', {}).get(n, []))
        idx = [int(i) for i in re.findall(r'\[(\d+)\]', text)] + [0]
        cnt = max(3, max(idx) + 1)
        if re.search(r'getIntArray|IntArray', text):
            L.append('    <integer-array name="%s">%s</integer-array>' % (n, ''.join('<item>%d</item>' % i for i in range(cnt))))
        elif re.search(r'obtainTypedArray', text):
            L.append('    <array name="%s">%s</array>' % (n, ''.join('<item>@android:color/darker_gray</item>' for i in range(cnt))))
        else:
            L.append('    <string-array name="%s">%s</string-array>' % (
                n, ''.join('<item>%s %d</item>' % (xml_text(words(n)), i + 1) for i in range(cnt))))
    for n in missing.get('attr', []):
        fmt = 'color|reference' if re.search(r'(?i)color|tint', n) else \
            'reference|dimension|color|boolean|integer|float|string|enum' if False else 'reference|dimension|color|boolean|integer|float|string'
        L.append('    <attr name="%s" format="%s"/>' % (n, fmt))
    all_attrs = set(have.get('attr', ())) | set(want['attr'])
    for s in miss_sty:
        L.append('    <declare-styleable name="%s">' % s)
        for a in styleables[s]:
            if a.startswith('android_'):
                L.append('        <attr name="android:%s"/>' % a[len('android_'):])
            else:
                L.append('        <attr name="%s"/>' % a)
        L.append('    </declare-styleable>')
    real = {norm(n): n for n in have.get('style', ())}
    for n in sorted(missing.get('style', []), key=len):
        parts = n.split('_')
        p = next(('_'.join(parts[:i]) for i in range(len(parts) - 1, 0, -1) if '_'.join(parts[:i]) in real), None)
        real[n] = real[p] + '.' + n[len(p) + 1:] if p else n
        if p:   # A.B: an implicit child of the style A
            L.append('    <style name="%s"/>' % real[n])
        else:
            L.append('    <style name="%s" parent="%s"/>' % (n, style_parent(n, False)))
    for n in missing.get('id', []):
        L.append('    <item type="id" name="%s"/>' % n)
    L.append('</resources>')
    open(os.path.join(RES, 'values', GEN_VALUES), 'w').write('\n'.join(L) + '\n')

    # ---- art
    for dp, _, fs in os.walk(RES):
        for f in fs:
            p = os.path.join(dp, f)
            if f.endswith('.png') and '/gen-' in p:
                os.remove(p)
    n_art = 0
    for t in sorted(ART_TYPES):
        for n in missing.get(t, []):
            path, content = art_file(t, n, refs.get(t, {}).get(n, []))
            full = os.path.join(RES, path)
            os.makedirs(os.path.dirname(full), exist_ok=True)
            if content is None:
                png(full, hue(n))
            else:
                open(full, 'w').write('<?xml version="1.0" encoding="utf-8"?>\n' + content)
            n_art += 1

    # ---- public.xml: committed ids, one pin per type, recovered attrs
    have2 = defined([RES] + aar_dirs)
    have2_norm = {t: {norm(n): n for n in ns} for t, ns in have2.items()}
    pub, seen = {}, {}
    for t, n, rid in comm:
        real = have2_norm.get(t, {}).get(n)
        if real is None:
            print('not defined, not pinned: %s/%s' % (t, n), file=sys.stderr); continue
        if (rid >> 16) & 0xff != TYPE_IDS.get(t):
            print('type byte differs, not pinned: %s/%s 0x%08x' % (t, n, rid), file=sys.stderr); continue
        if rid in seen and seen[rid] != (t, real):
            print('id 0x%08x twice: %s and %s/%s' % (rid, seen[rid], t, real), file=sys.stderr); continue
        seen[rid] = (t, real)
        pub[(t, real)] = rid
    for t, n, rid in LITERAL_PINS:
        if rid in seen:
            print('literal id 0x%08x taken by %s' % (rid, seen[rid]), file=sys.stderr); continue
        seen[rid] = (t, n)
        pub[(t, n)] = rid
    # values/attrs.xml: styleables read by literal index; their attrs get ids in declaration order
    rid = 0x7f040a00
    for n in re.findall(r'<attr name="(\w+)"', open(os.path.join(RES, 'values', 'attrs.xml')).read()):
        while rid in seen:
            rid += 1
        seen[rid] = ('attr', n)
        pub[('attr', n)] = rid
    for n, v in attrs_rec:
        rid = int(v, 16)
        if rid in seen and seen[rid] != ('attr', n):
            print('attr id 0x%08x twice' % rid, file=sys.stderr); continue
        seen[rid] = ('attr', n)
        pub[('attr', n)] = rid
    pinned_types = {t for t, _ in pub}
    for t, tid in sorted(TYPE_IDS.items(), key=lambda x: x[1]):
        if t in pinned_types:
            continue
        cands = sorted(have2.get(t, ()))
        if not cands:
            print('type %s has no app resource to pin' % t, file=sys.stderr); continue
        used = {rid & 0xffff for (tt, _), rid in pub.items() if tt == t}
        pub[(t, cands[0])] = 0x7f000000 | (tid << 16)
    P = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- generated by tools/resgen.py: the committed R ids; do not edit -->',
         '<resources>']
    for (t, n), rid in sorted(pub.items(), key=lambda x: x[1]):
        P.append('    <public type="%s" name="%s" id="0x%08x"/>' % (t, n, rid))
    P.append('</resources>')
    open(os.path.join(RES, 'values', 'public.xml'), 'w').write('\n'.join(P) + '\n')
    print('values: %s; art files %d; public %d' % (
        ', '.join('%s %d' % (t, len(v)) for t, v in sorted(missing.items())), n_art, len(pub)), file=sys.stderr)


main()
