// Build step run by the pom (exec-maven-plugin, generate-sources): java -cp 'target/jetifier/*' build/Prepare.java <basedir> <aar-to-jetify>...
// 1. unpacks the AARs that maven-dependency-plugin copied to target/aar-files (target/aar-test-files) into
//    target/aar/<name> and puts their classes.jar + libs/*.jar into target/classes (target/test-classes),
//    jetifying the named AARs and every jar in target/jetify-in (Glide 3 / ARouter refer to android.support);
// 2. runs Debian's aapt: final-id R.java for the app, com.pelnenia.ad.library and each AAR package with res,
//    and the resource package target/resources.ap_;
// 3. writes test_config.properties for Robolectric onto the test class path.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Set once at the start of main and read by every helper; target is where all inputs and outputs
 * of this step live.
 */
public class Prepare {
    static Path base, target, classes;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        // The system property target overrides the output directory; otherwise it is
        // <basedir>/target, absolute because base is.
        target = Paths.get(System.getProperty("target", base.resolve("target").toString()));
        classes = target.resolve("classes");
        // Every argument after the base directory is a name prefix: an unpacked AAR whose
        // directory name starts with one is jetified (see libClasses).
        Set<String> jetify = new HashSet<>(Arrays.asList(args).subList(1, args.length));
        List<Path> aarDirs = unpackAars("aar-files", "aar");
        // Only this call passes jetify-in, so those jars land in the main classes and never in
        // test-classes.
        libClasses(aarDirs, classes, jetify, target.resolve("jetify-in"));
        // AARs that only the tests use (Robolectric needs androidx.test:monitor) go to target/test-classes
        libClasses(unpackAars("aar-test-files", "aar-test"), target.resolve("test-classes"), jetify, null);

        // aapt: app res first (it wins), then each AAR's res.
        Path gen = target.resolve("generated-sources/r");
        // Cleared first so that R.java files of packages no longer on the list are not compiled in
        // again.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // Without an app manifest, a minimal one carrying the app package is written, and
        // Robolectric is pointed at it as well.
        if (!Files.exists(manifest)) {
            manifest = target.resolve("AndroidManifest.xml");
            Files.writeString(manifest, "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.calbera.pocketfitness\"><application/></manifest>\n");
        }
        Path apk = target.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk"));
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        // aapt's --extra-packages takes a colon-separated list; each name gets its own R.java with
        // the same final ids.
        StringBuilder pkgs = new StringBuilder("com.pelnenia.ad.library");
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        for (Path d : aarDirs) {
            Path res = d.resolve("res");
            if (!Files.isDirectory(res)) continue;
            // An empty res directory is skipped, so its AAR needs no package name.
            try (var s = Files.list(res)) { if (s.findAny().isEmpty()) continue; }
            Matcher m = pkg.matcher(Files.readString(d.resolve("AndroidManifest.xml")));
            // The package is needed for the extra R.java, so an AAR with resources but no package
            // attribute stops the build.
            if (!m.find()) throw new IllegalStateException("no package in " + d);
            cmd.add("-S"); cmd.add(res.toString());
            pkgs.append(':').append(m.group(1));
        }
        cmd.addAll(List.of("-J", gen.toString(), "--extra-packages", pkgs.toString(), "-F", apk.toString()));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // inheritIO sends aapt's messages straight to the build output; a non-zero exit ends this
        // step with status 1, which fails the build.
        Process pr = new ProcessBuilder(cmd).inheritIO().start();
        if (pr.waitFor() != 0) { System.err.println("aapt failed: " + String.join(" ", cmd)); System.exit(1); }

        // Robolectric reads this resource from the test class path; the assets entry is written
        // even when src/main/assets does not exist.
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_merged_assets=" + assets + "\nandroid_custom_package=com.calbera.pocketfitness\n");
    }

    static List<Path> unpackAars(String filesDir, String unpackDir) throws IOException {
        List<Path> dirs = new ArrayList<>();
        Path files = target.resolve(filesDir);
        if (Files.isDirectory(files)) try (DirectoryStream<Path> ds = Files.newDirectoryStream(files, "*.aar")) {
            for (Path aar : ds) {
                // The directory is the file name minus .aar, e.g. foo-1.0.aar unpacks to
                // <unpackDir>/foo-1.0; an existing directory is reused as it is and never
                // refreshed.
                Path d = target.resolve(unpackDir).resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
                if (!Files.isDirectory(d)) unzip(aar, d);
                dirs.add(d);
            }
        }
        // Sorted so that the stamp key in libClasses and the order of aapt's -S options are the
        // same on every run.
        Collections.sort(dirs);
        return dirs;
    }

    /** Unpacks classes.jar and libs/*.jar of each AAR (and the jars in jetifyIn) into out, jetifying where asked. */
    static void libClasses(List<Path> aarDirs, Path out, Set<String> jetify, Path jetifyIn) throws IOException {
        Files.createDirectories(out);
        Path stamp = out.resolve(".libs-unpacked");  // redo when the AAR set changes
        // The key is the sorted directory list, the jetify names and a fixed suffix; a run whose
        // key matches the stamp skips all unpacking.
        String key = aarDirs.toString() + jetify + "v50";
        if (Files.exists(stamp) && Files.readString(stamp).equals(key)) return;
        List<FileMapping> toJetify = new ArrayList<>();
        Path jetOut = target.resolve("jetified");
        Files.createDirectories(jetOut);
        for (Path d : aarDirs) {
            List<Path> jars = new ArrayList<>();
            if (Files.exists(d.resolve("classes.jar"))) jars.add(d.resolve("classes.jar"));
            Path libs = d.resolve("libs");
            if (Files.isDirectory(libs)) try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) { ds.forEach(jars::add); }
            // Prefix match on the directory name: an argument foo selects foo-1.0 and also
            // foobar-2.0.
            boolean jetifyAar = jetify.stream().anyMatch(n -> d.getFileName().toString().startsWith(n));
            for (Path jar : jars) {
                // The output name is prefixed with the AAR directory, so the classes.jar files of
                // two AARs get separate jetified copies.
                if (jetifyAar) toJetify.add(new FileMapping(jar.toFile(), jetOut.resolve(d.getFileName() + "-" + jar.getFileName()).toFile()));
                else unzip(jar, out);
                // toMajor50 rewrites the copies already in out, not the jar, so it has to follow
                // the unzip of the same jar.
                if (d.getFileName().toString().startsWith("wechat-sdk-android")) toMajor50(jar, out);
            }
        }
        if (jetifyIn != null && Files.isDirectory(jetifyIn)) try (DirectoryStream<Path> ds = Files.newDirectoryStream(jetifyIn, "*.jar")) {
            for (Path jar : ds) toJetify.add(new FileMapping(jar.toFile(), jetOut.resolve(jar.getFileName()).toFile()));
        }
        if (!toJetify.isEmpty()) {
            Processor p = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                    false, false, false, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
            // All collected jars go through one Processor run; their jetified outputs are then
            // unpacked into out like plain jars.
            p.transform2(new LinkedHashSet<>(toJetify), true, false);
            for (FileMapping m : toJetify) unzip(m.getTo().toPath(), out);
        }
        // Written last, so a run that fails part way leaves no matching stamp and the next run
        // redoes the work.
        Files.writeString(stamp, key);
    }

    static void unzip(Path jar, Path dir) throws IOException {
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String n = e.getName();
                // Manifests, signature files and module-info are left out, since every jar is
                // merged into one directory where they would overwrite each other.
                if (e.isDirectory() || n.startsWith("META-INF/MANIFEST") || n.matches("META-INF/[^/]*\\.(SF|RSA|DSA)")
                        || n.endsWith("module-info.class")) continue;
                Path out = dir.resolve(n).normalize();
                // After normalize, an entry name whose .. segments would land outside dir is
                // skipped.
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                // An entry present in several jars is overwritten, so the jar unpacked last wins.
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * WeChat's OpenSDK classes are Java 7 (major 51) without stack map frames, which the JVM's verifier
     * refuses; as major 50 they are verified by type inference (they use nothing newer).
     */
    static void toMajor50(Path jar, Path dir) throws IOException {
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                Path f = dir.resolve(e.getName()).normalize();
                // Only class entries of the jar that already exist under dir are patched;
                // everything else is skipped.
                if (!e.getName().endsWith(".class") || !f.startsWith(dir) || !Files.exists(f)) continue;
                byte[] b = Files.readAllBytes(f);
                // Bytes 6 and 7 of a class file hold its major version big-endian, so this turns
                // major 51 into 50 and leaves every other version alone.
                if (b.length > 8 && b[6] == 0 && b[7] == 51) { b[7] = 50; Files.write(f, b); }
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse order puts children before their parent, so each directory is empty when it is
        // deleted; a file that cannot be deleted is ignored.
        try (var s = Files.walk(p)) { s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete()); }
    }
}
