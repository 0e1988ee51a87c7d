#!/usr/bin/env python3
"""Build step that Maven runs in generate-sources (exec-maven-plugin).

1. Copies src/main/java, less the files that build/left-out.txt names, into target/src-main:
   the source root that kotlinc and javac compile.
2. Unpacks each AAR that maven-dependency-plugin copied into target/aar: its classes.jar goes
   into target/classes (javac and surefire see it there) and into target/aar-classes (kotlinc's
   class path: kotlinc skips library classes that sit in its own output folder), its res/ is
   fixed up for Debian's aapt 1 and handed to aapt.
3. Runs aapt: R.java for the app's package and every library package (target/generated-sources/r),
   compiled here into target/classes, and the resource apk that Robolectric loads
   (target/resources.ap_).
"""
import fnmatch
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
JAVA = os.path.join(BASE, "src", "main", "java")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def left_out_patterns():
    patterns = []
    with open(os.path.join(BASE, "build", "left-out.txt")) as f:
        for line in f:
            line = line.split("#", 1)[0].strip()
            if line:
                patterns.append(line)
    return patterns


def excluded(rel, patterns):
    for p in patterns:
        if p.endswith("/"):
            if rel.startswith(p):
                return True
        elif fnmatch.fnmatchcase(rel, p):
            return True
    return False


def copy_sources():
    out = os.path.join(TARGET, "src-main")
    shutil.rmtree(out, ignore_errors=True)
    patterns = left_out_patterns()
    for root, _, files in os.walk(JAVA):
        for name in files:
            path = os.path.join(root, name)
            rel = os.path.relpath(path, JAVA).replace(os.sep, "/")
            if excluded(rel, patterns):
                continue
            dest = os.path.join(out, rel)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copy2(path, dest)


def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)

    def styleable(m):
        body = re.sub(r'<attr\b[^>]*name="android:[^"]*"[^>]*>',
                      lambda a: re.sub(r'\s+format="[^"]*"', "", a.group(0)), m.group(0))
        # android:lStar is API 31; Debian's framework-res is older. A local attr keeps the
        # R field's name (ColorStateListItem_android_lStar) that the library code reads.
        return body.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')

    return re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)


def fix_res(res):
    for folder in os.listdir(res):
        # Debian's framework-res is API 29: resources for API 30+ name what it lacks.
        if re.search(r"-v(3\d)\b", folder):
            shutil.rmtree(os.path.join(res, folder))
    for root, _, files in os.walk(res):
        folder = os.path.basename(root)
        for name in files:
            if not name.endswith(".xml"):
                continue
            path = os.path.join(root, name)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            new = text
            if folder.startswith("values"):
                new = fix_values(new)
            else:
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(new)


def unpack_aars():
    aars = os.path.join(TARGET, "aar")
    unpacked = os.path.join(TARGET, "aar-unpacked")
    outputs = [os.path.join(TARGET, "classes"), os.path.join(TARGET, "aar-classes")]
    shutil.rmtree(unpacked, ignore_errors=True)
    libs = []
    for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        if not name.endswith(".aar"):
            continue
        folder = os.path.join(unpacked, name[:-4])
        with zipfile.ZipFile(os.path.join(aars, name)) as z:
            z.extractall(folder)
        jar = os.path.join(folder, "classes.jar")
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    # classes, and the .kotlin_module files that let kotlinc see top-level functions
                    if (entry.endswith(".class") and not entry.startswith("META-INF/")
                            or entry.endswith(".kotlin_module")):
                        for out in outputs:
                            z.extract(entry, out)
        manifest = os.path.join(folder, "AndroidManifest.xml")
        package = None
        if os.path.exists(manifest):
            m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
            package = m.group(1) if m else None
        res = os.path.join(folder, "res")
        has_res = os.path.isdir(res) and any(os.scandir(res))
        if has_res:
            fix_res(res)
        libs.append((package, res if has_res else None))
    return libs


def run_aapt(libs):
    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-J", gen,
           "-M", os.path.join(BASE, "src", "main", "AndroidManifest.xml"),
           "-S", os.path.join(BASE, "src", "main", "res")]
    for _, res in libs:
        if res:
            cmd += ["-S", res]
    assets = os.path.join(BASE, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    packages = sorted({p for p, res in libs if p and res})
    cmd += ["-I", FRAMEWORK, "-F", os.path.join(TARGET, "resources.ap_"),
            "--extra-packages", ":".join(packages)]
    if subprocess.run(cmd).returncode:
        sys.exit("aapt failed")
    sources = [os.path.join(root, name) for root, _, files in os.walk(gen) for name in files]
    for out in (os.path.join(TARGET, "classes"), os.path.join(TARGET, "aar-classes")):
        if subprocess.run(["javac", "-nowarn", "--release", "17", "-d", out] + sources).returncode:
            sys.exit("javac failed on R")


def main():
    copy_sources()
    run_aapt(unpack_aars())


if __name__ == "__main__":
    main()
