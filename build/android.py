#!/usr/bin/env python3
"""Android step of the Maven build (generate-sources).

Unpacks the AARs listed by dependency:build-classpath, puts their classes in target/classes
(test-only AARs: target/test-classes), patches their res/ for Debian's aapt (API 29), runs aapt,
writes one R class per library package, Robolectric's test_config.properties, and a linked copy of
src/main/java without the excluded files (target/main-src: kotlin-maven-plugin cannot exclude).
usage: android.py BASEDIR APP_PACKAGE EXTRA_PACKAGES(a:b:c) EXCLUDES(comma-separated globs)
"""
import fnmatch, os, re, shutil, subprocess, sys, zipfile

base, app_pkg, extra, excludes = sys.argv[1:5]
T = os.path.join(base, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(base, 'src/main/AndroidManifest.xml')
GEN = os.path.join(T, 'generated-sources/r')


def read_list(name):
    text = open(os.path.join(T, 'aar', name)).read().strip()
    return [p for p in text.split(os.pathsep) if p]


def patch_res(res):
    for d in os.listdir(res):
        m = re.search(r'-v(\d+)(-|$)', d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
    for root, _, files in os.walk(res):
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(root, f)
            s = t = open(p, encoding='utf-8').read()
            if os.path.basename(root).startswith('values'):
                t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
                t = t.replace('<attr name="android:lStar"/>', '<attr format="float" name="android_lStar"/>')
                t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', t)
                t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', t)
            else:
                t = t.replace('"@id/', '"@+id/')
            if t != s:
                open(p, 'w', encoding='utf-8').write(t)


def unpack(aar):
    """Unzip an AAR into target/aar/<group>-<name> once, patching its res/; returns that directory."""
    group = os.path.basename(os.path.dirname(os.path.dirname(os.path.dirname(aar))))
    d = os.path.join(T, 'aar', group + '-' + os.path.basename(aar)[:-4])
    if not os.path.exists(os.path.join(d, '.done')):
        shutil.rmtree(d, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(d)
        if os.path.isdir(os.path.join(d, 'res')):
            patch_res(os.path.join(d, 'res'))
        open(os.path.join(d, '.done'), 'w').close()
    return d


def install_classes(dirs, out):
    """Extract the AARs' classes.jar and libs/*.jar into out (emptied first when the AAR set changed)."""
    stamp, listing = os.path.join(out, '.aars'), '\n'.join(dirs)
    if os.path.exists(stamp) and open(stamp).read() == listing:
        return
    shutil.rmtree(out, ignore_errors=True)
    for d in dirs:
        libs = os.path.join(d, 'libs')
        jars = [os.path.join(libs, j) for j in sorted(os.listdir(libs))] if os.path.isdir(libs) else []
        for j in [os.path.join(d, 'classes.jar')] + jars:
            if j.endswith('.jar') and os.path.exists(j):
                with zipfile.ZipFile(j) as z:
                    z.extractall(out, [n for n in z.namelist() if not n.startswith('META-INF/')])
    open(stamp, 'w').write(listing)


def symbols(path):
    """R.txt -> ({(type, name): value}, {styleable: (ids, {attr name: index})})."""
    plain, arrays, kids = {}, {}, []
    for line in open(path):
        kind, typ, name, val = (line.split(None, 3) + ['', '', '', ''])[:4]
        if kind == 'int[]':
            arrays[name] = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', val)]
        elif typ == 'styleable':
            kids.append((name, int(val)))
        elif kind == 'int':
            plain[(typ, name)] = val.strip()
    styleables = {name: (ids, {}) for name, ids in arrays.items()}
    for kid, index in kids:
        owner = max((n for n in arrays if kid.startswith(n + '_')), key=len)
        styleables[owner][1][kid[len(owner) + 1:]] = index
    return plain, styleables


def write_lib_r(pkg, plain, styleables, app_plain, attr_ids):
    """One R class for a library package: the library's symbol names with the app's final ids."""
    body = {}
    for typ, name in sorted(plain):  # names aapt dropped (e.g. -v30+ only) get 0
        body.setdefault(typ, []).append(f'    public static final int {name} = {app_plain.get((typ, name), 0)};')
    for name, (_, kids) in sorted(styleables.items()):
        ids = sorted((attr_ids[a], a) for a in kids if a in attr_ids)
        lines = body.setdefault('styleable', [])
        lines.append(f'    public static final int[] {name} = {{ {", ".join("0x%08x" % i for i, _ in ids)} }};')
        lines += [f'    public static final int {name}_{a} = {i};' for i, (_, a) in enumerate(ids)]
    src = [f'package {pkg};', '', 'public final class R {']
    for typ in sorted(body):
        src += [f'  public static final class {typ} {{'] + body[typ] + ['  }']
    out = os.path.join(GEN, *pkg.split('.'), 'R.java')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    open(out, 'w').write('\n'.join(src + ['}', '']))


def source_mirror():
    """target/main-src (the compilers' source root): links to src/main/java's files, less the excluded."""
    src, dst = os.path.join(base, 'src/main/java'), os.path.join(T, 'main-src')
    shutil.rmtree(dst, ignore_errors=True)
    pats = [p.strip() for p in excludes.split(',') if p.strip()]
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), src)
            if any(fnmatch.fnmatch(rel, p.replace('**', '*')) for p in pats):
                continue
            os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
            os.symlink(os.path.join(root, f), os.path.join(dst, rel))


def main():
    main_aars, all_aars = read_list('main.txt'), read_list('test.txt')
    libs = [unpack(a) for a in main_aars]
    test_libs = [unpack(a) for a in all_aars if a not in main_aars]
    install_classes(libs, os.path.join(T, 'classes'))
    install_classes(test_libs, os.path.join(T, 'test-classes'))
    libs += test_libs
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    apk, txt = os.path.join(T, 'app.apk'), os.path.join(T, 'aapt')
    os.makedirs(txt, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST,
           '-S', os.path.join(base, 'src/main/res')]
    cmd += [a for d in libs if os.path.isdir(os.path.join(d, 'res')) for a in ('-S', os.path.join(d, 'res'))]
    cmd += ['-I', FRAMEWORK, '-J', GEN, '-F', apk, '--output-text-symbols', txt]
    if extra:
        cmd += ['--extra-packages', extra]
    subprocess.run(cmd, check=True)
    app_plain, app_styleables = symbols(os.path.join(txt, 'R.txt'))
    attr_ids = {a: ids[i] for ids, kids in app_styleables.values() for a, i in kids.items()}
    own, per_pkg = {app_pkg, *extra.split(':')}, {}
    for d in libs:
        rtxt = os.path.join(d, 'R.txt')
        if not os.path.exists(rtxt) or not os.path.getsize(rtxt):
            continue
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml')).read()).group(1)
        if pkg not in own:
            plain, styleables = symbols(rtxt)
            merged = per_pkg.setdefault(pkg, ({}, {}))
            merged[0].update(plain)
            merged[1].update(styleables)
    for pkg, (plain, styleables) in per_pkg.items():
        write_lib_r(pkg, plain, styleables, app_plain, attr_ids)
    cfg = os.path.join(T, 'test-classes/com/android/tools/test_config.properties')
    os.makedirs(os.path.dirname(cfg), exist_ok=True)
    open(cfg, 'w').write(f'android_resource_apk={apk}\nandroid_merged_manifest={MANIFEST}\n'
                         f'android_custom_package={app_pkg}\n')
    source_mirror()


main()
