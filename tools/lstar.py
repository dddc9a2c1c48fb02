#!/usr/bin/env python3
"""Build step after aapt: androidx.core reads R.styleable.ColorStateListItem_android_lStar (API 31's android:lStar),
which aapt v1 can't link against API 29's framework-res. Put the attribute back into that styleable of every R.java,
in attribute-id order, so the AndroidX code finds its field and the runtime (SDK 35) reads the value.
Usage: lstar.py <generated R source dir>"""
import os, re, sys
LSTAR = 0x01010647
for root, _, files in os.walk(sys.argv[1]):
    if 'R.java' not in files:
        continue
    path = os.path.join(root, 'R.java')
    src = open(path).read()
    m = re.search(r'public static final int\[\] ColorStateListItem = \{([^}]*)\};', src)
    if not m or 'ColorStateListItem_android_lStar' in src:
        continue
    ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(1))]
    at = sum(1 for i in ids if i < LSTAR)
    ids.insert(at, LSTAR)
    src = src[:m.start(1)] + '\n            ' + ', '.join('0x%08x' % i for i in ids) + '\n        ' + src[m.end(1):]
    def shift(f):
        n = int(f.group(2))
        return f.group(1) + str(n + 1 if n >= at else n) + ';'
    src = re.sub(r'(public static final int ColorStateListItem_\w+ = )(\d+);', shift, src)
    src = src.replace('public static final int ColorStateListItem_alpha',
                      'public static final int ColorStateListItem_android_lStar = %d;\n        public static final int ColorStateListItem_alpha' % at, 1)
    open(path, 'w').write(src)
