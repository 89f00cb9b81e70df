#!/usr/bin/env python3
"""Recomputes the compile set for some parts: which of their files compile now.

    python3 build/compile-set.py PART [PART ...]      (after one `mvn -q -o generate-sources`)

javac runs on src/main/java and stubs/ with the R classes aapt made; the other parts' files stay out as their
build/excludes/<part>.txt say; of the named parts, every file with an error goes out, and again, until all that
is left compiles. Then build/excludes/<part>.txt of each named part is written anew (comment lines are kept).
"""
import fnmatch, os, re, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
parts = sys.argv[1:]
target = os.path.join(root, "target")

cp_file = os.path.join(target, "cp.txt")
if not os.path.exists(cp_file):
    subprocess.run(["mvn", "-q", "-o", "-B", "dependency:build-classpath", "-Dmdep.outputFile=" + cp_file],
                   cwd=root, check=True)
jars = [p for p in open(cp_file).read().strip().split(":") if not p.endswith(".aar")]
cp = ":".join([os.path.join(target, "classes")] + jars)
lombok = [p for p in jars if "lombok" in p]

def walk(base):
    for dp, _, fn in os.walk(base):
        for f in fn:
            if f.endswith(".java"):
                yield os.path.relpath(os.path.join(dp, f), base)

def patterns(part):
    path = os.path.join(root, "build", "excludes", part + ".txt")
    if not os.path.exists(path):
        return [], []
    lines = open(path).read().splitlines()
    return [l for l in lines if l.strip().startswith("#")], [l.strip() for l in lines if l.strip() and not l.startswith("#")]

def matches(rel, pats):
    for p in pats:
        if p.endswith("/*.java"):
            if os.path.dirname(rel) == p[:-7] and rel.endswith(".java"):
                return True
        elif p.endswith("/**"):
            if rel.startswith(p[:-2]):
                return True
        elif rel == p or fnmatch.fnmatchcase(rel, p):
            return True
    return False

main = os.path.join(root, "src", "main", "java")
stubs = os.path.join(root, "stubs")
all_parts = [os.path.basename(p)[:-4] for p in os.listdir(os.path.join(root, "build", "excludes")) if p.endswith(".txt")]
other = []
for p in all_parts:
    if p not in parts and p != "stubs":
        other += patterns(p)[1]
stub_pats = patterns("stubs")[1] if "stubs" not in parts else []

files = {}
for rel in walk(main):
    if not matches(rel, other):
        files[os.path.join(main, rel)] = ("main", rel)
if os.path.isdir(stubs):
    for rel in walk(stubs):
        if not matches(rel, stub_pats):
            files[os.path.join(stubs, rel)] = ("stubs", rel)
gen = list(os.path.join(d, f) for d, _, fs in os.walk(os.path.join(target, "generated-sources", "r")) for f in fs)

out = os.path.join(target, "compile-set-check")
excluded = set()
while True:
    current = [f for f in files if f not in excluded] + gen
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "args"), "w") as a:
        a.write("\n".join(current))
    cmd = ["javac", "-nowarn", "-Xmaxerrs", "1000000", "-encoding", "UTF-8", "-implicit:none", "-sourcepath", "",
           "-d", os.path.join(out, "classes"), "-cp", cp, "@" + os.path.join(out, "args")]
    if lombok:
        cmd[1:1] = ["-processorpath", lombok[0]]
    r = subprocess.run(cmd, capture_output=True, text=True)
    open(os.path.join(out, "last-errors.txt"), "w").write(r.stderr)
    errs = set(m.group(1) for m in re.finditer(r"^(/\S+\.java):\d+: error", r.stderr, re.M))
    print(len(current), "files,", len(errs), "with errors", flush=True)
    if r.returncode == 0 or not errs:
        break
    bad = [e for e in errs if e in files]
    if not bad:
        print(r.stderr[-4000:])
        sys.exit(1)
    excluded |= set(bad)

# write the named parts' lists (a whole package as dir/*.java when all its files are out)
owner_rows = []
common = subprocess.run(["git", "rev-parse", "--path-format=absolute", "--git-common-dir"], cwd=root,
                        capture_output=True, text=True).stdout.strip()
shared = os.path.join(os.path.dirname(os.path.dirname(common)) if common else os.path.dirname(root), "shared")
for line in open(os.path.join(shared, "parts.tsv")):
    if line.startswith("#") or not line.strip():
        continue
    name, prefixes = line.rstrip("\n").split("\t")
    owner_rows += [(p, name) for p in prefixes.split()]

def owner(pkg):
    best, length = "stubs", -1
    for p, n in owner_rows:
        hit = pkg == p[:-1] if p.endswith("=") else (pkg == p or pkg.startswith(p + "."))
        if hit and len(p) > length:
            best, length = n, len(p)
    return best

by_dir = {}
for rel in walk(main):
    by_dir.setdefault(os.path.dirname(rel), set()).add(rel)
for part in parts:
    comments, _ = patterns(part)
    if part == "stubs":
        out_rel = sorted(files[f][1] for f in excluded if files[f][0] == "stubs")
    else:
        mine = sorted(files[f][1] for f in excluded if files[f][0] == "main"
                      and owner(os.path.dirname(files[f][1]).replace("/", ".")) == part)
        out_rel, seen = [], set()
        for rel in mine:
            d = os.path.dirname(rel)
            if d in seen:
                continue
            if by_dir[d] <= set(mine):
                out_rel.append(d + "/*.java")
                seen.add(d)
            else:
                out_rel.append(rel)
    with open(os.path.join(root, "build", "excludes", part + ".txt"), "w") as o:
        for c in comments or ["# part %s: files that stay out of the build until they compile" % part]:
            o.write(c + "\n")
        for rel in out_rel:
            o.write(rel + "\n")
    print(part, len(out_rel), "patterns out")
