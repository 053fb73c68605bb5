# The served AARs' resources, for aapt: each AAR's res/ is unpacked under OUT and its package named,
# so that aapt makes the R class each library reads at run time (AppCompat's themes, WorkManager's
# bools, Glide's tag id...). Debian's aapt links against framework-res of API 29, so the few newer
# forms in the AARs' values are written in aapt's older form, and android:lStar (API 31) is dropped.
# usage: aar_res.py AAR_DIR OUT      prints the -S options
#        aar_res.py AAR_DIR --packages  prints the packages, ':'-separated
import glob, os, re, sys, zipfile

def dedupe(m):
    seen, keep = set(), []
    for line in m.group(0).split(b'\n'):
        a = re.search(rb'<attr name="([^"]+)"\s*/>', line)
        if a and a.group(1) in seen:
            continue
        if a:
            seen.add(a.group(1))
        keep.append(line)
    return b'\n'.join(keep)

def older_form(data):
    data = re.sub(rb'\s*<attr name="android:lStar"\s*/>', b'', data)
    data = re.sub(rb'\s+android:lStar="[^"]*"', b'', data)
    data = re.sub(rb'<id name="([^"]+)"\s*/>', rb'<item type="id" name="\1"/>', data)
    data = re.sub(rb'<attr format="[^"]*" name="(android:[^"]+)"', rb'<attr name="\1"', data)
    return re.sub(rb'<declare-styleable.*?</declare-styleable>', dedupe, data, flags=re.S)

aars, out = sys.argv[1], sys.argv[2]
options, packages = [], []
for aar in sorted(glob.glob(aars + '/*.aar')):
    z = zipfile.ZipFile(aar)
    names = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
    if not names:
        continue
    packages.append(re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml')).group(1).decode())
    if out == '--packages':
        continue
    d = os.path.join(out, os.path.basename(aar)[:-4])
    for n in names:
        data = z.read(n)
        p = os.path.join(d, n)
        os.makedirs(os.path.dirname(p), exist_ok=True)
        with open(p, 'wb') as fh:
            fh.write(older_form(data) if n.endswith('.xml') else data)
    options.append('-S ' + os.path.join(d, 'res'))
print(':'.join(packages) if out == '--packages' else ' '.join(options))
