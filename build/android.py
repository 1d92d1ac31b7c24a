#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin in generate-sources).

Unpacks the AARs that maven-dependency-plugin copied (classes into target/classes, test-only ones
into target/test-classes), compiles their resources and src/main/res with Debian's aapt2, links
them against framework-res.apk into target/app.ap_ with R.java for com.s50, and writes an R class
for each library package with the ids of the app's R.txt. Usage: android.py <target dir>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.abspath(sys.argv[1])
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
CACHE = os.path.join(os.path.expanduser('~'), '.cache', 's50-aar-res')
ANDROID_ALL = glob.glob(os.path.expanduser(
    '~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/*.jar'))[0]
VALUE_TYPES = {'attr', 'color', 'dimen', 'string', 'style', 'id', 'integer', 'bool', 'drawable'}


def run(*cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.exit('%s failed:\n%s%s' % (cmd[0], r.stdout, r.stderr))
    return r.stdout


def newer(out, *inputs):
    return os.path.exists(out) and all(os.path.getmtime(out) >= os.path.getmtime(i) for i in inputs)


def unpack_classes(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if (n.endswith('/') or n.endswith('module-info.class') or n.startswith('META-INF/versions')
                    or re.match(r'META-INF/[^/]+\.(SF|RSA|DSA|EC)$', n)):
                continue
            z.extract(n, dest)


def unpack_aar(aar, classes_dir):
    name = os.path.basename(aar)[:-4]
    d = os.path.join(T, 'aar', name)
    if not newer(os.path.join(d, '.done'), aar):
        shutil.rmtree(d, ignore_errors=True)
        zipfile.ZipFile(aar).extractall(d)
        for jar in [os.path.join(d, 'classes.jar')] + glob.glob(os.path.join(d, 'libs', '*.jar')):
            if os.path.exists(jar):
                unpack_classes(jar, classes_dir)
        open(os.path.join(d, '.done'), 'w').close()
    return name, d


def expand_macros(res):
    """aapt2 here predates <macro>: put each macro's value where @macro/name is used."""
    macros = {}
    for f in glob.glob(os.path.join(res, 'values*', '*.xml')):
        text = open(f, encoding='utf-8').read()
        found = re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text)
        if found:
            macros.update(found)
            open(f, 'w', encoding='utf-8').write(re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text))
    if macros:
        for f in glob.glob(os.path.join(res, '*', '*.xml')):
            text = open(f, encoding='utf-8').read()
            if '@macro/' in text:
                open(f, 'w', encoding='utf-8').write(
                    re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text))


def compile_aar_res(name, d):
    res = os.path.join(d, 'res')
    if not os.path.isdir(res) or not os.listdir(res):
        return None
    os.makedirs(CACHE, exist_ok=True)
    out = os.path.join(CACHE, name + '.zip')
    if not os.path.exists(out):
        expand_macros(res)
        run('aapt2', 'compile', '--dir', res, '-o', out + '.tmp')
        os.rename(out + '.tmp', out)
    return out


def framework_extra():
    """A small 'android' package with the public symbols of android-all's android.R that the
    API 29 framework-res.apk lacks (lStar, system_* colours, ...), same ids, linked as a second -I."""
    out = os.path.join(CACHE, 'android-extra.apk')
    if os.path.exists(out):
        return out
    have = set(re.findall(r'resource 0x[0-9a-f]+ (\w+/\S+)', run('aapt2', 'dump', 'resources', FRAMEWORK)))
    with zipfile.ZipFile(ANDROID_ALL) as z:
        inner = [n[:-6] for n in z.namelist() if re.match(r'android/R\$\w+\.class$', n)]
    text = run('javap', '-constants', '-cp', ANDROID_ALL, *inner)
    values, cls = [], None
    for line in text.splitlines():
        m = re.match(r'public (?:final )?class android\.R\$(\w+)', line)
        if m:
            cls = m.group(1)
        m = re.match(r'\s+public static final int (\w+) = (-?\d+);', line)
        if m and cls in VALUE_TYPES and '%s/%s' % (cls, m.group(1)) not in have:
            name, rid = m.group(1), int(m.group(2)) & 0xffffffff
            values.append('<public type="%s" name="%s" id="0x%08x"/>' % (cls, name, rid))
            values.append({'attr': '<attr name="%s"/>', 'color': '<color name="%s">#ff000000</color>',
                           'dimen': '<dimen name="%s">0dp</dimen>', 'string': '<string name="%s"></string>',
                           'style': '<style name="%s"/>', 'id': '<item type="id" name="%s"/>',
                           'integer': '<integer name="%s">0</integer>', 'bool': '<bool name="%s">false</bool>',
                           'drawable': '<drawable name="%s">#00000000</drawable>'}[cls] % name)
    d = os.path.join(T, 'android-extra')
    os.makedirs(os.path.join(d, 'res', 'values'), exist_ok=True)
    open(os.path.join(d, 'AndroidManifest.xml'), 'w').write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    open(os.path.join(d, 'res', 'values', 'public.xml'), 'w').write(
        '<resources>\n%s\n</resources>\n' % '\n'.join(values))
    run('aapt2', 'compile', '--dir', os.path.join(d, 'res'), '-o', os.path.join(d, 'res.zip'))
    run('aapt2', 'link', '-o', out, '-I', FRAMEWORK, '--manifest', os.path.join(d, 'AndroidManifest.xml'),
        os.path.join(d, 'res.zip'))
    return out


def parse_rtxt(path):
    entries = []
    for line in open(path):
        p = line.split(None, 3)
        if len(p) == 4:
            entries.append((p[0], p[1], p[2], p[3].strip()))
    return entries


def library_r(pkg, rtxt, app_values, gen):
    fields = {}
    for kind, typ, name, _ in parse_rtxt(rtxt):
        value = app_values.get((typ, name))
        if value is None:
            continue
        if kind == 'int[]':
            value = 'new int[] ' + value
        fields.setdefault(typ, []).append('    public static %s %s = %s;' % (kind, name, value))
    d = os.path.join(gen, *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % pkg)
        for typ, lines in fields.items():
            f.write('  public static final class %s {\n%s\n  }\n' % (typ, '\n'.join(lines)))
        f.write('}\n')


def main():
    classes, test_classes = os.path.join(T, 'classes'), os.path.join(T, 'test-classes')
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(T, 'aars', 'test', '*.aar'))):
        unpack_aar(aar, test_classes)
    libs = [unpack_aar(a, classes) for a in sorted(glob.glob(os.path.join(T, 'aars', 'main', '*.aar')))]
    flats = [f for f in (compile_aar_res(n, d) for n, d in libs) if f]
    assets = os.path.join(T, 'assets')
    shutil.rmtree(assets, ignore_errors=True)
    os.makedirs(assets)
    for _, d in libs:
        if os.path.isdir(os.path.join(d, 'assets')):
            shutil.copytree(os.path.join(d, 'assets'), assets, dirs_exist_ok=True)
    app = os.path.join(T, 'res', 'app.zip')
    os.makedirs(os.path.dirname(app), exist_ok=True)
    if os.path.exists(app):
        os.remove(app)
    run('aapt2', 'compile', '--dir', os.path.join(ROOT, 'src', 'main', 'res'), '-o', app)
    gen = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    rtxt = os.path.join(T, 'R.txt')
    cmd = ['aapt2', 'link', '-o', os.path.join(T, 'app.ap_'), '-I', FRAMEWORK, '-I', framework_extra(),
           '--manifest', os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'), '--auto-add-overlay',
           '-A', assets, '--java', gen, '--output-text-symbols', rtxt]
    for f in flats + [app]:
        cmd += ['-R', f]
    run(*cmd)
    app_values = {(typ, name): value for _, typ, name, value in parse_rtxt(rtxt)}
    for _, d in libs:
        r = os.path.join(d, 'R.txt')
        manifest = os.path.join(d, 'AndroidManifest.xml')
        if os.path.exists(r) and os.path.getsize(r) and os.path.exists(manifest):
            pkg = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
            if pkg != 'com.s50':
                library_r(pkg, r, app_values, gen)


main()
