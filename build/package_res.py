#!/usr/bin/env python3
"""Packages src/main/res with aapt (v1) into target/resources.ap_.

Every resource keeps the id that the given R.java names for it: the res tree is copied to
target/res with a values/public.xml that pins each defined name to its R.java number (and declares
the ids that layouts only create with @+id). A resource that R.java doesn't name is refused.
Usage: package_res.py <framework-res.apk>
"""
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
R_JAVA = os.path.join(ROOT, 'src/main/java/com/quaviro/fangarden/two_pm/R.java')
RES = os.path.join(ROOT, 'src/main/res')
OUT = os.path.join(ROOT, 'target/res')
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'array': 'array',
              'string-array': 'array', 'integer-array': 'array', 'bool': 'bool', 'integer': 'integer',
              'attr': 'attr', 'plurals': 'plurals', 'drawable': 'drawable'}


def read_r():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.search(r'class (\w+)\s*\{', line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+)\s*;', line)
        if m and kind != 'styleable':
            ids[(kind, m.group(1))] = m.group(2)
    return ids


def defined():
    names, plus_ids = set(), set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split('-')[0]
        for f in sorted(os.listdir(os.path.join(RES, folder))):
            path = os.path.join(RES, folder, f)
            if f.endswith('.xml'):
                text = open(path, encoding='utf-8').read()
                plus_ids.update(re.findall(r'@\+id/(\w+)', text))
            if kind != 'values':
                names.add((kind, f.split('.')[0]))
                continue
            for el in ET.parse(path).getroot():
                tag = el.tag
                if tag == 'item':
                    names.add((el.get('type'), el.get('name')))
                elif tag == 'declare-styleable':
                    names.update(('attr', a.get('name')) for a in el if a.tag == 'attr')
                elif tag in VALUE_TAGS:
                    names.add((VALUE_TAGS[tag], el.get('name')))
    names.update(('id', n) for n in plus_ids)
    return names, plus_ids


def main():
    framework = sys.argv[1]
    r_ids = read_r()
    names, plus_ids = defined()
    unknown = sorted(n for n in names if n not in r_ids)
    if unknown:
        sys.exit('resources that R.java does not name: %s' % unknown)
    shutil.rmtree(OUT, ignore_errors=True)
    shutil.copytree(RES, OUT)
    os.makedirs(os.path.join(OUT, 'values'), exist_ok=True)
    with open(os.path.join(OUT, 'values', 'public.xml'), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for kind, name in sorted(names):
            if kind == 'id' and name in plus_ids:
                out.write('  <item type="id" name="%s"/>\n' % name)
            out.write('  <public type="%s" name="%s" id="%s"/>\n' % (kind, name, r_ids[(kind, name)]))
        out.write('</resources>\n')
    cmd = ['aapt', 'package', '-f', '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'), '-S', OUT,
           '-I', framework, '-F', os.path.join(ROOT, 'target/resources.ap_')]
    assets = os.path.join(ROOT, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    subprocess.run(cmd, check=True)


if __name__ == '__main__':
    main()
